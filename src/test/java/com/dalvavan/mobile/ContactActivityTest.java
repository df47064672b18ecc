/*
 * Checks that the contact list in ContactActivity shows the installed phone contacts, that
 * checking a row's box adds an excluded-contact row to the database at once and unchecking removes
 * it, and that a freshly built activity restores the checks from that table. Before each test the
 * session is marked signed in and given an away message and the dial code 972. The missed-call
 * numbers at the end are written in that international form. The test ends by feeding missed calls
 * through CallHandlingTest and looking for a started home screen.
 */
package com.dalvavan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavan.mobile.activities.ContactActivity;
import com.dalvavan.mobile.adapters.ContactListAdapter;
import com.dalvavan.mobile.database.DatabaseHandler;
import com.dalvavan.mobile.service.CallHandlingTest;
import com.dalvavan.mobile.utility.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Excluded contacts: the phone's contacts are listed, a checked contact is excluded, and calls
 * from excluded numbers get nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SharedData sharedData = new SharedData(app);
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, "We are away");
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE, "972");
        // Arguments alternate name and number, giving three contacts; the assertions below expect
        // them listed in this order, at positions 0 to 2.
        TestContacts.install("Avi Cohen", "050-111 2222", "Dana Levi", "052-333 4444", "Noa Mizrahi", "054-555 6666");
    }

    /**
     * Each call builds a new row with no recycled view. The test relies on getView wiring the
     * checkbox, so toggling a box on this detached row still writes to the database.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Opens and closes its own connection on each call, so the count reflects what the activity
     * has written so far.
     */
    private int excludedRows() {
        DatabaseHandler db = DatabaseHandler.openConnection(app);
        int rows = db.getExtractedMembersData().size();
        db.closeConnection();
        return rows;
    }

    @Test
    public void checkedContactsAreExcludedFromReplies() {
        ListView list = Robolectric.buildActivity(ContactActivity.class).setup().get().findViewById(R.id.contactList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Avi Cohen", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("050-111 2222", ((TextView) row(list, 0).findViewById(R.id.tv_contact)).getText().toString());
        ((CheckBox) row(list, 0).findViewById(R.id.phn_checkbox)).setChecked(true);
        ((CheckBox) row(list, 1).findViewById(R.id.phn_checkbox)).setChecked(true);
        // Two checked boxes give two excluded rows, written as soon as each box changes and with
        // no save step.
        assertEquals(2, excludedRows());

        // A second activity built from scratch must take its checks from the stored table, not
        // from the first instance.
        ContactActivity reopened = Robolectric.buildActivity(ContactActivity.class).setup().get();
        list = reopened.findViewById(R.id.contactList);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.phn_checkbox)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.phn_checkbox)).isChecked());
        assertFalse(((CheckBox) row(list, 2).findViewById(R.id.phn_checkbox)).isChecked());
        assertEquals(2, reopened.selectedContacts.size());
        ((CheckBox) row(list, 0).findViewById(R.id.phn_checkbox)).setChecked(false);
        // Unchecking the first contact deletes its row, leaving only the second contact excluded.
        assertEquals(1, excludedRows());

        ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
        // Replacing the adapter's list with just the third item acts like a filtered view: that
        // contact moves to position 0 and the count drops to 1.
        adapter.updateList(new ArrayList<>(Collections.singletonList(adapter.getItem(2))));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Noa Mizrahi", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());

        // The still-excluded second contact's number in +972 form, with its leading zero dropped,
        // starts no home screen. The third, never excluded, does.
        CallHandlingTest.missedCall(app, "+972523334444");
        assertNull(CallHandlingTest.startedHome(app));
        CallHandlingTest.missedCall(app, "+972545556666");
        assertNotNull(CallHandlingTest.startedHome(app));
    }
}
