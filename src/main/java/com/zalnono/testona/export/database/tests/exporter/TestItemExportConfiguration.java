/*
 * Carries the wizard's choices to an exporter: the target table, the parent entry, the items to
 * export, the attribute mappings, the link table chosen per requirement table and the section
 * check boxes. The two link flags are the only mutable fields and start false; Lombok exposes them
 * as isCreateInLinks and isCreateOutLinks.
 */
package com.zalnono.testona.export.database.tests.exporter;

import com.zalnono.shared.database.*;
import com.zalnono.testona.TestItem;

import java.util.*;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class TestItemExportConfiguration {

	private final ITableAdapter table;
	private final ITableEntryAdapter entry;
	private final List<TestItem> exportElements;
	private final List<SimpleMappingEntry> mappings;
	private final LinkedHashMap<ITableAdapter, ILinkTableAdapter> reqModuleToLinkModuleMappings;
	private final HashMap<String, Boolean> globalTagSelection;
	private boolean createInLinks;
	private boolean createOutLinks;

	public void setCreateIncomingLinks(boolean createInLinks) {
		this.createInLinks = createInLinks;
	}

	public void setCreateOutgoingLinks(boolean createOutLinks) {
		this.createOutLinks = createOutLinks;
	}
}
