/*
 * Base for wizard pages whose content depends on the table chosen on the table page. Each time the
 * page is created or shown, it reads that choice. If the choice differs from the table last shown,
 * the page disposes its widgets and lets the subclass fill them again; it then lays out again and
 * resizes the dialog. createComboViewer builds the label and read-only combo pairs these pages
 * use.
 */
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.shared.database.ITableAdapter;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.*;

public abstract class DbTableContentPage extends WizardPage {

	/**
	 * Shared placeholder choice, which the pages compare selections against by identity.
	 */
	static final String NONE = "(none)";

	/**
	 * Table the current widgets were built for; null before the first fill.
	 */
	private ITableAdapter shownTable;

	protected DbTableContentPage(String title) {
		super(title, title, null);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		setControl(composite);
		refresh();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Refreshing before the page appears picks up a table changed on an earlier page; an
			// unchanged table keeps the user's choices.
			refresh();
		}
		super.setVisible(visible);
	}

	protected abstract void fill(Composite composite, ITableAdapter table);

	private void refresh() {
		Composite composite = (Composite) getControl();
		ITableAdapter table = ((DbExportWizard) getWizard()).dbTablePage.getSelectedTable();
		// Compared by reference. If no table is selected on first creation, both sides are null
		// and nothing is filled.
		if (table != shownTable) {
			for (Control child : composite.getChildren()) {
				child.dispose();
			}
			// shownTable is updated before fill runs.
			fill(composite, shownTable = table);
		}
		// Lays out the new widgets before the dialog is resized, which requires the container to
		// be an IWizardContainer2.
		composite.layout(true, true);
		((IWizardContainer2) getContainer()).updateSize();
	}

	static ComboViewer createComboViewer(Composite parent, String label, List<?> elements) {
		new Label(parent, SWT.NONE).setText(label);
		ComboViewer viewer = new ComboViewer(parent, SWT.READ_ONLY);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(elements);
		// Selects the first element, so callers put their default choice first.
		viewer.getCombo().select(0);
		return viewer;
	}
}
