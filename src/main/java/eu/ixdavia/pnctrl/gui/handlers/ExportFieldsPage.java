/*
 * Lets the user choose which ExportField values to export, with one check box per value, all
 * preselected, backed by a shared map from field to flag. Each box's Field listener updates the
 * map and calls refresh, which marks the page complete only while at least one flag is true. The
 * All and None buttons set every field check box and map entry at once. getSelections hands out
 * the live map, so callers see later changes.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.mapping.AssistanceMapping;
import eu.ixdavia.pnctrl.gui.mapping.ExportField;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public final class ExportFieldsPage extends WizardPage {

	/**
	 * Filled by each Field constructor, so it holds every ExportField once createControl has run.
	 */
	private final Map<ExportField, Boolean> selections   = new HashMap<>();
	
	protected ExportFieldsPage() {
		super(Messages.ExportFieldsPage_0);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		this.setTitle(Messages.ExportFieldsPage_1);
		this.setDescription(Messages.ExportFieldsPage_2 + Messages.ExportFieldsPage_3
				            + Messages.ExportFieldsPage_4);
		new Label(composite, SWT.NONE).setText(Messages.ExportFieldsPage_5);
		
		for(final ExportField f:ExportField.values())
			new Field(composite, true, f);
		
		final Composite butBar  = new Composite(composite, SWT.NONE);
		           butBar.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false));
		           butBar.setLayout(new GridLayout(2, true));
		final Button all = new Button(butBar, SWT.PUSH);
		final Button none= new Button(butBar, SWT.PUSH);
		all.setText(Messages.ExportFieldsPage_7);
		none.setText(Messages.ExportFieldsPage_8);
		all.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only direct children of the page composite are changed, which are the field
				// check boxes; the All and None buttons sit inside butBar and are not touched.
				for(final Control c:butBar.getParent().getChildren())
					if(c instanceof Button)
						((Button)c).setSelection(true);
				for(final ExportField f:ExportField.values())
					selections.put(f, true);
				setErrorMessage(null);
				setPageComplete(true);
			}
		});
		none.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				for(final Control c:butBar.getParent().getChildren())
					if(c instanceof Button)
						((Button)c).setSelection(false);
				// Clearing every flag leaves nothing to export, so the page becomes incomplete and
				// shows an error.
				for(final ExportField f:selections.keySet())
					selections.put(f, false);				    
				setErrorMessage(Messages.ExportFieldsPage_6);
				setPageComplete(false);
			}
		});
		
		this.setControl(composite);
	}
	
	public void refresh(){
		// With an empty map, as before createControl runs, the loop finds nothing and the page is
		// marked incomplete.
		for(final ExportField f:selections.keySet())
			if(selections.get(f)){
				setErrorMessage(null);
				setPageComplete(true);
				return;
			}
		setErrorMessage(Messages.ExportFieldsPage_6);
		setPageComplete(false);
	}

	public Map<ExportField, Boolean> getSelections() {
		return selections;
	}

	/**
	 * Ties one check box to one map key and serves as that box's own selection listener.
	 */
	private class Field extends SelectionAdapter {
		private final ExportField key;

		public Field(final Composite parent, final boolean preSelected, final ExportField property) {
			final Button button = new Button(parent, SWT.CHECK);
			
			this.key = property;
			
			button.setText(property.getLabel());
			button.setToolTipText(AssistanceMapping.INSTANCE.getFor(property));
			button.setSelection(preSelected);
			selections.put(key, preSelected);
			button.addSelectionListener(this);
		}

		@Override
		public void widgetSelected(final SelectionEvent evt) {
			selections.put(key, ((Button)evt.widget).getSelection());
			refresh();
		}

	}

}
