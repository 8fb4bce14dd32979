/*
 * Shows adapter items as a vertical column of child views, keeping only the children needed to
 * cover the view's height and adding or dropping them at the edges as the list moves. Touches pass
 * through onInterceptTouchEvent or onTouchEvent into startTouch, startScrollIfNeeded and endTouch.
 * A drag sets mListTop directly, while a release posts a runnable that steps a Dynamics every 16
 * ms and feeds its position back through scrollList. Each scroll requests layout, and onLayout
 * trims, refills and positions children around the new offset. Pulling past either end, or swiping
 * an empty adapter, asks the OnNeedChangeAdapterListener for previous or next data.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.priromex.common.arch.Scrollable;
import com.priromex.common.drawable.RadialLineDrawable;

public class DynamicsListView extends AdapterView<Adapter> {

	private static final int INVALID_INDEX = -1;
	private static final int PIXELS_PER_SECOND = 1000;
	private static final float ITEM_WIDTH = 1.0f;
	private static final float ITEM_VERTICAL_SPACE = 1.0f;
	private static final int TOUCH_SCROLL_THRESHOLD = 10;
	private static final float WAVELENGTH = 0.9f;
	private static final float AMPLITUDE = 0.0f;
	private static final float POSITION_TOLERANCE = 0.1f;
	private static final float VELOCITY_TOLERANCE = 0.1f;

	private static final int TOUCH_STATE_RESTING = 0;
	private static final int TOUCH_STATE_CLICK = 1;
	private static final int TOUCH_STATE_SCROLL = 2;

	private static final int LAYOUT_MODE_BELOW = 0;
	private static final int LAYOUT_MODE_ABOVE = 1;

	private int mTouchState = TOUCH_STATE_RESTING;
	private Adapter mAdapter;
	/**
	 * Adapter position shown by child index 0; the child at index i always shows position
	 * mFirstItemPosition + i, which click and long-press handling rely on.
	 */
	private int mFirstItemPosition;
	/**
	 * Adapter position of the last attached child; set to -1 before filling an empty view so
	 * fillListDown starts at position 0.
	 */
	private int mLastItemPosition;
	private int mTouchStartX;
	private int mTouchStartY;
	/**
	 * The y at which adapter item 0's top would sit; 0 means item 0 is flush with the view's top,
	 * and negative values mean the list is scrolled up.
	 */
	private int mListTop;
	/**
	 * Total height of the detached items above mFirstItemPosition; positionItems starts laying out
	 * at mListTop + mListTopOffset, so this must grow whenever a top child is removed and shrink
	 * whenever one is inserted.
	 */
	private int mListTopOffset;
	/**
	 * mListTop at the start of a drag, or of one fling step; scrollList adds the moved distance to
	 * it.
	 */
	private int mListTopStart;
	private VelocityTracker mVelocityTracker;
	private Dynamics mDynamics;
	private Runnable mDynamicsRunnable;
	private Runnable mLongPressRunnable;
	private Paint mPaint = new Paint();
	private boolean mLightEnabled = true;
	private Rect mRect;

	/**
	 * How many pixels an end must be pulled past before the listener is asked for more data.
	 */
	private int LEN_TO_NOTIFY_DATA = 50;
	private OnNeedChangeAdapterListener changeListener = null;
	/**
	 * Allow at most one previous or next request per direction. A release clears or sets these by
	 * fling direction, and they are set back to true when the fling comes to rest.
	 */
	private boolean canChangePrev = true;
	private boolean canChangeNext = true;

	/**
	 * Set by setAdapter and notifyChange so that the next onLayout rebuilds children through
	 * resetList. While it is set, endTouch and the fling runnable do not move the list.
	 */
	private boolean needinit = false;
	/**
	 * 0 for no request, 1 to request previous data, 2 to request next data; set only on a release
	 * over an empty adapter and read by endTouch.
	 */
	private int fireWhenEmpty = 0;

	/**
	 * True while a Scrollable child under the finger owns the gesture; onTouchEvent then defers to
	 * the superclass.
	 */
	private boolean giveuptouchevent = false;
	private Scrollable scrollchild;

	/**
	 * Child under the last down event, highlighted by drawSelector until the gesture ends.
	 */
	private View selectorView = null;

	private boolean touchStarted = false;
	private int initIndex;

	public DynamicsListView(Context context) {
		super(context);
	}

	public DynamicsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Drops all children and defers the rebuild to onLayout; mDynamics is cleared so a fresh one
	 * is made on the next scroll.
	 */
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		needinit = true;
		mListTop = 0;
		mDynamics = null;// 禁用
		initIndex = 0;
		requestLayout();
	}

	public void notifyChange() {
		removeAllViewsInLayout();
		needinit = true;
		mListTop = 0;
		mDynamics = null;// 禁用
		initIndex = 0;
		requestLayout();
	}

	/**
	 * Accepts initIndex only in 1..count-1; anything else, or an empty adapter, starts at 0. With
	 * 10 items, notifyChange(12) starts at 0.
	 */
	public void notifyChange(int initIndex) {
		removeAllViewsInLayout();
		needinit = true;
		mListTop = 0;
		mDynamics = null;// 禁用
		this.initIndex = 0;
		if (mAdapter != null && mAdapter.getCount() > 0) {
			if ((initIndex > 0) && (initIndex < mAdapter.getCount())) {
				this.initIndex = initIndex;
			}
		}
		requestLayout();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setSelection(int position) {
		throw new UnsupportedOperationException("Not supported");
	}

	public View getSelectedView() {
		throw new UnsupportedOperationException("Not supported");
	}

	private DynamicsListInterceptTouchListener dynamicsListInterceptTouchListener;

	public void setDynamicsListInterceptTouchListener(
			DynamicsListInterceptTouchListener dynamicsListInterceptTouchListener) {
		this.dynamicsListInterceptTouchListener = dynamicsListInterceptTouchListener;
	}

	private DynamicsListTouchListener dynamicsListTouchListener;

	public void setDynamicsListTouchListener(
			DynamicsListTouchListener dynamicsListTouchListener) {
		this.dynamicsListTouchListener = dynamicsListTouchListener;
	}

	public void setOnNeedChangeAdapterListener(OnNeedChangeAdapterListener l) {
		this.changeListener = l;
	}

	public OnNeedChangeAdapterListener getOnNeedChangeAdapterListener() {
		return changeListener;
	}

	/**
	 * Clamps the trigger length to the view's height once laid out, then to at least 25. With
	 * height 600, a len of 800 gives 600 and a len of 10 gives 25.
	 */
	public void setLenToGetData(int len) {
		int hight = this.getHeight();
		if (hight > 0) {
			if (len > hight) {
				this.LEN_TO_NOTIFY_DATA = hight;
			} else {
				this.LEN_TO_NOTIFY_DATA = len;
			}
		} else {
			this.LEN_TO_NOTIFY_DATA = len;
		}
		if (LEN_TO_NOTIFY_DATA < 25) {
			LEN_TO_NOTIFY_DATA = 25;
		}

	}

	/**
	 * Carries the old position and velocity into the new Dynamics so that a running fling
	 * continues. A max position of 0 stops mListTop at the point where item 0 meets the view's
	 * top.
	 */
	public void setDynamics(Dynamics dynamics) {
		if (mDynamics != null) {
			dynamics.setState(mDynamics.getPosition(), mDynamics.getVelocity(),
					AnimationUtils.currentAnimationTimeMillis());
		}
		mDynamics = dynamics;
		mDynamics.setMaxPosition(0);
	}

	public void enableLight(boolean enable) {
		mLightEnabled = enable;

		if (!mLightEnabled) {
			mPaint.setColorFilter(null);
		} else {
			mPaint.setAlpha(255);
		}

		invalidate();
	}

	public boolean isLightEnabled() {
		return mLightEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean returnValue = false;
		if (dynamicsListInterceptTouchListener != null) {
			dynamicsListInterceptTouchListener.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// A down on a child that reports itself scrollable at that point hands the whole
			// gesture to that child.
			if (isScrollable((int) ev.getX(), (int) ev.getY())) {
				giveuptouchevent = true;
				this.touchStarted = false;
			} else {
				giveuptouchevent = false;
				startTouch(ev);
				this.touchStarted = true;
			}

			// Redraws the touched child's area so the selector highlight appears under the finger.
			if (selectorView != null && (selectorView != this.scrollchild)) {
				Rect rect = new Rect(selectorView.getLeft(),
						selectorView.getTop(), selectorView.getRight(),
						selectorView.getBottom());
				this.invalidate(rect);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			// touchStarted covers a gesture whose down was not seen here, so startTouch still runs
			// before the start position is used.
			if (!giveuptouchevent) {
				if (!touchStarted) {
					startTouch(ev);
					this.touchStarted = true;
				}
				returnValue = startScrollIfNeeded(ev);
			}
			break;

		// UP, CANCEL and any other action end the touch with no fling.
		default:
			if (!giveuptouchevent) {
				if (!touchStarted) {
					startTouch(ev);
					this.touchStarted = true;
				}
				endTouch(0);
			}
			selectorView = null;
			break;
		}

		return returnValue;
	}

	public void gainScrollControl() {
		giveuptouchevent = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		float velocity = 0.0f;

		if (dynamicsListTouchListener != null) {
			dynamicsListTouchListener.onTouchEvent(event);
		}
		// Once a Scrollable child owns the gesture, the events go to the superclass only and are
		// not reported as consumed.
		if (giveuptouchevent) {
			super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				this.touchStarted = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!touchStarted) {
					startTouch(event);
					this.touchStarted = true;
				}
				if (mTouchState == TOUCH_STATE_CLICK) {
					startScrollIfNeeded(event);
				}

				if (mTouchState == TOUCH_STATE_SCROLL) {
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(event);
					}
					// The distance is measured from the down point, not from the previous move, so
					// scrollList adds it to mListTopStart.
					scrollList((int) event.getY() - mTouchStartY);
				}
				break;
			case MotionEvent.ACTION_UP:
				selectorView = null;
				if (!touchStarted) {
					startTouch(event);
					this.touchStarted = true;
				}
				// Cleared first so that only a swipe in this release can trigger an empty-adapter
				// request.
				fireWhenEmpty = 0;

				if (mTouchState == TOUCH_STATE_CLICK) {
					clickChildAt((int) event.getX(), (int) event.getY());
				} else if (mTouchState == TOUCH_STATE_SCROLL) {
					if (mVelocityTracker != null) {
						canChangePrev = true;
						canChangeNext = true;
						mVelocityTracker.addMovement(event);
						mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND);
						velocity = mVelocityTracker.getYVelocity();
					}
				}
				// An empty adapter cannot scroll, so a flung release may still ask for data. In a
				// view taller than the trigger length, the finger's travel decides: a pull down of
				// more than LEN_TO_NOTIFY_DATA requests previous data. In a short view, speed
				// decides, so 400 px/s requests previous and -400 px/s requests next.
				if (velocity != 0 && (mAdapter == null || mAdapter.getCount() == 0)) {
					// 没有Adapter并且已经滑动

					int height = this.getHeight();
					if (height <= 0 || height > LEN_TO_NOTIFY_DATA) {
						if (((int) event.getY() - mTouchStartY) > LEN_TO_NOTIFY_DATA) {
							fireWhenEmpty = 1;
						} else if ((mTouchStartY - (int) event.getY()) > LEN_TO_NOTIFY_DATA) {
							fireWhenEmpty = 2;
						}
					} else {
						if (velocity > 300) {
							fireWhenEmpty = 1;
						} else if (velocity < -300) {
							fireWhenEmpty = 2;
						}
					}
				}
				// A downward fling (positive velocity) may only request previous data, and an
				// upward fling only next data.
				if (velocity > 0) {
					canChangePrev = true;
					canChangeNext = false;
				} else {
					if (velocity < 0) {
						canChangeNext = true;
						canChangePrev = false;
					}
				}
				endTouch(velocity);
				break;
			default:
				if (!touchStarted) {
					startTouch(event);
					this.touchStarted = true;
				}
				endTouch(0);
				break;
			}
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Finds the first child whose hit rect holds the point and records it as selectorView. For a
	 * Scrollable child it asks with child-local coordinates, so a point at (50, 320) over a child
	 * at left 0, top 300 is checked as (50, 20).
	 */
	boolean isScrollable(int x, int y) {
		if (mRect == null) {
			mRect = new Rect();
		}

		for (int childIndex = 0; childIndex < this.getChildCount(); childIndex++) {
			View child = this.getChildAt(childIndex);
			child.getHitRect(mRect);
			if (mRect.contains(x, y)) {
				selectorView = child;
				if (child instanceof Scrollable) {
					Scrollable sc = (Scrollable) child;
					Log.e("ni", "isScrollable - true");
					int childx = x - mRect.left;
					int childy = y - mRect.top;
					boolean rt = sc.isScrollable(childx, childy);
					if (rt) {
						scrollchild = sc;
					}
					return rt;
				}
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// With needinit set, the list is rebuilt from scratch. Otherwise offset is how far the
		// first child must move to match mListTop. Children pushed off screen are dropped, the
		// gaps are filled, and everything is placed again.
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter != null) {
			if (needinit) {
				this.resetList(initIndex);
			} else {
				if (getChildCount() == 0) {
					mLastItemPosition = -1;
					fillListDown(mListTop, 0);
				} else {
					int offset = mListTop + mListTopOffset
							- getChildTop(getChildAt(0));
					removeNonVisibleViews(offset);
					fillList(offset);
				}
				positionItems();
				invalidate();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);

		drawSelector(canvas);
	}

	/**
	 * The touched child is covered by a translucent RadialLineDrawable each frame, but the child
	 * that owns the gesture as a Scrollable is skipped.
	 */
	private void drawSelector(Canvas canvas) {
		if (selectorView != null && (selectorView != this.scrollchild)) {
			Rect rect = new Rect(selectorView.getLeft(), selectorView.getTop(),
					selectorView.getRight(), selectorView.getBottom());
			RadialLineDrawable drawable = new RadialLineDrawable(Color.argb(20,
					255, 215, 123), Color.argb(90, 255, 162, 24));

			drawable.setBounds(rect);
			drawable.draw(canvas);
		}
	}

	/**
	 * Cancels any running fling so that the finger takes over at the list's current spot.
	 * mListTopStart is set from where the first child is drawn now, not from a stored value.
	 */
	private void startTouch(MotionEvent event) {
		removeCallbacks(mDynamicsRunnable);

		mTouchStartX = (int) event.getX();
		mTouchStartY = (int) event.getY();

		if (mAdapter == null || mAdapter.getCount() == 0) {
			mListTopStart = 0;
			mListTopOffset = 0;
		} else {
			if (getChildCount() == 0) {
				mListTopStart = 0 - mListTopOffset;
			} else {
				mListTopStart = getChildTop(getChildAt(0)) - mListTopOffset;
			}
		}
		startLongPressCheck();

		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);

		mTouchState = TOUCH_STATE_CLICK;
	}

	/**
	 * Does nothing unless startTouch ran for this gesture. With no data it only fires a pending
	 * previous or next request and returns. Otherwise it starts a fling from mListTop at the
	 * release velocity.
	 */
	private void endTouch(float velocity) {
		if (mVelocityTracker != null) {
			if (mAdapter == null || mAdapter.getCount() == 0) {// 无数据
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				// 判断触发获取数据几率
				if (changeListener != null) {
					if (fireWhenEmpty == 1) {
						if (canChangePrev) {
							if (changeListener.isChangeForPreviousFinished()) {
								canChangePrev = false;
								changeListener.onNeedChangeForPrevious(this,
										mAdapter);
							}
						}
					} else if (fireWhenEmpty == 2) {

						if (canChangeNext) {
							if (changeListener.isChangeForNextFinished()) {
								canChangeNext = false;
								changeListener.onNeedChangeForNext(this,
										mAdapter);
							}
						}
					}
				}

				removeCallbacks(mLongPressRunnable);
				mTouchState = TOUCH_STATE_RESTING;
				return;
			}

			mVelocityTracker.recycle();
			mVelocityTracker = null;
			removeCallbacks(mLongPressRunnable);
			checkDynamics();

			if (mDynamicsRunnable == null) {
				mDynamicsRunnable = new Runnable() {
					@Override
					public void run() {
						// Each step re-reads the first child's position, advances the Dynamics to
						// the current time and scrolls to its position. Because mListTop =
						// mListTopStart + (position - mListTopStart), the list lands exactly on
						// the Dynamics position. It reposts every 16 ms until the Dynamics reports
						// rest within 0.1.
						if (mDynamics != null && !needinit) {
							if (mDynamics != null) {
								if (getChildCount() != 0) {
									mListTopStart = getChildTop(getChildAt(0))
											- mListTopOffset;
									mDynamics
											.update(AnimationUtils
													.currentAnimationTimeMillis());
									scrollList((int) mDynamics.getPosition()
											- mListTopStart);

									if (!mDynamics.isAtRest(POSITION_TOLERANCE,
											VELOCITY_TOLERANCE)) {
										postDelayed(this, 16);
									} else {
										canChangePrev = true;
										canChangeNext = true;
									}
								}
							}
						}
					}
				};
			}

			if (mDynamics != null && !needinit) {
				mDynamics.setState(mListTop, velocity,
						AnimationUtils.currentAnimationTimeMillis());

				post(mDynamicsRunnable);
			}

			mTouchState = TOUCH_STATE_RESTING;
		}
	}

	/**
	 * Scrolling an empty adapter does nothing. Otherwise the snap limit and edge state are updated
	 * before layout moves the children.
	 */
	private void scrollList(int scrolledDistance) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
		} else {
			mListTop = mListTopStart + scrolledDistance;
			setSnapPoint();
			setHasBlank(scrolledDistance);
			requestLayout();
		}
	}

	/**
	 * Tells the Dynamics which edge is showing: 1 when item 0's top is at or below the view's top,
	 * 3 when all content fits and the last item is showing, 2 when only the last item's bottom is
	 * inside the view, and 0 otherwise. A pull past an end may fire one data request.
	 */
	private void setHasBlank(int scrolledDistance) {
		checkDynamics();
		if (mDynamics == null) {
			return;
		}

		if (getChildCount() == 0) {
			return;
		}

		int top = getChildTop(getChildAt(0));
		if (top - mListTopOffset >= 0 && mFirstItemPosition == 0) {
			mDynamics.setNotRest(false);
			mDynamics.setAlign(1);
			if ((changeListener != null) && (canChangePrev)) {
				if (changeListener.isChangeForPreviousFinished()) {
					int height = this.getHeight();
					if (top - mListTopOffset > this.LEN_TO_NOTIFY_DATA
							|| top - mListTopOffset > height) {
						canChangePrev = false;
						changeListener.onNeedChangeForPrevious(this, mAdapter);
					}
				}
			}
			return;
		} else {
			if (mLastItemPosition == mAdapter.getCount() - 1) {
				int bottom = getChildBottom(getChildAt(getChildCount() - 1));
				int hight = this.getHeight();
				if (bottom <= hight) {
					mDynamics.setNotRest(false);
					if (bottom - (top - mListTopOffset) <= hight) {
						mDynamics.setAlign(3);
						if ((changeListener != null)
								&& (((bottom - (top - mListTopOffset)) - bottom > this.LEN_TO_NOTIFY_DATA) || bottom < 0)) {
							if (canChangeNext) {
								if (changeListener.isChangeForNextFinished()) {
									canChangeNext = false;
									changeListener.onNeedChangeForNext(this,
											mAdapter);
								}
							}
						}
						return;
					} else {
						mDynamics.setAlign(2);
						if ((changeListener != null) && (hight-bottom > this.LEN_TO_NOTIFY_DATA || bottom < 0)) {
							if (canChangeNext) {
								if (changeListener.isChangeForNextFinished()) {
									canChangeNext = false;
									changeListener.onNeedChangeForNext(this,
											mAdapter);
								}
							}
						}
						return;
					}
				}
			}
			mDynamics.setAlign(0);
			// This is true only for a distance of exactly 0.
			if (scrolledDistance <= 0 && scrolledDistance >= 0) {
				mDynamics.setNotRest(false);
			} else {
				mDynamics.setNotRest(true);
			}
		}
	}

	/**
	 * When the last item is on screen, sets the lowest allowed position to the mListTop at which
	 * the last item's bottom meets the view's bottom. With curtop -500, height 1000 and bottom
	 * 900, that is -400. If all content fits, the limit is 0.
	 */
	private void setSnapPoint() {
		if (mLastItemPosition == mAdapter.getCount() - 1
				&& this.getChildCount() > 0) {
			int bottom = getChildBottom(getChildAt(getChildCount() - 1));
			int hight = this.getHeight();
			if (bottom <= hight) {
				int curtop = getChildTop(getChildAt(0)) - mListTopOffset;
				checkDynamics();
				if (bottom - curtop <= hight) {
					mDynamics.setMinPosition(0);
				} else {
					mDynamics.setMinPosition(curtop + hight - bottom);
				}
			}

		}
	}

	/**
	 * Creates a default Dynamics lazily, so any scroll after setAdapter or notifyChange gets a new
	 * one.
	 */
	private void checkDynamics() {
		if (mDynamics == null) {
			setDynamics(new SimpleDynamics(0.8f, 0.6f));
		}
	}

	/**
	 * The long press fires only if the touch is still a click after the timeout. Starting a scroll
	 * or ending the touch removes it, and a second start for the same touch replaces it.
	 */
	private void startLongPressCheck() {
		if (mLongPressRunnable == null) {
			mLongPressRunnable = new Runnable() {
				@Override
				public void run() {
					if (mTouchState == TOUCH_STATE_CLICK) {
						int index = getContainingChildIndex(mTouchStartX,
								mTouchStartY);
						if (index != INVALID_INDEX) {
							longClickChild(index);
						}
					}
				}
			};
		}
		removeCallbacks(mLongPressRunnable);
		postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
	}

	private boolean startScrollIfNeeded(MotionEvent event) {
		boolean scrollStarted = false;

		int xPos = (int) event.getX();
		int yPos = (int) event.getY();
		// Any move of more than 10 pixels on either axis from the down point turns the click into
		// a scroll and cancels the pending long press.
		if (xPos < (mTouchStartX - TOUCH_SCROLL_THRESHOLD)
				|| xPos > (mTouchStartX + TOUCH_SCROLL_THRESHOLD)
				|| yPos < (mTouchStartY - TOUCH_SCROLL_THRESHOLD)
				|| yPos > (mTouchStartY + TOUCH_SCROLL_THRESHOLD)) {
			scrollStarted = true;

			removeCallbacks(mLongPressRunnable);
			mTouchState = TOUCH_STATE_SCROLL;
		}

		return scrollStarted;
	}

	/**
	 * Returns the first child whose hit rect contains the point, or INVALID_INDEX if none does.
	 * The Rect is reused across calls.
	 */
	private int getContainingChildIndex(int x, int y) {
		if (mRect == null) {
			mRect = new Rect();
		}

		for (int index = 0; index < this.getChildCount(); index++) {
			getChildAt(index).getHitRect(mRect);
			if (mRect.contains(x, y)) {
				return index;
			}
		}

		return INVALID_INDEX;
	}

	private void clickChildAt(int x, int y) {
		final int index = getContainingChildIndex(x, y);
		if (index != INVALID_INDEX) {
			View itemView = getChildAt(index);
			int position = mFirstItemPosition + index;
			long id = mAdapter.getItemId(position);
			performItemClick(itemView, position, id);
		}
	}

	private void longClickChild(int index) {
		final View itemView = getChildAt(index);
		final int position = mFirstItemPosition + index;
		final long id = mAdapter.getItemId(position);

		OnItemLongClickListener listener = getOnItemLongClickListener();
		if (listener != null) {
			listener.onItemLongClick(this, itemView, position, id);
		}
	}

	/**
	 * Removes children from the top while their bottom would lie above 0 after moving by offset,
	 * and from the bottom while their top would lie below the height. Top trimming is skipped when
	 * the adapter's last item is attached, and bottom trimming when item 0 is attached. At least
	 * one child is always kept.
	 */
	private void removeNonVisibleViews(int offset) {
		int childCount = getChildCount();
		if (mLastItemPosition == mAdapter.getCount() - 1) {

		} else if (childCount > 1) {
			View firstChild = getChildAt(0);
			while (firstChild != null
					&& (getChildBottom(firstChild) + offset) < 0) {
				removeViewInLayout(firstChild);
				childCount--;
				mFirstItemPosition++;
				mListTopOffset += getChildHeight(firstChild);
				if (childCount > 1) {
					firstChild = getChildAt(0);
				} else {
					firstChild = null;
				}
			}
		}

		if (mFirstItemPosition == 0) {

		} else if (childCount > 1) {
			View lastChild = getChildAt(childCount - 1);
			while (lastChild != null
					&& (getChildTop(lastChild) + offset) > getHeight()) {
				removeViewInLayout(lastChild);
				childCount--;
				mLastItemPosition--;
				if (childCount > 1) {
					lastChild = getChildAt(childCount - 1);
				} else {
					lastChild = null;
				}
			}
		}
	}

	/**
	 * Both edges are read before any fill, so each fill starts from where the first and last
	 * children sit now.
	 */
	private void fillList(int offset) {
		int bottomEdge = getChildBottom(getChildAt(getChildCount() - 1));
		fillListDown(bottomEdge, offset);

		int topEdge = getChildTop(getChildAt(0));
		fillListUp(topEdge, offset);
	}

	/**
	 * Appends items below bottomEdge until bottomEdge + offset reaches the view's height or the
	 * adapter runs out.
	 */
	private void fillListDown(int bottomEdge, int offset) {
		while ((bottomEdge + offset) < getHeight()
				&& mLastItemPosition < (mAdapter.getCount() - 1)) {
			mLastItemPosition++;
			View newBottomchild = null;
			try {
				newBottomchild = mAdapter.getView(mLastItemPosition, null, this);
			} catch (IndexOutOfBoundsException e) {
				// The data shrank before notifyChange: stop filling at the last item still there.
				mLastItemPosition--;
				return;
			}
			addAndMeasureChild(newBottomchild, LAYOUT_MODE_BELOW);
			bottomEdge += getChildHeight(newBottomchild);
		}
	}

	/**
	 * Fills from position 0 down to the view's height. When the screen is full, it keeps appending
	 * up to initIndex while dropping one top child for each. With height 1000, ten 300-pixel items
	 * and initIndex 8, items 5 to 8 remain, and mListTop and mListTopOffset become -1500 and 1500.
	 * If the bottom is then short, earlier items are pulled back on top, and any overshoot is
	 * scrolled away.
	 */
	private void resetList(int initIndex) {
		mListTop = 0;
		mFirstItemPosition = 0;
		mListTopOffset = 0;
		if ((mAdapter != null) && (mAdapter.getCount() != 0)) {
			int listHight = this.getHeight();
			mListTop = 0;
			mListTopOffset = 0;
			mFirstItemPosition = 0;
			int bottomEdge = 0;
			int curPos = 0;

			/*
			 * 此段中只需注意变量bottomEdge,它在填充从顶部开始填充数据问题中有效， 当填充完一个元素后，bottomEdge就增加,当bottomEdge
			 * < listHeight
			 * 时，就表示可以填充的数据还未填满此ListView，还可以继续填（填数据填的是第一个条件）. 同时从顶部填数据时，算好，填完的数据就是从position=0
			 * 开始填，一直填到一个界面填不下(即bottomEdge >= listHeight) ， 因此第一次从页面的
			 * 顶端填到 填不下时，这些数据都是从 0开始到数据最大 不可颠倒。
			 */
			while (bottomEdge < listHight && curPos < mAdapter.getCount()) {
				mLastItemPosition = curPos;
				View newBottomchild = mAdapter.getView(curPos, null, this);
				addAndMeasureChild(newBottomchild, LAYOUT_MODE_BELOW);
				bottomEdge += getChildHeight(newBottomchild);
				curPos++;
			}

			if (bottomEdge >= listHight) {
				// 已填满时，向下推进到 initIndex：底部每添加一个，顶部就移除一个
				while (curPos <= initIndex) {
					mLastItemPosition = curPos;
					View newBottomchild = mAdapter
							.getView(curPos, null, this);
					addAndMeasureChild(newBottomchild, LAYOUT_MODE_BELOW);
					bottomEdge += getChildHeight(newBottomchild);
					curPos++;
					View topchild = getChildAt(0);
					int hight = getChildHeight(topchild);
					removeViewInLayout(topchild);
					mFirstItemPosition++;
					mListTopOffset += hight;
					mListTop -= hight;
					bottomEdge -= hight;
				}

				while (bottomEdge < listHight && curPos < mAdapter.getCount()) {
					mLastItemPosition = curPos;
					View newBottomchild = mAdapter
							.getView(curPos, null, this);
					addAndMeasureChild(newBottomchild, LAYOUT_MODE_BELOW);
					bottomEdge += getChildHeight(newBottomchild);
					curPos++;
				}

				boolean needScrollUp = false;
				// 进行上拉
				while (bottomEdge < listHight && mFirstItemPosition > 0) {
					View newTopChild = mAdapter.getView(
							mFirstItemPosition - 1, null, this);
					addAndMeasureChild(newTopChild, LAYOUT_MODE_ABOVE);
					int hight = getChildHeight(newTopChild);
					bottomEdge += hight;
					mFirstItemPosition--;
					mListTopOffset -= hight;
					mListTop += hight;
					needScrollUp = true;
				}

				if (needScrollUp && bottomEdge > listHight) {
					mListTop -= bottomEdge - listHight;
				}
			}
			positionItems();
			invalidate();
			needinit = false;
		} else {
			// With no data there are no children, so mLastItemPosition is left at 0 and later
			// touches take the empty-adapter paths.
			mLastItemPosition = 0;
			invalidate();
			needinit = false;
		}
	}

	/**
	 * Prepends earlier items while the top edge, moved by offset, is still below 0. Each inserted
	 * height is subtracted from mListTopOffset so that positionItems starts higher.
	 */
	private void fillListUp(int topEdge, int offset) {
		while ((topEdge + offset) > 0 && mFirstItemPosition > 0) {
			mFirstItemPosition--;
			if (mFirstItemPosition < mAdapter.getCount()) {
				View newTopCild = mAdapter.getView(mFirstItemPosition, null,
						this);
				addAndMeasureChild(newTopCild, LAYOUT_MODE_ABOVE);
				int childHeight = getChildHeight(newTopCild);
				topEdge -= childHeight;
				mListTopOffset -= childHeight;
			}
		}
	}

	/**
	 * A child added below is appended at index -1, and one added above is inserted at index 0,
	 * which keeps child order equal to adapter order. A WebView is measured at the full width and
	 * its current content height, while any other child gets the full width and whatever height it
	 * asks for.
	 */
	private void addAndMeasureChild(final View child, final int layoutMode) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		if (child instanceof WebView) {
			WebView v = (WebView) child;
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					v.getContentHeight());
		}

		final int index = layoutMode == LAYOUT_MODE_BELOW ? -1 : 0;
		child.setDrawingCacheEnabled(true);

		addViewInLayout(child, index, params, true);

		final int itemWidth = (int) (getWidth() * ITEM_WIDTH);

		if (child instanceof WebView) {
			WebView v = (WebView) child;
			child.measure(MeasureSpec.EXACTLY | itemWidth,
					MeasureSpec.EXACTLY | v.getContentHeight());
		} else {

			child.measure(MeasureSpec.EXACTLY | itemWidth,
					MeasureSpec.UNSPECIFIED);
		}
	}

	/**
	 * Stacks children from mListTop + mListTopOffset downward. Since AMPLITUDE is 0, the sine
	 * offset is always 0 and each child is centred horizontally.
	 */
	private void positionItems() {
		int top = mListTop + mListTopOffset;
		float w = getWidth();
		float h = getHeight();
		float amplitude = w * AMPLITUDE;
		float frequency = 1f / (h * WAVELENGTH);
		for (int index = 0; index < getChildCount(); index++) {
			View child = getChildAt(index);
			int offset = (int) (amplitude * Math.sin(2 * Math.PI * frequency
					* top));
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int left = offset + (getWidth() - childWidth) / 2;
			int childTop = top + getChildMargin(child);
			child.layout(left, childTop, left + childWidth, childTop
					+ childHeight);
			top += childHeight + getChildMargin(child) * 2;
		}
	}

	/**
	 * The factor of 0 makes this return 0, so child tops, bottoms and heights equal their plain
	 * measured values.
	 */
	private int getChildMargin(View child) {
		return (int) (child.getMeasuredHeight() * 0.0f / 2);
	}

	private int getChildTop(View child) {
		return child.getTop() - getChildMargin(child);
	}

	private int getChildBottom(View child) {
		return child.getBottom() + getChildMargin(child);
	}

	private int getChildHeight(View child) {
		return child.getMeasuredHeight() + getChildMargin(child) * 2;
	}

}
