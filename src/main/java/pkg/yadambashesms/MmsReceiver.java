/*
 * Broadcast receiver that accepts any intent and does nothing with it.
 */
package pkg.yadambashesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
    }

}
