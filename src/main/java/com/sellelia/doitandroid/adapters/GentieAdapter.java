/*
 * Keeps every comment page received so far in one list and hands that whole list to the parent
 * adapter after each addition.
 */
package com.sellelia.doitandroid.adapters;

import android.content.Context;

import com.sellelia.adapter.CommendListAdapter;
import com.sellelia.bean.CommendItemBean;
import com.sellelia.doitandroid.pojo.Tiezi;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment ("跟帖") rows, shown as the main version's comment list shows them; pages are appended.
 */
public class GentieAdapter extends CommendListAdapter {
	private List<CommendItemBean> tiezis = new ArrayList<CommendItemBean>();

	public GentieAdapter(List<Tiezi> list, Context context) {
		super(context);
		addMoreData(list);
	}

	public void addMoreData(List<Tiezi> more) {
		// A null page adds nothing but still passes the current list on again.
		if (more != null) {
			tiezis.addAll(more);
		}
		addCommendList(tiezis);
	}
}
