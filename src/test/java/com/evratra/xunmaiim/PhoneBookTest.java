/*
 * Checks the local phone book screen against a fake contacts provider registered under the
 * Contacts authority. The provider answers every query with the same three contacts, filling
 * whichever columns were asked for. The first test registers two of those numbers as accounts, one
 * already a friend, and reads each row's number and action label. The second test registers no
 * provider, so the screen finds no contacts, and a search then shows the empty view.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.contacts.LocalBookActivity;
import com.evratra.xunmaiim.activity.contacts.SearchFriendsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

/** The phone book shows which of the phone's contacts use the app. */
public class PhoneBookTest extends ContactsJobTest {
    /** The phone's contacts: name, number, sort key, one row each. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Numbers are written with spaces, with dashes or bare; the expected list below shows them
         * as plain digits. Sort keys are pinyin.
         */
        static final String[][] ROWS = {
                {"李四", "137 0000 0032", "li si"}, {"王五", "139-0000-0000", "wang wu"}, {"张三", "13700000031", "zhang san"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < ROWS.length; i++) {
                Object[] values = new Object[projection.length];
                for (int j = 0; j < projection.length; j++) {
                    String col = projection[j];
                    // Known columns take the name, number, sort key, a lookup key k0 to k2 or
                    // photo id 0; any other column gets the 1-based row number, so an id column on
                    // the third row reads 3.
                    values[j] = col.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? ROWS[i][0]
                            : col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? ROWS[i][1]
                            : col.equals(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY) ? ROWS[i][2]
                            : col.equals(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY) ? "k" + i
                            : col.equals(ContactsContract.CommonDataKinds.Phone.PHOTO_ID) ? 0 : i + 1;
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up, since the rows are constant; true reports a successful load.
            return true;
        }

        /**
         * This and the remaining write operations do nothing, so the phone book can only be read.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneBookShowsWhoUsesTheApp() {
        // Registers the fake provider under ContactsContract.AUTHORITY so the app's contacts
        // queries reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Store.User me = newUser("13700000001", "secret1", "我");
        // 张三 is a friend, 李四 has an account but is not a friend, and 王五 has no account.
        server.store.befriend(me.id, newUser("13700000031", "secret1", "张三").id);
        newUser("13700000032", "secret1", "李四");
        TabMenuActivity tabs = login("13700000001", "secret1");
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.add_friends_layout);
        click(next(SearchFriendsActivity.class), R.id.relative_local_data);
        LocalBookActivity book = next(LocalBookActivity.class);
        ListView list = (ListView) book.findViewById(R.id.contact_list);
        // The list is filled only after the contacts load, so the test waits for an adapter.
        waitFor(() -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            shown.add(((TextView) row.findViewById(R.id.local_book_number)).getText() + " "
                    + ((TextView) row.findViewById(R.id.local_book_action)).getText());
        }
        // Rows follow sort-key order (li si, wang wu, zhang san): 添加 for an account that is not a
        // friend yet, 邀请 for a number with no account, 已添加 for a friend, with separators dropped
        // from numbers.
        assertEquals(Arrays.asList("13700000032 添加", "13900000000 邀请", "13700000031 已添加"), shown);
    }

    @Test
    public void searchingAnEmptyPhoneBookFindsNoOne() {
        newUser("13700000001", "secret1", "我");
        TabMenuActivity tabs = login("13700000001", "secret1");
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.add_friends_layout);
        click(next(SearchFriendsActivity.class), R.id.relative_local_data);
        LocalBookActivity book = next(LocalBookActivity.class);
        // With no provider registered the query finds nothing, and the screen toasts that the book
        // is empty.
        waitFor(() -> "通讯录无联系人".equals(latestToast()));
        type(book, R.id.icon_edit_search, "137");
        // Searching an empty book shows the no-data view.
        assertEquals(View.VISIBLE, book.findViewById(R.id.no_data_text).getVisibility());
    }
}
