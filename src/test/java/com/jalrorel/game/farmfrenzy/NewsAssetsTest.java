/*
 * Reads the shipped 480-set news assets with the service's own loaders, without starting the
 * service. setUp gives AppCtrl a Robolectric activity as context and selects the 480
 * configuration, whose fonts IGUIConfig.get hands out in both tests. One test loads the animation
 * pack and checks a few known sizes and a usable font; the other checks how a label measures
 * multi-line text.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shipped /yourcraft data read by the news service's own readers (480 set). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsAssetsTest {

	@Before
	public void setUp() {
		// Resource reads go through AppCtrl.context, so it must be set before anything is loaded.
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		Res480Config.set();
	}

	@Test
	public void trueColourPacksLoadAsAnimationsAndFonts() {
		// The animation pack must be loaded first, because the width and frame-count lookups below
		// read from it.
		YCAnimation.load("/yourcraft/480/anims", 0);
		assertEquals(72, YCAnimation.getWidth(26, 0)); // the logo
		assertEquals(12, YCAnimation.getFrameCount(24)); // the spinner
		GFont font = GFontManager.get(IGUIConfig.get().getMainFont());
		// A positive height and string width show that the font's glyphs were actually read.
		assertTrue(font.getHeight() > 0 && font.stringWidth("Back") > 0);
	}

	@Test
	public void labelWidthFollowsItsLongestLine() {
		GLabel label = new GLabel(300, 40, "Back\nMore news");
		// A two-line label measures its wider line, "More news", in the red headline font, not the
		// whole string with its newline.
		assertEquals(GFontManager.get(IGUIConfig.get().getHeadlineRedFont()).stringWidth("More news"),
				label.getTargetStringWidth());
	}
}
