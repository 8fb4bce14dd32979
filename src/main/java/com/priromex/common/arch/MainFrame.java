/*
 * A ViewFlipper that holds one current view and swaps it for a new one with a short fade. Before
 * each switch it sets the activity's orientation: free rotation for Rotatable views and portrait
 * for all others. showViewFromUI switches at once on the calling thread, while
 * showViewFromBackground sets the orientation at once but posts the swap to the view's queue. Each
 * swap adds the new view, flips to it, then removes the old one and records the new view in
 * curView. AsyncLoadView views get onShow, and Showable views get onUnShow on the UI path only.
 */
package com.priromex.common.arch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

public class MainFrame extends ViewFlipper {
	/**
	 * Must be an Activity, because the orientation calls and getAppInstance cast it to one.
	 */
	private Context appInstance;
	private View curView;
	private View dialog;
	
	public MainFrame(Context appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		
		// Fades in from 60% to full opacity and out to transparent, 50 ms each.
		Animation in = new AlphaAnimation(0.6f, 1.0f);
		in.setDuration(50);
		Animation out = new AlphaAnimation(1.0f, 0.0f);
		out.setDuration(50);
		
		setInAnimation(in);
		setOutAnimation(out);
	}
	
	
	
	/**
	 * Acts at once on the calling thread, so it must run on the UI thread.
	 */
	public void showViewFromUI(View view) {
		if (view != null) {
			boolean canRotate = false;
			if (view instanceof Rotatable) {
				canRotate = true;
			}		
			if (canRotate) {
				if (((Activity)appInstance).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
					((Activity)appInstance).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				if (((Activity)appInstance).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					((Activity)appInstance).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			// A null view only removes the dialog child, if one is set, and leaves curView as it
			// is.
			if (dialog != null) {
				removeView(dialog);
				dialog = null;
			}
		}
		
		// Showing the view that is already current does nothing; null only closes the dialog.
		if (view != null && curView != view) {
			if (curView != null) {
				// The new view is added before showNext so the flipper has a next child to move
				// to.
				if (view instanceof AsyncLoadView) {
					AsyncLoadView al = (AsyncLoadView)view;
					addView(view);
					al.onShow();
					showNext();
				} else {
					addView(view);
					showNext();
				}
				
				// Only this UI path calls onUnShow on the outgoing view.
				if (curView instanceof Showable) {
					Showable showable = (Showable)curView;
					showable.onUnShow();
				}
				removeView(curView);
				curView = view;
			} else {
				// With no current view there is nothing to flip from, so the view is just added at
				// full size.
				curView = view;
				if (view instanceof AsyncLoadView) {
					AsyncLoadView al = (AsyncLoadView)view;
					al.onShow();
					
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					addView(view, lp);
				} else {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					addView(view, lp);
				}
			}
		}
	}
	
	public void showViewFromBackground(View view) {
		if (view != null) {
			boolean canRotate = false;
			if (view instanceof Rotatable) {
				canRotate = true;
			}		
			if (canRotate) {
				if (((Activity)appInstance).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
					((Activity)appInstance).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				if (((Activity)appInstance).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					((Activity)appInstance).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		final View tmpView = view;
		// curView is compared at call time and again when the Runnable runs, since an earlier
		// post may have shown the same view by then.
		if (curView != view) {
			this.post(new Runnable() {
				@Override
				public void run() {
					// An earlier post may already have shown this view.
					if (curView == tmpView) {
						return;
					}
					if (curView != null) {
						if (tmpView instanceof AsyncLoadView) {
							AsyncLoadView alv = (AsyncLoadView)tmpView;
							addView(tmpView);
							alv.onShow();
							showNext();
						} else {
							addView(tmpView);
							showNext();
						}
					
						removeView(curView);
						curView = tmpView;
					} else {
						curView = tmpView;
						if (tmpView instanceof AsyncLoadView) {
							AsyncLoadView alv = (AsyncLoadView)tmpView;
							alv.onShow();
							addView(tmpView);
						} else {
							// Added without params, so the frame's default layout params apply.
							addView(tmpView);
						}
					}
				}
			});
		}
	}
	
	public Activity getAppInstance() {
		return (Activity)appInstance;
	}
	
	public View getCurrentShowView() {
		return curView;
	}
	
	/**
	 * A null argument leaves both current animations in place.
	 */
	public void setAnimation(Animation in, Animation out) {
		if (in != null && out != null) {
			setInAnimation(in);
			setOutAnimation(out);
		}
	}

}
