package eu.ixdavia.pnctrl.gui.mapping;

/**
 * NullWidget ignores registration, so it never calls this.
 */
public interface ValueValidListener {

	/**
	 * Called by a property widget when the validity changed.
	 * 
	 * @param state
	 *            New validity state of the widget.
	 */
	void valueValidityChanged(boolean state);
}
