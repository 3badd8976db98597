/*
 * Draws a tree item and its descendants as an indented text outline, black on white, and writes
 * the result to a stream as an image in the configured format.
 */
package com.zalnono.testona.export.commands;

import com.zalnono.testona.TestonaEditor;
import com.zalnono.testona.TreeItem;
import com.zalnono.testona.export.configproperties.ImageFormatProp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.*;

import javax.imageio.ImageIO;

public class ImageExporter implements IExporter {

	public static void exportToStream(OutputStream out, TreeItem item, Map<String, String> configuration, TestonaEditor editor,
			int depth) throws IOException {
		// Lines are collected first because the image height depends on how many there are.
		List<String> lines = new ArrayList<>();
		addLines(lines, item, "");
		// Each line takes 20 pixels, plus 10 in all, so three lines give a 400 by 70 image; the
		// width is fixed, so long lines are cut off at the right edge.
		BufferedImage image = new BufferedImage(400, 20 * lines.size() + 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.setColor(Color.BLACK);
		for (int i = 0; i < lines.size(); i++) {
			// Baselines start at 20 and step by 20, so line i sits at y = 20*i + 20.
			graphics.drawString(lines.get(i), 10, 20 * i + 20);
		}
		// The enum constant's name is passed to ImageIO as the format name; a missing or unknown
		// configuration value throws before anything is written.
		ImageIO.write(image, new ImageFormatProp().get(configuration).name(), out);
	}

	private static void addLines(List<String> lines, TreeItem item, String indent) {
		// Preorder walk: the parent line comes before its children, and each level adds four
		// spaces of indent.
		lines.add(indent + item.getName());
		item.getChildren().forEach(child -> addLines(lines, child, indent + "    "));
	}
}
