/*
 * Receives any broadcast and starts SchedulerUpdateToServerService from the given context,
 * ignoring the incoming intent.
 */
package pkg.yadambashesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SchedulerUpdateToServerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Intent eventService = new Intent(ctx, SchedulerUpdateToServerService.class);
		// start schedulerSevice
		ctx.startService(eventService);
	}
}
