/*
 * Keeps one process-wide registry mapping each connected database to its connection parameters, in
 * connection order. Callers register with connect and later turn a parameter map back into a
 * table. getTable keeps the databases whose stored parameters match at the database level and
 * returns the first of their tables named by the table key.
 */
package com.zalnono.shared.database.manager;

import com.zalnono.shared.database.IDatabaseAdapter;
import com.zalnono.shared.database.ITableAdapter;

import java.util.*;

public enum ConnectionManager {
	INSTANCE;

	private final Map<IDatabaseAdapter, Map<String, String>> connections = new LinkedHashMap<>();
	private final IdBuilder idBuilder = new IdBuilder();

	public void connect(IDatabaseAdapter database, Map<String, String> params) {
		// Connecting the same database again replaces its parameters and keeps its place in the
		// order.
		connections.put(database, params);
	}

	public List<IDatabaseAdapter> getDatabases() {
		// A copy, so changing the returned list leaves the registry as it is.
		return new ArrayList<>(connections.keySet());
	}

	public Map<String, String> getParams(IDatabaseAdapter database) throws ExtensionException {
		// A database that was never connected, or was stored with null parameters, raises
		// ExtensionException.
		return Optional.ofNullable(connections.get(database)).orElseThrow(() -> new ExtensionException("Database is not connected"));
	}

	/**
	 * The parameters are not consulted; every caller gets the one shared builder.
	 */
	public IdBuilder getIdBuilder(Map<String, String> params) {
		return idBuilder;
	}

	public ITableAdapter getTable(Map<String, String> params) throws ExtensionException {
		// Only the database key is compared (level 0), so params {database=A, table=T} match a
		// database stored as {database=A}. Its table named T is returned, and if there is none,
		// the exception lists the params.
		return connections.keySet().stream().filter(database -> idBuilder.equals(connections.get(database), params, 0))
				.flatMap(database -> database.getTables().stream()).filter(table -> table.getName().equals(params.get("table")))
				.findFirst().orElseThrow(() -> new ExtensionException("No table " + params));
	}
}
