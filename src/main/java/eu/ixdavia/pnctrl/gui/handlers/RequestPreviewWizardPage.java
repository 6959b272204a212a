package eu.ixdavia.pnctrl.gui.handlers;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page with request preview.
 *
 */
public final class RequestPreviewWizardPage extends WizardPage
{
    private Text text;
    /**
     * Starts as true to match the Execute button, which is preselected.
     */
    private boolean doExecute = true;

    /**
     * Constructor.
     */
    protected RequestPreviewWizardPage()
    {
        super(Messages.requestPreviewWP0);
    }

    @Override
    public void createControl(final Composite parent)
    {
        // The page stays incomplete until setText receives a non-null request.
        setPageComplete(false);
        setTitle(Messages.requestPreviewWP1);
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));

        // The field is editable, so getText returns the user's edits, not only what setText put
        // there.
        text = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Setup radio buttons
        final Button execute = new Button(composite, SWT.RADIO);
        execute.setText(Messages.requestPreviewWP2);
        execute.setSelection(true);
        final Button noexecute = new Button(composite, SWT.RADIO);
        noexecute.setText(Messages.requestPreviewWP3);
        noexecute.setSelection(false);

        // Following events ensure both are not selected at the same time
        SelectionAdapter listener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent evt)
            {
                // Sets both buttons from the event's source and keeps doExecute in step with them.
                if (evt.widget == execute)
                {
                    noexecute.setSelection(false);
                    execute.setSelection(true);
                    doExecute = true;
                }
                else
                {
                    execute.setSelection(false);
                    noexecute.setSelection(true);
                    doExecute = false;
                }
            }
        };

        execute.addSelectionListener(listener);
        noexecute.addSelectionListener(listener);

        setControl(composite);
    }

    /**
     * Sets request text.
     *
     * @param text
     *            string with request representation or null.
     */
    protected void setText(final String text)
    {
        // A null request only marks the page incomplete; the previous text stays in the field.
        if (text == null)
        {
            setPageComplete(false);
        }
        else
        {
            // Needs createControl to have run first, since the field is created there.
            this.text.setText(text);
            setPageComplete(true);
        }
    }

    /**
     * Gets preview text.
     *
     * @return preview text.
     */
    protected String getText()
    {
        // Needs createControl to have run first, since the field is created there.
        return text.getText();
    }

    /**
     * Gets execution flag from radio-controls.
     *
     * @return true if the request should be executed. This also returns true if no radio button was pressed.
     */
    protected boolean executeRequest()
    {
        return this.doExecute;
    }
}
