/*
 * Wizard page showing the active editor's test items as a fully expanded check-box tree. The
 * viewer is held in a static field so other code can read the checked items. getSelectedTestItems
 * reduces a checked set to its topmost items.
 */
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.testona.TestItem;
import com.zalnono.testona.TestonaEditor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.*;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

import lombok.Getter;

public class ExportTestItemSelectionPage extends WizardPage {

	/**
	 * Static, so the most recently built page's viewer is the one returned.
	 */
	@Getter
	private static CheckboxTreeViewer treeViewer;

	public ExportTestItemSelectionPage() {
		super("Test Items", "Test Items", null);
	}

	@Override
	public void createControl(Composite parent) {
		treeViewer = new CheckboxTreeViewer(parent);
		treeViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				// The input is the list of top-level test items.
				return ((List<?>) input).toArray();
			}

			public Object[] getChildren(Object element) {
				return ((TestItem) element).getChildren().toArray();
			}

			public Object getParent(Object element) {
				// Top-level items have a null parent.
				return ((TestItem) element).getParent();
			}

			public boolean hasChildren(Object element) {
				return !((TestItem) element).getChildren().isEmpty();
			}
		});
		treeViewer.setLabelProvider(LabelProvider.createTextProvider(element -> ((TestItem) element).getName()));
		treeViewer.setInput(TestonaEditor.getActiveEditor().getTestonaObject().getTestItems());
		treeViewer.expandAll();
		setControl(treeViewer.getControl());
	}

	public static List<TestItem> getSelectedTestItems(Object[] checked) {
		List<Object> checkedItems = Arrays.asList(checked);
		// Drops each item whose direct parent is also checked, since exporting the parent recurses
		// into it. Checked Drives and Petrol car give just Drives, while an item whose parent is
		// unchecked is kept.
		return checkedItems.stream().map(TestItem.class::cast).filter(testItem -> !checkedItems.contains(testItem.getParent())).toList();
	}
}
