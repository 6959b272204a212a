/*
 * Turns user-interface subjects into localized assistance texts from Messages: export fields,
 * device filter types, and device properties seen in a usage context. The class has one shared
 * instance, INSTANCE, and a private constructor. Property lookups go from the public context
 * switch to one of three helpers. Each helper compares the property with equals against Device
 * constants in a fixed order. Anything a switch or helper does not list gets the empty string,
 * never null.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.gui.handlers.DeviceFiltering;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;

/**
 * Singleton to generate assistance texts for things
 */
public final class AssistanceMapping {

	
	/**
	 * Instance
	 */
	public static final AssistanceMapping INSTANCE = new AssistanceMapping();
	
	
	/**
	 * Property usage context
	 */
	public enum PropertyUsage{
		/**
		 * Identify usage context
		 */
		IDENTIFY,
		/**
		 * Set usage context
		 */
		SET,
		/**
		 * Get usage context
		 */
		GET
	}
	
	/**
	 * Singleton, use {@link #INSTANCE}
	 */
	private AssistanceMapping(){
	}
	
	/**
	 * Get assistance message for a field
	 * @param field field to get assistance for
	 * @return assistance message
	 */
	public String getFor(final ExportField field){
		// Each listed field has its own message. A null field makes this enum switch throw a
		// NullPointerException before any case is checked.
		switch(field){
		case ALIAS:
			return Messages.AssistanceMapping_0;
		case DEVICEID:
			return Messages.AssistanceMapping_1;
		case IPADD:
			return Messages.AssistanceMapping_2;
		case IPCONFLICT:
			return Messages.AssistanceMapping_3;
		case IPGATE:
			return Messages.AssistanceMapping_4;
		case IPMASK:
			return Messages.AssistanceMapping_5;
		case IPSET:
			return Messages.AssistanceMapping_6;
		case MAC:
			return Messages.AssistanceMapping_7;
		case NAME:
			return Messages.AssistanceMapping_8;
		case OPTIONS:
			return Messages.AssistanceMapping_9;
		case ROLE:
			return Messages.AssistanceMapping_10;
		case VENDOR:
			return Messages.AssistanceMapping_11;
		case VENDORID:
			return Messages.AssistanceMapping_12;
		default:
			return "";
		}
	}
	
	/**
	 * Get assistance message for a property
	 * @param property property to get assistance for
	 * @param context context of usage
	 * @return assistance message
	 */
	public String getFor(final DataObject.Property<?> property,final PropertyUsage context){
		// The context only decides which helper runs. The helpers know different sets of
		// properties, so the same property can get different texts, or none, depending on context.
		switch(context){
		case GET:
			return getForGet(property);
		case IDENTIFY:
			return getForIdentify(property);
		case SET:
			return getForSet(property);
		default:
			return "";
		}
	}
	
	
	/**
	 * Get assistance message for a filter type
	 * @param filter type of filter
	 * @return assistance message
	 */
	public String getFor(final DeviceFiltering filter){
		// This follows the field switch: one message per listed filter, and the empty string for
		// any filter constant not named here.
		switch(filter){
		case ALL:
			return Messages.AssistanceMapping_15;
		case CONTROLLERS:
			return Messages.AssistanceMapping_16;
		case DEVICES:
			return Messages.AssistanceMapping_17;
		case IP_CONFLICT:
			return Messages.AssistanceMapping_18;
		case MULTIDEVICES:
			return Messages.AssistanceMapping_19;
		case NAME_CONFLICT:
			return Messages.AssistanceMapping_20;
		case NO_IP:
			return Messages.AssistanceMapping_21;
		case NO_NAME:
			return Messages.AssistanceMapping_22;
		case SUPERVISORS:
			return Messages.AssistanceMapping_23;
		default:
			return "";
		}
	}

	
	/**
	 * The GET texts cover eight properties. ALIASNAME is not among them, so it gets the empty
	 * string when asked for in the GET context.
	 */
	private String getForGet(final DataObject.Property<?> property){
		if(Device.DEVICEID.equals(property)){
			return Messages.AssistanceMapping_25;
		}else if(Device.DEVICEROLE.equals(property)){
			return Messages.AssistanceMapping_26;
		}else if(Device.IPPARAM.equals(property)){
			return Messages.AssistanceMapping_27;
		}else if(Device.MAC.equals(property)){
			return Messages.AssistanceMapping_28;
		}else if(Device.STATIONNAME.equals(property)){
			return Messages.AssistanceMapping_29;
		}else if(Device.VENDOR.equals(property)){
			return Messages.AssistanceMapping_30;
		}else if(Device.OPTIONS.equals(property)){
			return Messages.AssistanceMapping_31;
		}else if(Device.DHCPPARAM.equals(property)){
			return Messages.AssistanceMapping_32;
		}else{
			return "";
		}
	}
	
	/**
	 * Only ALIASNAME has a text of its own for SET. Every other property takes its GET text. For
	 * example, Device.MAC in the SET context returns AssistanceMapping_28, and an unknown property
	 * falls through to the empty string.
	 */
	private String getForSet(final DataObject.Property<?> property){
		if(Device.ALIASNAME.equals(property)){
			return Messages.AssistanceMapping_34;
		}else{
			return getForGet(property);
		}
	}
	
	/**
	 * IDENTIFY uses its own message for each of nine properties, ALIASNAME included, and shares
	 * none with GET or SET.
	 */
	private String getForIdentify(final DataObject.Property<?> property){
		if(Device.ALIASNAME.equals(property)){
			return Messages.AssistanceMapping_35;
		}else if(Device.DEVICEID.equals(property)){
			return Messages.AssistanceMapping_36;
		}else if(Device.DEVICEROLE.equals(property)){
			return Messages.AssistanceMapping_37;
		}else if(Device.IPPARAM.equals(property)){
			return Messages.AssistanceMapping_38;
		}else if(Device.MAC.equals(property)){
			return Messages.AssistanceMapping_39;
		}else if(Device.STATIONNAME.equals(property)){
			return Messages.AssistanceMapping_40;
		}else if(Device.VENDOR.equals(property)){
			return Messages.AssistanceMapping_41;
		}else if(Device.OPTIONS.equals(property)){
			return Messages.AssistanceMapping_42;
		}else if(Device.DHCPPARAM.equals(property)){
			return Messages.AssistanceMapping_43;
		}else{
			return "";
		}
	}
}
