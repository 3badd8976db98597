/*
 * Counts a test item and all its descendants; a root with two leaf children gives 3.
 */
package com.zalnono.testona.util;

import com.zalnono.testona.TestItem;

public class ModelHelper {

	public static int countTestItems(TestItem testItem) {
		return 1 + testItem.getChildren().stream().mapToInt(ModelHelper::countTestItems).sum();
	}
}
