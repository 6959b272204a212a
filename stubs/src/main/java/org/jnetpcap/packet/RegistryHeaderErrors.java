/*
 * Stand-in: a small replacement of jNetPcap 1.x's RegistryHeaderErrors, thrown by
 * JRegistry.register for a class that is no valid header.
 */
package org.jnetpcap.packet;

public class RegistryHeaderErrors extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistryHeaderErrors(String message) {
		super(message);
	}
}
