/*
 * Refreshes the CanvasContents held in the context only when they are present and canRefresh() is
 * true, checking this in canExecute and again in execute, so execute does nothing when called
 * without such contents.
 */
package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Refreshes the current canvas contents.
 *
 */
public final class RefreshHandler implements Handler
{
    @Override
    public boolean canExecute(final Context context)
    {
        CanvasContents contents = context.get(CanvasContents.class);
        return (null != contents) && contents.canRefresh();
    }

    @Override
    public void execute(final Context context)
    {
        CanvasContents contents = context.get(CanvasContents.class);
        if ((null != contents) && contents.canRefresh())
        {
            contents.refresh();
        }
    }
}
