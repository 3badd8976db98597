/*
 * Wizard page that maps each attribute of the selected table to a test-item value name, with check
 * boxes for the sections to export. Each combo offers NONE, Name and every value name used by any
 * test item of the active editor, collected depth-first. getMappings turns the combos into mapping
 * entries, and MappingsComposite reports the check boxes by their labels.
 */
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.testona.TestItem;
import com.zalnono.testona.TestonaEditor;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;

import java.util.*;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.*;

public class DbMappingPage extends DbTableContentPage {

	public MappingsComposite mappingsComp;

	public DbMappingPage() {
		super("Mappings");
	}

	@Override
	protected void fill(Composite composite, ITableAdapter table) {
		// NONE first makes it every combo's default; Name stands for the item's own name.
		List<String> values = new ArrayList<>(List.of(NONE, "Name"));
		addValueNames(values, TestonaEditor.getActiveEditor().getTestonaObject().getTestItems());
		mappingsComp = new MappingsComposite(composite, table, values);
	}

	private void addValueNames(List<String> values, List<TestItem> testItems) {
		for (TestItem testItem : testItems) {
			// Each name is added once, in the order it is first met.
			testItem.getValues().keySet().stream().filter(name -> !values.contains(name)).forEach(values::add);
			// Recursing lets the combos offer value names that appear only on nested items.
			addValueNames(values, testItem.getChildren());
		}
	}

	public List<SimpleMappingEntry> getMappings() {
		List<SimpleMappingEntry> mappings = new ArrayList<>();
		mappingsComp.valueViewers.forEach((attribute, viewer) -> {
			Object valueName = viewer.getStructuredSelection().getFirstElement();
			// The identity test works because the combos hold the NONE constant itself; attributes
			// left on NONE give no mapping.
			if (valueName != NONE) {
				mappings.add(new SimpleMappingEntry(attribute, (String) valueName));
			}
		});
		return mappings;
	}

	public static class MappingsComposite extends Composite {

		/**
		 * Keyed in the table's attribute order, so getMappings returns mappings in that order.
		 */
		final Map<AttributeAdapter, ComboViewer> valueViewers = new LinkedHashMap<>();
		final List<Button> sectionButtons = new ArrayList<>();

		MappingsComposite(Composite parent, ITableAdapter table, List<String> values) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout(2, false));
			// A label and a combo per attribute fill the two grid columns.
			for (AttributeAdapter attribute : table.getAttributes()) {
				valueViewers.put(attribute, createComboViewer(this, attribute.getName() + ":", values));
			}
			// The button labels become the keys of getGlobalTagSelection's map, so changing a
			// label changes the key that readers of the map look up.
			for (String section : List.of("Classification Tree", "Sub Trees", "Testcase Generation Rules", "Numeric Dependency Rules",
					"Logical Dependency Rules", "Only Global Tags")) {
				Button button = new Button(this, SWT.CHECK);
				button.setText(section);
				sectionButtons.add(button);
			}
		}

		/**
		 * Maps each label to whether its box is checked; all boxes start unchecked.
		 */
		public HashMap<String, Boolean> getGlobalTagSelection() {
			HashMap<String, Boolean> globalTagSelection = new HashMap<>();
			sectionButtons.forEach(button -> globalTagSelection.put(button.getText(), button.getSelection()));
			return globalTagSelection;
		}
	}
}
