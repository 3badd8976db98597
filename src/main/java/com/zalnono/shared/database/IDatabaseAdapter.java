/*
 * Contract for a connected database: it lists its tables and links two entries through a link
 * table, which may fail with ConnectionException.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

import java.util.List;

public interface IDatabaseAdapter {

	List<ITableAdapter> getTables();

	void createLink(ITableEntryAdapter source, ITableEntryAdapter target, ILinkTableAdapter linkTable) throws ConnectionException;
}
