/*
 * Broadcast receiver that calls TaldazoActivity.isInstanciated() and ignores its result.
 */
package com.nh.tadu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationChatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The return value is discarded, so only side effects of this call matter.
        TaldazoActivity.isInstanciated();

    }
}
