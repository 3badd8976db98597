/*
 * Marks a table as a link table; it adds no members of its own.
 */
package com.zalnono.shared.database;

public interface ILinkTableAdapter extends ITableAdapter {
}
