/*
 * Lets the user choose a payout account, remove one or add one, and sends the choice back as the
 * activity result. The list comes from RedEnvelopsHandle.getBindData in loadAccounts, which runs
 * on create, after a successful unbind, and when the bind screen answers 3. Each run builds a new
 * adapter and marks the row whose id equals bindId. The adapter calls back into refresh for a
 * delete, which asks first and then calls cancelBind. The unbound flag, set by cancelBind, decides
 * in back whether the caller gets result 4.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.AccountBean;
import com.evratra.xunmaiim.activity.redenvelopes.AddAccountInterface;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.redadapter.AddAlipayAccountBaseadapter;
import com.evratra.xunmaiim.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提现账户：列出已绑定的支付宝账号（outacct/bind/query），标出当前的 "bindId"。点一行以结果码 2
 * 返回 "pws"（账号）和 "ids"（绑定 id）；删除键解除绑定（outacct/bind/clear），解除过账号后返回时
 * 结果码为 4（调用方重新核对保存的账户）；"添加支付宝账号" 打开 BindAlipayAccountActivity，绑定成功后刷新。
 */
public class AddAccountActivity extends Activity implements AddAccountInterface {

	/**
	 * Request code of the bind screen; onActivityResult reloads the list only for this code.
	 */
	private static final int REQUEST_BIND = 1;

	private ListView listView;
	private View loading;
	private View emptyView;
	/**
	 * Each successful load replaces this list and hands it to the new adapter, so the click
	 * listener's positions match the rows on screen.
	 */
	private List<AccountBean> accounts = new ArrayList<AccountBean>();
	/**
	 * Set to -1 when the caller sends none, and set back to -1 once that account is unbound.
	 */
	private int bindId;
	/** An account was unbound here, so the caller's saved account must be checked again. */
	private boolean unbound;
	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);
		QYXApplication.getInstance().addActivity(this);
		bindId = getIntent().getIntExtra("bindId", -1);

		listView = (ListView) findViewById(R.id.add_account_list);
		loading = findViewById(R.id.loading);
		emptyView = findViewById(R.id.add_account_empty);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a row answers 2 even after an unbind here, so the caller gets the chosen
				// account and not result 4.
				AccountBean account = accounts.get(position);
				Intent data = new Intent();
				data.putExtra("pws", account.acctNo);
				data.putExtra("ids", account.id);
				setResult(2, data);
				finish();
			}
		});
		findViewById(R.id.add_alipay_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddAccountActivity.this, BindAlipayAccountActivity.class),
						REQUEST_BIND);
			}
		});
		findViewById(R.id.back_add_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		loadAccounts();
	}

	private void loadAccounts() {
		// The callback hides the spinner whatever the outcome; on a failed load the old rows and
		// empty view stay as they were.
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getBindData(new RedEnvelopsHandle.IBindDataResultListener() {
			@Override
			public void onBindData(int respCode, boolean result, String respMsg, JSONArray data) {
				loading.setVisibility(View.GONE);
				if (respCode == 0 && result && data != null) {
					accounts = AccountBean.getAccountBeans(data);
					// Index of the row to mark, or -1 when no account has the id bindId; if
					// several accounts share that id, the last one wins.
					int visible = -1;
					for (int i = 0; i < accounts.size(); i++) {
						if (accounts.get(i).id == bindId) {
							visible = i;
						}
					}
					listView.setAdapter(new AddAlipayAccountBaseadapter(AddAccountActivity.this, accounts, visible,
							AddAccountActivity.this));
					emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * The delete key of a row: asks, then clears that binding.
	 */
	@Override
	public void refresh(final int accountId, View view) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.dialog_title);
		builder.setMessage("确定解除绑定该支付宝账号吗？");
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelBind(accountId);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void cancelBind(final int accountId) {
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getCancelBind(String.valueOf(accountId), new RedEnvelopsHandle.ICancelBindResultListener() {
			@Override
			public void onCancelBind(int respCode, boolean result, String respMsg, String data) {
				loading.setVisibility(View.GONE);
				// a failure has already been toasted with the server's text
				if (respCode == 0 && result) {
					QYXApplication.showToast("解除绑定成功");
					unbound = true;
					// Forgets the current account when that one was removed, so the reload marks
					// no row.
					if (accountId == bindId) {
						bindId = -1;
					}
					loadAccounts();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BindAlipayAccountActivity answers 3 once the account is bound
		if (requestCode == REQUEST_BIND && resultCode == 3) {
			loadAccounts();
		}
	}

	private void back() {
		// Without an unbind no result is set, so the caller gets the default cancelled result.
		if (unbound) {
			setResult(4);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		// Matches the addActivity call in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
