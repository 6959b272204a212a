package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.model.Address;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton object that maps organization identifiers (embedded into
 * MAC addresses) to organization names. The mappings are read once from
 * binary resource files next to this class. The fields in these files
 * are encoded little-endian. The files contain a set of entries that
 * contain the 24-bit organization identifier, optionally sub-range
 * information and the organization description. It outputs a string
 * description of the organization.
 */
public final class OrganizationIPMapping {

	/**
	 * Created on the first GET_INSTANCE call, which reads both resource files; later calls reuse
	 * it and never reload.
	 */
	private static OrganizationIPMapping INSTANCE;

	private final Map<Integer, String> threeBytesMap = new HashMap<Integer, String>();
	private final SubRange[] exceptions;

	/**
	 * Retrieves the name of the organization associated with the given
	 * hardware address.
	 * 
	 * @param hwAddress
	 *            Hardware address for which we are looking for an
	 *            organization name. Type must be MAC.
	 * @return Organization name for this hardware address or empty
	 *         String, if unknown.
	 */
	public String get(final Address hwAddress) {
		assert hwAddress.getType() == Address.AddressType.MAC;

		String value = null;
		final byte[] addressBytes = hwAddress.getBytes();
		// Packs the first three address bytes into a 24-bit key, e.g. 00 1B 1B gives 0x001B1B.
		// Masking each byte with 0xFF stops a negative byte from filling the high bits.
		int threeUpperBytes = (addressBytes[0] & 0xFF);
		threeUpperBytes <<= 8;
		threeUpperBytes |= addressBytes[1] & 0xFF;
		threeUpperBytes <<= 8;
		threeUpperBytes |= addressBytes[2] & 0xFF;
		// Sub-range tables are checked before the plain three-byte table, so a more specific entry
		// wins. Only the first sub-range with a matching prefix and a known mask is looked up; if
		// its key is absent, the loop still ends and the three-byte table is used.
		SubRangeLoop: for (final SubRange exception : exceptions) {
			if (exception.threeUpperBytes == threeUpperBytes) {
				long addressKey = (threeUpperBytes & 0xFFFFFF);
				switch (exception.mask) {
				// Mask 28 keys on the top 28 bits: the prefix plus the high nibble of byte 3. E.g.
				// prefix 0x001B1B and byte 3 0xA5 give 0x001B1BA5 >> 4 = 0x001B1BA.
				case (28):
					addressKey <<= 8;
					addressKey |= (addressBytes[3] & 0xFF);
					addressKey >>= 4;
					break;
				// Mask 36 keys on the prefix, byte 3 and the high nibble of byte 4. This needs
				// more than 32 bits, hence the long key.
				case (36):
					addressKey <<= 8;
					addressKey |= (addressBytes[3] & 0xFF);
					addressKey <<= 8;
					addressKey |= (addressBytes[4] & 0xFF);
					addressKey >>= 4;
					break;
				default:
					// Any other mask is skipped, so a later sub-range with the same prefix can
					// still match.
					continue SubRangeLoop;
				}
				value = exception.map.get(addressKey);
				break;
			}
		}
		if (null == value) {
			value = threeBytesMap.get(threeUpperBytes);
		}
		return (value == null) ? "" : value;
	}

	public static OrganizationIPMapping GET_INSTANCE() {
		if (null == INSTANCE) {
			INSTANCE = new OrganizationIPMapping();
		}
		return INSTANCE;
	}

	/**
	 * Reads the mapping files.
	 */
	private OrganizationIPMapping() {
		// exceptions is final and is assigned once here; threeBytesMap is filled first.
		initMost();
		exceptions = initRemaining();
	}

	private void initMost() {
		final InputStream stream = getClass().getResourceAsStream(
				"oui.db");
		final BinHelper bin = new BinHelper(stream);
		if (stream == null) {
			Application.getLogger(getClass().getPackage().getName()).severe(
					"OUI map file not found.");
		} else {
			try {
				try {
					// The count is cut to 17 bits and accepted only up to 0xFFFF. A larger count
					// skips the whole file and leaves the map empty.
					final int ouicount = 0x1FFFF & bin.read32();
					if ( ouicount <= 0xFFFF && ouicount >= 0 ) {
						// Each entry is a 24-bit LE id followed by a length-prefixed name. A
						// repeated id replaces the earlier name.
						for (int i = 0; i < ouicount; i++) {
							final int id = bin.read24();
							final String name = bin.readstr();
							threeBytesMap.put(id, name);
						}
					} else {
						Application.getLogger(getClass().getPackage().getName()).severe(
								"Reading OUI map cancelled - unexpectedly many ranges (" + ouicount + ")");
					}
				} finally {
					// The stream is closed even when reading fails. Entries read before an
					// IOException stay in the map.
					stream.close();
				}
			} catch (final IOException ioe) {
				Application.getLogger(getClass().getPackage().getName()).severe(
						"Error while reading OUI map from file. "
								+ ioe.toString());
			}
		}
	}

	private SubRange[] initRemaining() {
		final InputStream stream = getClass().getResourceAsStream(
				"oui_e.db");
		final BinHelper bin = new BinHelper(stream);
		SubRange[] subRanges = null;
		if (stream == null) {
			Application.getLogger(getClass().getPackage().getName()).severe(
					"OUI_E map file not found.");
		} else {
			try {
				try {
					final int ouicount = 0x1FFFF & bin.read32();
					// At most 0x200 (512) sub-ranges are accepted.
					if ( ouicount <= 0x200 && ouicount >= 0 ) {
						subRanges = new SubRange[ouicount];
						OuterloopSubrange: for (int i = 0; i < ouicount; i++) {
							final int id = bin.read24();
							// Sub-range header: 24-bit prefix, 8-bit mask, 32-bit entry count.
							final int mask = bin.read8();
							final int ilen = bin.read32();
							if ( ilen <= 0xFFFF && ilen >= 0 ) {
								subRanges[i] = new SubRange(id, mask);
								for (int j = 0; j < ilen; j++) {
									long jid;
									// Masks above 31 store 40-bit keys, others 32-bit. This must
									// agree with the key width that get builds for masks 28 and
									// 36.
									if (mask > 31) {
										jid = bin.read40();
									} else {
										jid = bin.read32();
									}
									final String name = bin.readstr();
									subRanges[i].map.put(jid, name);
								}
							} else {
								Application.getLogger(getClass().getPackage().getName()).severe(
										"Reading OUI range " + i + " cancelled. Unexpectely many sub-ranges.");
								// This slot and all later ones get a SubRange(0, 0) placeholder,
								// so get never meets a null slot. Its mask 0 always takes the
								// default branch there.
								while ( i < ouicount ) {
									subRanges[i] = new SubRange(0, 0);
									i++;
								}
								// Later bytes belong to the rejected sub-range's entries, so
								// reading stops here.
								break OuterloopSubrange;
							}
						}
					} else {
						Application.getLogger(getClass().getPackage().getName()).severe(
								"Reading OUI map cancelled - unexpectedly many sub-ranges (" + ouicount + ")");
					}
				} finally {
					stream.close();
				}
			} catch (final IOException ioe) {
				Application.getLogger(getClass().getPackage().getName()).severe(
						"Error while reading OUI_E map from file. "
								+ ioe.toString());
			}
		}
		// A missing file or a rejected count yields an empty array, so get can loop without a null
		// check.
		return (null == subRanges) ? new SubRange[0] : subRanges;
	}

	/**
	 * Just simple data type for sub-range information.
	 */
	private static class SubRange {
		public final int threeUpperBytes;
		public final int mask;
		public final Map<Long, String> map;

		public SubRange(final int threeUpperBytes, final int mask) {
			this.threeUpperBytes = threeUpperBytes;
			this.mask = mask;
			map = new HashMap<Long, String>();
		}
	}

	/**
	 * Helper class to read several types from a binary input stream
	 * encoded in little-endian.
	 */
	private static class BinHelper {
		private final InputStream stream;

		/**
		 * Constructs it, retaining a reference to the InputStream
		 * passed as parameter.
		 * 
		 * @param stream
		 *            InputStream to use to read data from.
		 */
		public BinHelper(final InputStream stream) {
			this.stream = stream;
		}

		/**
		 * Reads 40 bit, LE encoded.
		 * 
		 * @throws IOException
		 */
		public long read40() throws IOException {
			long num = stream.read() & 0xFF;
			num |= (stream.read() & 0xFF) << 8;
			num |= (stream.read() & 0xFF) << 16;
			// The top two bytes use a long mask so the shift by 24 and 32 happens in long. An int
			// shift by 24 could turn negative and sign-extend into the upper bits.
			num |= (stream.read() & 0xFFL) << 24;
			num |= (stream.read() & 0xFFL) << 32;
			return num;
		}

		/**
		 * Reads 32 bit, LE encoded.
		 * 
		 * @throws IOException
		 */
		public int read32() throws IOException {
			int num = stream.read() & 0xFF;
			num |= (stream.read() & 0xFF) << 8;
			num |= (stream.read() & 0xFF) << 16;
			// A top byte of 0x80 or above makes the result negative. Callers mask it or
			// range-check it.
			num |= (stream.read() & 0xFF) << 24;
			return num;
		}

		/**
		 * Reads 24 bit, LE encoded.
		 * 
		 * @throws IOException
		 */
		public int read24() throws IOException {
			int num = stream.read() & 0xFF;
			num |= (stream.read() & 0xFF) << 8;
			num |= (stream.read() & 0xFF) << 16;
			return num;
		}

		/**
		 * Reads 8 bit.
		 * 
		 * @throws IOException
		 */
		public int read8() throws IOException {
			return stream.read() & 0xFF;
		}

		/**
		 * Reads a String, encoded as a byte length, one byte long and
		 * then the string itself.
		 * 
		 * @return The String representation as decoded. Encoding used:
		 *         platform default encoding.
		 * @throws IOException
		 */
		public String readstr() throws IOException {
			// Length comes from a single byte, 0..255. The bytes are decoded with the platform
			// default charset.
			final int strlen = 0xFF & stream.read();
			final byte[] barr = new byte[strlen];
			for (int i = 0; i < strlen; i++) {
				barr[i] = (byte) (stream.read() & 0xFF);
			}
			return new String(barr);
		}
	}
}
