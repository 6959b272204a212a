package eu.ixdavia.pnctrl.gui;

/**
 * Represents a tabs area, in the application.
 *
 * 
 */
public interface ITabArea  {

    /**
     * Adds a new tab.
     *
     * @param tab New tab.
     */
    void addTab(final ITab tab);

    /**
     * Gets a tab for the specified class.
     *
     * @param tabClass Tab class reference.
     *
     * @param <T> The specific tab class.
     *
     * @return The tab object.
     */
    <T> T getTab(final Class<T> tabClass);
}
