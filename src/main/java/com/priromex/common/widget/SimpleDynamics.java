/*
 * Dynamics subclass that advances one step at a time. Velocity is pulled by distanceToLimit times
 * the snap factor, position moves by velocity times dt divided by 1000, the align mode may clamp
 * the position, and friction then scales the velocity.
 */
package com.priromex.common.widget;

/**
 * 
 * 动力类
 * <p>
 * 采用Hooke定律计算碰撞紧缩过程中的反弹距离
 */
public class SimpleDynamics extends Dynamics {
	
	private float mFrictionFactor;
	private float mSnapToFactor;

	public SimpleDynamics(float frictionFactor, float snapToFactor) {
        mFrictionFactor = frictionFactor;
        mSnapToFactor = snapToFactor;
    } 
	
	@Override
	protected void onUpdate(int dt) {
		float distanceToLimit = getDistanceToLimit();

		if (distanceToLimit == 0 && !asignNotRest) {
			// 当列表的top或者bottom距离最大或最小位置距离为0，且非设定不进行位置计算的情况下，不进行速度的求取
			// （为0的话，求取的阻力就为0，所以不进行求取）
			mVelocity = 0;
		} else {
			mVelocity += distanceToLimit * mSnapToFactor;
		} 

		// With velocity 500 and dt 16, the position moves by 500 * 16 / 1000 = 8.
		mPosition += mVelocity * dt / 1000;

		// 按对齐方式将位置限制在边界内
		if (!asignNotRest) {
			if (align == 1) {
				if (mPosition < mMaxPosition) {
					mPosition = mMaxPosition;
					mVelocity = 0;
				}
			} else if (align == 2) {
				if (mPosition > mMinPosition) {
					mPosition = mMinPosition;
					mVelocity = 0;
				}
			} else if (align == 3) {
				if (distanceToLimit == 0) {
					if (mPosition < mMaxPosition) {
						mPosition = mMaxPosition;
						mVelocity = 0;
					}
				}
			}
		}

		mVelocity *= mFrictionFactor;
	}

}
