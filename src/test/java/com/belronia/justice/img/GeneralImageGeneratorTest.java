package com.belronia.justice.img;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

public class GeneralImageGeneratorTest {

	/**
	 * Every pixel is set opaque, because untouched TYPE_INT_ARGB pixels would stay transparent and
	 * read as blank.
	 */
	private static BufferedImage solid(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		return img;
	}

	/** True if some pixel in the box [x0,x1] x [y0,y1] is drawn in (about) the colour. */
	private static boolean drawn(BufferedImage img, int x0, int y0, int x1, int y1, Color c) {
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				Color p = new Color(img.getRGB(x, y), true);
				// The 16-per-channel tolerance lets antialiased edge pixels still match, and alpha
				// 0 is skipped so transparent pixels never count.
				if (p.getAlpha() > 0 && Math.abs(p.getRed() - c.getRed()) < 16
						&& Math.abs(p.getGreen() - c.getGreen()) < 16 && Math.abs(p.getBlue() - c.getBlue()) < 16) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean drawn(BufferedImage img, int x, int y, Color c) {
		return drawn(img, x, y, x, y, c);
	}

	private static boolean blank(BufferedImage img, int x, int y) {
		// The top byte of an ARGB pixel is alpha, so zero means nothing was drawn there.
		return img.getRGB(x, y) >>> 24 == 0;
	}

	@Test
	public void everyKindOfShapeLandsWhereItBelongs() {
		ImageGenerator gen = new GeneralImageGenerator(120, 120)
				.addCircle(15, 15, Color.BLUE, 10, 2)
				.addLine(List.of(new Point2D.Double(30, 5), new Point2D.Double(60, 5), new Point2D.Double(60, 20)),
						Color.GREEN)
				.addTriangle(30, 40, 20, Color.ORANGE, true)
				.addTriangle(70, 40, 20, Color.ORANGE, true, false)
				.addPlusSign(15, 60, 10, Color.YELLOW)
				.addImage(70, 70, solid(5, 5, Color.CYAN))
				.addText(10, 110, Color.MAGENTA, new Font(Font.SANS_SERIF, Font.BOLD, 16), "H")
				.addSquare(40, 95, 10, Color.PINK, false)
				.addSquare(60, 95, 10, Color.PINK, true)
				.addColoredPixel(55, 55, Color.WHITE);
		BufferedImage img = gen.render();
		assertEquals(120, img.getWidth());

		// a blue disc in a black ring
		assertTrue(drawn(img, 15, 15, Color.BLUE));
		assertTrue(drawn(img, 9, 15, Color.BLACK));
		assertTrue(blank(img, 5, 15));
		// the polyline's two segments
		assertTrue(drawn(img, 45, 4, 45, 5, Color.GREEN));
		assertTrue(drawn(img, 59, 12, 60, 12, Color.GREEN));
		// This point sits inside the corner of the L, off both segments.
		assertTrue(blank(img, 45, 12));
		// north-pointing triangle: apex up; south-pointing: apex down
		assertTrue(drawn(img, 30, 31, Color.ORANGE));
		assertTrue(drawn(img, 22, 44, Color.ORANGE));
		// The top-left of the triangle's box stays empty only if the apex points up.
		assertTrue(blank(img, 22, 31));
		assertTrue(drawn(img, 70, 49, Color.ORANGE));
		assertTrue(drawn(img, 62, 35, Color.ORANGE));
		assertTrue(blank(img, 62, 49));
		// plus sign arms, empty corners
		assertTrue(drawn(img, 11, 59, 11, 60, Color.YELLOW));
		assertTrue(drawn(img, 14, 56, 15, 56, Color.YELLOW));
		assertTrue(blank(img, 11, 56));
		// the image is copied with its top-left corner at the point
		assertTrue(drawn(img, 70, 70, Color.CYAN));
		assertTrue(drawn(img, 74, 74, Color.CYAN));
		// A 5 x 5 image at 70 covers 70 to 74, so 75 is one pixel past its right edge.
		assertTrue(blank(img, 75, 72));
		// text sits above its baseline
		assertTrue(drawn(img, 10, 96, 24, 110, Color.MAGENTA));
		// An "H" has no descender, so nothing may fall below the baseline at y 110.
		assertFalse(drawn(img, 10, 112, 24, 119, Color.MAGENTA));
		// an outlined square is hollow, a filled one is not
		assertTrue(drawn(img, 34, 95, 35, 95, Color.PINK));
		// The square's centre stays empty only if it is hollow.
		assertTrue(blank(img, 40, 95));
		assertTrue(drawn(img, 60, 95, Color.PINK));
		// a coloured pixel is set exactly, and moves with the transform
		assertEquals(Color.WHITE.getRGB(), img.getRGB(55, 55));
		// Scaling by 2 maps (55, 55) to (110, 110).
		assertEquals(Color.WHITE.getRGB(), gen.render(AffineTransform.getScaleInstance(2, 2)).getRGB(110, 110));
	}

	@Test
	public void windBarbIsTurnedAndCentredOnItsPoint() {
		// a 10 x 30 barb, red on top and blue below, turned 180 degrees about (100, 50): it covers
		// x 95-104 and y 35-64 with the blue half on top
		BufferedImage barb = solid(10, 30, Color.RED);
		// Only the lower half, y 15 to 29, is painted blue.
		barb.getGraphics().drawImage(solid(10, 15, Color.BLUE), 0, 15, null);
		BufferedImage img = new GeneralImageGenerator(120, 120).addWindBarb(100, 50, barb, 180).render();
		assertTrue(drawn(img, 95, 35, Color.BLUE));
		assertTrue(drawn(img, 104, 64, Color.RED));
		// Each of these points is one pixel outside an edge of the turned barb.
		assertTrue(blank(img, 100, 34));
		assertTrue(blank(img, 100, 65));
		assertTrue(blank(img, 94, 50));
	}
}
