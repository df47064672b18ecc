/*
 * Exercises the InstantMessages screen through its add and edit dialogs, reading both the list
 * adapter and the JSON list stored under WAMM_CALL_INSTANT_MESSAGES. setUp signs in and builds the
 * activity. add() opens the dialog, fills its first two EditTexts as title and description, and
 * presses OK. Stored entries are decoded with Gson into InstantMessageModel objects, so the saved
 * order and content can be checked apart from the screen. The static collect walker finds dialog
 * views by type and position rather than by id.
 */
package com.dalvavan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.dalvavan.mobile.activities.InstantMessages;
import com.dalvavan.mobile.model.InstantMessageModel;
import com.dalvavan.mobile.utility.SharedData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The instant messages screen: add, edit and delete, stored as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantMessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedData sharedData = new SharedData(app);
    /**
     * Both screen and list are replaced whenever setUp runs, including the extra call inside
     * editAfterADeleteReplacesExactlyThatEntry.
     */
    private InstantMessages screen;
    private ListView list;

    @Before
    public void setUp() {
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
        screen = Robolectric.buildActivity(InstantMessages.class).setup().get();
        list = screen.findViewById(R.id.instantMessageList);
    }

    /**
     * Returns every EditText under the dialog window in tree order; index 0 is taken as the title
     * and index 1 as the description.
     */
    private List<EditText> dialogFields(AlertDialog dialog) {
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        return fields;
    }

    /**
     * Walks the tree depth-first in pre-order. A matching view is added before its children are
     * searched, so the result order follows the layout order.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /**
     * Works on the latest dialog; it throws IndexOutOfBoundsException if that dialog holds fewer
     * than two text fields.
     */
    private AlertDialog fillDialog(String title, String description) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = dialogFields(dialog);
        fields.get(0).setText(title);
        fields.get(1).setText(description);
        return dialog;
    }

    /**
     * Idles the main looper so the adapter and the stored JSON are updated before the caller
     * asserts.
     */
    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(String title, String description) {
        // The cast selects the addMessage overload that takes a View.
        screen.addMessage((View) null);
        ok(fillDialog(title, description));
    }

    /**
     * Returns null when nothing has been saved, since the stored value is then "" and Gson returns
     * null for empty input.
     */
    private List<InstantMessageModel> stored() {
        return new Gson().fromJson(sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES),
                new TypeToken<ArrayList<InstantMessageModel>>() {}.getType());
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addEditAndDeleteMessages() {
        add("Greeting", "Hello there");
        add("Address", "Main street 1");
        assertEquals(2, list.getAdapter().getCount());
        // Entries are stored in the order they were added, so the second one sits at index 1.
        assertEquals("Address", stored().get(1).getmTitle());

        // The edit dialog opens with the row's current title and description already filled in.
        row(0).findViewById(R.id.editInstant).performClick();
        List<EditText> fields = dialogFields((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Greeting", fields.get(0).getText().toString());
        assertEquals("Hello there", fields.get(1).getText().toString());
        ok(fillDialog("Greeting", "Good morning"));
        assertEquals("Good morning", stored().get(0).getmDesc());
        // Editing replaces the entry in place; the stored count stays at 2.
        assertEquals(2, stored().size());

        // Deleting row 1 removes the second entry from both the adapter and the stored JSON,
        // leaving only the first.
        row(1).findViewById(R.id.deleteInstant).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, stored().size());
        assertEquals("Greeting", stored().get(0).getmTitle());
    }

    @Test
    public void editAfterADeleteReplacesExactlyThatEntry() {
        add("Hours", "Nine to five");
        add("Address", "Main street 1");
        add("Parking", "Behind the shop");
        row(0).findViewById(R.id.deleteInstant).performClick();
        // Rebuilds the activity from storage after the delete. Stored is then [Address, Parking],
        // so row 1 is Parking and an edit must replace index 1, not the position it held before
        // the delete.
        setUp();

        row(1).findViewById(R.id.editInstant).performClick();
        ok(fillDialog("Parking", "Free after six"));
        assertEquals(2, stored().size());
        assertEquals("Main street 1", stored().get(0).getmDesc());
        assertEquals("Free after six", stored().get(1).getmDesc());

        // Editing row 0 afterwards must change only Address and leave Parking's new text intact.
        row(0).findViewById(R.id.editInstant).performClick();
        ok(fillDialog("Address", "Main street 2"));
        List<InstantMessageModel> saved = stored();
        assertEquals(2, saved.size());
        assertEquals("Address", saved.get(0).getmTitle());
        assertEquals("Main street 2", saved.get(0).getmDesc());
        assertEquals("Parking", saved.get(1).getmTitle());
        assertEquals("Free after six", saved.get(1).getmDesc());
    }

    @Test
    public void titleWithoutDescriptionOrFileIsRefused() {
        // A title with an empty description and no file is refused with a toast, nothing is
        // listed, and storage stays "".
        add("Only a title", "");
        assertEquals(app.getString(R.string.popupValidation), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES));
    }

    @Test
    public void pickedFileKeepsItsPathAndCaption() throws Exception {
        File picked = new File(app.getCacheDir(), "price-list.pdf");
        try (FileWriter writer = new FileWriter(picked)) {
            writer.write("prices");
        }
        screen.addMessage((View) null);
        AlertDialog dialog = fillDialog("Prices", "Our prices");
        List<ImageButton> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), ImageButton.class, buttons);
        // The first ImageButton in the dialog opens the file picker; its result is delivered to
        // the screen activity, not to the dialog.
        buttons.get(0).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        List<Switch> switches = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), Switch.class, switches);
        // The caption switch turns on only after a file has been attached.
        assertTrue(switches.get(0).isEnabled());
        switches.get(0).setChecked(true);
        ok(dialog);

        InstantMessageModel saved = stored().get(0);
        // The saved entry keeps a path to a file that exists and a caption flag of true.
        assertTrue(new File(saved.getFile()).exists());
        assertTrue(saved.isCaption());
    }
}
