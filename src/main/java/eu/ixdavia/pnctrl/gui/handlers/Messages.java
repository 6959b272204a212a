/*
 * Holds the user-visible text for the handlers package as public static String fields, which the
 * Eclipse NLS mechanism fills in from a properties bundle. The bundle is loaded once, when the JVM
 * first initializes the class, and that happens on the first read of any field. After that, each
 * field whose name matches a key holds that key's text for the locale in effect at that moment.
 * Callers read the fields directly. A text that carries arguments such as {0} can be passed
 * through NLS.bind. The field name is the only link to a bundle key, so each field must match its
 * key exactly, including case and underscores.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to its static helpers. The class keeps no state beyond its static
 * fields. NLS sets those fields by reflection, which is why they are public, static and not final;
 * a final field could not receive the loaded text.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle. NLS turns the dots into slashes and looks up
	 * eu/ixdavia/pnctrl/gui/handlers/messages.properties through this class's class loader. It
	 * tries locale-specific files such as messages_de_CH.properties and messages_de.properties
	 * before the base file, so a key missing from a more specific file falls back to a less
	 * specific one. The $NON-NLS-1$ marker tells Eclipse's string externalization check that the
	 * first literal on the line is a resource name, not text to translate.
	 */
	private static final String BUNDLE_NAME = "eu.ixdavia.pnctrl.gui.handlers.messages"; //$NON-NLS-1$

	/**
	 * Private and empty, so no instance is ever created and all access goes through the static
	 * fields. The first such access triggers class initialization, which runs the static block
	 * below once per class loader. The JVM performs that initialization under a lock, so a thread
	 * that reads a field afterwards sees the loaded text, not the default null.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * These fields come after the static block and have no initializers, and that matters. Java
	 * runs static initializers in textual order, so the block fills the fields first. An added
	 * initializer such as = null would then run afterwards and overwrite the loaded text. A field
	 * whose key is absent from every bundle file is not left null: NLS assigns it a placeholder
	 * text naming the missing key and the bundle, so the gap shows up as visible text rather than
	 * as a NullPointerException.
	 */
	public static String AboutHandler_0;
	public static String AboutHandler_10;
	public static String AboutHandler_11;
	public static String AboutHandler_2;
	public static String AboutHandler_5;
	public static String AboutHandler_6;
	public static String AboutHandler_9;
	/**
	 * AddressRangeWidget_1 and the AddressRangeWidgets_ keys below differ by a single letter. NLS
	 * matches names exactly, so each field needs its own key in the bundle, and the two may hold
	 * different texts.
	 */
	public static String AddressRangeWidget_1;
	public static String AddressRangeWidgets_1;
	public static String AddressRangeWidgets_2;
	public static String AddressRangeWidgets_3;
	/**
	 * Lower-case names such as aboutHandler3 are separate keys from the AboutHandler_ fields
	 * above, because both field lookup and property keys are case-sensitive. For example,
	 * aboutHandler5 and AboutHandler_5 are two distinct entries that NLS fills independently.
	 */
	public static String aboutHandler11;
	public static String aboutHandler3;
	public static String aboutHandler4;
	public static String aboutHandler5;
	public static String aboutHandler9;
	public static String addressDialog0;
	public static String addressDialog1;
	public static String batchRequestWizard2;
	public static String batchRequestWizard3;
	public static String batchRequestWizard4;
	public static String batchWizardH0;
	public static String batchWizardH1;
	/**
	 * The order of declarations has no effect on loading, because NLS pairs each property key with
	 * the field of the same name. A group can therefore be split, as the BatchWizardHandler_
	 * entries are from batchWizardH0 and batchWizardH1, without changing which text any field
	 * receives.
	 */
	public static String BatchWizardHandler_0;
	public static String BatchWizardHandler_1;
	public static String BatchWizardHandler_2;
	public static String BatchWizardHandler_3;
	public static String BatchWizardHandler_4;
	public static String BatchWizardHandler_5;
	public static String BatchWizardHandler_6;
	public static String BatchWizardHandler_7;
	public static String BatchWizardHandler_8;
	public static String BatchWizardHandler_9;
	public static String createFilterDialog0;
	public static String createFilterDialog1;
	public static String createSetReqDialog0;
	public static String createSetReqDialog1;
	public static String createSetReqDialog2;
	public static String ClearLogHandler_0;
	public static String ClearLogHandler_1;
	public static String ClearLogHandler_2;
	public static String ClearLogHandler_3;
	public static String CreateFilterDialog_0;
	public static String CreateSetReqDialog_0;
	public static String CreateSetReqDialog_1;
	/**
	 * CSVExportHandler_4 and CSVExportHandler0 to CSVExportHandler14 use two suffix styles. The
	 * underscore is part of the key, so CSVExportHandler_4 is looked up exactly as written and
	 * never matches a key spelled CSVExportHandler4.
	 */
	public static String CSVExportHandler_4;
	public static String CSVExportHandler0;
	public static String CSVExportHandler1;
	public static String CSVExportHandler10;
	public static String CSVExportHandler11;
	public static String CSVExportHandler12;
	public static String CSVExportHandler13;
	public static String CSVExportHandler14;
	public static String CSVExportHandler2;
	public static String CSVExportHandler3;
	public static String CSVExportHandler5;
	public static String CSVExportHandler6;
	public static String CSVExportHandler8;
	public static String CSVExportHandler9;
	public static String CustomSignalDialog_0;
	public static String CustomSignalDialog_1;
	public static String CustomSignalDialog_2;
	public static String CustomSignalDialog_3;
	public static String CustomSignalDialog_4;
	public static String CustomSignalDialog_5;
	public static String CustomSignalDialog_6;
	public static String CustomSignalDialog_7;
	public static String CustomSignalDialog_8;
	public static String CustomSignalHandler_0;
	public static String CustomSignalHandler_1;
	public static String CustomSignalHandler_2;
	public static String CustomSignalHandler_3;
	public static String customGetHandler0;
	public static String customResetH0;
	public static String customSetHandler0;
	public static String customSignalH0;
	public static String DCPSniffHandler_0;
	public static String DCPSniffHandler_1;
	public static String DCPSniffHandler_10;
	public static String DCPSniffHandler_11;
	public static String DCPSniffHandler_12;
	public static String DCPSniffHandler_13;
	public static String DCPSniffHandler_2;
	public static String DCPSniffHandler_3;
	public static String DCPSniffHandler_4;
	public static String DCPSniffHandler_5;
	public static String DCPSniffHandler_6;
	public static String DCPSniffHandler_7;
	public static String DCPSniffHandler_8;
	public static String DCPSniffHandler_9;
	public static String DeviceFiltering_0;
	public static String DeviceFiltering_1;
	public static String DeviceFiltering_10;
	public static String DeviceFiltering_2;
	public static String DeviceFiltering_3;
	public static String DeviceFiltering_4;
	public static String DeviceFiltering_5;
	public static String DeviceFiltering_6;
	public static String DeviceFiltering_7;
	public static String DeviceFiltering_8;
	public static String DeviceFiltering_9;
	public static String DeviceSortingType_0;
	public static String DeviceSortingType_1;
	public static String Dialogs_0;
	public static String Dialogs_1;
	public static String DragAndDropHandler_2;
	public static String DragAndDropHandler_3;
	public static String DragAndDropHandler_4;
	public static String devicePresentation0;
	public static String devicePresentation1;
	/**
	 * deviceSortingType0 to deviceSortingType3 are unrelated to DeviceSortingType_0 and
	 * DeviceSortingType_1 above, even though the names look alike. Changing the text for one
	 * leaves the others untouched, and each must have its own key.
	 */
	public static String deviceSortingType0;
	public static String deviceSortingType1;
	public static String deviceSortingType2;
	public static String deviceSortingType3;
	public static String editRequestsWP0;
	public static String editRequestsWP1;
	public static String editRequestsWP15;
	public static String editRequestsWP16;
	public static String editRequestsWP2;
	public static String editRequestsWP3;
	public static String editRequestsWP4;
	public static String editRequestsWP5;
	public static String editRequestsWP6;
	public static String editRequestsWP7;
	public static String editRequestsWP8;
	public static String EditRequestsWizardPage_0;
	public static String EditRequestsWizardPage_1;
	public static String ExportFieldsPage_0;
	public static String ExportFieldsPage_1;
	public static String ExportFieldsPage_2;
	public static String ExportFieldsPage_3;
	public static String ExportFieldsPage_4;
	public static String ExportFieldsPage_5;
	public static String ExportFieldsPage_6;
	public static String ExportFieldsPage_7;
	public static String ExportFieldsPage_8;
	/**
	 * GetHandler_0 and getHandler0 differ only in case and underscore, yet they are two separate
	 * fields backed by two separate keys. Merging them means editing every reader of the removed
	 * field as well as the bundle files.
	 */
	public static String GetHandler_0;
	public static String GetHandler_1;
	public static String GetHandler_10;
	public static String GetHandler_2;
	public static String GetHandler_3;
	public static String GetHandler_4;
	public static String GetHandler_5;
	public static String GetHandler_6;
	public static String GetHandler_7;
	public static String GetHandler_8;
	public static String GetHandler_9;
	public static String getHandler0;
	public static String HelpSystem_0;
	public static String HelpSystem_1;
	public static String HelpSystem_11;
	public static String HelpSystem_13;
	public static String HelpSystem_15;
	public static String HelpSystem_2;
	public static String HelpSystem_3;
	public static String HelpSystem_4;
	public static String HelpSystem_5;
	public static String HelpSystem_7;
	public static String HelpSystem_9;
	public static String HelpTab_0;
	public static String HelpWindow_0;
	public static String HelpWindow_1;
	public static String HelpWindow_4;
	public static String IdentifyAllHandler_0;
	public static String IdentifyAllHandler_1;
	public static String IdentifyAllHandler_2;
	public static String IdentifyAllHandler_3;
	public static String IdentifyAllHandler_4;
	public static String IdentifyAllHandler_5;
	public static String IdentifyAllHandler_6;
	/**
	 * Suffix numbers need not be contiguous. The IdentifyDialog_ fields have no 0, 12, 16 or 24,
	 * and any bundle keys with those names simply have no field to fill.
	 */
	public static String IdentifyDialog_1;
	public static String IdentifyDialog_10;
	public static String IdentifyDialog_11;
	public static String IdentifyDialog_13;
	public static String IdentifyDialog_14;
	public static String IdentifyDialog_15;
	public static String IdentifyDialog_17;
	public static String IdentifyDialog_18;
	public static String IdentifyDialog_19;
	public static String IdentifyDialog_2;
	public static String IdentifyDialog_20;
	public static String IdentifyDialog_21;
	public static String IdentifyDialog_22;
	public static String IdentifyDialog_23;
	public static String IdentifyDialog_25;
	public static String IdentifyDialog_3;
	public static String IdentifyDialog_4;
	public static String IdentifyDialog_5;
	public static String IdentifyDialog_6;
	public static String IdentifyDialog_7;
	public static String IdentifyDialog_8;
	public static String IdentifyDialog_9;
	public static String IdentifyHandler_0;
	public static String IdentifyHandler_1;
	public static String IdentifyHandler_10;
	public static String IdentifyHandler_2;
	public static String IdentifyHandler_3;
	public static String IdentifyHandler_4;
	public static String IdentifyHandler_5;
	public static String IdentifyHandler_6;
	public static String IdentifyHandler_7;
	public static String IdentifyHandler_8;
	public static String IdentifyHandler_9;
	public static String identifyAllHandler0;
	public static String identifyAllHandler1;
	public static String identifyHandler0;
	public static String LoadBatchHandler_0;
	public static String LoadBatchHandler_1;
	public static String LoadBatchHandler_10;
	public static String LoadBatchHandler_11;
	public static String LoadBatchHandler_12;
	public static String LoadBatchHandler_13;
	public static String LoadBatchHandler_14;
	public static String LoadBatchHandler_15;
	public static String LoadBatchHandler_16;
	public static String LoadBatchHandler_17;
	public static String LoadBatchHandler_18;
	public static String LoadBatchHandler_19;
	public static String LoadBatchHandler_2;
	public static String LoadBatchHandler_20;
	public static String LoadBatchHandler_21;
	public static String LoadBatchHandler_22;
	public static String LoadBatchHandler_23;
	public static String LoadBatchHandler_3;
	public static String LoadBatchHandler_4;
	public static String LoadBatchHandler_5;
	public static String LoadBatchHandler_6;
	public static String LoadBatchHandler_7;
	public static String LoadBatchHandler_8;
	public static String LoadBatchHandler_9;
	public static String LongRunningOperation_1;
	public static String LongRunningOperation_2;
	public static String LongRunningOperation_3;
	public static String LongRunningOperation_4;
	public static String loadBatchHandler0;
	public static String loadBatchHandler3;
	public static String loadBatchHandler4;
	public static String loadBatchHandler5;
	public static String loadBatchHandler6;
	public static String loadBatchHandler7;
	public static String longRunningOp0;
	public static String longRunningOp1;
	public static String MultiProtocolSearchHandler_0;
	public static String MultiProtocolSearchHandler_1;
	public static String MultiProtocolSearchHandler_10;
	public static String MultiProtocolSearchHandler_11;
	public static String MultiProtocolSearchHandler_12;
	public static String MultiProtocolSearchHandler_13;
	public static String MultiProtocolSearchHandler_14;
	public static String MultiProtocolSearchHandler_15;
	public static String MultiProtocolSearchHandler_16;
	public static String MultiProtocolSearchHandler_17;
	public static String MultiProtocolSearchHandler_18;
	public static String MultiProtocolSearchHandler_19;
	public static String MultiProtocolSearchHandler_2;
	public static String MultiProtocolSearchHandler_20;
	public static String MultiProtocolSearchHandler_21;
	public static String MultiProtocolSearchHandler_22;
	public static String MultiProtocolSearchHandler_23;
	public static String MultiProtocolSearchHandler_24;
	public static String MultiProtocolSearchHandler_25;
	public static String MultiProtocolSearchHandler_3;
	public static String MultiProtocolSearchHandler_4;
	public static String MultiProtocolSearchHandler_5;
	public static String MultiProtocolSearchHandler_6;
	public static String MultiProtocolSearchHandler_7;
	public static String MultiProtocolSearchHandler_8;
	public static String MultiProtocolSearchHandler_9;
	public static String MWizardDialog_0;
	public static String MWizardDialog_1;
	public static String MWizardDialog_2;
	public static String MWizardDialog_3;
	public static String openInBrowserH1;
	public static String OpenDevicesHandler_0;
	public static String OpenDevicesHandler_1;
	public static String OpenDevicesHandler_10;
	public static String OpenDevicesHandler_11;
	public static String OpenDevicesHandler_12;
	public static String OpenDevicesHandler_13;
	public static String OpenDevicesHandler_14;
	public static String OpenDevicesHandler_15;
	public static String OpenDevicesHandler_2;
	public static String OpenDevicesHandler_3;
	public static String OpenDevicesHandler_4;
	public static String OpenDevicesHandler_5;
	public static String OpenDevicesHandler_6;
	public static String OpenDevicesHandler_7;
	public static String OpenDevicesHandler_8;
	public static String OpenDevicesHandler_9;
	public static String OpenInBrowserHandler_0;
	public static String OpenInBrowserHandler_1;
	public static String OpenInBrowserHandler_2;
	public static String OpenInBrowserHandler_3;
	public static String OpenInBrowserHandler_4;
	public static String OpenRecentFileHandler_0;
	public static String OpenRecentFileHandler_1;
	public static String OpenRecentFileHandler_10;
	public static String OpenRecentFileHandler_2;
	public static String OpenRecentFileHandler_3;
	public static String OpenRecentFileHandler_4;
	public static String OpenRecentFileHandler_5;
	public static String OpenRecentFileHandler_6;
	public static String OpenRecentFileHandler_7;
	public static String OpenRecentFileHandler_8;
	public static String OpenRecentFileHandler_9;
	/**
	 * The declarations follow the text order of the names, so PDFExport_10 comes before
	 * PDFExport_2. That order carries no meaning: a new field can be placed anywhere in the class
	 * body, as long as it has no initializer and its key is added to the bundle files.
	 */
	public static String PDFExport_0;
	public static String PDFExport_1;
	public static String PDFExport_10;
	public static String PDFExport_11;
	public static String PDFExport_12;
	public static String PDFExport_13;
	public static String PDFExport_15;
	public static String PDFExport_16;
	public static String PDFExport_17;
	public static String PDFExport_18;
	public static String PDFExport_19;
	public static String PDFExport_2;
	public static String PDFExport_20;
	public static String PDFExport_22;
	public static String PDFExport_23;
	public static String PDFExport_24;
	public static String PDFExport_25;
	public static String PDFExport_26;
	public static String PDFExport_27;
	public static String PDFExport_29;
	public static String PDFExport_3;
	public static String PDFExport_31;
	public static String PDFExport_32;
	public static String PDFExport_33;
	public static String PDFExport_34;
	public static String PDFExport_35;
	public static String PDFExport_38;
	public static String PDFExport_39;
	public static String PDFExport_4;
	public static String PDFExport_40;
	public static String PDFExport_41;
	public static String PDFExport_42;
	public static String PDFExport_43;
	public static String PDFExport_44;
	public static String PDFExport_45;
	public static String PDFExport_46;
	public static String PDFExport_47;
	public static String PDFExport_48;
	public static String PDFExport_49;
	public static String PDFExport_5;
	public static String PDFExport_6;
	public static String PDFExport_7;
	public static String PDFExport_8;
	public static String PDFExport_9;
	/**
	 * Renaming a field with a refactoring tool changes only the Java side. Unless the matching key
	 * is renamed in each messages*.properties file too, the field falls back to the
	 * missing-message placeholder at run time, and no compile error flags the mismatch.
	 */
	public static String PDFExportHandler_0;
	public static String PDFExportHandler_1;
	public static String PDFExportHandler_10;
	public static String PDFExportHandler_11;
	public static String PDFExportHandler_12;
	public static String PDFExportHandler_13;
	public static String PDFExportHandler_14;
	public static String PDFExportHandler_15;
	public static String PDFExportHandler_16;
	public static String PDFExportHandler_17;
	public static String PDFExportHandler_18;
	public static String PDFExportHandler_19;
	public static String PDFExportHandler_2;
	public static String PDFExportHandler_20;
	public static String PDFExportHandler_21;
	public static String PDFExportHandler_22;
	public static String PDFExportHandler_23;
	public static String PDFExportHandler_24;
	public static String PDFExportHandler_25;
	public static String PDFExportHandler_26;
	public static String PDFExportHandler_27;
	public static String PDFExportHandler_28;
	public static String PDFExportHandler_29;
	public static String PDFExportHandler_3;
	public static String PDFExportHandler_30;
	public static String PDFExportHandler_31;
	public static String PDFExportHandler_32;
	public static String PDFExportHandler_33;
	public static String PDFExportHandler_34;
	public static String PDFExportHandler_35;
	public static String PDFExportHandler_36;
	public static String PDFExportHandler_37;
	public static String PDFExportHandler_38;
	public static String PDFExportHandler_4;
	public static String PDFExportHandler_5;
	public static String PDFExportHandler_6;
	public static String PDFExportHandler_7;
	public static String PDFExportHandler_8;
	public static String PDFExportHandler_9;
	/**
	 * Values are read only once, at class initialization. Editing a properties file while the
	 * application runs, or changing the default locale afterwards, does not change these fields
	 * until the class is loaded again by a new class loader.
	 */
	public static String PreferencesHandler_0;
	public static String PreferencesHandler_1;
	public static String PreferencesHandler_10;
	public static String PreferencesHandler_11;
	public static String PreferencesHandler_12;
	public static String PreferencesHandler_13;
	public static String PreferencesHandler_14;
	public static String PreferencesHandler_15;
	public static String PreferencesHandler_16;
	public static String PreferencesHandler_17;
	public static String PreferencesHandler_18;
	public static String PreferencesHandler_19;
	public static String PreferencesHandler_2;
	public static String PreferencesHandler_20;
	public static String PreferencesHandler_21;
	public static String PreferencesHandler_22;
	public static String PreferencesHandler_23;
	public static String PreferencesHandler_24;
	public static String PreferencesHandler_25;
	public static String PreferencesHandler_26;
	public static String PreferencesHandler_27;
	public static String PreferencesHandler_28;
	public static String PreferencesHandler_29;
	public static String PreferencesHandler_3;
	public static String PreferencesHandler_30;
	public static String PreferencesHandler_31;
	public static String PreferencesHandler_32;
	public static String PreferencesHandler_33;
	public static String PreferencesHandler_34;
	public static String PreferencesHandler_35;
	public static String PreferencesHandler_36;
	public static String PreferencesHandler_37;
	public static String PreferencesHandler_38;
	public static String PreferencesHandler_39;
	public static String PreferencesHandler_4;
	public static String PreferencesHandler_40;
	public static String PreferencesHandler_41;
	public static String PreferencesHandler_42;
	public static String PreferencesHandler_43;
	public static String PreferencesHandler_44;
	public static String PreferencesHandler_45;
	public static String PreferencesHandler_46;
	public static String PreferencesHandler_47;
	public static String PreferencesHandler_48;
	public static String PreferencesHandler_49;
	public static String PreferencesHandler_5;
	public static String PreferencesHandler_50;
	public static String PreferencesHandler_51;
	public static String PreferencesHandler_52;
	public static String PreferencesHandler_53;
	public static String PreferencesHandler_54;
	public static String PreferencesHandler_55;
	public static String PreferencesHandler_56;
	public static String PreferencesHandler_57;
	public static String PreferencesHandler_58;
	public static String PreferencesHandler_59;
	public static String PreferencesHandler_6;
	public static String PreferencesHandler_60;
	public static String PreferencesHandler_61;
	public static String PreferencesHandler_62;
	public static String PreferencesHandler_63;
	public static String PreferencesHandler_64;
	public static String PreferencesHandler_65;
	public static String PreferencesHandler_66;
	public static String PreferencesHandler_67;
	public static String PreferencesHandler_68;
	public static String PreferencesHandler_69;
	public static String PreferencesHandler_7;
	public static String PreferencesHandler_70;
	public static String PreferencesHandler_71;
	public static String PreferencesHandler_72;
	public static String PreferencesHandler_73;
	public static String PreferencesHandler_74;
	public static String PreferencesHandler_75;
	public static String PreferencesHandler_76;
	public static String PreferencesHandler_77;
	public static String PreferencesHandler_78;
	public static String PreferencesHandler_79;
	public static String PreferencesHandler_8;
	public static String PreferencesHandler_80;
	public static String PreferencesHandler_81;
	public static String PreferencesHandler_82;
	public static String PreferencesHandler_83;
	public static String PreferencesHandler_84;
	public static String PreferencesHandler_9;
	public static String requestPreviewWP0;
	public static String requestPreviewWP1;
	public static String requestPreviewWP2;
	public static String requestPreviewWP3;
	public static String ResetHandler_0;
	public static String ResetHandler_1;
	public static String ResetHandler_2;
	public static String ResetHandler_5;
	public static String ResetHandler_6;
	public static String ResetHandler_7;
	public static String ResetHandler_8;
	public static String ResetHandler_9;
	public static String ResultsHandlers_0;
	public static String ResultsHandlers_1;
	public static String ResultsHandlers_2;
	public static String ResultsHandlers_3;
	public static String resetHandler0;
	public static String resetHandler1;
	public static String resetHandler2;
	public static String resetHandler3;
	public static String resetHandler4;
	public static String resetHandler6;
	public static String resetHandler8;
	public static String safeEventHandler0;
	public static String safeEventHandler1;
	public static String safeEventHandler2;
	/**
	 * saveLogHandler_0 to saveLogHandler_4 and saveLogHandler2 to saveLogHandler4 overlap in
	 * number but not in name. For example, saveLogHandler_2 and saveLogHandler2 are looked up as
	 * different keys and can carry different texts.
	 */
	public static String saveLogHandler_0;
	public static String saveLogHandler_1;
	public static String saveLogHandler_2;
	public static String saveLogHandler_3;
	public static String saveLogHandler_4;
	public static String saveLogHandler2;
	public static String saveLogHandler3;
	public static String saveLogHandler4;
	public static String selectDeviceHandler0;
	public static String selectDeviceHandler1;
	public static String selectDeviceHandler10;
	public static String selectDeviceHandler11;
	public static String selectDeviceHandler12;
	public static String selectDeviceHandler2;
	public static String selectDeviceHandler3;
	public static String selectDeviceHandler4;
	public static String selectDeviceHandler5;
	public static String selectDeviceHandler6;
	public static String selectDeviceHandler7;
	public static String selectDeviceHandler8;
	public static String selectDeviceHandler9;
	public static String selectOptionsD0;
	public static String selectOptionsD1;
	public static String SaveDevicesHandler_1;
	public static String SaveDevicesHandler_10;
	public static String SaveDevicesHandler_11;
	public static String SaveDevicesHandler_2;
	public static String SaveDevicesHandler_3;
	public static String SaveDevicesHandler_4;
	public static String SaveDevicesHandler_7;
	public static String SaveDevicesHandler_8;
	public static String SaveDevicesHandler_9;
	public static String SelectInterfaceD0;
	public static String SelectInterfaceD1;
	public static String SelectInterfaceD2;
	public static String SelectInterfaceD3;
	public static String SelectInterfaceD4;
	public static String SelectInterfaceD5;
	public static String SelectTargetsWizardPage_0;
	public static String SetIPDialog_0;
	public static String SetIPDialog_1;
	public static String SetIPDialog_2;
	public static String SetIPHandler_0;
	public static String SetIPHandler_1;
	public static String SetResultHandler_0;
	public static String SetResultHandler_1;
	public static String SetResultHandler_10;
	public static String SetResultHandler_11;
	public static String SetResultHandler_14;
	public static String SetResultHandler_15;
	public static String SetResultHandler_17;
	public static String SetResultHandler_18;
	public static String SetResultHandler_19;
	public static String SetResultHandler_2;
	public static String SetResultHandler_20;
	public static String SetResultHandler_21;
	public static String SetResultHandler_3;
	public static String SetResultHandler_4;
	public static String SetResultHandler_5;
	public static String SetResultHandler_6;
	public static String SetResultHandler_7;
	public static String SetResultHandler_8;
	public static String SetResultHandler_9;
	public static String SetSortingHandler_0;
	public static String SetSortingHandler_1;
	public static String SetSortingHandler_10;
	public static String SetSortingHandler_2;
	public static String SetSortingHandler_3;
	public static String SetSortingHandler_4;
	public static String SetSortingHandler_5;
	public static String SetSortingHandler_6;
	public static String SetSortingHandler_7;
	public static String SetSortingHandler_8;
	public static String SetSortingHandler_9;
	public static String SetStationNameDialog_0;
	public static String SetStationNameDialog_1;
	public static String SetStationNameDialog_2;
	public static String SetStationNameDialog_3;
	public static String SetStationNameDialog_4;
	public static String SetStationNameDialog_5;
	public static String SetStationNameDialog_6;
	public static String SetStationNameHandler_0;
	public static String SetStationNameHandler_1;
	public static String ShowWelcomeHandler_0;
	public static String ShowWelcomeHandler_1;
	/**
	 * SignalHandler_0 to SignalHandler_5 and signalHandler0 further down form separate key sets.
	 * The capital letter alone is enough to make NLS treat them as different fields.
	 */
	public static String SignalHandler_0;
	public static String SignalHandler_1;
	public static String SignalHandler_2;
	public static String SignalHandler_3;
	public static String SignalHandler_4;
	public static String SignalHandler_5;
	public static String selectTargetsWP0;
	public static String selectTargetsWP1;
	public static String selectTargetsWP16;
	public static String selectTargetsWP18;
	public static String selectTargetsWP19;
	public static String selectTargetsWP2;
	public static String selectTargetsWP20;
	public static String selectTargetsWP21;
	public static String selectTargetsWP3;
	public static String selectTargetsWP5;
	public static String selectTargetsWP7;
	public static String selectTargetsWP9;
	/**
	 * Where a text contains arguments such as {0} or {1}, NLS.bind(field, values) substitutes them
	 * in order. A text without placeholders can be shown as it is, and binding values to it leaves
	 * the text unchanged.
	 */
	public static String setHandler_0;
	public static String setHandler_1;
	public static String setHandler_10;
	public static String setHandler_11;
	public static String setHandler_12;
	public static String setHandler_2;
	public static String setHandler_3;
	public static String setHandler_4;
	public static String setHandler_5;
	public static String setHandler_6;
	public static String setHandler_7;
	public static String setHandler_8;
	public static String setHandler_9;
	/**
	 * setHandler0 sits beside setHandler_0 to setHandler_12 but is matched only by a key spelled
	 * exactly setHandler0. Adding or removing the underscore in either the field or the key breaks
	 * the pairing.
	 */
	public static String setHandler0;
	public static String signalHandler0;
	/**
	 * Because the fields are public and non-final, any code can assign a new value to one of them.
	 * There is one copy per class loader, so every later reader in the process sees that change
	 * instead of the bundle text.
	 */
	public static String spresHandler0;
	public static String spresHandler1;
	public static String spresHandler2;
	public static String spresHandler3;
	public static String spresHandler4;
	public static String spresHandler5;
}
