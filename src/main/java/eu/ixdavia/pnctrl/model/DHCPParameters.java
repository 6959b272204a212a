/*
 * Holds a set of DHCP settings that the nested Builder assembles in steps: each forX call stores
 * one value, and build copies all of them into a new instance. Every string setting is optional,
 * null means absent, and the matching hasX method reports which case applies. The client
 * identifier is a single choice among MAC, station name and an arbitrary string, and whichever of
 * those three builder calls runs last wins. Control and qualifier stay null unless they are set.
 */
package eu.ixdavia.pnctrl.model;

public final class DHCPParameters {

    public enum Qualifier {
        TEMPORARY,
        PERSIST
    }

    public enum Control {
        NO_DHCP,
        NO_DHCP_RESET,
        USE_DHCP
    }
    

    /**
     * The fields mirror the outer class. A builder can be reused, and each build call copies its
     * current values into a fresh object.
     */
    public static final class Builder {
        
        private String host;
        private String vendorSpec;
        private String serverID;
        private String paramList;
        private String classID;
        private boolean macID = false;
        private boolean nameID = false;
        private boolean arbitraryID = false;
        private String clientID;
        private String fqdn;
        private String uuidId;
        private Control control;
        private Qualifier qualifier;
        
        public Builder forHostName(final String name)
        {            
            this.host = name;
            return this;
        }
        
        public Builder forVendorInfo(final String vendorSpecificInfo) 
        {
            this.vendorSpec = vendorSpecificInfo;
            return this;
        }
        
        public Builder forServerID(final String sid) 
        {
            this.serverID = sid;
            return this;
        }
        
        public Builder forParamList(final String parameterReqList)
        {
            this.paramList = parameterReqList;
            return this;
        }

        public Builder forClassID(final String cid) 
        {
            this.classID = cid;
            return this;
        }
                        
        /**
         * Each of the three client-ID methods sets its own flag and clears the other two, so
         * calling forMACID after forStationNameID leaves only the MAC choice.
         */
        public Builder forMACID()
        {
            this.macID = true;
            this.nameID = false;
            this.arbitraryID = false;
            return this;
        }
        
        public Builder forStationNameID()
        {
            this.macID = false;
            this.nameID = true;
            this.arbitraryID = false;
            return this;
        }
        
        /**
         * A null aid still sets the arbitrary flag, but isArbitraryClientID and hasClientID then
         * report false, because both also require a non-null string.
         */
        public Builder forArbitraryID(final String aid)
        {            
            this.macID = false;
            this.nameID = false;
            this.arbitraryID = true;
            this.clientID = aid;
            return this;
        }
        
        public Builder forFQDN(final String fqdn)
        {
            this.fqdn = fqdn;
            return this;
        }
        
        public Builder forUUIDBasedID(final String uuid)
        {
            this.uuidId = uuid;
            return this;
        }
               
        public Builder forControl(final Control control)
        {
            this.control = control;
            return this;
        }
        
        public Builder forQualifier(final Qualifier qualifier)
        {
            this.qualifier = qualifier;
            return this;
        }
        
        /**
         * The instance is created through the private constructor and filled field by field; the
         * class has no setters, so its values cannot change once build returns.
         */
        public DHCPParameters build() {
            DHCPParameters retval = new DHCPParameters();
            retval.host = host;
            retval.vendorSpec = vendorSpec;
            retval.serverID = serverID;
            retval.paramList = paramList;
            retval.classID = classID;
            retval.macID = macID;
            retval.nameID = nameID;
            retval.arbitraryID = arbitraryID;
            retval.clientID = clientID;
            retval.fqdn = fqdn;
            retval.uuidId = uuidId;
            retval.control = this.control;
            retval.qualifier = this.qualifier;
            return retval;
        }
        
    }

    private String host;
    private String vendorSpec;
    private String serverID;
    private String paramList;
    private String classID;
    private boolean macID = false;
    private boolean nameID = false;
    private boolean arbitraryID = false;
    private String clientID;
    private String fqdn;
    private String uuidId;
    private Control control;
    private Qualifier qualifier;

    private DHCPParameters() {

    }

    public boolean hasHostName() {
        return host != null;
    }

    public String getHostName() {
        return host;
    }

    public boolean hasVendorSpecificInfo() {
        return vendorSpec != null;
    }

    public String getVendorSpecificInfo() {
        return vendorSpec;
    }

    public boolean hasServerID() {
        return serverID != null;
    }

    public String getServerID() {
        return serverID;
    }

    public boolean hasParamRequestList() {
        return paramList != null;
    }

    public String getParamRequestList() {
        return paramList;
    }

    public boolean hasClassID() {
        return classID != null;
    }

    public String getClassID() {
        return classID;
    }

    /**
     * Returns true for a MAC or station-name choice even without a string, but for the arbitrary
     * choice only if its string is non-null. The UUID-based ID is tracked separately and does not
     * count here.
     */
    public boolean hasClientID() {
        return macID || nameID || (arbitraryID && clientID != null);
    }
    
    public boolean isMACClientID() {
        return macID;
    }
    
    public boolean isStationNameClientID() {
        return nameID;
    }
    
    public boolean isArbitraryClientID() {
        return (arbitraryID && clientID != null);
    }
    
    /**
     * Still returns the stored string after a later forMACID or forStationNameID, because those
     * calls clear the flag but not the string, so check isArbitraryClientID first.
     */
    public String getArbitraryClientID() {
        return clientID;
    }
    
    public boolean hasFQDN() {
        return fqdn != null;
    }
    
    public String getFQDN() {
        return fqdn;
    }
    
    public boolean hasUUIDClientID() {
        return uuidId != null;
    }
    
    public String getUUIDClientID() {
        return uuidId;
    }
    
    /**
     * Control is null when forControl was never called or was called with null.
     */
    public boolean hasControl()
    {
        return control != null;
    }
    
    public Control getControl()
    {
        return control;
    }
    
    public boolean hasQualifier()
    {
        return qualifier != null;
    }
    
    public Qualifier getQualifier() {
        return qualifier;
    }

}
