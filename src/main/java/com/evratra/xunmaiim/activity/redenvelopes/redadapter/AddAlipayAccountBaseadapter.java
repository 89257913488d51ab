/*
 * Adapts a list of AccountBean into rows that show each acctNo. Only the row whose index equals
 * position_visible shows the tag icon; an index outside the list marks no row. A row's delete
 * button passes that row's account id and the clicked view to AddAccountInterface.refresh, which
 * the owner supplies. Rows are recycled through a view holder stored as the row's tag.
 */
package com.evratra.xunmaiim.activity.redenvelopes.redadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.AccountBean;
import com.evratra.xunmaiim.activity.redenvelopes.AddAccountInterface;

import java.util.List;

public class AddAlipayAccountBaseadapter extends BaseAdapter{

	private Context context;
	private List<AccountBean> list;
	/**
	 * Index of the row that shows the tag icon, fixed at construction; for example, 0 marks the
	 * first account.
	 */
	private int position_visible = 0;
	private AddAccountInterface interfaces;
	
	public AddAlipayAccountBaseadapter(Context context,List<AccountBean> list,int position_visible,AddAccountInterface interfaces){
		this.context = context;
		this.list = list;
		this.position_visible = position_visible;
		this.interfaces = interfaces;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder holder = new Viewholder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_add_account, null);
			holder.text_account = (TextView)convertView.findViewById(R.id.text_alipay_account);
			holder.img_delete = (ImageButton)convertView.findViewById(R.id.alipay_delete);
			holder.img_tag = (ImageView)convertView.findViewById(R.id.alipay_tag_log);
			// The holder is stored on the row so the reuse branch can fetch its views without
			// calling findViewById again.
			convertView.setTag(holder);
		}else{
			holder = (Viewholder) convertView.getTag();
		}
		holder.img_delete.setTag(position);
		// The listener is replaced on every bind, so a recycled row deletes the account it
		// currently shows and not the one it showed before.
		holder.img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   int id = list.get(position).id;
				interfaces.refresh(id,v);
			}
		});

		// Both branches set visibility, so a recycled row never keeps the icon state of an earlier
		// position.
		if (position == position_visible) {
			holder.img_tag.setVisibility(View.VISIBLE);
		}else{
			holder.img_tag.setVisibility(View.GONE);
		}
		holder.text_account.setText(list.get(position).acctNo);
		return convertView;
	}
	class Viewholder{
		TextView text_account;
		ImageButton img_delete;
		ImageView img_tag;
	}
}
