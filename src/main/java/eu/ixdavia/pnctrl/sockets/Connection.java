/*
 * Wraps a live capture handle of type T together with its status and a way to close it.
 */
package eu.ixdavia.pnctrl.sockets;

public interface Connection<T> {

    public enum Status {
        OK, 
        NOT_OK, 
        CLOSED
    };

    Status getStatus();

    void close();

    T getConnectionObject();
}
