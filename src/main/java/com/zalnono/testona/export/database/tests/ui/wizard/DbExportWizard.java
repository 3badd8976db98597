/*
 * Base wizard that runs through item selection, table, entry, mapping and links pages, then runs
 * the exporter the subclass makes. Finish casts that exporter to IRunnableWithProgress, so it must
 * implement it. It runs in a separate, cancelable thread of the wizard container. Errors from the
 * exporter are shown in a dialog and keep the wizard open.
 */
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.testona.export.commands.IExporter;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public abstract class DbExportWizard extends Wizard {

	protected DbTablePage dbTablePage;
	protected DbEntryPage dbEntryPage;
	protected DbMappingPage dbMappingPage;
	protected DbLinksPage dbLinksPage;

	protected DbExportWizard() {
		setWindowTitle("Export Test Items");
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		addPage(new ExportTestItemSelectionPage());
		// The page fields let the content pages reach the table choice through the wizard.
		addPage(dbTablePage = new DbTablePage());
		addPage(dbEntryPage = new DbEntryPage());
		addPage(dbMappingPage = new DbMappingPage());
		addPage(dbLinksPage = new DbLinksPage());
	}

	public abstract IExporter createExporter();

	@Override
	public boolean performFinish() {
		try {
			// The first true forks the run into another thread, and the second allows the user to
			// cancel.
			getContainer().run(true, true, (IRunnableWithProgress) createExporter());
			return true;
		} catch (InvocationTargetException e) {
			// The container wraps the exporter's exception, so its cause is shown, and returning
			// false keeps the wizard open for another try.
			showErrorDialog(e.getCause());
		} catch (InterruptedException e) {
			// cancelled: the wizard stays open
		}
		return false;
	}

	protected void showErrorDialog(Throwable e) {
		// Shows the exception's toString, which gives its class name followed by its message.
		MessageDialog.openError(getShell(), "Error", e.toString());
	}
}
