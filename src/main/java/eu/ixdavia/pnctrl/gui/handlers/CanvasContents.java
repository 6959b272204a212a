package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.SearchResult;

import java.util.Collection;

/**
 * Represents the contents of the canvas.
 * 
 */
public interface CanvasContents extends Iterable<Device> {

	/**
	 * Check if this canvas is empty.
	 * 
	 * @return True if the canvas is empty
	 */
	public boolean isEmpty();
	
	/**
	 * Show the welcome screen.
	 */
	public void showWelcome();

	/**
	 * Get access to the devices of this canvas.
	 * 
	 * @return a collection of devices, or null if not available.
	 */
	public Collection<Device> access();

	/**
	 * Allows access to all devices underlying in this canvas.
	 * 
	 * @return all devices of this canvas.
	 */
	public Collection<Device> allDevices();

	/**
	 * Get the value of the given property for this canvas.
	 * 
	 * @param prop
	 *            the property to look up.
	 * @return the property value.
	 */
	public String get(SearchResult.Property prop);

	/**
	 * Refresh the contents of this canvas.
	 */
	public void refresh();

	/**
	 * Check if this canvas may be refreshed.
	 * 
	 * @return true is refresh is allowed.
	 */
	public boolean canRefresh();

}
