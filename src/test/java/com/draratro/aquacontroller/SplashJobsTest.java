/*
 * Exercises the splash screen's list of saved controller addresses under Robolectric. The tests
 * cover adding an address through DialogPreferences, refusing bad input, deleting an entry by long
 * press, and the help button that mails the debug log. Launch resets the app's statics and opens
 * the splash with no saved address before each test, so a test starts with an empty list unless it
 * adds entries through ShareManager itself. OpenAddDialog builds the dialog activity from the
 * intent the splash started and pauses the splash meanwhile. Tests then resume the splash before
 * reading its rows.
 */
package com.draratro.aquacontroller;

import static com.draratro.aquacontroller.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.View.Fragments.Preference.DialogPreferences;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.draratro.aquacontroller.View.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The splash screen's add, remove and help jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    /**
     * The Robolectric application for the test; ShareManager and the storage paths are resolved
     * against it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept as an ActivityController, not a plain activity, so the tests can pause and resume the
     * splash as if returning from the dialog.
     */
    private ActivityController<SplashActivity> splash;

    @Before
    public void Launch() {
        Reset();
        // Passing null saves no address, so the list starts empty.
        splash = LaunchSplash(null);
    }

    /** The settings button's screen, built from the intent the splash started. */
    private DialogPreferences OpenAddDialog() {
        splash.get().findViewById(R.id.add_button).performClick();
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        // Clicking add only records the intent. The test checks that it targets DialogPreferences,
        // then builds that activity from the same intent, extras included.
        assertEquals(DialogPreferences.class.getName(), intent.getComponent().getClassName());
        // Pausing mirrors the splash going to the background while the dialog is on top; the tests
        // resume it later.
        splash.pause();
        return Robolectric.buildActivity(DialogPreferences.class, intent).setup().get();
    }

    private void Type(DialogPreferences dialog, String address) {
        ((EditText) dialog.findViewById(R.id.ip_address_edit)).setText(address);
        // As the tests check, the OK button either finishes the dialog or sets an error on the
        // field and leaves the dialog open.
        dialog.findViewById(R.id.ip_address_ok).performClick();
    }

    private RecyclerView.ViewHolder Row(int position) {
        // Returns null for a position whose row has not been laid out, which Rows avoids by idling
        // first.
        return ((RecyclerView) splash.get().findViewById(R.id.ip_list)).findViewHolderForAdapterPosition(position);
    }

    private String Text(int position) {
        return ((TextView) Row(position).itemView.findViewById(R.id.ip_text_view)).getText().toString();
    }

    private List<String> Rows() {
        // Runs pending main-looper work, so that holders exist for the rows the adapter reports.
        Idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) splash.get().findViewById(R.id.ip_list)).getAdapter().getItemCount(); i++)
            rows.add(Text(i));
        // Sorted because the tests compare contents, not the order the list shows them in.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void AddedAddressShowsInList() {
        DialogPreferences dialog = OpenAddDialog();
        Type(dialog, ADDRESS);
        // A valid address closes the dialog at once.
        assertTrue(dialog.isFinishing());
        splash.resume();
        assertEquals(Arrays.asList(ADDRESS), Rows());
    }

    @Test
    public void AddressAddedAfterARestartIsSavedWithTheEarlierOne() {
        ShareManager.getInstance(app).AddIPDevices(ADDRESS, null);
        // Reset clears the ShareManager singleton, so the next getInstance starts again from what
        // was saved.
        Reset();   // the app starts again with the saved list
        Type(OpenAddDialog(), "127.0.0.2");
        // The list is stored as a SharedPreferences XML file in the app's data directory. The
        // write may land later, so the test reads the file directly and polls for up to 2 s until
        // both addresses are in it.
        File saved = new File(app.getDataDir(), "shared_prefs/" + Constants.IP_PREF + ".xml");
        assertTrue(WaitUntil(() -> {
            try {
                String xml = new String(Files.readAllBytes(saved.toPath()));
                return xml.contains(ADDRESS) && xml.contains("127.0.0.2");
            } catch (Exception e) {
                // A missing or half-written file only means "not yet", and the loop tries again.
                return false;
            }
        }, 2000));
    }

    @Test
    public void EmptyOrMalformedAddressIsRefused() {
        DialogPreferences dialog = OpenAddDialog();
        EditText field = dialog.findViewById(R.id.ip_address_edit);
        // An empty field gets its own message, distinct from the invalid-address one.
        Type(dialog, "");
        assertEquals(app.getString(R.string.dialog_add_empty), field.getError().toString());
        // An octet above 255, only three octets, and plain text must each give the invalid
        // message.
        for (String address : new String[] {"127.0.0.256", "127.0.0", "abc"}) {
            // Clearing the error first means each assertion sees only the error set by that
            // attempt.
            field.setError(null);
            Type(dialog, address);
            // The address is the assertion's message, so a failing case names itself.
            assertEquals(address, app.getString(R.string.dialog_add_invalid), String.valueOf(field.getError()));
        }
        assertFalse(dialog.isFinishing());
        // Nothing was saved, because every attempt was refused.
        assertTrue(ShareManager.getInstance(app).GetAllIP().isEmpty());
        splash.resume();
        assertEquals(Collections.emptyList(), Rows());
    }

    @Test
    public void LongPressThenDeleteRemovesThatEntry() {
        ShareManager.getInstance(app).AddIPDevices(ADDRESS, null);
        ShareManager.getInstance(app).AddIPDevices("127.0.0.2", null);
        // Pause then resume makes the splash show the two addresses added after launch.
        splash.pause().resume();
        assertEquals(Arrays.asList(ADDRESS, "127.0.0.2"), Rows());

        int position = Text(0).equals(ADDRESS) ? 1 : 0;
        View delete = Row(position).itemView.findViewById(R.id.ip_delete);
        // The delete button stays hidden until a long press on the row reveals it.
        assertEquals(View.INVISIBLE, delete.getVisibility());
        Row(position).itemView.findViewById(R.id.device_layout).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        assertEquals(Arrays.asList(ADDRESS), Rows());
        // ShareManager now holds one address, matching the single remaining row.
        assertEquals(1, ShareManager.getInstance(app).GetAllIP().size());
    }

    @Test
    public void HelpMailsLogAndClearsIt() throws Exception {
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns true only when it creates the directory, so this also requires that
        // Downloads did not exist yet.
        assertTrue(downloads.mkdirs());
        // This log text is what the mail body must end with and what the Downloads copy must
        // contain.
        String log = DebugLogger.Log();
        assertTrue(log, log.contains("versions = 2.0.736"));

        splash.get().findViewById(R.id.help_button).performClick();

        // The help button starts a chooser, and the mail intent it wraps is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // A mailto selector limits the chooser to mail apps, while the outer ACTION_SEND carries
        // the attachment.
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        assertArrayEquals(new String[] {"help@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body is the EmailText string followed by the log.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.EmailText)));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(log));
        File copy = new File(downloads, DebugLogger.FileNameLog);
        // The Downloads copy holds exactly the log text.
        assertEquals(log, new String(Files.readAllBytes(copy.toPath())));
        // The copy goes out as a content link the mail app may read, not as a file link.
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the content resolver shows that a provider serves it and
        // reports the copy's display name and size.
        try (Cursor attached = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(attached.moveToFirst());
            assertEquals(copy.getName(), attached.getString(attached.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(copy.length(), attached.getLong(attached.getColumnIndex(OpenableColumns.SIZE)));
        }
        // After mailing, the log file in internal storage is gone.
        assertFalse(new File(app.getFilesDir(), DebugLogger.FileNameLog).exists());
    }
}
