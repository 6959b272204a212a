package eu.ixdavia.pnctrl.app;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A dotted version number such as 1.0.2, compared part by part from the left; a missing part
 * counts as 0, so 1.0 equals 1.0.0.
 */
public final class Version implements Comparable<Version> {

	/** The version of this build. */
	public static final Version APPLICATION = new Version(new int[] {1, 0, 0},
			new GregorianCalendar(2026, Calendar.DECEMBER, 17).getTime());

	private final int[] parts;
	private final Date buildDate;

	private Version(int[] parts, Date buildDate) {
		this.parts = parts;
		this.buildDate = buildDate;
	}

	/**
	 * Reads a version such as "1.2.3". Never returns null: a part that is not a number counts as 0,
	 * so an unreadable text gives version 0.
	 */
	public static Version fromString(String text) {
		final String[] tokens = text.trim().split("\\.");
		final int[] parts = new int[tokens.length];
		for (int i = 0; i < tokens.length; ++i) {
			try {
				parts[i] = Integer.parseInt(tokens[i].trim());
			} catch (NumberFormatException exc) {
				parts[i] = 0;
			}
		}
		return new Version(parts, null);
	}

	public Date getBuildDate() {
		return buildDate;
	}

	public String toUserPresentableString() {
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parts.length; ++i) {
			builder.append(i == 0 ? "" : ".").append(parts[i]);
		}
		return builder.toString();
	}

	@Override
	public int compareTo(Version other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); ++i) {
			final int cmp = Integer.compare(part(i), other.part(i));
			if (cmp != 0) {
				return cmp;
			}
		}
		return 0;
	}

	private int part(int index) {
		return index < parts.length ? parts[index] : 0;
	}
}
