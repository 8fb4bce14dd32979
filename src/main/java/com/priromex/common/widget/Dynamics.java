/*
 * Subclasses implement onUpdate to move mPosition and mVelocity by a time step, using
 * getDistanceToLimit to pull the state back inside the limits. setState must come first so the
 * first step is measured from a real time; after that, update runs each frame and isAtRest tells
 * when to stop. align and asignNotRest are only stored here, for subclasses to read.
 */
package com.priromex.common.widget;

/**
 * Position and velocity of a scrolled list over time. update() advances the state by the time
 * passed since the last call; subclasses give the forces in onUpdate.
 * <p>
 * align: 0 free, 1 top, 2 bottom, 3 fits; asignNotRest keeps the state moving while dragged.
 */
public abstract class Dynamics {
	/** Longest step in ms, so a late frame does not throw the list far. */
	private static final int MAX_TIMESTEP = 50;

	protected float mPosition;
	protected float mVelocity;
	protected float mMaxPosition = Float.MAX_VALUE;
	/**
	 * Uses -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float; with the
	 * maximum, this leaves the position unbounded until limits are set.
	 */
	protected float mMinPosition = -Float.MAX_VALUE;
	protected boolean asignNotRest;
	protected int align;
	private long mLastTime;

	public void setState(float position, float velocity, long now) {
		mPosition = position;
		mVelocity = velocity;
		mLastTime = now;
	}

	public float getPosition() {
		return mPosition;
	}

	public float getVelocity() {
		return mVelocity;
	}

	public void setMaxPosition(float maxPosition) {
		mMaxPosition = maxPosition;
	}

	public void setMinPosition(float minPosition) {
		mMinPosition = minPosition;
	}

	public void setNotRest(boolean notRest) {
		asignNotRest = notRest;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	/** At rest: slower than velocityTolerance and within the limits (give or take positionTolerance). */
	public boolean isAtRest(float positionTolerance, float velocityTolerance) {
		boolean still = Math.abs(mVelocity) < velocityTolerance;
		// With maximum 0, position 0.5 and tolerance 1, 0.5 - 1 < 0 holds, so a position slightly
		// past a limit still counts as inside.
		boolean inside = mPosition - positionTolerance < mMaxPosition
				&& mPosition + positionTolerance > mMinPosition;
		return still && inside;
	}

	public void update(long now) {
		// From a last time of 1000 to now 1120 the step would be 120 ms and is cut to 50;
		// mLastTime still moves to now, so the other 70 ms are dropped rather than carried over.
		int dt = (int) (now - mLastTime);
		if (dt > MAX_TIMESTEP) {
			dt = MAX_TIMESTEP;
		}
		onUpdate(dt);
		mLastTime = now;
	}

	/** Distance back to the nearer limit: negative above the maximum, positive below the minimum, else 0. */
	protected float getDistanceToLimit() {
		// With maximum 100 and position 130 this gives -30, the signed step that would put the
		// position back on the limit.
		if (mPosition > mMaxPosition) {
			return mMaxPosition - mPosition;
		} else if (mPosition < mMinPosition) {
			return mMinPosition - mPosition;
		}
		return 0;
	}

	/** Advances the state by dt milliseconds. */
	protected abstract void onUpdate(int dt);
}
