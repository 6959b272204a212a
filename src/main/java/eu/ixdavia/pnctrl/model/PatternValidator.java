/*
 * Contract for checking a text and reporting a PatternMatch.
 */
package eu.ixdavia.pnctrl.model;

public interface PatternValidator {
    public PatternMatch check(String text);
}
