/*
 * Callback run when one of the editor's fields gains input focus.
 */
package eu.ixdavia.pnctrl.gui.mapping;

public interface FocusListener {

	public void focusGained();
}
