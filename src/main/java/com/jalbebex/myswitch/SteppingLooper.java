/*
 * A spring looper that advances the system only when step is called. Each dt is added to a clock
 * that start resets to zero.
 */
package com.jalbebex.myswitch;

import com.facebook.rebound.SpringLooper;

public class SteppingLooper extends SpringLooper {
	private boolean mStarted;
	private long mLastTime;

	public void start() {
		this.mStarted = true;
		this.mLastTime = 0;
	}

	public boolean step(long dt) {
		// Does nothing until both a spring system is attached and start has been called.
		if ((this.mSpringSystem == null) || (!this.mStarted)) {
			return false;
		}

		long time = this.mLastTime + dt;
		this.mSpringSystem.loop(time);
		this.mLastTime = time;

		// True once the system is idle, so a caller can keep stepping until this returns true.
		return this.mSpringSystem.getIsIdle();
	}

	public void stop() {
		this.mStarted = false;
	}
}
