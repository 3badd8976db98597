/*
 * Stores and reads the image format under the ImageFormat key of a string configuration map.
 */
package com.zalnono.testona.export.configproperties;

import com.zalnono.testona.export.commands.ImageFormat;

import java.util.Map;

public class ImageFormatProp {

	public void set(Map<String, String> configuration, ImageFormat format) {
		configuration.put("ImageFormat", format.name());
	}

	public ImageFormat get(Map<String, String> configuration) {
		// Throws when the key is absent or its value is not an enum constant name.
		return ImageFormat.valueOf(configuration.get("ImageFormat"));
	}
}
