/*
 * Robolectric tests that launch HelpActivity with intents carrying the caller tag, the page count
 * and the target page. Each test then checks one of four things: the pager position, the five
 * navigation icons, the read-pages broadcast sent on pause, or what the activity hands back or
 * starts when it closes. The start helper fully sets up the activity, so every test sees it
 * already resumed. Tests that inspect a camera result or the next started activity first make the
 * activity finish through a button, a drag, back or finish().
 */
package com.android.hwcamerahelp.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hwcamerahelp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passes the caller tag, the number of guide pages and the page to open; setup() runs create,
     * start and resume, so views and the pager position are ready on return.
     */
    private ActivityController<HelpActivity> start(String from, int pageNumber, int target) {
        Intent intent = new Intent().setClassName(app, HelpActivity.class.getName())
                .putExtra("extra_from_activity", from)
                .putExtra("mPageNumber", pageNumber)
                .putExtra("extra_target_page", target);
        return Robolectric.buildActivity(HelpActivity.class, intent).setup();
    }

    private static ViewPager pager(HelpActivity activity) {
        return (ViewPager) activity.findViewById(R.id.guide_pages);
    }

    /**
     * Checks all five icon slots: only the highlighted index carries the selected drawable, and
     * slots below visible are shown while the rest are gone, so visible 0 expects every icon
     * hidden even though one is still highlighted.
     */
    private static void assertIcons(HelpActivity activity, int highlighted, int visible) {
        ViewGroup icons = (ViewGroup) activity.findViewById(R.id.navigate_icons);
        assertEquals(5, icons.getChildCount());
        for (int i = 0; i < 5; i++) {
            ImageView icon = (ImageView) icons.getChildAt(i);
            int expected = i == highlighted ? R.drawable.navi_selected : R.drawable.navi_normal;
            assertEquals(expected, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(i < visible ? View.VISIBLE : View.GONE, icon.getVisibility());
        }
    }

    /**
     * Takes the newest recorded broadcast, so it reports the pages from the latest pause; it fails
     * with an index error if nothing has been broadcast yet.
     */
    private static List<Integer> lastReadPages() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent read = sent.get(sent.size() - 1);
        assertEquals("com.huawei.android.HelpCenter.read", read.getAction());
        assertEquals("com.android.hwcamerahelp", read.getStringExtra("extra_from_package"));
        return read.getIntegerArrayListExtra("extra_read_pages");
    }

    @Test
    public void opensAtTargetPageWithItsIconAndClampsPastTheLast() {
        // Three pages with target 2 lights icon 2 and shows icons 0 to 2 only.
        HelpActivity activity = start(null, 3, 2).get();
        assertEquals(2, pager(activity).getCurrentItem());
        assertIcons(activity, 2, 3);

        // Target 7 with five pages lands on page 4, the last one, instead of past the end.
        HelpActivity clamped = start(null, 5, 7).get();
        assertEquals(4, pager(clamped).getCurrentItem());
        assertIcons(clamped, 4, 5);
    }

    @Test
    public void pagingMovesHighlightAndRecordsFirstVisits() {
        ActivityController<HelpActivity> controller = start("help_list", 5, 2);
        HelpActivity activity = controller.get();
        // Visiting 4, 1 and 4 again leaves the highlight on 4, while the report lists each page
        // once in first-visit order after the opening page 2.
        for (int page : new int[] {4, 1, 4}) {
            pager(activity).setCurrentItem(page, false);
        }
        assertIcons(activity, 4, 5);
        controller.pause();
        assertEquals(Arrays.asList(2, 4, 1), lastReadPages());
    }

    @Test
    public void everyPauseReportsPagesRead() {
        ActivityController<HelpActivity> controller = start(null, 5, 0);
        controller.pause();
        // Counts broadcasts after the first pause so the second pause can be shown to add exactly
        // one more report, still listing only page 0 because no paging happened.
        int reports = shadowOf(app).getBroadcastIntents().size();
        controller.resume().pause();
        assertEquals(reports + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(Arrays.asList(0), lastReadPages());
    }

    @Test
    public void cameraGuideIsFullScreenAndItsStartButtonClosesIt() {
        HelpActivity activity = start("hwcamera", 0, 0).get();
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The camera guide has six adapter items, one more than the five icons, even though the
        // page count passed in is 0.
        assertEquals(6, pager(activity).getAdapter().getCount());
        pager(activity).setCurrentItem(4, false);
        // The start button is visible on page 4, the last guide page.
        View button = activity.findViewById(R.id.camera_help_start);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertCameraResult(activity, 4, false);
    }

    @Test
    public void cameraGuideClosesOnDragPastLastPageAndKeepsNeedUntilAllRead() {
        HelpActivity dragged = start("hwcamera", 0, 4).get();
        ViewPager pager = pager(dragged);
        // Dragging left by half the width from page 4 heads toward the item after the last guide
        // page, which finishes the activity with the need flag cleared.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        assertCameraResult(dragged, 4, false);

        HelpActivity early = start("hwcamera", 0, 0).get();
        pager(early).setCurrentItem(1, false);
        // Leaving by back after seeing only pages 0 and 1 keeps the need flag, so the result
        // carries no need extra.
        early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertCameraResult(early, 1, true);

        HelpActivity allRead = start("hwcamera", 0, 0).get();
        // Pages 0 to 4 are all visited before returning to 3, so finishing reports page 3 and
        // clears the need flag.
        for (int page : new int[] {1, 2, 3, 4, 3}) {
            pager(allRead).setCurrentItem(page, false);
        }
        allRead.finish();
        assertCameraResult(allRead, 3, false);
    }

    /**
     * Result code 100 marks a camera-guide close; needKept true expects the need extra absent,
     * false expects it present and false. The page extra defaults to -1, so a missing page fails
     * the check.
     */
    private static void assertCameraResult(HelpActivity activity, int page, boolean needKept) {
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(page, result.getIntExtra("config_helpcenter_current_page", -1));
        assertEquals(needKept, !result.hasExtra("config_need_to_helpcenter"));
        assertTrue(needKept || !result.getBooleanExtra("config_need_to_helpcenter", true));
    }

    @Test
    public void singlePageForHelpCenterReturnsToFaqOrSearch() {
        // From the FAQ caller the pager shows one text page whatever page count is passed, and
        // every icon is hidden.
        HelpActivity faq = start("faq", 5, 3).get();
        assertEquals(1, pager(faq).getAdapter().getCount());
        TextView page = (TextView) pager(faq).getChildAt(0);
        assertEquals(app.getString(R.string.help_flash_text), page.getText().toString());
        assertIcons(faq, 3, 0);
        // Back returns to the help center list, passing the caller tag as its parent key.
        faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent list = shadowOf(faq).getNextStartedActivity();
        assertEquals("com.huawei.helpcenter.help.HelpListActivity", list.getComponent().getClassName());
        assertEquals("faq", list.getStringExtra("extra_father_key"));
        assertTrue(faq.isFinishing());

        // No class name is set here; buildActivity supplies the component. The query extra must
        // travel on to the search results screen when Up is pressed.
        Intent intent = new Intent().putExtra("extra_from_activity", "search").putExtra("query", "flash");
        HelpActivity search = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        shadowOf(search).clickMenuItem(android.R.id.home);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals("com.huawei.helpcenter.ShowResult", results.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, results.getAction());
        assertEquals("flash", results.getStringExtra("query"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void backReturnsToListOnlyWhenOpenedFromIt() {
        HelpListActivity helpList = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        shadowOf((ListView) helpList.findViewById(R.id.get_started_list)).performItemClick(0);
        Intent opened = shadowOf(helpList).getNextStartedActivity();
        HelpActivity fromList = Robolectric.buildActivity(HelpActivity.class, opened).setup().get();
        // The five-argument constructor sets repeat count 1; a repeated back press is ignored and
        // the activity stays open.
        fromList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertFalse(fromList.isFinishing());
        fromList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent list = shadowOf(fromList).getNextStartedActivity();
        assertEquals(HelpListActivity.class.getName(), list.getComponent().getClassName());
        // CLEAR_TOP makes Android close any activities above an existing list instead of stacking
        // a second list.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(fromList.isFinishing());

        // Without a list caller, back only finishes and starts nothing.
        HelpActivity other = start(null, 5, 0).get();
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
