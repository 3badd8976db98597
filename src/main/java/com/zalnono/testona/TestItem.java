/*
 * Test-item node holding named string values and the tree items that mark it.
 */
package com.zalnono.testona;

import java.util.*;

import lombok.Getter;

@Getter
public class TestItem extends ModelItem<TestItem> {

	private final Map<String, String> values = new HashMap<>();
	private final List<TreeItem> marks = new ArrayList<>();

	public TestItem(String name, TestItem parent) {
		super(name, parent);
	}
}
