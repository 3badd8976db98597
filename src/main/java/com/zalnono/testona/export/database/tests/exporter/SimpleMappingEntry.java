/*
 * Pairs a target attribute with the name of the test-item value to export into it.
 */
package com.zalnono.testona.export.database.tests.exporter;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.testona.TestItem;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SimpleMappingEntry {

	@Getter
	private final AttributeAdapter attribute;
	private final String valueName;

	public String getValue(AttributeAdapter attribute, TestItem testItem) {
		// The name Name selects the item's own name. Any other name is looked up in the item's
		// values and gives null when that value is absent, which leads the exporter to skip the
		// mapping.
		return "Name".equals(valueName) ? testItem.getName() : testItem.getValues().get(valueName);
	}
}
