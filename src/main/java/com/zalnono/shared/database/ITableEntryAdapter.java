/*
 * Contract for one table entry: it knows its table, creates child entries of the given types and
 * stores a value for an attribute.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

import java.util.List;

public interface ITableEntryAdapter {

	ITableAdapter getTable();

	ITableEntryAdapter createTableEntry(List<String> types) throws ConnectionException;

	void setAttribute(AttributeAdapter attribute, AttributeValueAdapter value) throws ConnectionException;
}
