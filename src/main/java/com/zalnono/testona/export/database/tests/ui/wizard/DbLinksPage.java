/*
 * Wizard page for link settings. For each other ordinary table of the selected table's database,
 * the user chooses the link table that will carry links, and also whether to create outgoing and
 * incoming links. Each combo change and check-box click reruns validation. Validation blocks the
 * page while links are requested but no link table is chosen.
 */
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.shared.database.ILinkTableAdapter;
import com.zalnono.shared.database.ITableAdapter;

import java.util.*;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DbLinksPage extends DbTableContentPage {

	final Map<ITableAdapter, ComboViewer> linkTableViewers = new LinkedHashMap<>();
	Button outgoingButton;
	Button incomingButton;

	public DbLinksPage() {
		super("Links");
	}

	@Override
	protected void fill(Composite composite, ITableAdapter table) {
		// The page is rebuilt whenever the table changes, so viewers for the old table are dropped
		// first.
		linkTableViewers.clear();
		// NONE followed by every link table of the database; it supplies the choices of every
		// combo and filters the loop below.
		List<Object> linkTables = new ArrayList<>(List.of(NONE));
		table.getDatabase().getTables().stream().filter(ILinkTableAdapter.class::isInstance).forEach(linkTables::add);
		for (ITableAdapter requirementTable : table.getDatabase().getTables()) {
			// Skips the selected table and all link tables, so with tables Spec, Reqs and Links
			// and Spec selected, only a Reqs combo appears.
			if (requirementTable != table && !linkTables.contains(requirementTable)) {
				linkTableViewers.put(requirementTable, createComboViewer(composite, requirementTable.getName() + ":", linkTables));
				linkTableViewers.get(requirementTable).addSelectionChangedListener(event -> validate());
			}
		}
		outgoingButton = createCheckBox(composite, "Create outgoing links");
		incomingButton = createCheckBox(composite, "Create incoming links");
		// Run once after building, so the page state matches the fresh, unchecked boxes.
		validate();
	}

	private Button createCheckBox(Composite composite, String text) {
		Button button = new Button(composite, SWT.CHECK);
		button.setText(text);
		button.addListener(SWT.Selection, event -> validate());
		return button;
	}

	private void validate() {
		// Blocks only when a direction is checked and every combo is on NONE. With no other
		// tables, allMatch over no values is true, so checking a box blocks the page.
		boolean withoutLinkTable = (isCreateOutgoing() || isCreateIncoming()) && getReqModuleToLinkModuleMappings().values().stream().allMatch(Objects::isNull);
		setErrorMessage(withoutLinkTable ? "Choose a link module for the links to create." : null);
		setPageComplete(!withoutLinkTable);
	}

	public LinkedHashMap<ITableAdapter, ILinkTableAdapter> getReqModuleToLinkModuleMappings() {
		LinkedHashMap<ITableAdapter, ILinkTableAdapter> mappings = new LinkedHashMap<>();
		linkTableViewers.forEach((table, viewer) -> mappings.put(table,
				viewer.getStructuredSelection().getFirstElement() instanceof ILinkTableAdapter linkTable ? linkTable : null));
		return mappings;
	}

	public boolean isCreateIncoming() {
		return incomingButton.getSelection();
	}

	public boolean isCreateOutgoing() {
		return outgoingButton.getSelection();
	}
}
