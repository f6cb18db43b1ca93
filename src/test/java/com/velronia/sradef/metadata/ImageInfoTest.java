package com.velronia.sradef.metadata;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageInfoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheSizeFromTheHeaderAndScalesTheDimensions() throws Exception {
		File png = folder.newFile("a.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		ImageInfo info = new ImageInfo(png.getPath());
		assertEquals(40, info.getWidth());
		assertEquals(20, info.getHeight());
		assertEquals(png.length(), info.getSize());
		// 20 x 40 = 800 is four times the asked area 200: both sides are divided by 4
		assertEquals("510", info.getDimensions(200));
		assertEquals("2040", info.getDimensions(0));
	}

	@Test
	public void missingAndUnreadableFilesHaveNoDimensions() throws Exception {
		ImageInfo missing = new ImageInfo(new File(folder.getRoot(), "none.png").getPath());
		assertEquals(ImageInfo.MISSING, missing.getWidth());
		assertEquals(ImageInfo.MISSING, missing.getSize());

		File text = folder.newFile("b.png");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not an image".getBytes());
		out.close();
		ImageInfo unreadable = new ImageInfo(text.getPath());
		assertEquals(ImageInfo.UNKNOWN, unreadable.getHeight());
		assertEquals("", unreadable.getDimensions(200));
	}
}
