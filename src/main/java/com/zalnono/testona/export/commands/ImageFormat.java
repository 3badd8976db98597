/*
 * Image formats an export can be written in; the constant names are stored in configurations and
 * handed to ImageIO.
 */
package com.zalnono.testona.export.commands;

public enum ImageFormat {
	PNG, BMP
}
