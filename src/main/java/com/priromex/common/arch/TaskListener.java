/*
 * The callbacks ManagedTask forwards its AsyncTask stages to, plus onFinally.
 */
package com.priromex.common.arch;

public interface TaskListener {
	void onPreExecute();
	void doInBackground();
	void onPostExecute();
	void onCanceled();
	void onFinally();
}
