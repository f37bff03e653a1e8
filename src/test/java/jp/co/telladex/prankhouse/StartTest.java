/*
 * Starts the activity through Screen.start and checks what it builds first. That covers the layout
 * views by id, the GameView, the opening text and picture, and the step from the opening to the
 * title scene.
 */
package jp.co.telladex.prankhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void onCreateBuildsTheLayoutsAndTheGameView() {
		// a locale with no country, as some devices give
		Locale.setDefault(new Locale("en"));
		PrankHouse house = Screen.start().house;
		// The GameView is the first child of the view with id 111, which Screen's constructor also
		// relies on.
		assertTrue(house.findViewById(222) instanceof LinearLayout);
		assertTrue(house.findViewById(223) instanceof LinearLayout);
		assertTrue(house.findViewById(224) instanceof LinearLayout);
		assertTrue(((android.view.ViewGroup) house.findViewById(111)).getChildAt(0) instanceof GameView);
	}

	@Test
	public void theEnglishScriptStartsAndItsFirstFrameDraws() {
		// The extra 40 frames run after the first wait, before the text and pixel checks.
		Screen screen = Screen.start().untilWaiting(40).frames(40);
		assertEquals("Prank House", screen.house.textLines[0]);
		assertEquals("Tap anywhere to begin.", screen.house.textLines[1]);
		// the opening picture fills the scene below the item bar
		assertEquals(0xFF1A237E, screen.pixel(20, 300));
	}

	@Test
	public void theOpeningLeadsToTheTitle() {
		Screen screen = Screen.start().untilWaiting(40);
		assertEquals(0, screen.scene());
		// The tap leaves scene 0 for scene 50, which opens with no text shown.
		screen.tap(360, 700).untilWaiting(40);
		assertEquals(50, screen.scene());
		assertNull(screen.house.textLines[0]);
	}
}
