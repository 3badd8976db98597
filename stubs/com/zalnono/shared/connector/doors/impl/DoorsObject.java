// Stand-in for an object of the in-memory DOORS module (see Module).
package com.zalnono.shared.connector.doors.impl;

import com.zalnono.shared.database.*;
import com.zalnono.shared.database.AttributeAdapter.AttributeAdapterType;
import com.zalnono.shared.database.exception.ConnectionException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class DoorsObject implements ITableEntryAdapter {

	private final Module table;
	private final String id;
	private final Map<String, String> values = new LinkedHashMap<>();
	private final List<DoorsObject> children = new ArrayList<>();
	private byte[] picture;

	public DoorsObject createTableEntry(List<String> types) throws ConnectionException {
		DoorsObject child = table.newObject();
		children.add(child);
		return child;
	}

	/** DOORS embeds the picture of a FILEPATH value at once; the path is a DXL string. */
	public void setAttribute(AttributeAdapter attribute, AttributeValueAdapter value) throws ConnectionException {
		table.checkWriteMode();
		if (attribute.getType() == AttributeAdapterType.FILEPATH) {
			try {
				picture = Files.readAllBytes(Path.of(value.getValue().replaceAll("\\\\([\\\\\"])", "$1")));
			} catch (IOException e) {
				throw new ConnectionException("No picture at " + value.getValue());
			}
		} else {
			values.put(attribute.getName(), value.getValue());
		}
	}

	DoorsObject find(String id) {
		return this.id.equals(id) ? this : children.stream().map(child -> child.find(id)).filter(found -> found != null).findFirst().orElse(null);
	}

	void dump(StringBuilder out, String indent) {
		out.append(indent + id + " " + values + (picture == null ? "" : " [picture of " + picture.length + " bytes]") + "\n");
		children.forEach(child -> child.dump(out, indent + "    "));
	}

	public String toString() {
		return id + " " + values.getOrDefault("Object Heading", "");
	}
}
