/*
 * Contract for one database table. It can be opened and closed, names the entry types allowed
 * below a parent, creates top-level entries, looks entries up by id, and lists its child entries
 * and attributes.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

import java.util.List;

public interface ITableAdapter extends IEditableAdapter {

	String getName();

	IDatabaseAdapter getDatabase();

	/** A null parent stands for the top level. */
	List<String> getChildEntryTypes(ITableEntryAdapter parent);

	ITableEntryAdapter createTableEntry(List<String> types) throws ConnectionException;

	ITableEntryAdapter getEntry(String id);

	List<ITableEntryAdapter> getChildren();

	List<AttributeAdapter> getAttributes();
}
