/*
 * Checked exception for a refused write; any handler catching ConnectionException also catches it.
 */
package com.zalnono.shared.database.exception;

import lombok.experimental.StandardException;

@StandardException
public class NoWritePermissionException extends ConnectionException {
}
