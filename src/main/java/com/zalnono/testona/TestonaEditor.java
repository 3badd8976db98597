/*
 * Editor wrapping one TestonaObject. Building an editor makes it the static active editor, which
 * the export code reads.
 */
package com.zalnono.testona;

import lombok.Getter;

@Getter
public class TestonaEditor {

	@Getter
	private static TestonaEditor activeEditor;

	private final String title;
	private final TestonaObject testonaObject;

	public TestonaEditor(String title, TestonaObject testonaObject) {
		this.title = title;
		this.testonaObject = testonaObject;
		activeEditor = this;
	}
}
