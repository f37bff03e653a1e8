/*
 * Plays the shipped script through window-pixel touches. Screen.tap, fling and doubleTap send the
 * touches, and untilWaiting runs render frames until the script next waits for a tap. That way
 * each assertion sees the state after the script has reacted. Scenes are read back with
 * findSceneIndex on scriptRow, and the hall is scene 100.
 */
package jp.co.telladex.prankhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shipped game script played through the activity's window, in window pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptTest {
	private Screen screen;
	private PrankHouse house;

	/** Through the opening and the title's NEW GAME into the hall. */
	@Before
	public void toTheHall() {
		// Each untilWaiting(40) lets the script run up to 40 frames to its next wait. The tap at y
		// 700 leaves the opening, and the one at y 450 hits NEW GAME.
		screen = Screen.start().untilWaiting(40).tap(360, 700).untilWaiting(40).tap(360, 450).untilWaiting(40);
		house = screen.house;
	}

	/**
	 * Names of the bottom-layer sprites, where the buttons and item icons are listed.
	 */
	private ArrayList<String> icons() {
		ArrayList<String> names = new ArrayList<String>();
		for (Object sprite : house.bottomIcons) {
			names.add(((Sprite) sprite).getName());
		}
		return names;
	}

	@Test
	public void scenesAndGosubsAreFoundByRow() {
		// The hall's wait row is in group 0. The popup line's row is in group 149, yet scene 0.
		// The row after labelRows[110] falls in scene 110.
		assertEquals(100, screen.scene());
		assertEquals(0, house.findGroupIndex(house.scriptRow));
		assertEquals(110, house.findSceneIndex(house.labelRows[110] + 1));
		assertEquals(149, house.findGroupIndex(rowOf("PB6,9,80,20,5")));
		assertEquals(0, house.findSceneIndex(rowOf("PB6,9,80,20,5")));
	}

	/**
	 * The line must be in the script, since the scan stops only on a match.
	 */
	private int rowOf(String line) {
		for (int row = 0; ; row++) {
			if (house.readScriptText(house.rowRanges[row][0], house.rowRanges[row][1]).equals(line)) {
				return row;
			}
		}
	}

	@Test
	public void targetsShowTheButtonsAndATapOrAFlickJumps() {
		// A tap at 690,500 goes to scene 110, where back appears. A left fling goes to 120, a
		// right fling returns to 110, and back at 360,745 returns to 100.
		assertTrue(icons().containsAll(Arrays.asList("btn_left_01", "btn_right_01")));
		assertFalse(icons().contains("btn_back_01"));
		screen.tap(690, 500).untilWaiting(40);
		assertEquals(110, screen.scene());
		assertTrue(icons().contains("btn_back_01"));
		screen.fling(600, 550, -300, 0).untilWaiting(40);
		assertEquals(120, screen.scene());
		screen.fling(120, 550, 300, 0).untilWaiting(40);
		assertEquals(110, screen.scene());
		screen.tap(360, 745).untilWaiting(40);
		assertEquals(100, screen.scene());
	}

	@Test
	public void noJumpWhileR39IsOneOrTheOptionsAreOpen() {
		// With R39 at 1 both the tap and the flick are ignored. After R39=0, the tap at 60,950
		// opens the options, and while inEditMode the flick is ignored too.
		house.analyzeScriptLine("SR39=1");
		screen.tap(690, 500).fling(600, 550, -300, 0).frames(5);
		assertEquals(100, screen.scene());
		house.analyzeScriptLine("SR39=0");
		screen.tap(60, 950).frames(5);
		assertTrue(house.inEditMode);
		screen.fling(600, 550, -300, 0).frames(5);
		assertEquals(100, screen.scene());
	}

	@Test
	public void anAreaTapSetsR1AndResumesTheLoop() {
		// The vase sets R1 to 1. The 80 frames let the script get back to its wait before the
		// second tap shows the after-text.
		screen.tap(150, 500).untilWaiting(40);
		assertEquals("1", house.flagMap.get("R1"));
		assertEquals("Inside the vase is a small locked box.", house.textLines[0]);
		screen.frames(80).tap(150, 500).untilWaiting(40);
		assertEquals("The vase is empty now.", house.textLines[0]);
	}

	@Test
	public void aGosubHotspotReturnsToTheWait() {
		// The clown text shows, yet scriptRow returns to the same wait row with awaitingTap set.
		int wait = house.scriptRow;
		screen.tap(550, 410).untilWaiting(40);
		assertTrue(house.textLines[0].contains("clown"));
		assertEquals(wait, house.scriptRow);
		assertTrue(house.awaitingTap);
	}

	@Test
	public void aLabelledHotspotJumpsAndAcClearsAnArea() {
		// The added area's last column names label 110, and a tap inside it lands in scene 110.
		// After AC1, a tap at 180,440 leaves R1 at -1 and shows no message.
		house.analyzeScriptLine("AG41,0,600,100,100,N110");
		screen.tap(50, 700).untilWaiting(40);
		assertEquals(110, screen.scene());
		house.analyzeScriptLine("AC1");
		screen.tap(180, 440).frames(5);
		assertEquals("-1", house.flagMap.get("R1"));
		assertTrue(house.messageList.isEmpty());
	}

	@Test
	public void itemsShowSelectOpenCloseAndGreyOut() {
		// SI0=2 puts the icon at 60,110. One tap selects it (R3 1). A double tap opens it (R4 0,
		// popupOpen). A tap below the bar closes it (R4 -1). SI0=12 clears R3 and changes the
		// icon's pixel.
		house.analyzeScriptLine("SI0=2");
		assertTrue(icons().contains("item_icon_0_2"));
		screen.frames(3);
		int icon = screen.pixel(60, 110);
		screen.tap(60, 110);
		assertEquals("1", house.flagMap.get("R3"));
		screen.doubleTap(60, 110).untilWaiting(40).frames(3);
		assertEquals("0", house.flagMap.get("R4"));
		assertTrue(house.popupOpen);
		screen.tap(360, 1100).untilWaiting(40).frames(3);
		assertEquals("-1", house.flagMap.get("R4"));
		assertFalse(house.popupOpen);
		house.analyzeScriptLine("SI0=12");
		screen.frames(3);
		assertEquals("0", house.flagMap.get("R3"));
		assertNotEquals(icon, screen.pixel(60, 110));
	}

	@Test
	public void theSaveButtonWritesTheFlagsAndContinueRestoresThem() {
		// The save button writes F1 and R24 but none of R22, R38 or R39. JN050 goes to the title,
		// scene 50, and continue at 360,570 restores F1 back in scene 100.
		house.analyzeScriptLine("SF1=3,SR22=1,SR39=0");
		screen.tap(650, 950);
		SharedPreferences prefs = house.getSharedPreferences(house.getPackageName(), 0);
		assertEquals("3", prefs.getString("F1", null));
		assertEquals("1", prefs.getString("R24", null));
		assertFalse(prefs.contains("R22") || prefs.contains("R38") || prefs.contains("R39"));
		house.analyzeScriptLine("JN050");
		screen.untilWaiting(40).tap(360, 570).untilWaiting(40);
		assertEquals(100, screen.scene());
		assertEquals("3", house.flagMap.get("F1"));
	}

	@Test
	public void pausingInARoomSavesWhenAutoSaveIsOn() {
		house.analyzeScriptLine("SF1=4");
		// Auto-save is on by default, so pausing the activity writes F1.
		screen.controller.pause();
		assertEquals("4", house.getSharedPreferences(house.getPackageName(), 0).getString("F1", null));
	}

	@Test
	public void theSoundHotspotTogglesSoundAndItsIcon() {
		// Each tap at 620,1245 flips soundEnabled and swaps sound_0 and sound_1.
		assertTrue(icons().contains("sound_0"));
		screen.tap(620, 1245);
		assertFalse(house.soundEnabled);
		assertTrue(icons().contains("sound_1"));
		assertFalse(icons().contains("sound_0"));
		screen.tap(620, 1245);
		assertTrue(house.soundEnabled);
		assertTrue(icons().contains("sound_0"));
	}

	@Test
	public void theOptionsPanelSetsTheVolumeAndAutoSaveAndExitCloses() {
		screen.tap(60, 950);
		OptionView panel = house.optionView;
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(house.inEditMode);
		((SeekBar) panel.findViewById(R.id.skbar_soundbar)).setProgress(5);
		AudioManager audio = (AudioManager) house.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Volume 33", ((TextView) panel.findViewById(R.id.txt_soundbar)).getText().toString());
		SharedPreferences prefs = house.getSharedPreferences(house.getPackageName(), 0);
		panel.findViewById(R.id.rb_off).performClick();
		assertEquals("2", prefs.getString("R88", null));
		panel.findViewById(R.id.rb_on).performClick();
		assertEquals("1", prefs.getString("R88", null));
		panel.findViewById(R.id.txt_exit).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertFalse(house.inEditMode);
	}

	@Test
	public void theOptionsLinksShowHowToPlayAndGoBackToTheTitle() {
		screen.tap(60, 950);
		// The how-to-play link shows the htp view within two frames. Back to main hides the panel
		// and returns to scene 0 with the title text.
		house.optionView.findViewById(R.id.txt_htp).performClick();
		screen.frames(2);
		assertEquals(View.VISIBLE, house.findViewById(R.id.htp).getVisibility());
		house.optionView.findViewById(R.id.txt_backtomain).performClick();
		screen.untilWaiting(40);
		assertEquals(View.INVISIBLE, house.optionView.getVisibility());
		assertEquals(0, screen.scene());
		assertEquals("Prank House", house.textLines[0]);
	}
}
