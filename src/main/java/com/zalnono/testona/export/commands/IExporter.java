/*
 * Common type for exporters. The default configuration is a new, empty, mutable map on every call.
 */
package com.zalnono.testona.export.commands;

import com.zalnono.testona.TestonaEditor;

import java.util.HashMap;
import java.util.Map;

public interface IExporter {

	default Map<String, String> getDefaultConfiguration(TestonaEditor editor) {
		return new HashMap<>();
	}
}
