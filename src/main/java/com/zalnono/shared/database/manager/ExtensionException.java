/*
 * Checked exception for registry lookups that find no connected database or no matching table.
 */
package com.zalnono.shared.database.manager;

import lombok.experimental.StandardException;

@StandardException
public class ExtensionException extends Exception {
}
