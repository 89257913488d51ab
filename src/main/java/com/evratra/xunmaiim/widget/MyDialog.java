/*
 * Collects a title, message, list view and two button texts with listeners in a Builder, then
 * create() lays them out top to bottom in a padded white vertical layout inside a new MyDialog.
 * create() also keeps that dialog for getDialog(). Each button passes its click to its listener
 * with the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE.
 */
package com.evratra.xunmaiim.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Dialog with an optional title, a message or a list, and up to two buttons.
 */
public class MyDialog extends Dialog {
	public MyDialog(Context context) {
		super(context);
	}

	/**
	 * Nothing is built until create(); the setters only store values. The buttons do not dismiss
	 * the dialog themselves; their listeners do that.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private ListView listView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private Dialog mDialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// The resource id is resolved right away through the builder's context, so create()
			// only ever sees the resulting string.
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Shown below the message, for menus; the caller handles its item clicks.
		 */
		public Builder setListView(ListView listView) {
			this.listView = listView;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// Resolves the id to text and delegates, so both overloads end in the same two fields.
			return setPositiveButton(context.getString(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(negativeButtonText), listener);
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Returns null until create() has been called.
		 */
		public Dialog getDialog() {
			return this.mDialog;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			// The no-title feature has to be requested before setContentView further down, or the
			// window rejects the request.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Converts 16 dp to pixels. For example, density 2.0 gives 32 px of outer padding, and
			// pad / 2 gives 16 px around the title and message gaps.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(pad, pad, pad, pad);

			// TextUtils.isEmpty treats null and "" alike, so an empty title or message adds no
			// view at all.
			if (!TextUtils.isEmpty(title)) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				titleView.setTextColor(Color.BLACK);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				titleView.setPadding(0, 0, 0, pad / 2);
				layout.addView(titleView);
			}
			if (!TextUtils.isEmpty(message)) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextSize(16);
				messageView.setTextColor(Color.DKGRAY);
				messageView.setPadding(0, pad / 2, 0, pad / 2);
				layout.addView(messageView);
			}
			if (listView != null) {
				// A view can have only one parent, so it is detached first. This lets the same
				// ListView be reused by a second create() call instead of making addView throw.
				if (listView.getParent() != null) {
					((ViewGroup) listView.getParent()).removeView(listView);
				}
				layout.addView(listView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// The button row exists only when at least one text is non-null; an empty string still
			// produces a button, while a null text drops it even if a listener was set.
			if (negativeButtonText != null || positiveButtonText != null) {
				LinearLayout buttons = new LinearLayout(context);
				buttons.setGravity(Gravity.END);
				// Negative is added before positive, so it sits to its left, and Gravity.END
				// pushes the pair to the trailing edge.
				if (negativeButtonText != null) {
					buttons.addView(button(dialog, negativeButtonText, negativeButtonClickListener,
							DialogInterface.BUTTON_NEGATIVE));
				}
				if (positiveButtonText != null) {
					buttons.addView(button(dialog, positiveButtonText, positiveButtonClickListener,
							DialogInterface.BUTTON_POSITIVE));
				}
				layout.addView(buttons);
			}
			dialog.setContentView(layout);
			// Each create() builds a new dialog and replaces the reference, so getDialog() returns
			// the most recent one.
			mDialog = dialog;
			return dialog;
		}

		private Button button(final MyDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			button.setText(text);
			// With a null listener the button does nothing and the dialog stays open.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			return button;
		}
	}
}
