/*
 * Checks a text as either a station name or an alias name, chosen once by the Type passed to the
 * constructor. The result is OK_PM, or a PatternMatch with -1 and a localized message. A station
 * name is a set of dot-separated labels, and each label is lowercase letters, digits and hyphens,
 * does not start with a hyphen and has at most 63 characters. An alias name is a port label, a
 * dot, then a station name, so the alias check ends by running the station-name check on the rest
 * of the text.
 */
package eu.ixdavia.pnctrl.model;

import java.util.regex.Pattern;

/**
 * Validates station name and alias names. Obviously it does not guarantee
 * uniqueness of names, but that is quite hard task to do from the application.
 *
 */
public final class NamesPatternValidator implements PatternValidator {

    public static enum Type {

        ALIAS_NAME, NAME_OF_STATION
    };

    private final Type type;
    private final Pattern labelPattern;
    private final Pattern portSubPattern;
    private final Pattern portPattern;

    public NamesPatternValidator(Type type) {
        labelPattern = Pattern.compile("[a-z0-9][a-z0-9-]{0,62}");
        // Unlike portPattern, this accepts any label that only begins with a port form, so
        // "port-001x" matches; the station-name check uses it to reject labels that look like
        // aliases.
        portSubPattern = Pattern.compile("((port-\\d\\d\\d)|(port-\\d\\d\\d-\\d\\d\\d\\d\\d)).*");
        portPattern = Pattern.compile("((port-\\d\\d\\d)|(port-\\d\\d\\d-\\d\\d\\d\\d\\d))");
        this.type = type;
    }

    @Override
    public PatternMatch check(String text) {
        if (type == Type.ALIAS_NAME) {
            return checkAliasName(text);
        } else if (type == Type.NAME_OF_STATION) {
            return checkStationName(text);
        } else {
            // With a null type neither branch applies, and every text passes.
            return PatternMatch.OK_PM;
        }
    }

    private PatternMatch checkAliasName(String text) {
        // alias name is "port-xxx[-yyyyy]." followed by a station name
        final int len = text.length();
        // The whole alias, port part included, must be 10 to 255 characters long.
        if (len < 10) {
            return new PatternMatch(-1, Messages.getString("namesPatternVal3"));
        }
        if (len > 255) {
            return new PatternMatch(-1, Messages.getString("namesPatternVal4"));
        }
        // A split limit of 2 keeps every later dot in the station part: "port-001.a.b" gives
        // "port-001" and "a.b".
        String[] portAndChassis = text.split("\\.", 2);
        if (portAndChassis.length != 2) {
            return new PatternMatch(-1, Messages.getString("namesPatternVal6") + Messages.getString("namesPatternVal7"));
        }
        if (!portPattern.matcher(portAndChassis[0]).matches()) {
            return new PatternMatch(-1, Messages.getString("namesPatternVal8")
                    + Messages.getString("namesPatternVal9") + Messages.getString("namesPatternVal10"));
        } else {
            // Once portPattern has matched, a hyphen split gives two or three parts, for example
            // "port-001-00002" gives "port", "001" and "00002"; three digits can reach 999 and
            // five can reach 99999, so the range checks below are still needed.
            String[] portAndSlot = portAndChassis[0].split("\\-");
            int portID = Integer.parseInt(portAndSlot[1]);
            if (portID < 0 || portID > 255) {
                return new PatternMatch(-1, Messages.getString("namesPatternVal12"));
            }
            if (portAndSlot.length == 3) {
                int slot = Integer.parseInt(portAndSlot[2]);
                if (slot < 0 || slot > 65535) {
                    return new PatternMatch(-1, Messages.getString("namesPatternVal13"));
                }
            }
            return checkStationName(portAndChassis[1]);
        }
    }

    private PatternMatch checkStationName(String text) {
        // A station name must be 1 to 240 characters long, and this limit applies to both direct
        // names and the station part of an alias.
        if (text.length() < 1 || text.length() > 240) {
            return new PatternMatch(-1, Messages.getString("namesPatternVal14"));
        }

        if ((text.charAt(0) == '.') || (text.charAt(text.length() - 1) == '.')) { //must not start or end with '.'
            return new PatternMatch(-1, Messages.getString("namesPatternVal15")
                    + Messages.getString("namesPatternVal16") + Messages.getString("namesPatternVal17"));
        } else {
            // Leading and trailing dots are already rejected, so an empty label can only come from
            // consecutive dots; "a..b" yields an empty label, which fails labelPattern because it
            // needs at least one character.
            String[] labels = text.split("\\.");
            // Only the first label is tested against the port prefix, so "a.port-001" still passes
            // this step.
            if (portSubPattern.matcher(labels[0]).matches()) {  //Name and Alias names must not mix
                return new PatternMatch(-1, Messages.getString("namesPatternVal19")
                        + Messages.getString("namesPatternVal20") + Messages.getString("namesPatternVal21"));
            }
            for (String label : labels) {
                if (!labelPattern.matcher(label).matches()) {
                    return new PatternMatch(-1, Messages.getString("namesPatternVal22"));
                }
            }
            return PatternMatch.OK_PM;
        }

    }
}
