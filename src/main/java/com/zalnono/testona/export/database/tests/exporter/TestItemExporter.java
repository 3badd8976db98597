/*
 * Base for jobs that write test items into a database table under a progress monitor. export
 * creates an entry below the given parent, or at top level when the parent is null, and fills it
 * from the mapped values. It then hands image attributes to the subclass, asks the subclass for
 * links, and recurses into the children. Subclasses decide about images and links, and they must
 * set monitor before export runs. The editor and model come from the active editor at the moment
 * the exporter is built.
 */
package com.zalnono.testona.export.database.tests.exporter;

import com.zalnono.shared.database.*;
import com.zalnono.shared.database.AttributeAdapter.AttributeAdapterType;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.shared.database.manager.IdBuilder;
import com.zalnono.shared.logging.Logger;
import com.zalnono.testona.*;
import com.zalnono.testona.export.commands.IExporter;

import java.util.*;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class TestItemExporter implements IExporter, IRunnableWithProgress {

	/**
	 * Fixed attributes for rule exports: the heading carries the rules id and each rule becomes a
	 * text entry below it.
	 */
	private static final AttributeAdapter HEADING = new AttributeAdapter("Object Heading", AttributeAdapterType.RICHTEXT_WITH_OLE, false, true);
	private static final AttributeAdapter TEXT = new AttributeAdapter("Object Text", AttributeAdapterType.TEXT, false, true);

	protected final TestItemExportConfiguration config;
	protected final Map<String, Boolean> globalTagSelection;
	/**
	 * Field initialisers run before the constructor body, so an active editor must already exist;
	 * otherwise reading its object fails.
	 */
	protected final TestonaEditor editor = TestonaEditor.getActiveEditor();
	protected final TestonaObject testonaObj = editor.getTestonaObject();
	/**
	 * Not set in this class, but export reports progress to it and checks it for cancellation, so
	 * it has to be assigned before export runs.
	 */
	protected IProgressMonitor monitor;
	protected Map<String, String> databaseParams;
	protected IdBuilder databaseIdBuilder;

	protected TestItemExporter(TestItemExportConfiguration config) {
		this.config = config;
		globalTagSelection = config.getGlobalTagSelection();
	}

	public abstract boolean shallExportImage(AttributeAdapter attribute);

	/**
	 * Returns false when the image could not be written; export then logs the value and carries
	 * on.
	 */
	public abstract boolean exportImage(Entry<AttributeAdapter, StringBuilder> exportValue, ITableEntryAdapter entry);

	/**
	 * An ExtensionException thrown here is logged and the export continues; a ConnectionException
	 * ends the whole export.
	 */
	protected abstract void createLinks(TestItem testItem, ITableEntryAdapter entry) throws ExtensionException, ConnectionException;

	protected void export(TestItem testItem, ITableEntryAdapter parent) throws ConnectionException {
		// The entry exists before any attribute is set, so a failing setAttribute leaves an entry
		// behind.
		ITableEntryAdapter entry = createEntry(parent);
		// Attributes are visited in mapping order because buildExportValues returns a
		// LinkedHashMap.
		for (Entry<AttributeAdapter, StringBuilder> exportValue : buildExportValues(testItem, entry).entrySet()) {
			if (!shallExportImage(exportValue.getKey())) {
				entry.setAttribute(exportValue.getKey(), new AttributeValueAdapter(exportValue.getValue().toString(), exportValue.getKey()));
			} else if (!exportImage(exportValue, entry)) {
				Logger.error("Image " + exportValue.getValue() + " could not be exported");
			}
		}
		try {
			// Links are created after the attributes are written, so they see the filled entry.
			createLinks(testItem, entry);
		} catch (ExtensionException e) {
			Logger.error(e);
		}
		// One unit of work per item; ModelHelper.countTestItems gives the matching total for a
		// subtree.
		monitor.worked(1);
		for (TestItem child : testItem.getChildren()) {
			// A cancel is noticed before the next child starts, so the current item is always
			// finished and the remaining siblings and their subtrees are skipped.
			if (monitor.isCanceled()) {
				return;
			}
			export(child, entry);
		}
	}

	/** Mapped values joined with a blank line; null values and image attributes are left out. */
	public Map<AttributeAdapter, StringBuilder> buildExportValues(TestItem testItem, ITableEntryAdapter entry) throws ConnectionException {
		Map<AttributeAdapter, StringBuilder> exportValues = new LinkedHashMap<>();
		for (SimpleMappingEntry mapping : config.getMappings()) {
			// A null value skips the mapping, so an attribute whose mappings all give null is
			// never set.
			String value = mapping.getValue(mapping.getAttribute(), testItem);
			if (value != null && !shallExportImage(mapping.getAttribute())) {
				// Mappings to the same attribute share one builder. For example, values Drives and
				// fast become "Drives", a blank line, then "fast".
				StringBuilder exportValue = exportValues.computeIfAbsent(mapping.getAttribute(), attribute -> new StringBuilder());
				exportValue.append(exportValue.length() > 0 ? "\n\n" : "").append(value);
			}
		}
		return exportValues;
	}

	/**
	 * Creates one heading entry holding rulesId below parent, then one child per rule with the
	 * rule as Object Text. An id without rules gives a heading with no children.
	 */
	protected void exportDependenyRules(String rulesId, ITableEntryAdapter parent) throws ConnectionException {
		ITableEntryAdapter heading = createEntry(parent);
		heading.setAttribute(HEADING, new AttributeValueAdapter(rulesId, HEADING));
		for (String rule : testonaObj.getRules().getOrDefault(rulesId, List.of())) {
			// The allowed child types are asked of the table with the heading as parent.
			heading.createTableEntry(config.getTable().getChildEntryTypes(heading)).setAttribute(TEXT, new AttributeValueAdapter(rule, TEXT));
		}
	}

	protected String escapeSpecialCharacters(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; C:\a"b becomes C:\\a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private ITableEntryAdapter createEntry(ITableEntryAdapter parent) throws ConnectionException {
		ITableAdapter table = config.getTable();
		// With no parent, the entry goes to the table's top level using its top-level types;
		// otherwise it is made under the parent with the types the table allows there.
		return parent == null ? table.createTableEntry(table.getChildEntryTypes(null)) : parent.createTableEntry(table.getChildEntryTypes(parent));
	}
}
