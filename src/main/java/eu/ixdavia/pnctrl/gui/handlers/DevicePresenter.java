package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceUpdate;

import java.util.Collection;

/**
 * Devices presentation means with reload callback for refresh
 * 
 */
public interface DevicePresenter extends CanvasContents {

	/**
	 * Resets all devices reference to the set given.
	 * 
	 * @param devices
	 *            - a list of devices to acquire references for later operations
	 */
	public abstract void set(Collection<Device> devices);

	/**
	 * Merges the given devices into the presented ones.
	 * 
	 * @param devices
	 *            - a set of {@link Device} extending the existing presentation.
	 */
	public abstract void merge(Collection<Device> devices);

	/**
	 * Merges the given update into the presented devices.
	 * 
	 * @param update
	 *            - changes to the currently presented devices
	 */
	public abstract void merge(DeviceUpdate update);

	/**
	 * Sets the presentation mode.
	 * 
	 * @param type
	 *            - the representation being in effect during this call
	 */
	public abstract void setPresentationMode(DevicePresentation type);

	/**
	 * Sets the sorting of the presented items, e.g. by 'name', 'mac', 'ip' or
	 * another property
	 * 
	 * @param sortingType
	 *            - sorting type in effect during this call
	 */
	public abstract void setSortingType(DeviceSortingType sortingType);

	/**
	 * Is this presentation the active one - the current TAB.
	 * 
	 * @return true if the page is in view now!
	 */
	public abstract boolean isActive();

	/**
	 * A supplier of a {@link DeviceListRefresh} to be provided in response to
	 * "Refresh" command on the page.
	 * 
	 * @return executor of reload procedure
	 */
	public abstract DeviceListRefresh getReloader();
}
