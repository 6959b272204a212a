/*
 * Lists the DCP operations with their frame id, their service id and whether they are requests;
 * capture handlers use them to recognise frames.
 */
package eu.ixdavia.pnctrl.sockets;

public enum DCPFunction {
    HELLO(0xFEFC, 6, true),
    GET_REQ(0xFEFD, 3, true),
    SET_REQ(0xFEFD, 4, true),
    IDENTIFY_REQ(0xFEFE, 5, true),
    GET_RES(0xFEFD, 3, false),
    SET_RES(0xFEFD, 4, false),
    IDENTIFY_RES(0xFEFF, 5, false);

    private final int frameID;
    private final int serviceID;
    private final boolean request;

    private DCPFunction(int fid, int sid, boolean isRequest) {
        this.frameID = fid;
        this.serviceID = sid;
        this.request = isRequest;
    }

    public int getFrameID() {
        return this.frameID;
    }

    public int getServiceID() {
        return this.serviceID;
    }

    public boolean match(int serviceType) {
        // Requests expect service type 0 and responses 1 or 5, so GET_REQ and GET_RES share both
        // ids and differ only here.
        return this.request ? serviceType == 0 : serviceType == 1 || serviceType == 5;
    }
}
