/*
 * Resolves requirement tags on test items to requirement ids, and ids to database entries. Ids
 * come from the RequirementTag on each tree item marking a test item. An id's parameter map in the
 * model's requirements then gives the table, through ConnectionManager, and the entry key.
 */
package com.zalnono.testona.requirements.utils;

import com.zalnono.shared.database.ITableEntryAdapter;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.testona.*;
import com.zalnono.testona.requirements.tags.RequirementTag;

import java.util.*;

public class TagUtils {

	public static List<RequirementsInfo> getRequirementsInfo(TestonaObject testonaObj, RequirementTag tag) {
		// One info per id, in tag order; the model is not consulted.
		return tag.getRequirementIds().stream().map(RequirementsInfo::new).toList();
	}

	public static List<RequirementsInfo> getRequirementsInfo(TestonaObject testonaObj, TestItem testItem) {
		// Marks without a RequirementTag are skipped, and the ids of several marks are joined in
		// mark order.
		return testItem.getMarks().stream().map(mark -> mark.getTag(RequirementTag.class)).filter(Objects::nonNull)
				.flatMap(tag -> getRequirementsInfo(testonaObj, tag).stream()).toList();
	}

	public static Map<String, String> getParams(TestonaObject testonaObj, String indieReq) {
		// An unknown id gives an empty immutable map rather than null.
		return testonaObj.getRequirements().getOrDefault(indieReq, Map.of());
	}

	public static ITableEntryAdapter getTableEntry(TestonaObject testonaObj, String indieReq) throws ExtensionException {
		Map<String, String> params = getParams(testonaObj, indieReq);
		// Returns null without touching the registry when no entry key is recorded. Otherwise an
		// unmatched table throws ExtensionException, and getEntry decides what a missing id gives.
		return params.get("entry") == null ? null : ConnectionManager.INSTANCE.getTable(params).getEntry(params.get("entry"));
	}
}
