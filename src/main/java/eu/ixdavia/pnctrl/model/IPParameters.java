/*
 * Holds a device's IPv4 settings: address, subnet mask, default gateway, how the IP was set, a
 * conflict flag and a qualifier. Constructors that do not take the info or qualifier leave it
 * null, and hasInfo and hasQualifier report whether each was given. getDefaultMask derives a
 * classful mask from an address's first octet.
 */
package eu.ixdavia.pnctrl.model;

public final class IPParameters {
	public static final Address ZERO_IP = new Address(Address.AddressType.IP4, new byte[] {0,0,0,0});
	
	public static Address getDefaultMask(Address ip4address) {
		assert Address.AddressType.IP4 == ip4address.getType() && 4 == ip4address.getBytes().length;
		// Java bytes are signed, so the mask below turns the first octet into 0..255; for example
		// byte -64 becomes 192.
		short first = ip4address.getBytes()[0];
		first &= 0xFF;
		
		if (first >= 1 && first <= 126) {
			return new Address(Address.AddressType.IP4, new byte[] {(byte) 0xFF, 0, 0, 0});
		} else if (first >= 128 && first <= 191) {
			return new Address(Address.AddressType.IP4, new byte[] {(byte) 0xFF, (byte)0xFF, 0, 0});
		} else if (first >= 192 && first <= 223) {
			return new Address(Address.AddressType.IP4, new byte[] {(byte) 0xFF, (byte)0xFF, (byte)0xFF, 0});
		} else {
			return ZERO_IP;
		}
	}
	
	public enum IpSet {
		NO_IP,
		IP_SET,
		IP_DHCP};
		
		public enum Qualifier {
			TEMPORARY,
			PERSIST
		};
		
		/**
		 * How IP parameters are set on the device,
		 * */
		private final IpSet info;
		
		private final Address address;
		private final Address subnetMask;
		private final Address defaultGateway;
		private final boolean conflict;
		private final Qualifier qualifier;
		
		/**
		 * The qualifier is left null here, so hasQualifier returns false for parameters built from
		 * a device response.
		 */
		public IPParameters(IpSet set, Address addr, Address mask, Address gate, boolean ipConflict) {
			info = set;
			address = addr;
			subnetMask = mask;
			defaultGateway = gate;
			conflict = ipConflict;
			qualifier = null;
		}
		
		/**
		 * Info is null here, so hasInfo is false and toString begins with "null".
		 */
		public IPParameters(Address addr, Address mask, Address gate) {
			info = null;
			address = addr;
			subnetMask = mask;
			defaultGateway = gate;
			conflict = false;
			qualifier = null;
		}
		
		public IPParameters(Address addr, Address mask, Address gate, Qualifier qualifier) {
			info = null;
			address = addr;
			subnetMask = mask;
			defaultGateway = gate;
			conflict = false;
			this.qualifier = qualifier;
		}
		
		public IPParameters(Address addr, Address mask, Address gate, Qualifier qualifier, IpSet info, boolean conflict) {
			this.info = info;
			address = addr;
			subnetMask = mask;
			defaultGateway = gate;
			this.conflict = conflict;
			this.qualifier = qualifier;
		}
		
		/**
		 * How IP parameters are set on the device.
		 * */
		public IpSet getInfo() {
			return info;
		}
		
		public Address getAddress() {
			return address;
		}
		
		public Address getSubnetMask() {
			return subnetMask;
		}
		
		public Address getDefaultGateway() {
			return defaultGateway;
		}
		
		public boolean isConflict() {
			return conflict;
		}
		
		@Override
		public String toString() {
			return info + Messages.getString("ipParameters0") + address + Messages.getString("ipParameters1") + subnetMask + Messages.getString("ipParameters2") + defaultGateway;
		}
		
		public boolean hasInfo() {
			return info != null;
		}
		
		public boolean hasQualifier() {
			return qualifier != null;
		}
		
		public Qualifier getQualifier() {
			return qualifier;
		}
}
