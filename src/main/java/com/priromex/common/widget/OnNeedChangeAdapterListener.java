/*
 * Callback contract for switching a DynamicsListView's adapter to previous-page or next-page data
 * in response to a drag. It pairs each direction with a finished flag that the listener both
 * reports and lets callers set, so callers can see whether the swap for that direction is
 * complete.
 */
package com.priromex.common.widget;

import android.widget.Adapter;

public interface OnNeedChangeAdapterListener {
	
	/*
	 *  响应拖动事件，在需要更改Adapter以展现上一页面数据时调用
	 *  Listener需要在该方法中修改listView的Adapter，也可进行其它操作
	 */
	public void onNeedChangeForPrevious(DynamicsListView listView, Adapter previousAdapter);
	
	/*
	 *  响应拖动事件，在需要更改Adapter以展现下一页面数据时调用
	 *  Listener需要在该方法中修改listView的Adapter，也可进行其它操作 
	 */
	public void onNeedChangeForNext(DynamicsListView listView, Adapter nextAdapter);
	
	/*
	 * 判断上一页面数据是否已经设置完成
	 */
	public boolean isChangeForPreviousFinished();
	
	/*
	 * 判断下一页面数据是否已经设置完成
	 */
	public boolean isChangeForNextFinished();
	
	/*
	 * 设定上一页面数据已更改完成
	 */
	public void setChangeForPreviousFinished(boolean isChangeForPreviousFinished);
	
	/*
	 * 设定下一页面数据已更改完成
	 */
	public void setChangeForNextFinished(boolean isChangeForNextFinished);
	
}
