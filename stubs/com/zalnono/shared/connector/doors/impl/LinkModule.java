// Stand-in for a DOORS link module, kept in memory: it holds the links created through it.
package com.zalnono.shared.connector.doors.impl;

import com.zalnono.shared.database.ILinkTableAdapter;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class LinkModule extends Module implements ILinkTableAdapter {

	public record Link(DoorsObject source, DoorsObject target) {
	}

	private final List<Link> links = new ArrayList<>();

	public LinkModule(String name, DoorsDatabase database) {
		super(name, database);
	}
}
