package jp.co.telladex.prankhouse;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The device's screen for the game's SurfaceView: lockCanvas hands out a Canvas over a bitmap the
 * size of the view. Each frame moves Robolectric's clock on by one frame, so the game's own
 * clock keeps its pace, and stops the render loop after a given number of frames.
 */
class Screen implements SurfaceHolder {
	final ActivityController<PrankHouse> controller;
	final PrankHouse house;
	final GameView view;
	final Bitmap bitmap;
	private int framesLeft;
	/** Frames drawn so far; the play runner watches it. */
	volatile int frameCount;
	/** Set while a test runs the loop on this thread; the play runner moves the clock itself. */
	private boolean synchronous;

	Screen(ActivityController<PrankHouse> controller) {
		this.controller = controller;
		house = controller.get();
		// The GameView is the first child of that view group.
		view = (GameView) ((ViewGroup) house.findViewById(111)).getChildAt(0);
		// Sized from the laid-out view, so setup must have run layout before this.
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
	}

	/** Runs the game's render loop on this thread for the given number of frames. */
	Screen frames(int count) {
		framesLeft = count;
		synchronous = true;
		// Installed as house.engine so lockCanvas can stop it; run is called directly, not start,
		// so the frames happen on the test thread.
		RenderThread engine = new RenderThread(house, this, view);
		house.engine = engine;
		engine.setRunning(true);
		engine.run();
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** Runs frames until the script waits for a tap, at most the given number, and two more. */
	Screen untilWaiting(int max) {
		for (int i = 0; i < max && !house.awaitingTap; i++) {
			frames(1);
		}
		// Then always two more frames, even when max ran out first.
		return frames(2);
	}

	/** Starts the PrankHouse activity and gives its game view this screen. */
	static Screen start() {
		return new Screen(Robolectric.buildActivity(PrankHouse.class).setup());
	}

	/** Draws one frame of the game view, without running the script, and runs the UI tasks. */
	Screen draw() {
		view.onDraw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** Sends a touch to the activity's window, as the touch screen would. */
	void touch(int action, float x, float y, long downTime) {
		// DOWN and UP share downTime so the activity sees them as one gesture.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		house.dispatchTouchEvent(event);
		event.recycle();
	}

	private void press(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		touch(MotionEvent.ACTION_UP, x, y, down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at window pixels x, y, late enough after the last one not to make a double tap. */
	Screen tap(float x, float y) {
		// 400 ms is past the default 300 ms double-tap timeout, so this never pairs with the last
		// tap.
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		press(x, y);
		return this;
	}

	Screen doubleTap(float x, float y) {
		tap(x, y);
		// 100 ms after the first tap, inside the double-tap timeout.
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		press(x, y);
		return this;
	}

	/** A quick flick by dx, dy pixels from x, y. */
	Screen fling(float x, float y, float dx, float dy) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		// Five moves 16 ms apart: the whole distance in 80 ms, fast enough to count as a fling.
		for (int i = 1; i <= 5; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, down);
		}
		touch(MotionEvent.ACTION_UP, x + dx, y + dy, down);
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** The scene the script is in. */
	int scene() {
		return house.findSceneIndex(house.scriptRow);
	}

	/** The colour of the screen at window pixels x, y. */
	int pixel(int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The bitmap is in view coordinates, so window pixels are shifted by the view's place in
		// the window.
		return bitmap.getPixel(x - at[0], y - at[1]);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// Counted for every frame, synchronous or not, for the play runner.
		frameCount++;
		if (synchronous) {
			// Posted UI tasks run first, then the clock moves one 33 ms frame on.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowSystemClock.advanceBy(Duration.ofMillis(33));
			// The last frame's canvas is still handed out and drawn; the loop stops after it.
			if (--framesLeft <= 0) {
				house.engine.setRunning(false);
			}
		}
		return new Canvas(bitmap);
	}

	@Override
	public Canvas lockCanvas() {
		return lockCanvas(null);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public Surface getSurface() {
		// No real Surface exists here; callers get null.
		return null;
	}
}
