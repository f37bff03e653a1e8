/*
 * Checks three rules directly, without running the script: how splitArgs cuts columns,
 * InputFieldManager.hasOption, and the auto-save mode preference.
 */
package jp.co.telladex.prankhouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	@Test
	public void splitArgsCutsRemarksOfShortLinesAndSpacesBeforeNonLetters() {
		// A two-column line loses everything from the slash on, while in a seven-column line the
		// slash stays in the last column.
		assertArrayEquals(new String[] { "1", "2" }, PrankHouse.splitArgs("1,2/remark"));
		assertArrayEquals(new String[] { "1", "2", "3", "4", "5", "6", "a/b" },
				PrankHouse.splitArgs("1,2,3,4,5,6,a/b"));
		// A leading empty column is dropped, and a lone comma gives null. Spaces before digits go,
		// but the space inside Hello world stays.
		assertArrayEquals(new String[] { "5", "6" }, PrankHouse.splitArgs(",5,6"));
		assertNull(PrankHouse.splitArgs(","));
		assertArrayEquals(new String[] { "1", "2", "Hello world" }, PrankHouse.splitArgs(" 1, 2,Hello world"));
	}

	@Test
	public void hasOptionMatchesTheItemsBeforeTheSlash() {
		InputFieldManager fields = Screen.start().house.editTextManager;
		// Only the trimmed items before the slash match. The empty string, text after the slash
		// and a missing field do not.
		fields.putField(1, " a, b/c");
		assertTrue(fields.hasOption(1, "b"));
		assertFalse(fields.hasOption(1, "c"));
		assertFalse(fields.hasOption(1, ""));
		assertFalse(fields.hasOption(2, "a"));
		fields.putField(3, ",x");
		assertTrue(fields.hasOption(3, "x"));
	}

	@Test
	public void autoSaveIsOnUntilItsModeIsSetToOff() {
		PrankHouse house = Screen.start().house;
		// With nothing saved, auto-save is on. Mode 1 keeps it on and mode 2 turns it off.
		assertTrue(PrankHouse.isAutoSaveOn(house));
		PrankHouse.saveAutoSaveMode(house, 1);
		assertTrue(PrankHouse.isAutoSaveOn(house));
		PrankHouse.saveAutoSaveMode(house, 2);
		assertFalse(PrankHouse.isAutoSaveOn(house));
	}
}
