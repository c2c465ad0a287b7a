/*
 * Generates the emoticon bundle's files with AWT and ImageIO, so tests can put them on disk
 * without a download. write produces the face index and a distinct two-color animation for each
 * face, then the delete key's PNG.
 */
package com.torvivex.client.chat;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * What the emoticon bundle unpacks to in the SDK's gif directory (EmoticonLoader.parseGifData):
 * face.xml, whose Face elements carry page and code as their third and fourth attributes, one
 * GIF per face named "page.code" (here two frames of 100 ms each) and the delete key's image.
 */
public final class EmoticonFiles {
	/**
	 * Number of faces written, all on page 1, with codes 1 to 60.
	 */
	public static final int FACES = 60;

	private EmoticonFiles() {
	}

	/** Writes the files into dir (the SDK's ImageFileManager.getGifDir()). */
	public static void write(File dir) throws IOException {
		// Creates missing parent directories; an existing directory is left as it is.
		dir.mkdirs();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Faces>\n");
		for (int i = 1; i <= FACES; i++) {
			xml.append("  <Face id=\"").append(i).append("\" name=\"face").append(i)
					.append("\" page=\"1\" code=\"").append(i).append("\"/>\n");
			// A red channel of i * 4 gives each face a different first frame: at 60 it is 240, and
			// any count above 63 would pass Color a value over 255, which Color rejects.
			write(new File(dir, "1." + i), gif(new Color(i * 4, 80, 160), Color.YELLOW));
		}
		xml.append("</Faces>\n");
		write(new File(dir, "face.xml"), xml.toString().getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image(Color.RED), "png", png);
		// Written after face.xml and all faces, so once it exists the other files are complete.
		write(new File(dir, "emoticon_delete_button@2x.png"), png.toByteArray());
	}

	private static void write(File f, byte[] b) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b);
		}
	}

	private static BufferedImage image(Color c) {
		BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 24, 24);
		g.dispose();
		return img;
	}

	/** An animated GIF of two frames, 100 ms each. */
	static byte[] gif(Color a, Color b) throws IOException {
		// Uses the first GIF writer that ImageIO offers.
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			w.setOutput(out);
			// Null stream metadata starts a multi-image sequence; each writeToSequence adds one
			// frame.
			w.prepareWriteSequence(null);
			for (Color c : new Color[] { a, b }) {
				BufferedImage img = image(c);
				IIOMetadata meta = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
				String fmt = meta.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(fmt);
				IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
				gce.setAttribute("disposalMethod", "none");
				gce.setAttribute("userInputFlag", "FALSE");
				gce.setAttribute("transparentColorFlag", "FALSE");
				// delayTime counts hundredths of a second, so 10 is the 100 ms that GifDecoder
				// reads back.
				gce.setAttribute("delayTime", "10");
				gce.setAttribute("transparentColorIndex", "0");
				root.appendChild(gce);
				// setFromTree merges the edited native tree back into this frame's metadata.
				meta.setFromTree(fmt, root);
				w.writeToSequence(new IIOImage(img, null, meta), null);
			}
			w.endWriteSequence();
		}
		w.dispose();
		return bytes.toByteArray();
	}
}
