/*
 * Builds every page view once in onCreate into an array that the anonymous PagerAdapter adds to
 * and removes from the pager by position. The last picture is wrapped in a frame with a button at
 * its bottom centre. onClick, the button's only listener, starts MainActivity and then finishes
 * this screen, so going back does not return to the guide.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 新版本引导页: three guide pictures in a ViewPager; the last page's button opens MainActivity.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private static final int[] PAGES = { R.drawable.goodfellowship_clew01,
			R.drawable.goodfellowship_clew02, R.drawable.goodfellowship_clew03 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_interface);
		final View[] views = new View[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(PAGES[i]);
			views[i] = image;
		}
		// The last image goes into the frame before its array slot is overwritten; the other order
		// would lose the image. The button is added second, so it is drawn above the picture.
		FrameLayout last = new FrameLayout(this);
		last.addView(views[PAGES.length - 1]);
		Button start = new Button(this);
		start.setText("开始体验");
		start.setOnClickListener(this);
		last.addView(start, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		views[PAGES.length - 1] = last;

		((ViewPager) findViewById(R.id.guide_ViewPage)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view instance is reused each time a page is shown. destroyItem must
				// detach it, because a view that still has a parent cannot be added again.
				container.addView(views[position]);
				return views[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
