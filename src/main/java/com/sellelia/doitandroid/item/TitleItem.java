/*
 * Builds a vertical LinearLayout that holds one header TextView. The view shows the name passed
 * in, in white 18-unit text, right-aligned over the bg_top_title background.
 */
package com.sellelia.doitandroid.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.R;

public class TitleItem extends LinearLayout{
	private Context context;
	private String titName;

	public TitleItem(Context context,String name) {
		super(context);
		this.context = context;
		this.titName = name;
		buildView();
	}

	private void buildView(){
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp;
		// 标题
		llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(context);
		textView.setBackgroundResource(R.drawable.bg_top_title);
		textView.setText(titName);
		textView.setTextSize(18.0f);
		textView.setTextColor(Color.WHITE);
		// setPadding takes raw pixels, so the 12 top and 10 right offsets do not scale with screen
		// density.
		textView.setPadding(0, 12, 10, 0);
		textView.setGravity(Gravity.RIGHT);
		addView(textView, llp);
	}

}
