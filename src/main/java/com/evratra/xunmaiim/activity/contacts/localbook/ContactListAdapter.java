/*
 * Adapts a list of ContactBean rows for the phone-book screen. The constructor walks the list
 * once, storing each row's section letter in sections and recording the first row of each letter
 * in a map handed to the QuickAlphabeticBar, so touching a letter there can jump to that row.
 * getView then uses sections to decide where a letter header appears, so the list must already be
 * ordered by those letters for each letter to form one block. Contact photos are read from the
 * contacts provider each time a row is bound.
 */
package com.evratra.xunmaiim.activity.contacts.localbook;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalor.android.weight.view.sortlistview.CharacterParser;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Phone-book rows grouped by the first letter of each contact's sort key. A contact who uses the
 * app shows "已添加" when already a friend, otherwise "添加" (opens the user's details); anyone
 * else shows "邀请" (opens a text message to the number). The letter index goes to the alphabet
 * bar.
 */
public class ContactListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ContactBean> list;
	private String[] sections;

	/**
	 * The bar receives the index here at construction, so a new adapter must be made whenever the
	 * list changes.
	 */
	public ContactListAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alpha) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// One letter per row, parallel to list; it is fixed at construction and goes stale if the
		// list is changed later.
		this.sections = new String[list.size()];
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++) {
			String letter = getAlpha(list.get(i).getSortKey());
			sections[i] = letter;
			// Only the first row of each letter is kept; if rows 0 and 1 map to A and row 2 to B,
			// the map is A to 0 and B to 2.
			if (!alphaIndexer.containsKey(letter)) {
				alphaIndexer.put(letter, i);
			}
		}
		alpha.setAlphaIndexer(alphaIndexer);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_book_list_item, parent, false);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.local_book_alpha);
			holder.photo = (ImageView) convertView.findViewById(R.id.local_book_photo);
			holder.name = (TextView) convertView.findViewById(R.id.local_book_name);
			holder.number = (TextView) convertView.findViewById(R.id.local_book_number);
			holder.action = (TextView) convertView.findViewById(R.id.local_book_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactBean contact = list.get(position);

		// The letter header shows on the first row of each letter.
		if (position == 0 || !sections[position].equals(sections[position - 1])) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(sections[position]);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		holder.name.setText(contact.getDesplayName());
		holder.number.setText(contact.getPhoneNum());
		// Cleared first because a recycled row may still show the previous contact's photo.
		holder.photo.setImageBitmap(null);
		// A null or non-positive photo id means no photo query is made.
		if (contact.getPhotoId() != null && contact.getPhotoId() > 0) {
			byte[] photo = loadPhoto(contact.getPhotoId());
			if (photo != null) {
				holder.photo.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
			}
		}

		if ("1".equals(contact.getIs_xunmai()) && "1".equals(contact.getIs_friend())) {
			holder.action.setText("已添加");
			holder.action.setTextColor(0xFF888888);
			// The listener is removed because a recycled row may still carry another contact's add
			// or invite listener.
			holder.action.setOnClickListener(null);
			holder.action.setClickable(false);
		} else if ("1".equals(contact.getIs_xunmai())) {
			holder.action.setText(R.string.add);
			holder.action.setTextColor(0xFF3399FF);
			holder.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.putExtra("cust_id", contact.getCustid());
					context.startActivity(intent);
				}
			});
		} else {
			holder.action.setText("邀请");
			holder.action.setTextColor(0xFF3399FF);
			holder.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_SENDTO with an smsto URI opens a messaging app addressed to the
					// number.
					Intent intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("smsto:" + contact.getPhoneNum()));
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/** "A".."Z" from the first letter of the sort key (Chinese read as pinyin), otherwise "#". */
	private static String getAlpha(String sortKey) {
		if (TextUtils.isEmpty(sortKey)) {
			return "#";
		}
		// If the converted text starts with anything other than a Latin letter, the regex below
		// fails and the row is filed under #.
		String pinyin = CharacterParser.getInstance().getSelling(sortKey.trim());
		String first = TextUtils.isEmpty(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
		return first.matches("[A-Z]") ? first : "#";
	}

	private byte[] loadPhoto(long photoId) {
		// The photo id is a row id in the contacts Data table, whose Photo.PHOTO column holds the
		// image bytes.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Null when the row is missing; the finally block closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static class ViewHolder {
		TextView alpha;
		ImageView photo;
		TextView name;
		TextView number;
		TextView action;
	}
}
