/*
 * Feeds script lines straight to PrankHouse.analyzeScriptLine on an activity started by
 * Screen.start. It then checks the state they leave: text lines and cursor, sprite lists, the flag
 * map, label lists, input fields, sounds and the how-to-play view. No render loop runs here.
 * Screen.draw renders single frames into the screen's bitmap for the cursor and pixel checks.
 * @Before starts a new activity for each test.
 */
package jp.co.telladex.prankhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Script lines run through analyzeScriptLine on a started game, as the render thread runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinesTest {
	private Screen screen;
	private PrankHouse house;

	@Before
	public void start() {
		screen = Screen.start();
		house = screen.house;
	}

	/**
	 * Every line of a batch runs before the one idle, so a later line sees the flags set by an
	 * earlier one. Work posted to the main looper, such as the input-field tasks, has run by the
	 * time run returns.
	 */
	private void run(String... lines) {
		for (String line : lines) {
			house.analyzeScriptLine(line);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps the list's iteration order, so the toString comparisons check order as well as
	 * membership.
	 */
	private ArrayList<String> targets(Iterable<?> sprites) {
		ArrayList<String> names = new ArrayList<String>();
		for (Object sprite : sprites) {
			names.add(((Sprite) sprite).getName());
		}
		return names;
	}

	@Test
	public void textShowsTwoLinesACharacterAFrameWithItsSoundThenATapCompletesAndClears() throws Exception {
		// The asterisk splits the T text, so Abc goes to textLines[0] and De to textLines[1].
		run("TAbc*De", "W,0");
		assertEquals("Abc", house.textLines[0]);
		assertEquals("De", house.textLines[1]);
		// Two frames move textCursor from 0 to 2, one character each, and the typing plays se02.
		// SoundPlayer keeps its pool in a static field, which is read here by reflection.
		screen.draw().draw();
		assertEquals(2, house.textCursor);
		Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.se02));
		// The first tap shows the rest at once, so the cursor jumps to 5, the length of Abc plus
		// De. The second tap clears the text.
		screen.tap(360, 1100);
		assertEquals(5, house.textCursor);
		screen.tap(360, 1100);
		assertNull(house.textLines[0]);
		// a quick second tap below the item bar counts as a tap too
		run("TFg");
		screen.doubleTap(360, 1100);
		assertNull(house.textLines[0]);
	}

	@Test
	public void imagesGoOnTheTopAndBottomLayersAndPcClearsOne() {
		// a frame before any top layer is built still draws the bottom layer
		run("C36,sound", "PG36,1,103", "PB36,103,0,0,1");
		house.awaitingTap = true;
		screen.draw();
		assertEquals(0xFF00897B, screen.pixel(5, 235));
		run("C1,hall", "PL1,1,1", "PB1,1,0,0,1", "C5,shelf", "PL5,1,2", "PS5,2,130,40,0,0,160,120,2");
		assertEquals("[hall_0, shelf_0]", targets(house.topIcons).toString());
		assertEquals("[sound_0]", targets(house.bottomIcons).toString());
		// The PS-trimmed shelf_0 comes last. Its bitmap is 320 by 240, twice the 160 by 120 named
		// in the PS line.
		Sprite trimmed = (Sprite) house.topIcons.last();
		assertEquals(320, trimmed.getBitmap().getWidth());
		assertEquals(240, trimmed.getBitmap().getHeight());
		// PC5 takes away shelf_0, made from slot 5, and leaves hall_0 from slot 1.
		run("PC5");
		assertEquals("[hall_0]", targets(house.topIcons).toString());
		screen.draw().draw();
		// hall_0 is brown, drawn 1.5 times larger below the 180-pixel item bar
		assertEquals(0xFF795548, screen.pixel(300, 600));
	}

	@Test
	public void setChangesFlagsByEachOperation() {
		// The value is stored as a string, and each form acts on it in turn: =5 gives 5, +3 gives
		// 8, -2 gives 6, and *3 gives 18.
		run("SR10=5");
		assertEquals("5", house.flagMap.get("R10"));
		run("SR10=+3");
		assertEquals("8", house.flagMap.get("R10"));
		run("SR10=-2");
		assertEquals("6", house.flagMap.get("R10"));
		run("SR10=*3");
		assertEquals("18", house.flagMap.get("R10"));
	}

	@Test
	public void ifAndIfnRunOrSkipTheRestOfTheLine() {
		// With R10 at 2, ifR10=2 runs both assignments after it and ifR10=3 skips SR13. ifn
		// inverts the test, so R14 is set and R15 is not.
		run("SR10=2", "ifR10=2,SR11=1,SR12=1", "ifR10=3,SR13=1", "ifnR10=3,SR14=1", "ifnR10=2,SR15=1");
		assertEquals("1", house.flagMap.get("R11"));
		assertEquals("1", house.flagMap.get("R12"));
		assertNull(house.flagMap.get("R13"));
		assertEquals("1", house.flagMap.get("R14"));
		assertNull(house.flagMap.get("R15"));
		// a missing R1 compares as -1
		run("ifR1=-1,SR16=1");
		assertEquals("1", house.flagMap.get("R16"));
	}

	@Test
	public void textAfterAConditionKeepsItsCommas() {
		// The condition holds, and everything after its comma, commas included, becomes the T
		// text.
		run("ifR1=-1,TYes, it is, really");
		assertEquals("Yes, it is, really", house.textLines[0]);
	}

	@Test
	public void randomStaysUnderItsBound() {
		for (int i = 0; i < 50; i++) {
			// Fifty draws give an out-of-range value many chances to show. Every value Q5,3 stores
			// in R5 must be 0, 1 or 2.
			run("Q5,3");
			int value = Integer.parseInt((String) house.flagMap.get("R5"));
			assertTrue(value >= 0 && value < 3);
		}
	}

	@Test
	public void flagLabelDrawsTheFlagsValueAndDfcClearsIt() {
		// The label's text is the value F1 holds when DF1 runs, here 7. DFC1 then removes the
		// label by its number.
		run("SF1=7", "DF1,70,10,255,255,0");
		assertEquals("7", ((TextLabel) house.drawFlagList.get(0)).getText());
		run("DFC1");
		assertTrue(house.drawFlagList.isEmpty());
	}

	@Test
	public void messageKeepsItsCommasDmcClearsAndHmFillsItsBox() {
		// The seventh column holds the whole message, commas and quotes included.
		run("DM1,30,150,0,0,0,A note: code \"1234\", word \"clown\".");
		assertEquals("A note: code \"1234\", word \"clown\".", ((TextLabel) house.messageList.get(0)).getText());
		run("DMC");
		assertTrue(house.messageList.isEmpty());
		run("HM20,20,100,40,255,0,0,255");
		screen.draw();
		// x 20..100 and y 20..60 of the 240-unit design, three pixels each, below the item bar
		assertEquals(Color.RED, screen.pixel(150, 50 + 180 + 90));
	}

	@Test
	public void codeLockRunsItsFirstColumnOnAWrongAnswerAndTheRestOnARightOne() {
		// PWD stores the code 1234 for field 1. DIN then builds field 1 through the
		// twelve-argument task, so its input type is 2.
		run("PWD,1,1234", "SR19=1", "DIN,1,0,60,50,4,0,0,0,1,60,20");
		EditText field = (EditText) house.findViewById(house.editTextManager.getFieldId(1));
		assertEquals(2, field.getInputType());
		// 15 dp at xhdpi, so that the typed code shows
		assertEquals(30f, field.getTextSize(), 0.5f);
		// With the field empty, only the columns before @ run, so R20 becomes 1 and R21 stays
		// unset.
		run("PWN,SR20=+1,@,SR21=1");
		assertEquals("1", house.flagMap.get("R20"));
		assertNull(house.flagMap.get("R21"));
		field.setText("12");
		// A partial code counts as wrong too, and R20 goes up to 2.
		run("PWN,SR20=+1,@,SR21=1");
		assertEquals("2", house.flagMap.get("R20"));
		field.setText("1234");
		// The right code runs the columns after @ and also takes the field out of the view tree.
		run("PWN,@,SR21=1");
		assertEquals("1", house.flagMap.get("R21"));
		assertNull(house.findViewById(field.getId()));
	}

	@Test
	public void pwcRemovesTheFieldAndDiaMakesATextField() {
		// DIA goes through the text subclass, so the field's input type is 1. PWC,2 then removes
		// it.
		run("PWD,2,clown", "SR19=2", "DIA,2,0,60,50,8,0,0,0,1,60,20");
		EditText field = (EditText) house.findViewById(house.editTextManager.getFieldId(2));
		assertEquals(1, field.getInputType());
		run("PWC,2");
		assertNull(house.findViewById(field.getId()));
	}

	@Test
	public void inputFieldShowsWithAPopupAndIsGoneWithout() {
		// The field follows popupOpen and changes only on a draw: it is visible while slot 6's
		// sprite is up, and GONE once PC6 clears it.
		run("PWD,1,1234", "SR19=1", "DIN,1,0,60,50,4,0,0,0,1,60,20", "C6,popup", "PL6,1,9",
				"PB6,9,80,20,5");
		EditText field = (EditText) house.findViewById(house.editTextManager.getFieldId(1));
		screen.draw();
		assertTrue(house.popupOpen);
		assertEquals(View.VISIBLE, field.getVisibility());
		run("PC6");
		screen.draw();
		assertFalse(house.popupOpen);
		assertEquals(View.GONE, field.getVisibility());
	}

	@Test
	public void anEffectPlaysUnlessMusicIsOff() throws Exception {
		// The provider gives each source a 100 ms duration and no preparation delay, so
		// ShadowMediaPlayer can start it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Field sfx = SoundEffectPlayer.class.getDeclaredField("sfx");
		sfx.setAccessible(true);
		run("M3");
		MediaPlayer played = (MediaPlayer) sfx.get(null);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played).getState());
		// With the music preference false, M4 leaves the static player as it was, so the same
		// object is still there.
		PreferenceManager.getDefaultSharedPreferences(house).edit().putBoolean("music", false).commit();
		run("M4");
		assertSame(played, sfx.get(null));
	}

	@Test
	public void howToPlayStepsThroughFivePagesAndBackGivesInputBack() {
		// HTP opens the view on page 1 with the left arrow hidden and sets inEditMode.
		run("HTP");
		View htp = house.findViewById(R.id.htp);
		TextView page = (TextView) htp.findViewById(R.id.htp_lbl_page);
		View left = htp.findViewById(R.id.htp_img_left);
		View right = htp.findViewById(R.id.htp_img_right);
		assertTrue(house.inEditMode);
		assertEquals("1", page.getText().toString());
		assertEquals(View.INVISIBLE, left.getVisibility());
		// Four clicks go from page 1 to page 5, where the right arrow hides. One click left brings
		// the arrow back.
		for (int i = 0; i < 4; i++) {
			right.performClick();
		}
		assertEquals("5", page.getText().toString());
		assertEquals(View.INVISIBLE, right.getVisibility());
		left.performClick();
		assertEquals("4", page.getText().toString());
		assertEquals(View.VISIBLE, right.getVisibility());
		// The hide only finishes after looper time passes, so 500 ms are idled before the checks.
		htp.findViewById(R.id.htp_back).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, htp.getVisibility());
		assertFalse(house.inEditMode);
	}
}
