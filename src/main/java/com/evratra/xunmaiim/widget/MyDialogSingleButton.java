/*
 * Dialog with a single button. Its nested Builder collects a message or a custom content view plus
 * the button text and listener, then create() inflates dialog_single_btn_layout into a new dialog
 * styled R.style.dialog. The button is shown only when a listener was set. A message takes
 * precedence over a content view, and with neither the layout's own content remains. create() also
 * stores the dialog, so getDialog() returns null until create() has run and returns the latest
 * dialog afterwards.
 */
package com.evratra.xunmaiim.widget;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

@SuppressWarnings("unused")
public class MyDialogSingleButton extends Dialog {
	public MyDialogSingleButton(Context context) {
		super(context);
	}

	public MyDialogSingleButton(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		DialogInterface.OnClickListener cancelBtnClickListener;
		private String message;
		private View contentView;
		private String cancelTextView;
		private Dialog mDialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The resource text is cast to String, so the resource must be plain text rather than
		 * styled text.
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// The positive-button setter fills the cancel_btn fields, and a click on that button
			// is reported as BUTTON_NEGATIVE.
			this.cancelTextView = (String) context.getText(positiveButtonText);
			this.cancelBtnClickListener = listener;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Dialog getDialog() {
			return this.mDialog;
		}

		@SuppressLint("NewApi")
		public MyDialogSingleButton create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MyDialogSingleButton dialog = new MyDialogSingleButton(
					context, R.style.dialog);
			FrameLayout layout = (FrameLayout) inflater.inflate(
					R.layout.dialog_single_btn_layout, null);
			dialog.addContentView(
					layout,
					new ActionBar.LayoutParams(
							ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.WRAP_CONTENT));

			// set the confirm button
			if (cancelBtnClickListener != null) {
				((Button) layout.findViewById(R.id.cancel_btn))
						.setText(cancelTextView);
				((Button) layout.findViewById(R.id.cancel_btn))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The click is only forwarded; the dialog stays open unless the
								// listener dismisses it through the dialog argument.
								cancelBtnClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				((LinearLayout) layout.findViewById(R.id.content_layout))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content_layout))
						.addView(contentView, new ActionBar.LayoutParams(
								ActionBar.LayoutParams.MATCH_PARENT,
								ActionBar.LayoutParams.WRAP_CONTENT));
				((LinearLayout) layout.findViewById(R.id.content_layout))
						.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			// The same inflated layout, now filled in, is set as the content again after having
			// been added above.
			dialog.setContentView(layout);

			mDialog = dialog;

			return dialog;
		}
	}
}
