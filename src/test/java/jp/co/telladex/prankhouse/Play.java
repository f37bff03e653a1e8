package jp.co.telladex.prankhouse;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the game from a steps file: `mvn test -Dtest=Play -Dsteps=FILE`. It does a device's part
 * and no more: the screen (a Screen for the GameView's surface), the touches and the keyboard.
 * Steps, one a line: tap X Y, double X Y, fling left|right|down, type TEXT, wait MS. X and Y are
 * pixels of the window, as in the PNGs it writes to target/play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	/**
	 * 33 ms a tick, about 30 frames a second, the same step Screen moves the clock each frame.
	 */
	private static final int TICK = 33;
	private PrankHouse house;
	private Screen screen;

	@Test
	public void play() throws Exception {
		List<String> steps = Files.readAllLines(new File(System.getProperty("steps")).toPath());
		screen = Screen.start();
		house = screen.house;
		// Set before surfaceCreated so the game draws into the Screen's bitmap, not a real
		// surface.
		house.surfaceHolder = screen;
		screen.view.surfaceCreated(screen);
		File out = new File("target/play");
		out.mkdirs();
		settle();
		snapshot(new File(out, "00.png"), "start");
		int n = 1;
		for (String step : steps) {
			if (step.trim().isEmpty()) {
				continue;
			}
			// Split at the first run of spaces only, so type keeps the spaces inside its text.
			String[] w = step.trim().split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			switch (w[0]) {
			case "tap":
				screen.tap(xy(arg)[0], xy(arg)[1]);
				break;
			case "double":
				screen.doubleTap(xy(arg)[0], xy(arg)[1]);
				break;
			case "fling":
				fling(arg);
				break;
			case "type":
				EditText field = focused(house.getWindow().getDecorView());
				if (field != null) {
					// The text goes in through the input connection as a keyboard would; with no
					// focused field the step types nothing.
					field.onCreateInputConnection(new EditorInfo()).commitText(arg, 1);
				}
				break;
			case "wait":
				run(Integer.parseInt(arg));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			settle();
			snapshot(new File(out, String.format("%02d.png", n++)), step.trim());
		}
		screen.view.surfaceDestroyed(screen);
	}

	/**
	 * Depth first; returns the first focused EditText found, or null.
	 */
	private static EditText focused(View view) {
		if (view instanceof EditText && view.isFocused()) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText field = focused(((ViewGroup) view).getChildAt(i));
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Needs two numbers after the verb; a missing or non-numeric one throws.
	 */
	private static float[] xy(String arg) {
		String[] p = arg.split("\\s+");
		return new float[] { Float.parseFloat(p[0]), Float.parseFloat(p[1]) };
	}

	/** Lets real time and the game's clock pass together, running the main looper's tasks. */
	private void run(int ms) throws InterruptedException {
		// Rounds up to whole ticks: wait 50 runs two ticks, 66 ms.
		for (int t = 0; t < ms; t += TICK) {
			Thread.sleep(TICK);
			ShadowSystemClock.advanceBy(Duration.ofMillis(TICK));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs until the script waits for a tap with its text shown whole, and a few frames more. */
	private void settle() throws InterruptedException {
		// Gives up after 20 seconds of real time, so a script that never stops to wait does not
		// hang the run.
		long end = System.nanoTime() + 20_000_000_000L;
		int stable = 0;
		while (stable < 5 && System.nanoTime() < end) {
			int frame = screen.frameCount;
			run(TICK);
			String[] text = house.textLines;
			int length = (text[0] == null ? 0 : text[0].length()) + (text[1] == null ? 0 : text[1].length());
			boolean still = house.awaitingTap && house.textCursor >= length;
			// Only a new frame drawn while still adds one; a still tick with no frame keeps the
			// count, and any change resets it.
			stable = still && screen.frameCount > frame ? stable + 1 : (still ? stable : 0);
		}
	}

	private void fling(String direction) {
		switch (direction) {
		case "left":
			// left and right are the same drags ScriptTest checks for scene changes.
			screen.fling(600, 550, -300, 0);
			break;
		case "right":
			screen.fling(120, 550, 300, 0);
			break;
		case "down":
			screen.fling(360, 400, 0, 300);
			break;
		default:
			throw new IllegalArgumentException("fling " + direction);
		}
	}

	/** The surface with the window's views drawn over it, as the device's screen shows them. */
	private void snapshot(File file, String step) throws Exception {
		View decor = house.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		int[] at = new int[2];
		screen.view.getLocationInWindow(at);
		synchronized (screen) {
			canvas.drawBitmap(screen.bitmap, at[0], at[1], null);
		}
		Bitmap views = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// The surface shows through the window as through a hole: the window background is left out.
		android.graphics.drawable.Drawable background = decor.getBackground();
		decor.setBackground(null);
		decor.draw(new Canvas(views));
		// Restored straight away, so the game's window keeps its background for later frames.
		decor.setBackground(background);
		canvas.drawBitmap(views, 0, 0, null);
		try (FileOutputStream o = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		String[] text = house.textLines;
		System.out.println(String.format("%s: %-18s scene %d  text: %s", file.getName(), step,
				house.findSceneIndex(house.scriptRow),
				text[0] == null ? "" : text[0] + (text[1] == null ? "" : " / " + text[1])));
	}
}
