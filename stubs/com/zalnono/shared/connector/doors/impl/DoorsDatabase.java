// Stand-in for a DOORS database, kept in memory, since no DOORS server can be had here.
package com.zalnono.shared.connector.doors.impl;

import com.zalnono.shared.database.*;
import com.zalnono.shared.database.exception.ConnectionException;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class DoorsDatabase implements IDatabaseAdapter {

	private final List<ITableAdapter> tables = new ArrayList<>();

	/** DOORS keeps a link in its source module, so that module must be open for writing. */
	public void createLink(ITableEntryAdapter source, ITableEntryAdapter target, ILinkTableAdapter linkTable) throws ConnectionException {
		((Module) source.getTable()).checkWriteMode();
		((LinkModule) linkTable).getLinks().add(new LinkModule.Link((DoorsObject) source, (DoorsObject) target));
	}
}
