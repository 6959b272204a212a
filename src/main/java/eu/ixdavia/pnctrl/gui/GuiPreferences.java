package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.PKey;
import eu.ixdavia.pnctrl.gui.handlers.DevicePresentation;
import eu.ixdavia.pnctrl.gui.handlers.DeviceSortingType;

/**
 * Definitions for stored settings.
 *
 * 
 */
@SuppressWarnings("nls")
final public class GuiPreferences  {

    /**
     * Preferences node.
     */
    public static final String NODE = "gui";

    /**
     * Preference for whether we should show splash screen at startup.
     */
    public static final PKey<Boolean> P_SPLASH     = PKey.makeKey("P_SPLASH",true);

    /**
     * Preference for whether we should show "Getting Started" wizard at startup.
     */
    public static final PKey<Boolean> P_WELCOME    = PKey.makeKey("P_WELCOME",true);

    /**
     * Preference for whether we should show updates notification at startup.
     */
    public static final PKey<Boolean> P_UPDATES    = PKey.makeKey("P_UPDATES", true);
    
    /**
     * Preference for whether we should show tap'n'set confirmation dialog when attempting to use tap'n'set.
     */
    public static final PKey<Boolean> P_CONFIRM_SET = PKey.makeKey("P_CONFIRM_SET", true);

    /**
	 * Preference for the default sorting.<br>
	 * For the available indexes, see {@link DeviceSortingType#getIndex()}.
	 */
    public static final PKey<Integer> P_SORTING      = PKey.makeKey("P_SORTING", DeviceSortingType.NO_SORT.getIndex());

    /**
     * Preference for the default presentation mode.<br>
     * For details about the choices, see {@link DevicePresentation}.
     */
    public static final PKey<Integer> P_PRESENTATION = PKey.makeKey("P_PRESENTATION",  DevicePresentation.BIG_ICONS.getIndex());


    /**
     * Constructor, never used.
     */
    private GuiPreferences() {
    }

}
