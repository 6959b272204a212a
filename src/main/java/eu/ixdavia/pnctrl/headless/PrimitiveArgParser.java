/*
 * Parses argv into one command and a map of option values using a three-state machine. A command
 * word is accepted only as the first argument. Every later argument must be an option name or that
 * option's value. Unset options read as empty strings, so callers use isSet to tell an absent
 * option from an explicitly empty one.
 */
package eu.ixdavia.pnctrl.headless;

import java.util.HashMap;
import java.util.Map;

public class PrimitiveArgParser implements AppOptions {

    private final HeadlessCommand command;
    private final Map<Option, String> options = new HashMap<Option, String>();

    public PrimitiveArgParser(String[] argv)
            throws CommandLineArgException {
        State state = State.READ_OPT_OR_CMD;
        Option option = null;
        // The command stays INVALID when argv is empty or begins with an option.
        HeadlessCommand command = HeadlessCommand.INVALID;
        for (String arg : argv) {
            switch (state) {
                case READ_OPT_OR_CMD:
                    if (arg.startsWith("--")) {
                        option = parseOption(arg);
                        if (option.hasValue()) {
                            state = State.READ_OPT_VALUE;
                        }
                    } else {
                        // Any later bare word fails in READ_OPT, for example "identify reset".
                        command = parseCommand(arg);
                        state = State.READ_OPT;
                    }
                    break;

                case READ_OPT:
                    if (arg.startsWith("--")) {
                        option = parseOption(arg);
                        if (option.hasValue()) {
                            state = State.READ_OPT_VALUE;
                        }
                    } else {
                        throw new CommandLineArgException("Unexpected argument \"" + arg + "\"");
                    }
                    break;

                case READ_OPT_VALUE:
                    // Giving an option twice fails, for example "--count 1 --count 2".
                    if (options.containsKey(option)) {
                        throw new CommandLineArgException("Duplicate value for option: \"--" + option.toString().toLowerCase() + "\"");
                    }
                    options.put(option, arg);
                    state = State.READ_OPT;
                    break;
            }
        }
        // Catches a trailing option with no value, for example "identify --count".
        if (state == State.READ_OPT_VALUE) {
            throw new CommandLineArgException("No value for option \"--" + option.toString().toLowerCase() + "\"");
        }

        this.command = command;
    }

    public HeadlessCommand getCommand() {
        return command;
    }

    @Override
    public String getOption(final Option key) {
        String value = options.get(key);
        if (null == value) {
            return "";
        } else {
            return value;
        }
    }

    @Override
    public boolean isSet(final Option key) {
        // True even for an empty value, such as --output "", which callers treat as a request for
        // a default.
        return null != options.get(key);
    }

    private Option parseOption(String text) throws CommandLineArgException {
        try {
            // "--station_name" becomes "STATION_NAME". A hyphenated "--station-name", or a bare
            // "--", fails valueOf and is reported as "No such option".
            return Option.valueOf(text.substring(2).toUpperCase());
        } catch (IllegalArgumentException iae) {
            throw new CommandLineArgException("No such option \"" + text + "\"");
        }
    }

    private HeadlessCommand parseCommand(String text) throws CommandLineArgException {
        try {
            return HeadlessCommand.valueOf(text.toUpperCase());
        } catch (IllegalArgumentException iae) {
            throw new CommandLineArgException("No such command \"" + text + "\"");
        }
    }

    private static enum State {

        READ_OPT_OR_CMD, READ_OPT, READ_OPT_VALUE;
    }
}
