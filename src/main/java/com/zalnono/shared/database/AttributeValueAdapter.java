/*
 * Holds one attribute value as text, and the two-argument form keeps only the string.
 */
package com.zalnono.shared.database;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class AttributeValueAdapter {

	private final String value;

	public AttributeValueAdapter(String value, AttributeAdapter attribute) {
		this(value);
	}
}
