/*
 * Lists the command-line option keys that PrimitiveArgParser matches from "--name". Every constant
 * uses the no-argument constructor, so each one expects a value.
 */
package eu.ixdavia.pnctrl.headless;

public enum Option {
    IFACE_NAME, INPUT, OUTPUT, PDF_REPORT, CSV_EXPORT,
    STATION_NAME, IP_ADDRESS, IP_MASK, IP_GATE, IP_RANGE_START, IP_RANGE_END,
    PERIOD, COUNT, MAC, COMMAND, DELAY, TARGET;

    private final boolean expectValue;

    private Option() {
        this(true);
    }

    private Option(boolean hasValue) {
        expectValue = hasValue;
    }

    public boolean hasValue() {
        return expectValue;
    }
}
