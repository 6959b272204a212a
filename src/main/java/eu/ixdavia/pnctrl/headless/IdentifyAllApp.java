/*
 * Runs one DCP identify-all on the chosen interface and writes the devices it finds to the
 * requested outputs: an XML device list, a CSV table and a PDF report. launch reads the response
 * delay and stores it in instance-scope preferences, subscribes a console status handler and only
 * then creates the controller and scans. Each output runs only if at least one device answered and
 * its option is set. For XML and PDF, an empty option value means a suggested file name; for CSV,
 * it means standard output. Output failures are printed to standard error, not thrown.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.DController;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.FileNameSuggestion;
import eu.ixdavia.pnctrl.gui.handlers.PDFExport;
import eu.ixdavia.pnctrl.gui.mapping.ExportField;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceSerializator;
import eu.ixdavia.pnctrl.model.SerializationHeader;
import eu.ixdavia.pnctrl.model.XMLDeviceSerializator;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Text console UI.
 */
public final class IdentifyAllApp implements CommandLineApp {

    @Override
    public void launch(final AppOptions options) {
        Iface iface = CommandLineHelper.getIface(options);

        // The delay is passed with 100 and 60000 ms as bounds and the installation-scope identify
        // timeout as the default.
        int waitForResponse = CommandLineHelper.getOptionValue(options, Option.DELAY, 100, 60000,
                Preferences.INSTALLATION_SCOPE.get(Preferences.P_IDENTIFY_TIMEOUT), false);
        // Only the instance scope is changed, and this happens before the controller is built, so
        // the scan sees the chosen value.
        Preferences.INSTANCE_SCOPE.set(Preferences.P_IDENTIFY_TIMEOUT, waitForResponse);

        // Subscribing before identifyAll lets status events raised during the scan reach the
        // console.
        Application.INSTANCE.subscribe(Application.Event.STATUS, new CommandLineStatusHandler());

        DController dcp = new DController(iface);
        List<Device> devices = dcp.identifyAll();
        // If no device answers, no output file is created, even when output options were given.
        if (!devices.isEmpty()) {
            if (options.isSet(Option.OUTPUT)) {
                // The check is isSet, not emptiness, so "--output" with an empty value still
                // reaches save and takes its suggested-name path.
                save(iface.getName(), devices,
                        options.getOption(Option.OUTPUT));
            }
            if (options.isSet(Option.CSV_EXPORT)) {
                csvExport(devices, options.getOption(Option.CSV_EXPORT));
            }
            if (options.isSet(Option.PDF_REPORT)) {
                pdfExport(devices, options.getOption(Option.PDF_REPORT));
            }
        }
    }

    private void save(final String ifaceName, final List<Device> devices,
            final String fileName) {
        String saveFileName = fileName;
        // An explicitly empty --output value (isSet is still true) falls back to a suggested file
        // name. A file of that name is kept, and nothing is written.
        if (saveFileName.isEmpty()) {
            saveFileName = FileNameSuggestion.DEVICE_LIST.suggest();
            if (new File(saveFileName).exists()) {
                System.err.println("No file name specified.");
                return;
            } else {
                System.out.println("Using file name: \"" + saveFileName + "\"");
            }
        }
        // The header gets two empty fields, the current time and the interface name, and is
        // written with the devices into one XML file.
        XMLDeviceSerializator writer = new XMLDeviceSerializator();
        SerializationHeader header = new SerializationHeader(
                "", "", new Date(), ifaceName);
        DeviceSerializator.Result result = writer.serialize(saveFileName,
                header, devices);
        if (result.success) {
            System.out.println("Identify results written to tile: "
                    + saveFileName);
        } else {
            System.err.println("Failed to save file: " + result.message);
        }
    }

    /**
     * Writes one header line of field labels and then one line per device, with fields in
     * ExportField declaration order. Values are printed exactly as export returns them.
     */
    private void csvExport(final List<Device> devices, final String fileName) {
        try {
            PrintStream stream;
            // An empty name writes to standard output. The finally block closes only a stream this
            // method opened, so System.out stays open.
            if (fileName.isEmpty()) {
                stream = System.out;
            } else {
                // Failing to open the file or resolve the encoding raises an IOException, which
                // the outer catch reports. The encoding line is then never written.
                stream = new PrintStream(new File(fileName), "UTF-8");
            }
            try {
                stream.println("# Encoding: UTF-8");

                // Every field is selected, so count equals the number of constants. With three
                // fields, idx reaches 1 and 2 before a comma and 3 with none, giving "A,B,C".
                EnumSet<ExportField> selections = EnumSet.allOf(ExportField.class);

                int count = selections.size();
                int idx = 0;
                for (ExportField field : ExportField.values()) {
                    if (selections.contains(field)) {
                        idx++;
                        stream.print(field.getLabel());
                        if (idx < count) {
                            stream.print(",");
                        }
                    }
                }
                stream.println();
                for (Device device : devices) {
                    // idx is reset for each device so the no-trailing-comma rule applies per line.
                    idx = 0;
                    for (ExportField field : ExportField.values()) {
                        if (selections.contains(field)) {
                            idx++;
                            stream.print(field.export(device));
                            if (idx < count) {
                                stream.print(",");
                            }
                        }
                    }
                    stream.println();
                }
            } finally {
                if (!fileName.isEmpty()) {
                    stream.close();
                }
            }
        } catch (IOException ioe) {
            System.err.println(
                    "input-output error: " + ioe.getMessage());
        }
    }

    /**
     * Uses the same rule as save: an empty name falls back to the suggested report name, and
     * nothing is written if that file already exists.
     */
    private void pdfExport(final List<Device> devices, final String fileName) {
        String saveFileName = fileName;
        if (saveFileName.isEmpty()) {
            saveFileName = FileNameSuggestion.REPORT.suggest();
            if (new File(saveFileName).exists()) {
                System.err.println("No file name specified.");
                return;
            } else {
                System.out.println("Using file name: \"" + saveFileName + "\"");
            }
        }
        PDFExport pdf = new PDFExport();
        // Passes an empty list as the third argument. Success is judged only by the OK status, and
        // any other status prints the result message.
        PDFExport.ExportResult result = pdf.create(new File(saveFileName), devices,
                Collections.emptyList());
        if (PDFExport.ExportResult.Status.OK == result.status) {
            System.out.println("PDF report written to tile: "
                    + saveFileName);
        } else {
            System.err.println("Failed to create report: "
                    + result.getMessage());
        }
    }
}
