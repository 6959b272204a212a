/*
 * A three-page wizard for a batch request: pick targets from the context, edit requests, then
 * preview the generated text. preparePageTwo opens page two and clears the preview, and
 * preparePageThree copies page two's XML into the preview. Finishing asks for a file, writes the
 * preview text to it, and keeps the chosen path for getPath. executeAfterSave then runs the
 * request through page three.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.FileNameSuggestion;
import eu.ixdavia.pnctrl.model.BatchRequest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public final class BatchRequestWizard extends Wizard {
	
	/**
	 * getEntries returns this list itself, not a copy.
	 */
	private final List<BatchRequest.Request> entries = new ArrayList<BatchRequest.Request>();

	private final SelectTargetsWizardPage page1;
	private final EditRequestsWizardPage page2 = new EditRequestsWizardPage();
	private final RequestPreviewWizardPage page3 = new RequestPreviewWizardPage();

	private String path;
	
	/**
	 * 
	 * @param context The context holds the selected devices.
	 */
	public BatchRequestWizard(final Context context) {
		super();
		
		page1 = new SelectTargetsWizardPage(context);
	}
	
	@Override
	public void addPages() {
		addPage(page1);
		addPage(page2);
		addPage(page3);
		
		super.addPages();
	}

	@Override
	public boolean performFinish() {

		// With overwrite set, the save dialog asks before replacing an existing file.
		final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFileName(FileNameSuggestion.BATCH_SET_REQUEST.suggest());
		dialog.setFilterExtensions(FileNameSuggestion.BATCH_SET_REQUEST.createFilterList());
		dialog.setFilterNames(FileNameSuggestion.BATCH_SET_REQUEST.createFilterNameList());
		dialog.setOverwrite(true);

		path = dialog.open();
		// Cancelling returns null, and false keeps the wizard open.
		if(null == path) return false;

		try {
			final FileWriter writer = new FileWriter(new File(path));
			// The inner finally closes the writer even when the write fails. An IOException from
			// either the write or the close reaches the error dialog, and the wizard stays open.
			try {
				writer.write(page3.getText());
			}
			finally {
				writer.close();
			}
			
			return true;
		}
		catch (final IOException e) {
			MessageDialog.openError(getShell(), Messages.batchRequestWizard3,
					Messages.batchRequestWizard4 + e.getMessage());

			return false;
		}
	}

	public List<BatchRequest.Request> getEntries() {
		return entries;
	}

	/**
	 * Once the file is stored this can be used to execute the batch request on the input devices.
	 */
	public boolean executeAfterSave() {
		
		return page3.executeRequest();
	}

	public String getPath() {
		return path;
	}
	
	protected void preparePageTwo() {
		page2.onOpen();
		// Clearing the preview keeps text from an earlier pass from showing before page three is
		// prepared again.
		page3.setText(null);
	}

	protected void preparePageThree() {
		page3.setText(page2.getXMLText());
	}

}
