/*
 * Receives any broadcast and starts SchedulerWSService from the given context, ignoring the
 * incoming intent.
 */
package pkg.yadambashesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SchedulerWSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Intent eventService = new Intent(ctx, SchedulerWSService.class);
		ctx.startService(eventService);
	}
}
