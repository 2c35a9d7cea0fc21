/*
 * Receives a broadcast and starts SchedulerNotificationService with a fresh explicit intent;
 * nothing from the incoming intent is passed on.
 */
package pkg.yadambashesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SchedulerNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {

		Intent eventService = new Intent(ctx, SchedulerNotificationService.class);
		ctx.startService(eventService);
	}
}
