/*
 * Does no work: onBind returns null, so binding clients get no interface, and each start returns
 * START_NOT_STICKY.
 */
package pkg.yadambashesms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
    }
}
