/*
 * Opens a three-page preferences dialog and writes the edited values back to one shared
 * preferences store. execute sets the help text, registers the pages in a PreferenceManager in
 * display order, and opens MyPreferenceDialog, which retitles the dialog and relabels its OK and
 * Cancel buttons. Each page lays out rows of a fixed-width label and a preference widget, and
 * keeps those widgets in its own list. Defaults calls toDefault on each listed widget. Apply calls
 * commit on each listed widget and then one preferences.commit(), and OK on a page runs that same
 * apply path before the base handling.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.IPreferences;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.GuiPreferences;
import eu.ixdavia.pnctrl.gui.mapping.AbstractPreferenceWidget;
import eu.ixdavia.pnctrl.gui.mapping.BinaryPreferenceWidget;
import eu.ixdavia.pnctrl.gui.mapping.IntegerPreferenceWidget;
import eu.ixdavia.pnctrl.gui.mapping.OptionPreferenceWidget;
import eu.ixdavia.pnctrl.gui.mapping.PreferenceWidget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Displays preferences editing dialog.
 *
 */
public final class PreferencesHandler implements Handler
{
    /**
     * Default width in pixels for preference labels.
     */
    public static final int DEFAULT_LABEL_WIDTH = 300;

    /**
     * Always enabled: nothing in the context is checked before the dialog opens, although execute
     * still reads the Shell from it.
     */
    @Override
    public boolean canExecute(final Context context)
    {
        return true;
    }

    @Override
    public void execute(final Context context)
    {
        // The help text is built in append order, which is not the numeric order of the message
        // suffixes (for example 44 to 46, then 52, then 76 to 80, then 54). Reordering or adding
        // help paragraphs means editing this chain, not renumbering messages.
        HelpSystem.INSTANCE.setText(new StringBuilder()
                .append(Messages.PreferencesHandler_0)
                .append(Messages.PreferencesHandler_1).append(Messages.PreferencesHandler_2)
                .append(Messages.PreferencesHandler_3).append(Messages.PreferencesHandler_4)
                .append(Messages.PreferencesHandler_5).append(Messages.PreferencesHandler_6)
                .append(Messages.PreferencesHandler_7)
                .append(Messages.PreferencesHandler_8).append(Messages.PreferencesHandler_9)
                .append(Messages.PreferencesHandler_10).append(Messages.PreferencesHandler_11)
                .append(Messages.PreferencesHandler_12)
                .append(Messages.PreferencesHandler_44).append(Messages.PreferencesHandler_45)
                .append(Messages.PreferencesHandler_46)
                .append(Messages.PreferencesHandler_52).append(Messages.PreferencesHandler_76)
                .append(Messages.PreferencesHandler_77).append(Messages.PreferencesHandler_78)
                .append(Messages.PreferencesHandler_79).append(Messages.PreferencesHandler_80)
                .append(Messages.PreferencesHandler_54).append(Messages.PreferencesHandler_56)
                .append(Messages.PreferencesHandler_57).append(Messages.PreferencesHandler_58)
                .append(Messages.PreferencesHandler_59).append(Messages.PreferencesHandler_60)
                .append(Messages.PreferencesHandler_61).append(Messages.PreferencesHandler_62).toString());

        // Nodes appear in the dialog in the order they are added to the root. All three pages
        // receive the same Preferences.INSTALLATION_SCOPE store, so applying on any page commits
        // to that one store.
        final PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode(Messages.PreferencesHandler_13,
                new PreferencePageOne(Preferences.INSTALLATION_SCOPE)));
        manager.addToRoot(new PreferenceNode(Messages.PreferencesHandler_14,
                new PreferencePageTwo(Preferences.INSTALLATION_SCOPE)));
        manager.addToRoot(new PreferenceNode(Messages.PreferencesHandler_63,
                new PreferencePageThree(Preferences.INSTALLATION_SCOPE)));
        // The Shell from the context becomes the dialog's parent. The open() result is ignored
        // because saving is done by each page's performOk and performApply, not here.
        final PreferenceDialog preferenceDialog = new MyPreferenceDialog(context.get(Shell.class), manager);
        preferenceDialog.open();
    }

    /**
     * Slightly modified dialog used to translate buttons texts.
     *
     */
    private static class MyPreferenceDialog extends PreferenceDialog
    {
        /**
         * Constructor.
         *
         * @param parentShell
         *            the parent shell.
         * @param mgr
         *            the preference manager.
         */
        public MyPreferenceDialog(final Shell parentShell, final PreferenceManager mgr)
        {
            super(parentShell, mgr);
        }

        /**
         * The title is set after super.configureShell so it replaces whatever title the base
         * dialog assigned; set before that call, it could be overwritten.
         */
        @Override
        protected void configureShell(final Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(Messages.PreferencesHandler_19);
        }
        /**
         * The base class creates the button with the label passed in. Only the OK and Cancel ids
         * are relabelled here, and any other button keeps that label.
         */
        @Override
        protected Button createButton(final Composite parent, final int id, final String label, final boolean defaultButton)
        {
            final Button button = super.createButton(parent, id, label, defaultButton);

            // If the base returns no button, relabelling is skipped and null is passed back
            // unchanged.
            if (button != null)
            {
                // Dialog specific button id's
                if (id == IDialogConstants.OK_ID)
                {
                    button.setText(Messages.PreferencesHandler_21);
                }
                else if (id == IDialogConstants.CANCEL_ID)
                {
                    button.setText(Messages.PreferencesHandler_27);
                }
            }

            return button;
        }
    }

    /**
     * Page with application wide preferences.
     *
     */
    private static class PreferencePageOne extends PreferencePage
    {
        /**
         * Widgets of this page, in the order Defaults and Apply visit them. The list is filled by
         * createContents, so it stays empty if the page's contents were never created.
         */
        private final List<PreferenceWidget> widgets = new ArrayList<PreferenceWidget>();
        /**
         * The store each widget's setup reads from and commit writes to; the other two pages
         * receive the same store.
         */
        private final IPreferences preferences;

        /**
         * Constructor.
         *
         * @param prefs preferences
         */
        public PreferencePageOne(final IPreferences prefs)
        {
            super(Messages.PreferencesHandler_15);
            this.preferences = prefs;
        }

        /**
         * Translate apply and default button texts.
         */
        @Override
        public void createControl(final Composite parent)
        {
            // super.createControl must run first, because it builds the contents and the Apply and
            // Defaults buttons; before that call, the button getters below have nothing to return.
            super.createControl(parent);

            Button button = getApplyButton();
            // A page can be built without Apply and Defaults buttons, in which case the getter
            // returns null and the relabelling is skipped.
            if (button != null)
            {
                button.setText(Messages.PreferencesHandler_30);
                GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                // computeSize(SWT.DEFAULT, SWT.DEFAULT) asks for the preferred size, so the width
                // hint follows the new text. Without it, a longer translated label could be cut to
                // the width sized for the old text.
                data.widthHint = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                button.setLayoutData(data);
            }

            // The Defaults button gets the same relabel-and-resize steps, using the same
            // translated message that the other two pages use.
            button = getDefaultsButton();
            if (button != null)
            {
                button.setText(Messages.PreferencesHandler_33);
                GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                data.widthHint = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                button.setLayoutData(data);
            }
        }


        /**
         * Builds one row per preference in a two-column grid, with the label in the first column
         * and the widget in the second. Each widget is set up from the shared store, and all four
         * are added to widgets only at the end, so Defaults and Apply reach them only after this
         * method returns.
         */
        @Override
        protected Control createContents(final Composite parent)
        {
            Composite composite = new Composite(parent, SWT.NONE);

            setTitle(Messages.PreferencesHandler_16);
            setDescription(Messages.PreferencesHandler_17);

            // Two columns of unequal width. Children fill the cells in creation order, so each
            // label must be created right before its widget to stay on the same row.
            composite.setLayout(new GridLayout(2, false));

            Label label = new Label(composite, SWT.NONE);
            GridData layoutData = new GridData();
            // A fixed hint of DEFAULT_LABEL_WIDTH (300 pixels) makes every label cell the same
            // width, so the widget column lines up across rows whatever the text length.
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_18);
            // The options are two-element arrays, each holding a language code and its display
            // text; the widget is bound to the P_LANGUAGE key.
            final OptionPreferenceWidget lang = new OptionPreferenceWidget(Preferences.P_LANGUAGE, composite,
                    new String[][]{ { "en", Messages.PreferencesHandler_20 },
                            { "pl", Messages.PreferencesHandler_22 } });
            lang.setup(preferences);
            lang.setToolTip(Messages.PreferencesHandler_23
                    + Messages.PreferencesHandler_24);

            // Inform the user when the selected language differs from the current one
            final String currentLang = preferences.get(Preferences.P_LANGUAGE);
            // currentLang is read once, when the page is built. After a new language is applied,
            // selecting it still shows the note until the dialog is opened again.
            lang.setChangeListener(new AbstractPreferenceWidget.ChangeListener<String>()
            {
                @Override
                public void onChange(final String newValue)
                {
                    // Picking the language already in effect clears the note; setMessage(null)
                    // removes any message shown in the page header.
                    if (currentLang.equals(newValue))
                    {
                        setMessage(null);
                    }
                    else
                    {
                        // The message is informational only and does not make the page invalid, so
                        // Apply and OK remain possible.
                        setMessage(Messages.PreferencesHandler_25, IMessageProvider.INFORMATION);
                    }
                }
            });

            // The splash, welcome and updates rows repeat the language row's pattern. Each uses a
            // BinaryPreferenceWidget bound to a GuiPreferences key, set up from the store before
            // its tooltip is set.
            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_26);
            final BinaryPreferenceWidget splash = new BinaryPreferenceWidget(GuiPreferences.P_SPLASH, composite, "");
            splash.setup(preferences);
            splash.setToolTip(Messages.PreferencesHandler_28);

            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_29);
            final BinaryPreferenceWidget welcome = new BinaryPreferenceWidget(GuiPreferences.P_WELCOME, composite, "");
            welcome.setup(preferences);
            welcome.setToolTip(Messages.PreferencesHandler_31);

            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_32);
            final BinaryPreferenceWidget updates = new BinaryPreferenceWidget(GuiPreferences.P_UPDATES, composite, "");
            updates.setup(preferences);
            updates.setToolTip(Messages.PreferencesHandler_34);


            // List order here is the order in which toDefault and commit run. A widget left out of
            // this list would show a value but never be reset or saved.
            widgets.add(lang);
            widgets.add(splash);
            widgets.add(welcome);
            widgets.add(updates);

            return composite;
        }

        /**
         * Only the widgets are reset; nothing here writes to the store, which happens in
         * performApply.
         */
        @Override
        protected void performDefaults()
        {
            for (PreferenceWidget w : widgets)
            {
                w.toDefault();
            }
        }

        /**
         * Each widget first writes its value into the store, then a single preferences.commit()
         * follows, so that commit covers all of this page's values. With an empty widget list,
         * only the commit runs.
         */
        @Override
        protected void performApply()
        {
            for (PreferenceWidget w : widgets)
            {
                w.commit(preferences);
            }
            preferences.commit();
        }

        /**
         * Apply runs before the base handling, so OK saves the page exactly as Apply does. The
         * base PreferencePage.performOk returns true, which lets the dialog close.
         */
        @Override
        public boolean performOk()
        {
            performApply();
            return super.performOk();
        }
    }

    /**
     * Page with DCP related preferences.
     *
     */
    private static class PreferencePageTwo extends PreferencePage
    {
        /**
         * Widgets in visiting order: identify-all time, response time, spread, set confirmation,
         * sniffer time.
         */
        private final List<PreferenceWidget> widgets = new ArrayList<PreferenceWidget>();
        /**
         * The same shared store the other two pages use.
         */
        private final IPreferences preferences;

        /**
         * Constructor.
         *
         * @param prefs preferences
         */
        public PreferencePageTwo(final IPreferences prefs)
        {
            super(Messages.PreferencesHandler_35);
            this.preferences = prefs;
        }

        /**
         * Translate apply and default button texts.
         */
        @Override
        public void createControl(final Composite parent)
        {
            // The same ordering rule as on the first page applies: the buttons exist only after
            // super.createControl.
            super.createControl(parent);

            Button button = getApplyButton();
            if (button != null)
            {
                button.setText(Messages.PreferencesHandler_30);
                GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                data.widthHint = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                button.setLayoutData(data);
            }

            button = getDefaultsButton();
            if (button != null)
            {
                button.setText(Messages.PreferencesHandler_33);
                GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                data.widthHint = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                button.setLayoutData(data);
            }
        }

        /**
         * Five label-and-widget rows. Unlike the first page, each widget is added to widgets right
         * after its setup. The identify-all and spread widgets then share one change listener that
         * checks their ratio.
         */
        @Override
        protected Control createContents(final Composite parent)
        {
            Composite composite = new Composite(parent, SWT.NONE);

            setTitle(Messages.PreferencesHandler_36);
            setDescription(Messages.PreferencesHandler_37);

            composite.setLayout(new GridLayout(2, false));

            // Identify-All response waiting time
            Label label = new Label(composite, SWT.NONE);
            GridData layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_38);
            // Constructed with 1 and 60000, the same pair as the response-time widget below. Its
            // value is the waitForAll operand of the ratio check.
            final IntegerPreferenceWidget widgetIAll = new IntegerPreferenceWidget(Preferences.P_IDENTIFY_TIMEOUT, composite, 1, 60000);
            widgetIAll.setup(preferences);
            widgets.add(widgetIAll);
            widgetIAll.setToolTip(Messages.PreferencesHandler_39
                    + Messages.PreferencesHandler_40);

            // Response waiting time
            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_41);
            final IntegerPreferenceWidget widgetTimeout = new IntegerPreferenceWidget(Preferences.P_TIMEOUT_MS, composite, 1, 60000);
            widgetTimeout.setup(preferences);
            widgets.add(widgetTimeout);
            widgetTimeout.setToolTip(Messages.PreferencesHandler_42
                    + Messages.PreferencesHandler_43);

            // Response spreading factor
            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_47);
            // Constructed with 1 and 100. Its value is the delayResponse operand of the ratio
            // check, where it is multiplied by 10.
            final IntegerPreferenceWidget widgetDelay = new IntegerPreferenceWidget(Preferences.P_DCP_SPREAD, composite, 1, 100);
            widgetDelay.setup(preferences);
            widgets.add(widgetDelay);
            widgetDelay.setToolTip(Messages.PreferencesHandler_48
                    + Messages.PreferencesHandler_49
                    + Messages.PreferencesHandler_50);

            // Confirmation of set commands
            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_53);
            // This key comes from GuiPreferences while the numeric keys come from Preferences, yet
            // all of them are committed to the same store.
            final BinaryPreferenceWidget widgetConfirm = new BinaryPreferenceWidget(GuiPreferences.P_CONFIRM_SET, composite, "");
            widgetConfirm.setup(preferences);
            widgets.add(widgetConfirm);
            widgetConfirm.setToolTip(Messages.PreferencesHandler_55);

            // Identify sniffer response waiting time
            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_81);
            // Constructed with 100 and 10000, a narrower pair than the two response-time widgets;
            // it takes no part in the ratio check.
            final IntegerPreferenceWidget widgetSnifferDelay = new IntegerPreferenceWidget(Preferences.P_IDENTIFY_SNIFF_TIMEOUT, composite, 100, 10000);
            widgetSnifferDelay.setup(preferences);
            widgets.add(widgetSnifferDelay);
            widgetSnifferDelay.setToolTip(Messages.PreferencesHandler_82
                    + Messages.PreferencesHandler_83
                    + Messages.PreferencesHandler_84);


            // Warn when the Identify All time is not longer than ten times the response spreading
            final AbstractPreferenceWidget.ChangeListener<Integer> listener = new AbstractPreferenceWidget.ChangeListener<Integer>()
            {
                // newValue is ignored and both current widget values are read instead, so the same
                // code serves either widget. Example: identify-all 1000 with spread 100 gives 1000
                // >= 1000 and a warning, while spread 99 gives 990 < 1000 and clears the message.
                @Override
                public void onChange(final Integer newValue)
                {
                    final int waitForAll = widgetIAll.getValue();
                    final int delayResponse = widgetDelay.getValue();
                    if (10 * delayResponse >= waitForAll)
                    {
                        // waitForAll and delayResponse fill the message's format placeholders in
                        // that order. The warning does not block Apply or OK.
                        setMessage(String.format(Messages.PreferencesHandler_51,
                                new Object[]{waitForAll, delayResponse}), IMessageProvider.WARNING);
                    }
                    else
                    {
                        setMessage(null);
                    }
                }
            };
            // Only these two widgets trigger the check; changes to the other three never
            // re-evaluate it.
            widgetIAll.setChangeListener(listener);
            widgetDelay.setChangeListener(listener);

            return composite;
        }

        @Override
        protected void performDefaults()
        {
            // As on the first page, only the widgets are reset and the store is not written.
            for (PreferenceWidget w : widgets)
            {
                w.toDefault();
            }
        }

        @Override
        protected void performApply()
        {
            // Widget commits run first and the single store commit last, as on the first page.
            for (PreferenceWidget w : widgets)
            {
                w.commit(preferences);
            }
            preferences.commit();
        }

        @Override
        public boolean performOk()
        {
            // OK saves through the same path as Apply.
            performApply();
            return super.performOk();
        }
    }

    /**
     * Page with ARP related preferences.
     *
     */
    private static class PreferencePageThree extends PreferencePage
    {
        /**
         * Widgets in visiting order: retry count, interval, timeout.
         */
        private final List<PreferenceWidget> widgets = new ArrayList<PreferenceWidget>();
        /**
         * The same shared store the other pages use.
         */
        private final IPreferences preferences;

        /**
         * Constructor.
         *
         * @param prefs preferences
         */
        public PreferencePageThree(final IPreferences prefs)
        {
            super(Messages.PreferencesHandler_64);
            this.preferences = prefs;
        }

        /**
         * Three ARP rows. One widget variable is reused, but each instance is added to widgets
         * before the variable is reassigned, so all three are kept.
         */
        @Override
        protected Control createContents(final Composite parent)
        {
            Composite composite = new Composite(parent, SWT.NONE);

            setTitle(Messages.PreferencesHandler_65);
            setDescription(Messages.PreferencesHandler_66);

            composite.setLayout(new GridLayout(2, false));

            // ARP Probe retry count
            Label label = new Label(composite, SWT.NONE);
            GridData layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_67);
            // Constructed with 1 and 10.
            IntegerPreferenceWidget widget = new IntegerPreferenceWidget(Preferences.P_ARP_TRIES, composite, 1, 10);
            widget.setup(preferences);
            widgets.add(widget);
            widget.setToolTip(Messages.PreferencesHandler_68
                    + Messages.PreferencesHandler_69);

            // ARP interval
            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_70);
            // Constructed with 2 and 1000. Reassigning widget is harmless here because the
            // previous instance is already in widgets.
            widget = new IntegerPreferenceWidget(Preferences.P_ARP_INTERVAL, composite, 2, 1000);
            widget.setup(preferences);
            widgets.add(widget);
            widget.setToolTip(Messages.PreferencesHandler_71
                    + Messages.PreferencesHandler_72
                    + Messages.PreferencesHandler_73);

            // ARP timeout
            label = new Label(composite, SWT.NONE);
            layoutData = new GridData();
            layoutData.widthHint = DEFAULT_LABEL_WIDTH;
            label.setLayoutData(layoutData);
            label.setText(Messages.PreferencesHandler_74);
            // Constructed with 1000 and 10000.
            widget = new IntegerPreferenceWidget(Preferences.P_ARP_TIMEOUT, composite, 1000, 10000);
            widget.setup(preferences);
            widgets.add(widget);
            widget.setToolTip(Messages.PreferencesHandler_75);

            return composite;
        }

        /**
         * Translate apply and default button texts.
         */
        @Override
        public void createControl(final Composite parent)
        {
            // This method is declared after createContents, but super.createControl still builds
            // the contents first, and the buttons exist only after that call.
            super.createControl(parent);

            Button button = getApplyButton();
            if (button != null)
            {
                button.setText(Messages.PreferencesHandler_30);
                GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                data.widthHint = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                button.setLayoutData(data);
            }

            button = getDefaultsButton();
            if (button != null)
            {
                button.setText(Messages.PreferencesHandler_33);
                GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                data.widthHint = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                button.setLayoutData(data);
            }
        }

        @Override
        protected void performDefaults()
        {
            // Only widgets are reset; nothing is written to the store.
            for (PreferenceWidget w : widgets)
            {
                w.toDefault();
            }
        }

        @Override
        protected void performApply()
        {
            // Widget commits run first, then one commit of the shared store.
            for (PreferenceWidget w : widgets)
            {
                w.commit(preferences);
            }
            preferences.commit();
        }

        @Override
        public boolean performOk()
        {
            // OK saves through the same path as Apply before the base handling.
            performApply();
            return super.performOk();
        }
    }
}
