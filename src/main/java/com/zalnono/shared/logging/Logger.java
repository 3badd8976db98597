/*
 * Sends error messages and exceptions at SEVERE level to the shared java.util.logging logger named
 * com.zalnono.
 */
package com.zalnono.shared.logging;

import java.util.logging.Level;

public class Logger {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("com.zalnono");

	public static void error(Throwable e) {
		// Logs the exception's message together with its stack trace.
		LOGGER.log(Level.SEVERE, e.getMessage(), e);
	}

	public static void error(String message) {
		LOGGER.severe(message);
	}
}
