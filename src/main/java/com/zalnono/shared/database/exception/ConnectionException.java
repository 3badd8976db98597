/*
 * Checked exception for failures reaching or changing a database; Lombok supplies the standard
 * constructors.
 */
package com.zalnono.shared.database.exception;

import lombok.experimental.StandardException;

@StandardException
public class ConnectionException extends Exception {
}
