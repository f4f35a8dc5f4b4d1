/*
 * Robolectric tests for HelpListActivity and CameraHelpReceiver. The list is launched with the
 * package's launcher intent, its rows are checked against the help_center_title array, and taps,
 * back and Up are traced to the activity each one starts. The receiver test compares the titles it
 * broadcasts with the same array. Row order, the page count sent to HelpActivity and the broadcast
 * titles therefore all follow that one resource.
 */
package com.android.hwcamerahelp.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hwcamerahelp.CameraHelpReceiver;
import com.android.hwcamerahelp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; the row count, the page count and the broadcast titles are all
     * compared against it.
     */
    private final String[] titles = app.getResources().getStringArray(R.array.help_center_title);

    private HelpListActivity launch() {
        // The launcher intent gives the activity the same starting intent a home-screen launch
        // would carry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(HelpListActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsOneRowPerTitleInOrder() {
        HelpListActivity activity = launch();
        ListView list = (ListView) activity.findViewById(R.id.get_started_list);
        // Each title gives exactly one row, and the rows follow array order.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.help_list_title);
            assertEquals(titles[i], row.getText().toString());
        }
        ActionBar bar = activity.getActionBar();
        assertEquals(app.getString(R.string.camera_label), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void tappingRowOpensHelpAtThatPage() {
        HelpListActivity activity = launch();
        shadowOf((ListView) activity.findViewById(R.id.get_started_list)).performItemClick(2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        // The page count sent is the number of titles, and the target is the tapped position, so
        // row 2 opens page 2.
        assertEquals(titles.length, started.getIntExtra("mPageNumber", -1));
        assertEquals(2, started.getIntExtra("extra_target_page", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void upAndBackOpenHelpCenterGridAndFinish() {
        HelpListActivity held = launch();
        // Repeat count 1 makes this a held key; it starts nothing and leaves the list open.
        held.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertNull(shadowOf(held).getNextStartedActivity());
        assertFalse(held.isFinishing());

        HelpListActivity back = launch();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertGridOpened(back);

        HelpListActivity up = launch();
        // Up leads to the same grid screen as back.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertGridOpened(up);
    }

    private void assertGridOpened(HelpListActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.helpcenter.help.HelpGridActivity", started.getComponent().getClassName());
        assertEquals("com.android.hwcamerahelp", started.getStringExtra("extra_from_package"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void receiverAnswersOnlyTheFinishAction() {
        ShadowApplication shadowApp = shadowOf(app);
        // Calling the receiver directly with the read action shows that it ignores any action
        // other than finish and sends nothing.
        new CameraHelpReceiver().onReceive(app, new Intent("com.huawei.android.HelpCenter.read"));
        assertTrue(shadowApp.getBroadcastIntents().isEmpty());

        // Delivered through the receiver that the manifest registers.
        app.sendBroadcast(new Intent("com.huawei.android.HelpCenter.finish"));
        // The broadcast is queued on the main looper; idling delivers it, so the receiver's reply
        // is recorded before the checks run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> sent = shadowApp.getBroadcastIntents();
        // The newest broadcast is the receiver's reply, carrying the package name and every title
        // in resource order.
        Intent update = sent.get(sent.size() - 1);
        assertEquals("com.huawei.android.HelpCenter.update", update.getAction());
        assertEquals("com.android.hwcamerahelp", update.getStringExtra("extra_from_package"));
        assertArrayEquals(titles, update.getStringArrayExtra("help_titles"));
    }
}
