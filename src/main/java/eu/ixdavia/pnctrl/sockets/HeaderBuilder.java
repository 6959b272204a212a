package eu.ixdavia.pnctrl.sockets;

/**
 * Produces a Header from the values collected by the implementing builder.
 */
public interface HeaderBuilder {

    Header getHeader();
}
