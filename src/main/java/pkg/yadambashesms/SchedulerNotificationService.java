/*
 * Checks how long ago the app last reached the server and posts a notification when that gap grows
 * too long. Each start command runs a background task that creates Services, logs the call, and
 * reads the last successful times for fetching SMS and for updating SMS status. Both times are
 * compared with the current time. A gap above the hour count in the NotificationForDisconnectt
 * setting posts notification 1, and a gap above ten minutes posts notification 2. onDestroy
 * schedules a repeating alarm aimed at this service and starts it again.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.Misel;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SchedulerNotificationService extends Service {

	/**
	 * Assigned inside doInBackground on each run and also read by the catch blocks of
	 * onStartCommand and onDestroy.
	 */
	Services _srv;
	Misel _mis;

	public SchedulerNotificationService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		try {
			
			new OperationBackground2().execute();
			

		} catch (Exception exp) {
			_srv.InsertException(" SchedulerNotificationService : onStartCommand   ", exp);
		}

	
		// The system does not recreate the service on its own; new runs come from the alarm, the
		// receiver or onDestroy's startService.
		return START_NOT_STICKY;

	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Repeats about every 10,000 ms starting now, and the system may shift the exact
			// firing times. The same request code and intent are used each time, so a later call
			// replaces this alarm rather than adding a second one.
			alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					Calendar.getInstance().getTimeInMillis(), 1000 * 10,
					PendingIntent.getService(this, 0, new Intent(this,
							SchedulerNotificationService.class), 0));

			startService(new Intent(getApplicationContext(), SchedulerNotificationService.class));
		} catch (Exception exp) {
			_srv.InsertException(" SchedulerNotificationService: onDestroy  ", exp);
		}
	}

	class OperationBackground2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {

			try {
				_srv = new Services(getApplicationContext());
				_srv.InsertLog(" فراخوانی سرویس آآآآ ", 2);
				// Toasts must be shown from the main thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "SchedulerNotificationService",
								Toast.LENGTH_SHORT).show();
					}
				});

				

				String lastSucceededConnectionGetSMS = _srv.GetLastSucceededConnectionForGetSMS();
				String lastSucceededConnectionForUpdateSMSStatus = _srv.GetLastSucceededConnectionForUpdateSMSStatus();

				String currentDateAndTime = _srv.GetEnglilshCurrentDateAndTime();
				Date dtLastSucceededConnectionGetSMS = _srv.GetDateFromStringDate(lastSucceededConnectionGetSMS);
				Date dtLastSucceededConnectionForUpdateSMSStatus = _srv.GetDateFromStringDate(lastSucceededConnectionForUpdateSMSStatus);
				Date dtCurrentDateAndTime = _srv.GetDateFromStringDate(currentDateAndTime);

				// The conversion truncates: a gap of 125 minutes gives 125 here and 2 in the hour
				// values below.
				long diff1Min = TimeUnit.MILLISECONDS.toMinutes(dtCurrentDateAndTime.getTime() - dtLastSucceededConnectionGetSMS.getTime());
				long diff2Min = TimeUnit.MILLISECONDS.toMinutes(dtCurrentDateAndTime.getTime() - dtLastSucceededConnectionForUpdateSMSStatus.getTime());
				
				long diff1Hour = TimeUnit.MILLISECONDS.toHours(dtCurrentDateAndTime.getTime() - dtLastSucceededConnectionGetSMS.getTime());
				long diff2Hour = TimeUnit.MILLISECONDS.toHours(dtCurrentDateAndTime.getTime() - dtLastSucceededConnectionForUpdateSMSStatus.getTime());
				
				
				// A non-numeric setting throws here; the outer catch logs it and the task returns
				// "error" without posting either notification.
				Integer hoursTonotify = Integer.valueOf(_srv.GetSettingValue("NotificationForDisconnectt"));
				
				try{
					// The comparison is strict: with a setting of 2, a gap of 179 minutes
					// truncates to 2 hours and posts nothing, while 180 minutes does.
					if(diff1Hour>hoursTonotify || diff2Hour>hoursTonotify)
					{
						// A fixed ID means each new hourly alert replaces the one already shown
						// instead of stacking.
						int NOTIFICATION_ID = 1;
						 NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
		    			 .setSmallIcon(R.drawable.ic_stat_call_white)
		    			 .setContentTitle(getString(R.string.title_notification_title))
		    			 .setContentText(" عدم اتصال به سرور در " 
		    			 + Integer.toString(hoursTonotify) + " ساعت گذشته ")
		    			 .setAutoCancel(true)
		    			 .setDefaults(Notification.DEFAULT_ALL)
		    			 .setColor(Color.BLUE)
		    			 .setPriority(android.app.Notification.PRIORITY_HIGH);
						 NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						 notificationManager.notify(NOTIFICATION_ID, builder.build());

					}
				}
				catch(Exception ex)
				{
					_srv.InsertException(" SchedulerWSService : OperationBackground2>doInBackground diff1Hour > hoursTonotify ", ex);
				}
				int NOTIFICATION_ID = 2;
				
				
				// Checked whether or not the hourly alert fired; a gap of 11 minutes or more in
				// either time triggers it.
				if(diff1Min>10 || diff2Min>10)
				{
					try {
						
						 NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
		    			 .setSmallIcon(R.drawable.ic_stat_call_white)
		    			 .setContentTitle(getString(R.string.title_notification_title))
		    			 .setContentText("عدم اتصال به سرور در 10 دقیقه گذشته")
							 .setAutoCancel(true)
							 .setDefaults(Notification.DEFAULT_ALL)
							 .setColor(Color.BLUE)
							 .setPriority(android.app.Notification.PRIORITY_HIGH);
						 

						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Its own ID 2, so when both conditions hold the hourly notice stays beside
						// it.
						notificationManager.notify(NOTIFICATION_ID, builder.build());
					}
					catch (Exception exp) {
						_srv.InsertException(" SchedulerWSService : OperationBackground2>doInBackground if(diff1Min > 10 ", exp);
					}

				}
				// Still reached when building a notification failed, because those failures are
				// caught inside their own blocks.
				return "done";
			} catch (Exception e) {
				_srv.InsertException(" SchedulerWSService : OperationBackground2>doInBackground  ", e);
			}

			return "error";
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
}
