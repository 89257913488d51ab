package com.evratra.xunmaiim;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskTestAccess;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.MyWalletActivity;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.Store;
import standin.WalletApi;

/** Wallet and red-envelope jobs (area R): helpers shared by their tests. */
public abstract class RedJobTest extends JobTest {
    @After
    public void unpaid() {
        PayTaskTestAccess.setPaid(false);
    }

    protected WalletApi wallet() {
        return server.module("WalletApi");
    }

    /** An account with a balance in fen and a pay password (null: none set). */
    protected Store.User payer(String phone, String name, long fen, String payPassword) {
        Store.User u = newUser(phone, "secret1", name);
        u.balance = fen;
        u.payPassword = payPassword;
        return u;
    }

    /** Me tab, then the wallet row once the balance has come. */
    protected static MyWalletActivity openWallet(TabMenuActivity tabs) {
        click(tabs, R.id.tab_me);
        waitFor(() -> text(tabs, R.id.account_money).startsWith("账户余额"));
        click(tabs, R.id.myred_layout);
        return next(MyWalletActivity.class);
    }

    protected static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Types digits into a PayPwdEditText (its typing field is its second child). */
    protected static void typeCells(View payPwdEdit, String digits) {
        ((EditText) ((ViewGroup) payPwdEdit).getChildAt(1)).setText(digits);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the pay password in the pay dialog and confirms. */
    protected static void pay(String password) {
        Dialog d = dialog();
        typeCells(d.findViewById(R.id.pay_password_edit), password);
        d.findViewById(R.id.pay_password_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickIn(Dialog d, int id) {
        View v = d.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view in the dialog that shows the text (a button without an id). */
    protected static void clickText(Dialog d, String text) {
        View v = withText(d.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands the result the child screen set back to the screen that started it. */
    protected static void back(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A wallet request as another account's device makes it (xm-prp/path, form params). */
    protected JSONObject call(Store.User u, String path, String... params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "xm-prp/" + path + "?token=" + u.token
                + "&custId=" + u.id).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder("version=1");
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }
}
