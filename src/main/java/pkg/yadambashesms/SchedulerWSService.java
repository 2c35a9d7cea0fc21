/*
 * Runs a periodic background pass that warns when server contact has gone stale, shows stored
 * notifications and starts an SMS fetch. onStartCommand hands the work to an AsyncTask so it runs
 * off the main thread, and that task creates the Services and Misel helpers in the shared fields.
 * The pass compares the last successful fetch and status-update times against a minute threshold
 * from settings, then shows or clears one fixed disconnect warning. onDestroy sets a repeating
 * alarm and restarts the service so the pass keeps recurring.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.MNotification;
import Other.Misel;

import WS.GetSMS;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SchedulerWSService extends Service {
    /**
     * The background task creates this, and the catch blocks of onStartCommand and onDestroy log
     * through it as well.
     */
    Services _srv;
    Misel _mis;

    public int onStartCommand (Intent intent, int flags, int startId){
        try {
            // A new task is made for each start command because an AsyncTask instance can be
            // executed only once.
            OperationBackground2 operationBackground = new OperationBackground2();
            operationBackground.execute();
        }catch (Exception ex){
            _srv.InsertException(" SchedulerWSService : onStartCommand   " , ex );
        }

        // START_STICKY asks the system to recreate the service after killing it, which calls this
        // method again and runs another pass.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            // Schedule this service to run again periodically and restart it
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Repeats about every 1000*60*5+20000 = 320000 ms (5 min 20 s), first firing now, and
            // RTC_WAKEUP wakes the device. Request code 0 with the same intent yields the same
            // PendingIntent, so a later call replaces this alarm instead of adding another.
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, java.util.Calendar.getInstance().getTimeInMillis(), 1000 * 60 * 5 + 20000, PendingIntent.getService(this, 0, new Intent(this, SchedulerWSService.class), 0));
            // Restarts at once rather than waiting for the first alarm.
            startService(new Intent(getApplicationContext(), SchedulerWSService.class));
        }catch (Exception ex){
            _srv.InsertException(" SchedulerWSService :SchedulerWSService : onDestroy  " , ex);
        }
    }


    class OperationBackground2 extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            try {
                 _srv = new Services(getApplicationContext());
                 _mis = new Misel(getApplicationContext());

                _srv.InsertLog(" فراخوانی سرویس دریافت پیامک "  , 2);

                try{

                    String lastSucceededConnectionGetSMS = _srv.GetLastSucceededConnectionForGetSMS();
                    String lastSucceededConnectionForUpdateSMSStatus = _srv.GetLastSucceededConnectionForUpdateSMSStatus();
                    String currentDateAndTime =  _srv.GetEnglilshCurrentDateAndTime();
                    // "-" marks a time never recorded. The date then stays null and its gap stays
                    // 0, which counts as inside the threshold.
                    Date dtLastSucceededConnectionGetSMS = null;
                    if(! lastSucceededConnectionGetSMS.equals("-"))
                        dtLastSucceededConnectionGetSMS =  _srv.GetDateFromStringDate(lastSucceededConnectionGetSMS);
                    Date dtLastSucceededConnectionForUpdateSMSStatus = null;
                    if(! lastSucceededConnectionForUpdateSMSStatus.equals("-"))
                        dtLastSucceededConnectionForUpdateSMSStatus =  _srv.GetDateFromStringDate(lastSucceededConnectionForUpdateSMSStatus);


                    Date dtCurrentDateAndTime =  _srv.GetDateFromStringDate(currentDateAndTime);

                    long diff1Min = 0;
                    if( dtLastSucceededConnectionGetSMS !=null) {
                        long d1 = dtLastSucceededConnectionGetSMS.getTime();
                        long d2 = dtCurrentDateAndTime.getTime();
                        // Stored time minus now, so a past success gives a negative value, and the
                        // checks below use its absolute value. toMinutes truncates, so -754000 ms
                        // becomes -12.
                        diff1Min = TimeUnit.MILLISECONDS.toMinutes(d1 - d2);
                    }
                    long diff2Min = 0;
                    if(dtLastSucceededConnectionForUpdateSMSStatus != null) {
                        long d1 = dtLastSucceededConnectionForUpdateSMSStatus.getTime();
                        long d2 = dtCurrentDateAndTime.getTime();
                        diff2Min = TimeUnit.MILLISECONDS.toMinutes(d1 - d2);
                    }

                    // A non-numeric setting makes this line throw. The outer catch logs it and the
                    // whole disconnect check is skipped, while the notification and fetch block
                    // below still runs.
                    Integer MinutesTonotify =  Integer.valueOf(_srv.GetSettingValue("NotificationForDisconnectt"));
                    // One fixed id, so the warning is replaced or cancelled as a single
                    // notification and does not stack.
                    int NOTIFICATION_ID = 123;
                    try {
                        // The warning is cleared only when both gaps are under the threshold. With
                        // a threshold of 10, a fetch 12 minutes ago gives |-12| = 12, so the else
                        // branch runs even if the status update was recent.
                        if (Math.abs(diff1Min) < MinutesTonotify && Math.abs(diff2Min) < MinutesTonotify) {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(NOTIFICATION_ID);
                        }else{

                            String lastSentDisconnectnotification = _srv.GetLastNotificationForDisconnect();
                            String ctlastSentDisconnectnotification =  _srv.GetEnglilshCurrentDateAndTime();
                            Date dtCurrentDateAndTime_ = _srv.GetDateFromStringDate(ctlastSentDisconnectnotification);
                            Date dtlastSentDisconnectnotification = null;
                            if(!lastSentDisconnectnotification.equals("-"))
                                dtlastSentDisconnectnotification = _srv.GetDateFromStringDate(lastSentDisconnectnotification);

                            long mydiffInMin = 0;
                            if( dtlastSentDisconnectnotification != null) {
                                long d1 = dtlastSentDisconnectnotification.getTime();
                                long d2 = dtCurrentDateAndTime_.getTime();
                                mydiffInMin = TimeUnit.MILLISECONDS.toMinutes(d1 - d2);
                            }
                            // Throttles the warning: it is posted when no earlier one is recorded
                            // (gap 0) or the last one was at least the threshold ago. With a
                            // threshold of 10, a warning sent 4 minutes ago gives 4 and nothing is
                            // posted. A gap under one minute also truncates to 0 and passes.
                            if (mydiffInMin == 0 || Math.abs(mydiffInMin) >=MinutesTonotify) {

                                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                                        .setSmallIcon(R.drawable.ic_stat_call_white)
                                        .setContentTitle(getString(R.string.title_notification_title))

                                        .setContentText("عدم اتصال به سرور در " + String.valueOf(MinutesTonotify) + " دقیقه گذشته")
                                        .setAutoCancel(true)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setColor(Color.BLUE)
                                        .setPriority(Notification.PRIORITY_HIGH);

                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.notify(NOTIFICATION_ID, builder.build());

                                // Stores when this warning went out under
                                // LastNotificationForDisconnectDate.
                                _srv.UpdateSetting("LastNotificationForDisconnectDate" , _srv.GetEnglilshCurrentDateAndTime().toString());

                            }

                        }
                    }catch(Exception ex){
                        _srv.InsertException(" SchedulerWSService : OperationBackground2>doInBackground if(diff1Min > 10 " , ex);
                    }

                }catch(Exception ex){
                    _srv.InsertException(" SchedulerWSService : OperationBackground2>doInBackground String lastSucceededConnecti " , ex);
                }

                 // This is a separate try block, so a failure in the disconnect check does not
                 // stop the notifications or the fetch.
                 try{

                    List<MNotification> lstNotifications = _srv.GetNotifications();

                    // Each record is shown under its own id, so showing the same record again
                    // replaces its earlier notification.
                    for (MNotification nt:lstNotifications
                            ) {
                        _srv.InsertLog(" نمایش آگاه سازی " , 1);
                        int icon = R.drawable.ic_launcher;
                        CharSequence tickerText = getString(R.string.title_notification_title);
                        long when = System.currentTimeMillis();
                        Context context = getApplicationContext();

                        CharSequence contentTitle = getString(R.string.title_notification_title);
                        CharSequence contentText =  nt.getNotificationText();

                        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // Tapping any of these opens MainActivity. The same request code and
                        // intent give every notification the same PendingIntent.
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

                        Notification notification = new NotificationCompat.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
                                .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
                        String ns = Context.NOTIFICATION_SERVICE;
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
                        mNotificationManager.notify((int) nt.getId(), notification);
                    }

                    // The fetch starts only when isOnline reports true. Otherwise the skip is only
                    // logged.
                    if (_mis.isOnline()) {

                        GetSMS getSMS = new GetSMS(getApplicationContext(), _srv.GetCurrentAuthCode(), _mis.GetDeviceId());
                        getSMS.execute();

                    }else{
                        _srv.InsertLog(getString(R.string.title_not_onlline_to_sync_server) , 1);
                    }
                }catch(Exception ex){
                      _srv.InsertException(" SchedulerWSService : OperationBackground2>doInBackground List<MNotification> strNotific " , ex);
                }


            } catch (Exception ex) {

                _srv.InsertException(" SchedulerWSService : OperationBackground2>doInBackground  " , ex);

                // Reached only for exceptions outside the two inner blocks, such as while creating
                // the helpers or writing the first log.
                return "error";
            }
            return "done";
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
