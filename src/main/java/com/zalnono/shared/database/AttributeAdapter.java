/*
 * Describes a database attribute by id, display name and value kind. The all-fields constructor is
 * private, so callers use the public ones, which take extra flags but keep only these three
 * values.
 */
package com.zalnono.shared.database;

import lombok.*;

@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class AttributeAdapter {

	public enum AttributeAdapterType {
		TEXT, RICHTEXT_WITH_OLE, FILEPATH
	}

	private final String id;
	private final String name;
	private final AttributeAdapterType type;

	/**
	 * Only the name and type are kept, and the name is used as the id as well.
	 */
	public AttributeAdapter(String name, AttributeAdapterType type, boolean multiValued, boolean editable) {
		this(name, name, type);
	}

	/**
	 * Only id, name and type are kept.
	 */
	public AttributeAdapter(String id, String name, AttributeAdapterType type, boolean multiValued, boolean editable,
			boolean system, boolean inherited, int maxLength, int precision, boolean visible, String defaultValue,
			boolean exportable) {
		this(id, name, type);
	}
}
