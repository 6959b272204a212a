package eu.ixdavia.pnctrl.gui;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formal types for file name suggestions.
 *
 * 
 */
public enum FileNameSuggestion {

    /**
     * For saving Status Log (their ASCII) files.
     */
    STATUS_LOG("statusLog", "txt", eu.ixdavia.pnctrl.gui.handlers.Messages.saveLogHandler2 ),        //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * For saving CSV exports.
     * We use a CSV file naming convention which is
     * profinetset_export_[date].csv
     */
    CSV_EXPORT(       "profinetset_export_",         "csv",       "CSV" ),   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * For saving PDF reports.
     * We use a PDF file naming convention which is
     * profinetset_report_[date].pdf
     */
    REPORT(           "profinetset_report_",         "pdf",       "PDF" ),   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * For saving devices list.
     * We use a file naming convention which is <br>
     * search[date].profinetset
     */
    DEVICE_LIST(      "search",                      "profinetset",               eu.ixdavia.pnctrl.gui.handlers.Messages.SaveDevicesHandler_7 ),     //$NON-NLS-1$ //$NON-NLS-2$ 

    /**
     * For saving batch set requests.
     */
    BATCH_SET_REQUEST("set_request_",                "xml",       eu.ixdavia.pnctrl.gui.handlers.Messages.batchRequestWizard2 );               //$NON-NLS-1$ //$NON-NLS-2$
    

    /**
     * File date and time format.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm");                    //$NON-NLS-1$


    /**
     * Any separator before the date is part of the prefix. STATUS_LOG and DEVICE_LIST have none,
     * so the date follows the word directly.
     */
    private final String namePrefix;

    private final String fileExtension;

    /**
     * Shown as the filter name in the save dialog, next to getFilter.
     */
    private final String fileTypeDescription; 
    
	/**
     * Constructor.
     *
     * @param prefix Name prefix.
     * @param extension File extension type, without the leading dot/period.
     * @param description The description that is used in the dialog.
     */
    private FileNameSuggestion(final String prefix, final String extension, final String description) {
        this.namePrefix = prefix;
        this.fileExtension = extension;
        this.fileTypeDescription = description;
    }

    /**
     * Gets the name for the file.
     *
     * @return A name, based on the type passed previously.
     */
    public String suggest() {
        // Minute precision in the JVM default time zone, so two suggestions within the same minute
        // are the same. The result is the prefix, the timestamp, a dot and the extension, for
        // example "set_request_", then the timestamp, then ".xml".
        final String dateString = FORMAT.format(new Date());
        return String.format("%s%s.%s", namePrefix, dateString, fileExtension); //$NON-NLS-1$
    }

    /**
     * Gets the filter set for the save dialog.
     *
     * @return The filter name (same as the created file's extension).
     */
    public String getFilter() {
        return "*." + fileExtension;  //$NON-NLS-1$
    }

    /**
     * Gets the filter name for the save dialog's file type list.
     *
     * @return The filter name (same as the constructor was given).
     */
    public String getFilterName() {
        return fileTypeDescription;
    }

    /**
     * Generate a list of filters.
     *
     * @return A list of filters.
     */
    public String[] createFilterList() {
        // The second filter matches every file. Its name sits at the same index in
        // createFilterNameList, so the two arrays must keep the same order and length.
        return new String[] { getFilter(), "*" }; //$NON-NLS-1$
    }

    /**
     * Generates a list of filter names.
     *
     * @return A list of filter names.
     */
    public String[] createFilterNameList() {
        return new String[] { getFilterName(), eu.ixdavia.pnctrl.gui.handlers.Messages.SaveDevicesHandler_8 };
    }



}
