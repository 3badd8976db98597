/*
 * Contract for anything that is opened for reading or writing and later closed, where either step
 * may fail.
 */
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

public interface IEditableAdapter {

	enum OpenMode {
		READ, WRITE
	}

	void openMode(OpenMode mode) throws ConnectionException;

	void close() throws ConnectionException;
}
