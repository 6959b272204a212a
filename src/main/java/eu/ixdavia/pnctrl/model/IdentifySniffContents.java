package eu.ixdavia.pnctrl.model;

import java.util.List;

/**
 * Gives the station names the project expects but the identify/sniff cycle did not find.
 */
public interface IdentifySniffContents {
	/**
	 * Returns station names of missing devices of the project.
	 * @return List with missing station names
	 * */
	public List<String> getMissingDeviceNames();
}
