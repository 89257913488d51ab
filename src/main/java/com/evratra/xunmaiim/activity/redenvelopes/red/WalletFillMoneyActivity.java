/*
 * Shows the wallet top-up layout and nothing more: it reads no extras, sets no listeners and keeps
 * no state.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.os.Bundle;

import com.evratra.xunmaiim.R;

public class WalletFillMoneyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_wallet_fill_money);
	}

}
