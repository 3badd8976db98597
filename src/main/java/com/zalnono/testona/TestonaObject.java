/*
 * Holds one model: its tree, the top-level test items, rule texts keyed by rules id, and
 * requirement parameter maps keyed by string id.
 */
package com.zalnono.testona;

import java.util.*;

import lombok.Getter;

@Getter
public class TestonaObject {

	private final TestonaTree tree = new TestonaTree();
	private final List<TestItem> testItems = new ArrayList<>();
	private final Map<String, List<String>> rules = new HashMap<>();
	private final Map<String, Map<String, String>> requirements = new HashMap<>();
}
