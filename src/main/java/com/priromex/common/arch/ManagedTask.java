/*
 * Runs a TaskListener's stages as an AsyncTask. onPreExecute first shows a ProgressView in the
 * given XYLayout, if one is set, and then calls the listener. doInBackground forwards to the
 * listener on the worker thread. Completion or cancellation closes the progress view, calls the
 * listener, then calls onFinally at most once, and removes the task from its TaskManager. Every
 * listener call is wrapped so that exceptions are only logged through Trace.debug. The position,
 * size and message setters must be called before execute, because onPreExecute reads them.
 */
package com.priromex.common.arch;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.priromex.common.Trace;

public class ManagedTask extends AsyncTask<Void, Void, Void> {
	protected LinearLayout wrongprogressContainer;
	protected XYLayout progressContainer;
	private ProgressView pv;
	/**
	 * The defaults centre a 30 by 30 indicator in the container.
	 */
	private int xpos = XYLayout.LayoutParams.CENTER;
	private int ypos = XYLayout.LayoutParams.CENTER;
	private int width = 30;
	private int height = 30;
	
	private TaskManager opm;
		
	protected TaskListener taskListener;
	
	private String message;
	
	private String name;
	
	private boolean isFinished;
	
	private Activity appInstance;
	
	/**
	 * Makes onFinally run at most once, whether the task ends through onPostExecute or
	 * onCancelled.
	 */
	private boolean isfinallyexecuted = false;
	
	public ManagedTask(Activity appInstance, TaskManager opm){
		this.appInstance = appInstance;
		this.opm = opm;

	}
	
	public void setTaskName(String name){
		this.name = name;
	}
	
	public String getTaskName(){
		return name;
	}
	
	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public boolean isFinished() {
		return isFinished;
	}
	
	public void setTaskListener(TaskListener resultListener){
		this.taskListener = resultListener;		
	}
	
	public void setProgressContainer(XYLayout progressContainer){
		this.progressContainer = progressContainer;
	}
	
	public void setProgressPosition(int xpos, int ypos){
		this.xpos = xpos;
		this.ypos = ypos;
	}
	
	public void setProgressSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public XYLayout getProgressContainer(){
		return progressContainer;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try{
			// Exceptions are only logged, so onPostExecute still follows; with no listener this
			// step does nothing.
			if(taskListener!=null)taskListener.doInBackground();
		}catch(Exception e){
			Trace.debug(e);
		}
		return null;
	}
		
	@Override
	protected void onCancelled () {
		try{
			// Marked finished before the callbacks, so isFinished is already true inside
			// onCanceled.
			setFinished(true);
			if(progressContainer!=null)pv.close();
			if(taskListener!=null)taskListener.onCanceled();
		}catch(Exception e){
			Trace.debug(e);
		}finally{
			if(!isfinallyexecuted){
				isfinallyexecuted = true;
				try{
					if(taskListener!=null)taskListener.onFinally();
				}catch(Exception e){
					Trace.debug(e);
				}
			}
			// Runs even after a listener failure, so the manager stops listing this task.
			opm.removeTask(this);
			
		}
		
	}
	

	public void setProgressMessage(String message){
		this.message = message;
	}
	@Override
	protected void onPreExecute() {
		try{
			// With no container no progress view is made, and pv stays null.
			if(progressContainer!=null){
				pv = new ProgressView(appInstance,progressContainer);
				pv.setProgressPosition(xpos, ypos);
				pv.setProgressSize(width, height);
				
				if (message != null) {
					pv.setText(message);
				}
				pv.show();
			}

		}catch(Exception e){
			Trace.debug(e);
		}finally{
			try{
				// Runs in finally, so the listener's onPreExecute is called even if building the
				// progress view failed.
				if(taskListener!=null)taskListener.onPreExecute();
			}catch(Exception e1){
				Trace.debug(e1);
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		try{
			setFinished(true);
			if(pv!=null)pv.close();
			if(taskListener!=null)taskListener.onPostExecute();
		}catch(Exception e){
			Trace.debug(e);
		}finally{
			if(!isfinallyexecuted){
				isfinallyexecuted = true;
				try{
					if(taskListener!=null)taskListener.onFinally();
				}catch(Exception e){
					Trace.debug(e);
				}
			}
			opm.removeTask(this);
			
		}
	}

	


}
