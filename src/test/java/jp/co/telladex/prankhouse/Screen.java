package jp.co.telladex.prankhouse;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * The device's screen for the game's SurfaceView: lockCanvas hands out a Canvas over a bitmap the
 * size of the view. Each frame moves Robolectric's clock on by one frame, so the game's own
 * clock keeps its pace, and stops the render loop after a given number of frames.
 */
class Screen implements SurfaceHolder {
	final PrankHouse house;
	final GameView view;
	final Bitmap bitmap;
	private int framesLeft;
	/** Frames drawn so far; the play runner watches it. */
	volatile int frameCount;
	/** Set while a test runs the loop on this thread; the play runner moves the clock itself. */
	private boolean synchronous;

	Screen(PrankHouse house) {
		this.house = house;
		view = (GameView) ((ViewGroup) house.findViewById(111)).getChildAt(0);
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
	}

	/** Runs the game's render loop on this thread for the given number of frames. */
	Screen frames(int count) {
		framesLeft = count;
		synchronous = true;
		RenderThread engine = new RenderThread(house, this, view);
		house.engine = engine;
		engine.setRunning(true);
		engine.run();
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** Runs frames until the script waits for a tap, at most the given number. */
	Screen untilWaiting(int max) {
		for (int i = 0; i < max && !house.awaitingTap; i++) {
			frames(1);
		}
		return this;
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		frameCount++;
		if (synchronous) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowSystemClock.advanceBy(Duration.ofMillis(33));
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
		return null;
	}
}
