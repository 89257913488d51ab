/*
 * Both showDialog overloads end in the String version, which sets the message, a confirm button
 * and a cancel button, then applies cancelable before showing. showSingleBtnDialog builds the same
 * dialog with only the confirm button. The cancelable flag decides whether the back key can close
 * the dialog without a button.
 */
package com.evratra.xunmaiim.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.evratra.xunmaiim.callback.IOnBottomDialogListener;

/**
 * Static helpers that build and show a MyDialog with a message. The confirm button closes the
 * dialog and then calls the listener; the cancel button only closes it.
 */
public class DialogUtility {

	public static void showDialog(Context context, int contentResId, int sureResId, int cancelResId,
			boolean cancelable, IOnBottomDialogListener listener) {
		// Resolves the message string and delegates, so both overloads behave alike.
		showDialog(context, context.getString(contentResId), sureResId, cancelResId, cancelable, listener);
	}

	public static void showDialog(Context context, String content, int sureResId, int cancelResId,
			boolean cancelable, final IOnBottomDialogListener listener) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setMessage(content);
		builder.setPositiveButton(sureResId, sureListener(listener));
		builder.setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		MyDialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void showSingleBtnDialog(Context context, int contentResId, int btnResId,
			boolean cancelable, IOnBottomDialogListener listener) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setMessage(context.getString(contentResId));
		builder.setPositiveButton(btnResId, sureListener(listener));
		MyDialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	private static DialogInterface.OnClickListener sureListener(final IOnBottomDialogListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener runs with this dialog already closed; with a null listener the
				// button only closes the dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.onClicked();
				}
			}
		};
	}
}
