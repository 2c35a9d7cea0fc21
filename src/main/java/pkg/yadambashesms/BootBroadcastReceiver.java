/*
 * Calls Alarm.SetAlarms to set up the app's alarms each time this receiver gets a broadcast.
 */
package pkg.yadambashesms;

import Other.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
    Alarm _alarm;
    @Override
    public void onReceive(Context pContext, Intent intent) {
            _alarm=new Alarm(pContext);
            _alarm.SetAlarms();

    }
}
