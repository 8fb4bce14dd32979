/*
 * Builds and shows two kinds of AlertDialog in one call each: a titled message with positive and
 * negative buttons, and a titled item list whose item taps and optional exit button all report
 * through OnAlertSelectId. Both methods return the dialog after show() has already displayed it,
 * so callers can keep it and dismiss it later.
 */
package com.sellelia.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框: a confirm dialog with two buttons, and a list of choices.
 */
public class CustomAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String msg, String title, String positive,
			String negative, boolean cancelable, DialogInterface.OnClickListener onPositive,
			DialogInterface.OnClickListener onNegative) {
		// With cancelable false, the Back key does not close the dialog, so only the two buttons
		// end it.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative)
				.setCancelable(cancelable).show();
	}

	/**
	 * 列表选择框: a tap on item i calls onClick(i); the exit button, when given, calls
	 * onClick(items.length).
	 */
	public static Dialog showAlert(Context context, String title, final String[] items, String exit,
			final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDo.onClick(which);
					}
				});
		// With a null exit label no button is added, and the caller never receives items.length.
		if (exit != null) {
			builder.setNegativeButton(exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For three items this reports 3, one past the last item index 2, so it cannot
					// be mistaken for a tapped item.
					alertDo.onClick(items.length);
				}
			});
		}
		return builder.show();
	}
}
