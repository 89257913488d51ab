package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.contacts.ChooseContactsActivity;
import com.evratra.xunmaiim.activity.label.CreateLabelActivity;
import com.evratra.xunmaiim.activity.label.LabelListActivity;

import org.junit.Test;

import java.util.Arrays;

import standin.ContactsApi;
import standin.Store;

/** Contact labels: create one with members, rename it, delete it. */
public class LabelTest extends ContactsJobTest {
    /**
     * Reads the name text of the first row, which carries the label's member count as well.
     */
    private static String label(ListView list) {
        return ((TextView) row(list, 0).findViewById(R.id.label_name_tv)).getText().toString();
    }

    @Test
    public void createRenameAndDeleteALabel() {
        Store.User me = newUser("13700000001", "secret1", "我");
        Store.User hong = newUser("13700000002", "secret1", "小红");
        Store.User gang = newUser("13700000003", "secret1", "小刚");
        server.store.befriend(me.id, hong.id);
        server.store.befriend(me.id, gang.id);
        TabMenuActivity tabs = login("13700000001", "secret1");
        // The 2 matches the two friendships made above.
        contacts(tabs, 2);
        click(tabs, R.id.my_label_layout);
        LabelListActivity labels = next(LabelListActivity.class);
        click(labels, R.id.title_right_layout);
        ChooseContactsActivity choose = next(ChooseContactsActivity.class);
        ListView friends = (ListView) choose.findViewById(R.id.listview);
        tapRow(friends, 0);
        tapRow(friends, 1);
        click(choose, R.id.title_right_layout);
        CreateLabelActivity create = next(CreateLabelActivity.class);
        type(create, R.id.label_name_et, "同事");
        click(create, R.id.title_right_layout);
        // The label list reloads only after the editor has finished.
        waitFor(create::isFinishing);
        ListView list = (ListView) labels.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("同事(2)", label(list));
        ContactsApi.Tag tag = contactsApi().tags.values().iterator().next();
        // The members are stored in the order the two friend rows were chosen.
        assertEquals(Arrays.asList(hong.id, gang.id), tag.members);

        tapRow(list, 0);
        CreateLabelActivity edit = next(CreateLabelActivity.class);
        type(edit, R.id.label_name_et, "好友");
        click(edit, R.id.title_right_layout);
        // The editor was started for a result; handing that result back makes the list reload.
        returnResult(labels, edit);
        waitFor(() -> "好友(2)".equals(label(list)));
        // The Tag read earlier must be renamed in place for this check to see the new name.
        assertEquals("好友", tag.name);

        // The long-click listener is called directly on the first row; confirming the dialog
        // deletes the label on the server and in the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        press(labels.getString(R.string.yes));
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(contactsApi().tags.isEmpty());
    }
}
