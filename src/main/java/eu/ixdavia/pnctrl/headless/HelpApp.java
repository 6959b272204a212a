/*
 * Prints the console help text. launch reads the COMMAND option: an empty value prints the general
 * command list, and any other value is mapped to a HeadlessCommand constant whose private method
 * prints a fixed page to standard output. Option names on each page are built from Option
 * constants in lower case, so renaming a constant changes the flag shown; only --iface_name is
 * written as literal text. The help page for HELP prints its own text and then the general list. A
 * name with no matching constant is reported on standard error instead of a page.
 */
package eu.ixdavia.pnctrl.headless;

/**
 * Text console UI.
 */
public final class HelpApp implements CommandLineApp {

    /**
     * Returns nothing and throws nothing for bad input. The outcome shows only in which stream
     * gets the text: a page or the list goes to standard output, and an unknown name goes to
     * standard error.
     */
    @Override
    public void launch(final AppOptions options) {
        // An absent --command comes back as an empty string, which selects the general command
        // list.
        String commandString = options.getOption(Option.COMMAND);
        if (commandString.isEmpty()) {
            genericHelp();
        } else {
            try {
                // valueOf matches constant names exactly, so the input is upper-cased first:
                // "list_ifaces" finds LIST_IFACES. A name with no constant throws
                // IllegalArgumentException, which the catch below reports.
                HeadlessCommand command = HeadlessCommand.valueOf(commandString.toUpperCase());
                // Each case maps one constant to exactly one page. The break after it keeps
                // control from falling into the next page's method.
                switch (command) {
                    case LIST_IFACES:
                        listIfacesHelp();
                        break;
                    case TEST_DEVICE:
                        testDeviceHelp();
                        break;
                    case HELP:
                        helpHelp();
                        break;
                    case BULK_SET:
                        bulkSetHelp();
                        break;
                    case CLEAR_PREFERENCES:
                        clearPreferencesHelp();
                        break;
                    case IDENTIFY_ALL:
                        identifyAllHelp();
                        break;
                    case SIGNAL:
                        signalHelp();
                        break;
                    case RESET:
                        resetHelp();
                        break;
                    case IDENTIFY:
                        identifyHelp();
                        break;
                    case IP_SCAN:
                        ipScanHelp();
                        break;
                    // Reached for constants that have no help page here, for example INVALID.
                    default:
                        // Unlike the unknown-name message, this goes to standard output, because
                        // the name did parse to a real constant.
                        System.out.println(command + ": This command is not implemented yet.");
                }
            } catch (IllegalArgumentException iae) {
                // Echoes the input as typed, not the upper-cased form, so "foo" prints "No such
                // command: foo".
                System.err.println("No such command: " + commandString);
            }
        }
    }

    /**
     * Option names in the help text come from the Option constants in lower case, matching how
     * PrimitiveArgParser upper-cases them back.
     */
    private void ipScanHelp() {
        // The leading "\n" puts a blank line before the title. The trailing "\n" plus println's
        // own line end leave a blank line after the last option.
        System.out.println("\n"
                + "IP_SCAN - scan network in search of IP devices (ARP scan).\n"
                + "\n"
                + "Available options:\n"
                + "--iface_name NAME  - use network interface with given name\n"
                + "--" + Option.IP_RANGE_START.toString().toLowerCase() + " - first address in search range\n"
                + "--" + Option.IP_RANGE_END.toString().toLowerCase() + " - last address in search range\n"
                + "--" + Option.PERIOD.toString().toLowerCase() + " - delay between searches (ms)\n"
                + "--" + Option.COUNT.toString().toLowerCase() + " - number of tries for each address\n"
                + "--" + Option.DELAY.toString().toLowerCase() + " - how long to wait for response (ms)\n"
        );
    }

    private void signalHelp() {
        // The SIGNAL and RESET pages list the same three options. In both, the target is a
        // hardware address.
        System.out.println("\n"
                + "SIGNAL - send signal request to PROFINET device.\n"
                + "\n"
                + "Available options:\n"
                + "--iface_name NAME  - use network interface with given name\n"
                + "--" + Option.DELAY.toString().toLowerCase() + " VALUE  - specify how long to wait for each response (time in ms)\n"
                + "--" + Option.TARGET.toString().toLowerCase() + " ADDRESS - specify hardware address of the device\n"
        );
    }

    private void resetHelp() {
        System.out.println("\n"
                + "RESET - request PROFINET device to reset itself to factory defaults.\n"
                + "\n"
                + "Available options:\n"
                + "--iface_name NAME  - use network interface with given name\n"
                + "--" + Option.DELAY.toString().toLowerCase() + " VALUE  - specify how long to wait for each response (time in ms)\n"
                + "--" + Option.TARGET.toString().toLowerCase() + " ADDRESS - specify hardware address of the device\n"
        );
    }

    private void identifyAllHelp() {
        // The three file options listed here can be combined freely, since IdentifyAllApp checks
        // each one on its own.
        System.out.println("\n"
                + "IDENTIFY_ALL - search for all devices in PROFINET network.\n"
                + "\n"
                + "Available options:\n"
                + "--iface_name NAME  - use network interface with given name\n"
                + "--" + Option.DELAY.toString().toLowerCase() + " VALUE  - specify how long to wait for each response (time in ms)\n"
                + "--" + Option.OUTPUT.toString().toLowerCase() + " FILENAME - write results to profinetset file\n"
                + "--" + Option.CSV_EXPORT.toString().toLowerCase() + " FILENAME - export results to CSV file\n"
                + "--" + Option.PDF_REPORT.toString().toLowerCase() + " FILENAME - generate PDF file with search report\n"
        );
    }

    private void listIfacesHelp() {
        // No options are listed because the page only names the command. The two trailing newlines
        // plus println leave blank lines after it.
        System.out.println("\n"
                + "LIST_IFACES - print names of available network interfaces.\n"
                + "\n"
        );
    }

    private void clearPreferencesHelp() {
        // Like LIST_IFACES, this page has a title line and no option list.
        System.out.println("\n"
                + "CLEAR_PREFERENCES - clears some of profinet.set preferences from registry.\n"
                + "\n"
        );
    }

    private void bulkSetHelp() {
        // INPUT names the XML request file. DELAY uses the same wording as the other DCP commands.
        System.out.println("\n"
                + "BULK_SET - load and execute multiple DCP set requests.\n"
                + "\n"
                + "Available options:\n"
                + "--iface_name NAME  - use network interface with given name\n"
                + "--" + Option.INPUT.toString().toLowerCase() + " FILENAME - path to XML file with set request\n"
                + "--" + Option.DELAY.toString().toLowerCase() + " VALUE  - specify how long to wait for each response (time in ms)\n"
        );
    }

    /**
     * The count = 0 behaviour described here matches IdentifyApp.runJob, which only counts
     * iterations when count > 0.
     */
    private void identifyHelp() {
        // Two consecutive string pieces form one description line for COUNT. The break between
        // them falls inside the sentence, so the printed text runs on without a newline.
        System.out.println("\n"
                + "IDENTIFY - try to find PROFINET device with specific station name.\n"
                + "\n"
                + "Available options:\n"
                + "--iface_name NAME  - use network interface with given name\n"
                + "--" + Option.MAC.toString().toLowerCase() + " ADDRESS - override hardware address\n"
                + "--" + Option.STATION_NAME.toString().toLowerCase() + " NAME - specify station name to search for\n"
                + "--" + Option.COUNT.toString().toLowerCase() + " VALUE  - specify maximum number of searches "
                + "(by default = 1), if count = 0 requests will be sent continously until response is received\n"
                + "--" + Option.PERIOD.toString().toLowerCase() + " VALUE - specify number of millseconds between searches\n"
        );
    }

    /**
     * Station name, MAC and IP options are described as ignored when --input is given; mask and
     * gateway only add to --ip_address.
     */
    private void testDeviceHelp() {
        // The IP_MASK and IP_GATE lines name the IP_ADDRESS flag through its lower-cased constant,
        // so the cross-reference stays in step with that constant.
        System.out.println("\n"
                + "TEST_DEVICE - create task that simulates PROFINET device (responds to DCP requests).\n"
                + "\n"
                + "Available options:\n"
                + "--iface_name NAME  - use network interface with given name\n"
                + "--" + Option.INPUT.toString().toLowerCase() + " FILENAME - specify file in profinetset format with device configuration\n"
                + "--" + Option.STATION_NAME.toString().toLowerCase() + " NAME - simulate device with given station name, ignored if "
                + Option.INPUT.toString().toLowerCase() + " parameter is present\n"
                + "--" + Option.MAC.toString().toLowerCase() + " ADDRESS - simulate device with given MAC address, ignored if "
                + Option.INPUT.toString().toLowerCase() + " parameter is present\n"
                + "--" + Option.IP_ADDRESS.toString().toLowerCase() + " ADDRESS - simulate device with given IP address, ignored if "
                + Option.INPUT.toString().toLowerCase() + " parameter is present\n"
                + "--" + Option.IP_MASK.toString().toLowerCase() + " ADDRESS - add mask information to "
                + Option.IP_ADDRESS.toString().toLowerCase() + "\n"
                + "--" + Option.IP_GATE.toString().toLowerCase() + " ADDRESS - add gateway information to "
                + Option.IP_ADDRESS.toString().toLowerCase() + "\n"
        );

    }

    /**
     * Prints its own page and then the general list, so "help --command help" shows both.
     */
    private void helpHelp() {
        System.out.println("\n"
                + "HELP - print instructions for command line application.\n"
                + "\n"
        );
        // Runs after the HELP page has been printed, so the command list appears below it rather
        // than above.
        genericHelp();
    }

    /**
     * Lists only the commands named in the switch below. Any other HeadlessCommand constant, such
     * as INVALID, is left out. A new command needs a case here to be listed.
     */
    private void genericHelp() {
        System.out.println("\nAvailable commands:");
        // values() returns constants in declaration order, so the list follows the order of
        // HeadlessCommand, not the order of the cases below.
        for (HeadlessCommand cmd : HeadlessCommand.values()) {
            // There is no default branch. A constant without a case matches nothing and prints
            // nothing, which is how unlisted constants are skipped.
            switch (cmd) {
                case HELP:
                case TEST_DEVICE:
                case LIST_IFACES:
                case BULK_SET:
                case CLEAR_PREFERENCES:
                case IDENTIFY_ALL:
                case SIGNAL:
                case RESET:
                case IDENTIFY:
                case IP_SCAN:
                    // Each listed name is indented by a tab and lower-cased, e.g. IP_SCAN prints
                    // as "\tip_scan", the form a user types back in.
                    System.out.println("\t" + cmd.toString().toLowerCase());
                    break;
            }
        }
        // Prints an empty line to separate the command list from the usage hint that follows.
        System.out.println();
        // Prints the usage line as "help --command NAME".
        System.out.println("You can get help about specific command by calling:\n"
                + "\t "
                + HeadlessCommand.HELP.toString().toLowerCase() + " --" + Option.COMMAND.toString().toLowerCase() + " NAME");
    }
}
