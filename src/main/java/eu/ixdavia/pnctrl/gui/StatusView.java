/*
 * Builds a wrapping, scrollable text area that collects the STATUS events published by
 * Application, appending each message as its own line on the UI thread. It also registers a
 * StatusLog in the context so other code can clear or inspect the collected text. Whenever the
 * area gains focus, the help system is given the status view's help text.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.HelpSystem;
import eu.ixdavia.pnctrl.gui.handlers.SafeEventHandler;
import eu.ixdavia.pnctrl.gui.handlers.StatusLog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Status view that presents the status messages.
 */
public class StatusView {

    private Text text;
    private Context context;

    public StatusView(final Context context) {
        this.context = context;
    }

    /**
     * Creates the contents of the view.
     *
     * @param parent the parent container
     */
    public void createContents(final Composite parent) {
        parent.setLayout(new FillLayout());
        final Composite form = new Composite(parent, SWT.NONE);

        form.setLayout(new GridLayout());
        text = new Text(form, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));

        // onStatusMessage queues each append on the UI thread, so STATUS events may be published
        // from any thread.
        Application.INSTANCE.subscribe(Application.Event.STATUS, new SafeEventHandler<String>(context) {
            @Override
            protected void execute(final String eventData) {
                onStatusMessage(text, eventData);
            }
        });

        // Registered after text exists; each method of the log still checks text for null or
        // disposal and then falls back to empty values.
        context.set(StatusLog.class, new StatusLogImpl());
        text.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                // nothing
            }

            @Override
            public void focusGained(final FocusEvent e) {
                updateHelp();
            }
        });
    }

    private void updateHelp() {
        HelpSystem.INSTANCE.setText(Messages.statusView0
                + Messages.statusView1
                + Messages.statusView2
                + Messages.statusView3
                + Messages.statusView4
                + Messages.statusView5
                + Messages.statusView6
                + Messages.statusView7
                + Messages.statusView8
                + Messages.statusView9
                + Messages.statusView10
                + Messages.statusView11);
    }

    private void onStatusMessage(final Text text, final String message) {
        text.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The view may have been disposed since the message was queued.
                if (!text.isDisposed()) {
                    // The message and the newline are appended separately, so each message ends on
                    // its own line.
                    text.append(message);
                    text.append("\n");
                }
            }
        });
    }

    /**
     * Reads and clears the view's text widget; once the widget is gone it reports an empty log,
     * meaning isEmpty returns true, linesCount zero and getText an empty string.
     */
    private class StatusLogImpl implements StatusLog {

        @Override
        public void clear() {
            if (null != text && !text.isDisposed()) {
                text.setText("");
            }
        }

        @Override
        public boolean isEmpty() {
            if (null != text && !text.isDisposed()) {
                return text.getCharCount() == 0;
            }
            return true;
        }

        @Override
        public int linesCount() {
            if (null != text && !text.isDisposed()) {
                return text.getLineCount();
            }
            return 0;
        }

        @Override
        public String getText() {
            if (null != text && !text.isDisposed()) {
                return text.getText();
            }
            return "";
        }
    }
}
