package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Marks award 2 as earned, opens the awards screen, and checks by screen pixels that earned and
 * unearned awards draw different pictures and that a tap toggles an award's description.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwardsTest {

	@Test
	public void earnedAwardsShowTheirPictureAndATapShowsADescription() {
		Device.startToMainMenu();
		// Set before the tap, so the awards screen finds the award earned when it opens.
		game.awardGame[2] = 1;
		Device.tap(400, 246);
		assertTrue(Device.idleUntil(() -> game.numMenu == 1, 3000));
		// award 2 earned: its gold picture; award 0 not: the grey one
		assertTrue(Device.idleUntil(() -> Device.pixel(310, 124) == 0xFFFFD23F, 2000));
		assertEquals(0xFF9A9A9A, Device.pixel(70, 124));

		// a tap on an award shows its description beside it, a tap elsewhere hides it
		int before = Device.pixel(500, 200);
		Device.tap(700, 124);
		assertTrue(Device.idleUntil(() -> Device.pixel(500, 200) != before, 2000));
		Device.tap(400, 460);
		assertTrue(Device.idleUntil(() -> Device.pixel(500, 200) == before, 2000));
	}
}
