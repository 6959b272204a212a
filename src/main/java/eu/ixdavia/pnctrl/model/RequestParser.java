package eu.ixdavia.pnctrl.model;

import java.util.List;

/**
 * Parses Batch Requests from text.
 *
 */
public interface RequestParser {

    /**
     * Parses a line of text and stores the result into the list
     *
     * @param line
     * @param list
     */
    public void parse(String line, List<BatchRequest.Request> list);
    
}
