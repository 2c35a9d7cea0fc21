/*
 * Receives a broadcast and starts SchedulerSMSService with a fresh explicit intent; the incoming
 * action and extras are not forwarded.
 */
package pkg.yadambashesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SchedulerSMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {

        Intent eventService = new Intent(ctx, SchedulerSMSService.class);
        ctx.startService(eventService);
    }
}
