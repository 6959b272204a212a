package eu.ixdavia.pnctrl.gui.handlers;

import java.util.Collection;

/**
 * Interface for filter predicates.
 *
 * @param <T>
 *            The result type
 */
public interface IFilter<T> {

    /**
     * Returns a boolean indicating if the result should qualify or not.
     *
     * @param result
     *            A search result
     * @param results
     *            The list of results, in this collection the result may be
     *            included or not.
     * @return {@code true} if the search result should pass the filter,
     *         {@code false} otherwise.
     */
    public boolean doesQualify(final T result, final Collection<T> results);
}
