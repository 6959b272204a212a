/*
 * Holds localized UI strings for the mapping widgets as public static fields that Eclipse NLS
 * fills from the messages bundle when the class loads, matching each field name to a key in that
 * bundle.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
   /**
    * Base name of the properties bundle; NLS resolves locale variants from it.
    */
   private static final String BUNDLE_NAME = "eu.ixdavia.pnctrl.gui.mapping.messages"; //$NON-NLS-1$
   /**
    * Fields are public and non-final because NLS assigns them by reflection; renaming a field
    * without renaming its key leaves it without its text.
    */
   public static String abstractPropertyW0;
   public static String addressPropertyW3;
   public static String addressPropertyW4;
   public static String AssistanceMapping_0;
   public static String AssistanceMapping_1;
   public static String AssistanceMapping_10;
   public static String AssistanceMapping_11;
   public static String AssistanceMapping_12;
   public static String AssistanceMapping_15;
   public static String AssistanceMapping_16;
   public static String AssistanceMapping_17;
   public static String AssistanceMapping_18;
   public static String AssistanceMapping_19;
   public static String AssistanceMapping_2;
   public static String AssistanceMapping_20;
   public static String AssistanceMapping_21;
   public static String AssistanceMapping_22;
   public static String AssistanceMapping_23;
   public static String AssistanceMapping_25;
   public static String AssistanceMapping_26;
   public static String AssistanceMapping_27;
   public static String AssistanceMapping_28;
   public static String AssistanceMapping_29;
   public static String AssistanceMapping_3;
   public static String AssistanceMapping_30;
   public static String AssistanceMapping_31;
   public static String AssistanceMapping_32;
   public static String AssistanceMapping_34;
   public static String AssistanceMapping_35;
   public static String AssistanceMapping_36;
   public static String AssistanceMapping_37;
   public static String AssistanceMapping_38;
   public static String AssistanceMapping_39;
   public static String AssistanceMapping_4;
   public static String AssistanceMapping_40;
   public static String AssistanceMapping_41;
   public static String AssistanceMapping_42;
   public static String AssistanceMapping_43;
   public static String AssistanceMapping_5;
   public static String AssistanceMapping_6;
   public static String AssistanceMapping_7;
   public static String AssistanceMapping_8;
   public static String AssistanceMapping_9;
   public static String deviceIDWidget0;
   public static String deviceIDWidget1;
   public static String DHCPPropertyW0;
   public static String DHCPPropertyW1;
   public static String DHCPPropertyW10;
   public static String DHCPPropertyW2;
   public static String DHCPPropertyW3;
   public static String DHCPPropertyW4;
   public static String DHCPPropertyW5;
   public static String DHCPPropertyW6;
   public static String DHCPPropertyW7;
   public static String DHCPPropertyW8;
   public static String DHCPPropertyW9;
   public static String ExportField_0;
   public static String ExportField_1;
   public static String ExportField_10;
   public static String ExportField_11;
   public static String ExportField_12;
   public static String ExportField_13;
   public static String ExportField_14;
   public static String ExportField_15;
   public static String ExportField_16;
   public static String ExportField_18;
   public static String ExportField_19;
   public static String ExportField_2;
   public static String ExportField_23;
   public static String ExportField_24;
   public static String ExportField_25;
   public static String ExportField_26;
   public static String ExportField_27;
   public static String ExportField_3;
   public static String ExportField_32;
   public static String ExportField_4;
   public static String ExportField_5;
   public static String ExportField_6;
   public static String ExportField_7;
   public static String ExportField_8;
   public static String ExportField_9;
   public static String hexPropertyWidget0;
   public static String hexPropertyWidget1;
   public static String hexPropertyWidget3;
   public static String hexPropertyWidget4;
   /**
    * ipPropertyW0 to W2 label the address, mask and gateway rows of IPPropertyWidget; W3 to W5
    * label its info, conflict and qualifier rows.
    */
   public static String ipPropertyW0;
   public static String ipPropertyW1;
   public static String ipPropertyW2;
   public static String ipPropertyW3;
   public static String ipPropertyW4;
   public static String ipPropertyW5;
   /**
    * Tooltips of the identify checkboxes in IPPropertyWidget: _0 is set at setup, _1 after
    * re-ticking and _2 after unticking.
    */
   public static String IPPropertyWidget_0;
   public static String IPPropertyWidget_1;
   public static String IPPropertyWidget_2;
   public static String PatternPropertyW2;
   public static String StationNamePropertyWidget_1;
   public static String VendorIDDialog_0;
   public static String VendorIDWidget_1;
   public static String VendorIDWidget_3;
   public static String VendorIDWidget_4;
   public static String VendorIDWidget_5;

   /**
    * Runs once when the class is first used, so every field is filled before any widget reads it.
    */
   static
   {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

   /**
    * Private: the class is used only through its static fields.
    */
   private Messages()
   {
   }
}
