/*
 * Base for OnNeedChangeAdapterListener implementations. Subclasses supply the two abstract
 * callbacks, which receive a DynamicsListView and its Adapter. This class only keeps one finished
 * flag per direction behind the interface's getters and setters.
 */
package com.priromex.common.widget;

import android.widget.Adapter;

public abstract class AbstractAdapterNeedChangeListener
implements OnNeedChangeAdapterListener{
	/**
	 * Both flags start true and change only through the setters below. Nothing in this class ties
	 * them to the abstract callbacks.
	 */
	protected boolean changeforprevfinished = true;
	protected boolean changefornextfinished = true;
	
	public AbstractAdapterNeedChangeListener(){}
	public abstract void onNeedChangeForNext(DynamicsListView dlv,Adapter adapter);
	public abstract void onNeedChangeForPrevious(DynamicsListView dlv,Adapter adapter);
	
	@Override
	public void setChangeForPreviousFinished(boolean isfinished) {
		changeforprevfinished = isfinished;
	}

	@Override
	public boolean isChangeForPreviousFinished() {
		return changeforprevfinished;
	}

	@Override
	public void setChangeForNextFinished(boolean isfinished) {
		changefornextfinished = isfinished;
	}

	@Override
	public boolean isChangeForNextFinished() {
		return changefornextfinished;
	}
}
