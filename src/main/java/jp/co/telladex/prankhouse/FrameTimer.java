/*
 * Paces a loop at 30 frames per second by adding real elapsed time to an accumulator and taking
 * one frame interval off per call.
 */
package jp.co.telladex.prankhouse;

final class FrameTimer {
	private int fps = 30;
	private double frameInterval;
	private long lastTime;
	private double accumulator;
	
	public FrameTimer() {
		this.reset();
	}

	private void reset() {
		frameInterval = 1.0 / fps;
		lastTime = System.currentTimeMillis();
		accumulator = 0;
	}

	public final boolean isFrameDue() {
		boolean ret = true;
		
		long now = System.currentTimeMillis();
		long elapsed = now - lastTime; // msec
		lastTime = now;
		accumulator += (double)elapsed / 1000.0; // seconds
		
		accumulator -= frameInterval;
		// A lag of more than one frame (about 33 ms) is dropped by reset, and the frame still
		// runs.
		if(accumulator > 0) {
			if(accumulator > frameInterval) {
				this.reset();
			} else {
				ret = false;
			}
		} else {
			// An early call sleeps off the lead. For example, 20 ms elapsed leaves about -0.013 s,
			// so it sleeps 13 ms.
			try {
				Thread.sleep((long)(-accumulator * 1000));
			} catch(InterruptedException e) {
				
			}
		}
		
		return ret;
	}
}
