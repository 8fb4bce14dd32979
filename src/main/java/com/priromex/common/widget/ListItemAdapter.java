package com.priromex.common.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;

//***********方便制作列表的Adapter***********************************
public class ListItemAdapter extends BaseAdapter{
	/**
	 * Pairs a row view with an optional click listener. The adapter hands out these views as they
	 * are.
	 */
	private class ViewAttachWraper{
		public View view = null;
		public View.OnClickListener clickListener = null;
	}
	
	/**
	 * These flags mean that the first entry is the refresh view and the last entry is the more
	 * view. The getters and removeRefreshAndMoreView rely on those positions.
	 */
	private boolean hasRefresh = false;
	private boolean hasMore = false;
	private LinkedList<ViewAttachWraper> viewList = new LinkedList<ViewAttachWraper>();

	//*********构造函数******************************
	public ListItemAdapter(Activity appInstance) {
	}
	//*********增加一组Item******************************
	//*v:item主体view
	//*listener:item点击监听器
	public void addView(View v,View.OnClickListener listener){
		ViewAttachWraper wraper = new ViewAttachWraper();
		wraper.view = v;
		wraper.clickListener = listener;
		viewList.addLast(wraper);
	}
	//*********增加刷新按钮******************************
	//*v:刷新按钮view
	public void addRefreshView(View v){
		ViewAttachWraper wraper = new ViewAttachWraper();
		wraper.view = v;
		wraper.clickListener = null;
		// The refresh view goes to the front and the more view to the back. Items added after
		// addMoreView land behind it, so add the more view last.
		viewList.addFirst(wraper);
		hasRefresh = true;
	}
	//*********增加更多项按钮******************************
	//*v:更多项按钮view
	public void addMoreView(View v){
		ViewAttachWraper wraper = new ViewAttachWraper();
		wraper.view = v;
		wraper.clickListener = null;
		viewList.addLast(wraper);
		hasMore = true;
	}
	//*********获取刷新按钮******************************
	public View getRefreshView(){
		return hasRefresh?viewList.getFirst().view:null;
	}
	//*********获取更多项按钮******************************
	public View getMoreView(){
		return hasMore?viewList.getLast().view:null;
	}
	//*********移除刷新按钮与更多项按钮******************************
	public void removeRefreshAndMoreView(){
		if (hasRefresh){
			viewList.removeFirst();
			hasRefresh = false;
		}
		if (hasMore){
			viewList.removeLast();
			hasMore = false;
		}
	}
	//*********从列表头部删除多个Item******************************
	//*maxcount:删除Item个数
	public int removeFromFirst(int maxcount){
		// Removes at most maxcount entries, fewer if the list empties, and returns how many are
		// left. For example, 5 entries with maxcount 3 leaves 2, and zero or a negative count
		// removes nothing. The refresh view goes with the first entry removed and the more view
		// with the last.
		for (int i=0;i<maxcount;i++)
			if (viewList.size() > 0) {
				viewList.removeFirst();
				hasRefresh = false;
			}
		hasMore = hasMore && viewList.size() > 0;
		return viewList.size();
	}
	//*********增加一组Item******************************
	//*v:item主体view
	public void addView(View v){
		ViewAttachWraper wraper = new ViewAttachWraper();
		wraper.view = v;
		viewList.addLast(wraper);
	}
	//*********获得Item数目******************************
	@Override
	public int getCount() {
		return viewList.size();
	}
	//*********清空列表******************************
	public void clear(){
		hasRefresh = false;
		hasMore = false;
		viewList.clear();
	}
	//*********获得Item******************************
	//*position:Item位置
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the view.
		return position;
	}
	//*********获得Item ID******************************
	//*position:Item位置
	@Override
	public long getItemId(int position) {
		return position;
	}
	//*********获得Item点击监听器******************************
	//*position:Item位置
	public View.OnClickListener getOnClickListener(int position){
		// The listener is null for the refresh view, the more view and views added without one.
		ViewAttachWraper wraper = viewList.get(position);
		return wraper.clickListener;
	}
	//*********获得Item具体view******************************
	//*position:Item位置
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each stored view is tied to one position and is never
		// recycled for another row.
		ViewAttachWraper wraper = viewList.get(position);
		return wraper.view;
	}
}
