/*
 * Tree node with a collapsed flag; each new node joins both its parent's children and the tree's
 * flat item list.
 */
package com.zalnono.testona;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreeItem extends ModelItem<TreeItem> {

	private boolean collapsed;

	public TreeItem(TestonaTree tree, String name, TreeItem parent) {
		super(name, parent);
		tree.getItems().add(this);
	}
}
