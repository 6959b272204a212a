/*
 * Immutable metadata stored with saved search results: the ARP scan range start and end, the
 * search date and the interface name, any of which may be null. DEFAULT has all four set to null.
 */
package eu.ixdavia.pnctrl.model;

import java.util.Date;

public final class SerializationHeader {
    
    public static final SerializationHeader DEFAULT = new SerializationHeader();
    
    public final String arpScanStart;
    public final String arpScanEnd;

    public final Date searchDate;
    
    public final String ifaceName;

    public SerializationHeader(String arpStart, String arpEnd, Date date, String ifaceName)
    {
        this.arpScanStart = arpStart;
        this.arpScanEnd = arpEnd;
        this.searchDate = date;
        this.ifaceName = ifaceName;
    }
    
    private SerializationHeader() {
        this.arpScanStart = null;
        this.arpScanEnd = null;
        this.searchDate = null;
        this.ifaceName = null;
    }
}
