package jp.co.telladex.prankhouse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void onCreateBuildsTheLayoutsAndTheGameView() {
		PrankHouse house = Robolectric.buildActivity(PrankHouse.class).setup().get();
		assertTrue(house.findViewById(222) instanceof LinearLayout);
		assertTrue(house.findViewById(223) instanceof LinearLayout);
		assertTrue(house.findViewById(224) instanceof LinearLayout);
		ViewGroup main = (ViewGroup) house.findViewById(111);
		assertTrue(main.getChildAt(0) instanceof GameView);
		assertNotNull(house.engine);
	}
}
