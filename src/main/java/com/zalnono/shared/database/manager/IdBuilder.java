package com.zalnono.shared.database.manager;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class IdBuilder {

	/** True when database (level 0), table (1) and entry (2) agree up to level. */
	public boolean equals(Map<String, String> params, Map<String, String> otherParams, int level) {
		// Example: level 1 compares "database" and "table". A key missing from both maps counts as
		// equal, and level 2 or above compares all three keys.
		return Stream.of("database", "table", "entry").limit(level + 1).allMatch(key -> Objects.equals(params.get(key), otherParams.get(key)));
	}
}
