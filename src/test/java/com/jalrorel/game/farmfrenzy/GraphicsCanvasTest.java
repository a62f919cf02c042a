/*
 * Checks that drawing through an Image's Graphics onto its bitmap respects colour, translation and
 * clip, and that GraphicsCanvas converts an RGBA colour into the Paint's ARGB colour and back
 * without change.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsCanvasTest {

	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;

	@Test
	public void drawsColourInsideClipAtTranslatedPlace() {
		Image img = Image.createImage(20, 20);
		Graphics g = img.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 20, 20);
		assertEquals(0xFF0000, g.getColor());

		g.setColor(0, 0, 255);
		g.translate(5, 5);
		g.setClip(0, 0, 4, 4);
		// After translate(5,5), the clip covers device pixels 5..8. This rect covers device pixels
		// 0..14, so only 5..8 turn blue, while (4,4), (9,9) and (15,15) keep the red fill.
		g.fillRect(-5, -5, 20, 20);

		assertEquals(BLUE, img.bitmap.getPixel(5, 5));
		assertEquals(BLUE, img.bitmap.getPixel(8, 8));
		assertEquals(RED, img.bitmap.getPixel(4, 4));
		assertEquals(RED, img.bitmap.getPixel(9, 9));
		assertEquals(RED, img.bitmap.getPixel(15, 15));
	}

	@Test
	public void colourReadAsRgbaSetsTheSameColourBack() {
		GraphicsCanvas g = (GraphicsCanvas) Image.createImage(4, 4).getGraphics();
		g.setColorRGBA(0x11223344);
		g.setColorRGBA(g.getColorRGBA());
		assertEquals(0x11223344, g.getColorRGBA());
		// The low alpha byte 0x44 moves to the top for the Paint, and the RGB bytes shift down one
		// place.
		assertEquals(0x44112233, g.paint.getColor());
	}
}
