/*
 * Lists the help titles from the help_center_title string array and opens HelpActivity on the
 * tapped title. It passes the title count as the page count and the tapped row as the target page.
 * Back and Up leave for the help center's grid screen and close this list.
 */
package com.android.hwcamerahelp.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.hwcamerahelp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpListActivity extends Activity implements AdapterView.OnItemClickListener {
    private String TAG = "CameraHelp";
    /**
     * These three statics are shared with HelpActivity and the receiver: the package identity and
     * two intent extra keys.
     */
    public static String PACKAGE_NAME = "com.android.hwcamerahelp";
    public static String PAGE_NUMBER = "mPageNumber";
    public static String EXTRA_TARGET_PAGE = "extra_target_page";


    /**
     * Default value until initHelpTitleList replaces it with the real title count.
     */
    private int mTitleSize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "helpListActivity->onCreate");
		initActionBar();
        setContentView(R.layout.camera_help);

        ListView getStartedList = findViewById(R.id.get_started_list);
        getStartedList.setOnItemClickListener(this);
        initHelpTitleList();
    }

    private void initActionBar() {
        Log.v(TAG, "CameraHelp->initActionBar");
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(R.string.camera_label);
    }

    /**
     * 设置列表项的标题等信息
     */
    private void initHelpTitleList() {
        Log.v(TAG, "CameraHelp->initHelpTitleList");
        String[] item = getResources().getStringArray(R.array.help_center_title);
        ArrayList<HashMap<String, String>> titleList = new ArrayList<HashMap<String, String>>();

        // Each row is a map with the single key camera_help_title, which the SimpleAdapter binds
        // to the help_list_title view.
        for (int i = 0; i < item.length; i++) {
            titleList.add(new HashMap<String, String>());
            titleList.get(i).put("camera_help_title", item[i]);
            Log.i(TAG, item[i]);
        }

        // The title count becomes the page count sent to HelpActivity, so titles and help pages
        // are matched by position.
        mTitleSize = item.length;
        ListView listView = findViewById(R.id.get_started_list);
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, titleList,
                R.layout.help_list_item, new String[] { "camera_help_title"},
                new int[] { R.id.help_list_title});
        listView.setAdapter(simpleAdapter);

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(HelpListActivity.this, HelpActivity.class);
        // For example, tapping the third of 5 titles sends page count 5 and target page 2.
        // HelpActivity clamps the target to its layout count.
        intent.putExtra(PAGE_NUMBER, mTitleSize);
        intent.putExtra(EXTRA_TARGET_PAGE, position);
        intent.putExtra("extra_from_activity", "help_list");
        // With CLEAR_TOP, any activities above an existing HelpActivity in the task are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            this.backEvent();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void backEvent() {
		// Opens the help center's grid screen, tells it which package the user came from, and then
		// closes this list.
		Intent intent = new Intent("com.huawei.android.HelpCenter.help");
		intent.setClassName("com.huawei.helpcenter",
				"com.huawei.helpcenter.help.HelpGridActivity");
		intent.putExtra("extra_from_package", PACKAGE_NAME);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
