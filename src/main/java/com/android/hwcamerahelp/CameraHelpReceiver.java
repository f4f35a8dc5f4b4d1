/*
 * Answers the help-center finish broadcast by sending an update broadcast. The update carries this
 * package name and the current help titles, so the help center can refresh this app's entry.
 */
package com.android.hwcamerahelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.hwcamerahelp.help.HelpListActivity;

public class CameraHelpReceiver extends BroadcastReceiver {
    private String HELPCENTER_FINISH = "com.huawei.android.HelpCenter.finish";
    private String HELPCENTER_UPDATE = "com.huawei.android.HelpCenter.update";

    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();
        if (action.equals(HELPCENTER_FINISH)) {
            Intent intent = new Intent(HELPCENTER_UPDATE);
            intent.putExtra("extra_from_package",HelpListActivity.PACKAGE_NAME);
            // The titles come from the same string array the help list shows, so both list the
            // same entries in the same order.
            String[] new_titles = context.getResources().getStringArray(R.array.help_center_title);
            intent.putExtra("help_titles", new_titles);
            context.sendBroadcast(intent);
        }
    }
}
