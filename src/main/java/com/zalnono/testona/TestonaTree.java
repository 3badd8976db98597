/*
 * Flat list that each TreeItem constructor appends to, so it also holds nested items, in creation
 * order.
 */
package com.zalnono.testona;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class TestonaTree {

	private final List<TreeItem> items = new ArrayList<>();
}
