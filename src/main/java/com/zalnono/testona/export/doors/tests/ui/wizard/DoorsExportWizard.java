/*
 * Builds a DOORS-specific export from a database export wizard. It shows its own message when a
 * table cannot be opened for writing and passes every other error to the base wizard.
 * createExporter collects the current choices from the wizard's pages and the checked test items
 * into one TestItemExportConfiguration, then wraps it in a DoorsExporter.
 */
package com.zalnono.testona.export.doors.tests.ui.wizard;

import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.exception.NoWritePermissionException;
import com.zalnono.testona.TestItem;
import com.zalnono.testona.export.commands.IExporter;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.export.database.tests.exporter.TestItemExportConfiguration;
import com.zalnono.testona.export.database.tests.ui.wizard.DbExportWizard;
import com.zalnono.testona.export.database.tests.ui.wizard.ExportTestItemSelectionPage;
import com.zalnono.testona.export.doors.tests.exporter.DoorsExporter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

public class DoorsExportWizard extends DbExportWizard {

	@Override
	protected void showErrorDialog(Throwable e) {
		// Only NoWritePermissionException gets this fixed single-button error dialog, which is
		// parented to the wizard shell; any other throwable falls through to the inherited
		// handling.
		if(e instanceof NoWritePermissionException) {
			String msg = "Table could not be opened in write mode, because it is already open. Maybe in DOORS client or from other user.";
			String[] dialogButtonLabels = {"OK"};
	        MessageDialog dlg = new MessageDialog(getShell(), "Error", null, msg, MessageDialog.ERROR, dialogButtonLabels,0);
	        dlg.open();
		} else {
			super.showErrorDialog(e);
		}
	}

	/**
	 * Reads each page's state when called, so the result reflects only choices made before this
	 * point.
	 */
	public IExporter createExporter() {
		ITableAdapter selectedTable = dbTablePage.getSelectedTable();
		ITableEntryAdapter selectedEntry = dbEntryPage.getSelectedEntry();
		List<SimpleMappingEntry> mappings = dbMappingPage.getMappings();
		LinkedHashMap<ITableAdapter, ILinkTableAdapter> reqModuleToLinkModuleMappings = dbLinksPage.getReqModuleToLinkModuleMappings();
		HashMap<String, Boolean> globalTagSelection = dbMappingPage.mappingsComp.getGlobalTagSelection();
		
		// The checked elements come through static accessors on ExportTestItemSelectionPage rather
		// than from a page field on this wizard.
		List<TestItem> exportElements = ExportTestItemSelectionPage.getSelectedTestItems(ExportTestItemSelectionPage.getTreeViewer().getCheckedElements());

		TestItemExportConfiguration conf = new TestItemExportConfiguration(selectedTable, selectedEntry, exportElements, mappings, reqModuleToLinkModuleMappings, globalTagSelection);
		// The link direction flags are set after construction because the constructor takes no
		// parameters for them.
		conf.setCreateIncomingLinks(dbLinksPage.isCreateIncoming());
		conf.setCreateOutgoingLinks(dbLinksPage.isCreateOutgoing());

		return new DoorsExporter(conf);
	}

}
