/*
 * Wizard page listing the selected table's entries in a combo, so the user can pick the entry to
 * export under. A leading none choice stands for the top level.
 */
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ITableEntryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;

public class DbEntryPage extends DbTableContentPage {

	ComboViewer entryViewer;

	public DbEntryPage() {
		super("Object");
	}

	@Override
	protected void fill(Composite composite, ITableAdapter table) {
		// NONE comes first, so the combo's default selection at index 0 means no entry.
		List<Object> entries = new ArrayList<>(List.of(NONE));
		entries.addAll(table.getChildren());
		entryViewer = createComboViewer(composite, "Object:", entries);
	}

	public ITableEntryAdapter getSelectedEntry() {
		// Only real entries pass the instanceof test, so NONE or an empty selection gives null.
		return entryViewer.getStructuredSelection().getFirstElement() instanceof ITableEntryAdapter entry ? entry : null;
	}
}
