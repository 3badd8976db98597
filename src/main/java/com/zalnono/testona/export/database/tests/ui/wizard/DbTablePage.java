/*
 * Wizard page offering, in one combo, every ordinary table of every connected database, with link
 * tables left out. The table chosen here drives the content pages that follow.
 */
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.manager.ConnectionManager;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DbTablePage extends WizardPage {

	ComboViewer tableViewer;

	public DbTablePage() {
		super("Table", "Table", null);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		// Tables are listed database by database, in connection order; the list is read once when
		// the page is built.
		tableViewer = DbTableContentPage.createComboViewer(composite, "Table:", ConnectionManager.INSTANCE.getDatabases().stream()
				.flatMap(database -> database.getTables().stream()).filter(table -> !(table instanceof ILinkTableAdapter)).toList());
		// The first table is preselected, so the page is complete whenever at least one table
		// exists.
		setPageComplete(getSelectedTable() != null);
		setControl(composite);
	}

	public ITableAdapter getSelectedTable() {
		// Null only when there are no tables to choose from.
		return (ITableAdapter) tableViewer.getStructuredSelection().getFirstElement();
	}
}
