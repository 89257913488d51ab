package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ContactsApi;

/** Steps the contacts tests share: the contacts tab, list rows, dialogs and results. */
public abstract class ContactsJobTest extends JobTest {
    protected ContactsApi contactsApi() {
        return server.module("ContactsApi");
    }

    /** Opens the contacts tab and waits until its list shows this many friends. */
    protected static ListView contacts(TabMenuActivity tabs, int count) {
        click(tabs, R.id.tab_contacts);
        ListView list = (ListView) tabs.findViewById(R.id.user_listview);
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** A row of a list as the list shows it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The contacts tab's rows, each as "letter header|name" (header "" when hidden). */
    protected static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) row(list, i);
            TextView letter = (TextView) row.getChildAt(0);
            out.add((letter.getVisibility() == View.VISIBLE ? letter.getText() : "") + "|"
                    + ((TextView) row.findViewById(R.id.user_name)).getText());
        }
        return out;
    }

    /** Taps a row as a user does. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the app started, checked by class, without bringing it up. */
    protected static Intent started(Class<?> expected) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    protected static void returnResult(Activity from, Activity finished) {
        waitFor(finished::isFinishing);
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
