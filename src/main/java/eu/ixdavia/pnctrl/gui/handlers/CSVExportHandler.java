/*
 * Exports the devices shown on the canvas as comma-separated text through a two-page wizard. The
 * first page collects the chosen export fields. Moving forward rebuilds the preview text on the
 * second page from those choices. Finishing asks for a file and writes exactly that preview text
 * in UTF-8. The command is offered only when the context holds non-empty canvas contents.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.gui.FileNameSuggestion;
import eu.ixdavia.pnctrl.gui.mapping.ExportField;
import eu.ixdavia.pnctrl.model.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Responsible for exporting device data to CSV format.
 * 
 */
public final class CSVExportHandler implements Handler {

	@Override
	public boolean canExecute(Context c) {
		// Both checks are needed: the context may hold no canvas contents at all, and an empty
		// canvas would export only a header.
		return c.has(CanvasContents.class)
				&& !c.get(CanvasContents.class).isEmpty();
	}

	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE
				.setText(Messages.CSVExportHandler0
						+ Messages.CSVExportHandler1
						+ Messages.CSVExportHandler2
						+ Messages.CSVExportHandler3);
		CSVWizard wizard = new CSVWizard(context.get(CanvasContents.class));
		WizardDialog dialog = new MWizardDialog(
				context.get(Shell.class), wizard);
		dialog.setPageSize(400, 400);
		dialog.open();
	}

	private static class CSVWizard extends Wizard {
		private final ExportFieldsPage pageOne = new ExportFieldsPage();
		private final CSVPageTwo pageTwo = new CSVPageTwo();
		private final CanvasContents contents;

		public CSVWizard(CanvasContents contents) {
			this.contents = contents;
		}

		@Override
		public void addPages() {
			addPage(pageOne);
			addPage(pageTwo);
			super.addPages();
		}

		@Override
		public IWizardPage getNextPage(IWizardPage page) {
			// Page two is rebuilt on every forward move, so the preview follows the latest
			// selections on page one.
			pageTwo.refresh(pageOne.getSelections(), contents);
			return super.getNextPage(page);
		}

		@Override
		public boolean performFinish() {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFileName(FileNameSuggestion.CSV_EXPORT.suggest());
			dialog.setFilterExtensions(FileNameSuggestion.CSV_EXPORT
					.createFilterList());
			dialog.setFilterNames(FileNameSuggestion.CSV_EXPORT
					.createFilterNameList());
			// With overwrite set, the dialog asks before replacing an existing file.
			dialog.setOverwrite(true);
			// open returns null when the user cancels the file dialog; finish then returns false
			// and the wizard stays open.
			String path = dialog.open();
			if (null != path) {
				File file = new File(path);
				try {
					OutputStreamWriter writer;
					writer = new OutputStreamWriter(new FileOutputStream(file),
							"UTF-8"); //$NON-NLS-1$
					// The writer is closed in finally so the file is released even if writing
					// fails; the exception still reaches the catch below.
					try {
						writer.write(pageTwo.getText());
					} finally {
						writer.close();
					}
					return true;
				} catch (IOException exc) {
					Application
							.getLogger(getClass().getPackage().getName())
							.severe(Messages.CSVExportHandler8
									+ exc.getMessage());
					MessageDialog.openError(getShell(),
							Messages.CSVExportHandler9,
							Messages.CSVExportHandler10
									+ exc.getMessage());
					return false;
				}
			}
			return false;
		}
	}

	private static class CSVPageTwo extends WizardPage {
		/**
		 * Created in createControl; getText needs the page to have been shown, while refresh
		 * tolerates a missing or disposed control.
		 */
		private Text text;

		public CSVPageTwo() {
			super(Messages.CSVExportHandler11);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());
			setTitle(Messages.CSVExportHandler12);
			setDescription(Messages.CSVExportHandler13);
			text = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL
					| SWT.V_SCROLL);
			text.setLayoutData(new GridData(GridData.FILL_BOTH));
			composite.setSize(600, 500);
			setControl(composite);
		}

		/**
		 * Builds the text in ExportField declaration order, using only fields mapped to true. The
		 * header starts with a fixed message followed by the selected labels, and each device adds
		 * one line of exported values. For example, with A and C selected out of A, B, C, the
		 * header ends in "A,C" and a device yields "a,c", each followed by a newline. With nothing
		 * selected, no newline follows the header text and devices add no lines.
		 */
		public void refresh(Map<ExportField, Boolean> selections,
				CanvasContents contents) {
			StringBuilder buffer = new StringBuilder();
			boolean hasSome = false;
			buffer.append(Messages.CSVExportHandler_4);
			for (ExportField field : ExportField.values()) {
				if (selections.containsKey(field) && selections.get(field)) {
					hasSome = true;
					buffer.append(String.format(
							"%s,", field.getLabel())); //$NON-NLS-1$
				}
			}
			if (hasSome) {
				// Drops the comma appended after the last label.
				buffer.deleteCharAt(buffer.length() - 1);
				buffer.append('\n');
			}
			for (Device device : contents) {
				hasSome = false;
				for (ExportField field : ExportField.values()) {
					if (selections.containsKey(field) && selections.get(field)) {
						hasSome = true;
						buffer.append(field.export(device));
						buffer.append(',');
					}
				}
				if (hasSome) {
					buffer.deleteCharAt(buffer.length() - 1);
					buffer.append('\n');
				}
			}
			if (null != text && !text.isDisposed()) {
				text.setText(buffer.toString());
			}
		}

		public String getText() {
			return text.getText();
		}

	}
}
