// Stand-in for a DOORS formal module, kept in memory, since no DOORS server can be had here.
package com.zalnono.shared.connector.doors.impl;

import com.zalnono.shared.database.*;
import com.zalnono.shared.database.AttributeAdapter.AttributeAdapterType;
import com.zalnono.shared.database.exception.NoWritePermissionException;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class Module implements ITableAdapter {

	private final String name;
	private final DoorsDatabase database;
	private final List<AttributeAdapter> attributes = List.of(new AttributeAdapter("Object Heading", AttributeAdapterType.RICHTEXT_WITH_OLE, false, true),
			new AttributeAdapter("Object Text", AttributeAdapterType.TEXT, false, true),
			new AttributeAdapter("internal-objimg-attribute-id", "Object Image", AttributeAdapterType.FILEPATH, false, true, false, false, -1, 0, true, null, true));
	private OpenMode openMode;
	@Setter
	private boolean openForWritingElsewhere;
	private final DoorsObject root;
	private List<ITableEntryAdapter> children;
	private int lastNumber;

	public Module(String name, DoorsDatabase database) {
		this.name = name;
		this.database = database;
		root = new DoorsObject(this, "");
		database.getTables().add(this);
	}

	public void openMode(OpenMode mode) throws NoWritePermissionException {
		if (mode == OpenMode.WRITE && openForWritingElsewhere) {
			throw new NoWritePermissionException(name + " is open for writing elsewhere");
		}
		openMode = mode;
	}

	public void close() {
		openMode = null;
	}

	public List<String> getChildEntryTypes(ITableEntryAdapter parent) {
		return List.of("Object");
	}

	/** A new top-level object goes first, as DOORS creates it. */
	public DoorsObject createTableEntry(List<String> types) throws NoWritePermissionException {
		DoorsObject object = newObject();
		root.getChildren().add(0, object);
		return object;
	}

	public DoorsObject getEntry(String id) {
		return root.find(id);
	}

	public List<ITableEntryAdapter> getChildren() {
		if (children == null) {
			children = new ArrayList<>(root.getChildren());
		}
		return children;
	}

	public void resetChildren() {
		children = null;
	}

	public String toString() {
		return name;
	}

	public String dump() {
		StringBuilder out = new StringBuilder(name + "\n");
		root.getChildren().forEach(object -> object.dump(out, "  "));
		return out.toString();
	}

	DoorsObject newObject() throws NoWritePermissionException {
		checkWriteMode();
		return new DoorsObject(this, String.valueOf(++lastNumber));
	}

	void checkWriteMode() throws NoWritePermissionException {
		if (openMode != OpenMode.WRITE) {
			throw new NoWritePermissionException(name + " is not open for writing");
		}
	}
}
