package Other;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import pkg.yadambashesms.SchedulerNotificationReceiver;
import pkg.yadambashesms.SchedulerSMSReceiver;
import pkg.yadambashesms.SchedulerUpdateToServerReceiver;
import pkg.yadambashesms.SchedulerWSReceiver;

/**
 * Registers the four repeating broadcasts for sending, fetching, status upload and the disconnect
 * notice. Each first fires now and then repeats at its own interval.
 */
public class Alarm {

    Context _ctx;

    public Alarm(Context ctx) {
        _ctx = ctx;
    }

    public void SetAlarms() {
        AlarmManager alarmManager = (AlarmManager) _ctx.getSystemService(Context.ALARM_SERVICE);
        {//For SendSMS
            Intent ToRunSMSReceiver = new Intent(_ctx, SchedulerSMSReceiver.class);
            // Request code 0 is shared, but each intent names a different receiver class. So the
            // four PendingIntents stay distinct, and each setRepeating replaces only its own
            // earlier alarm.
            PendingIntent intentExecutedSMS = PendingIntent.getBroadcast(_ctx, 0, ToRunSMSReceiver, 0);
            long firstTimeMilisecond = Calendar.getInstance().getTimeInMillis();
            long afterTIme =5*60*1000;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTimeMilisecond, afterTIme, intentExecutedSMS);
        }
        {//For GetSMS
            Intent ToRunWSReceiver = new Intent(_ctx, SchedulerWSReceiver.class);
            PendingIntent intentExecutedWS = PendingIntent.getBroadcast(_ctx, 0, ToRunWSReceiver, 0);
            long firstTimeMilisecond = Calendar.getInstance().getTimeInMillis();
            // 5*60*1000+20000 = 320000 ms, which is 20 seconds longer than the send interval, so
            // the two schedules do not stay in step.
            long afterTIme =5*60*1000+20000;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTimeMilisecond, afterTIme, intentExecutedWS);
        }
        {//For UpdateToServer
            Intent ToRunUpdateSentReceiver = new Intent(_ctx, SchedulerUpdateToServerReceiver.class);
            PendingIntent intentExecutedUpdateToServer = PendingIntent.getBroadcast(_ctx, 0, ToRunUpdateSentReceiver, 0);
            long firstTimeMilisecond = Calendar.getInstance().getTimeInMillis();
            // 9*60*1000 = 540000 ms.
            long afterTIme =9*60*1000;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTimeMilisecond, afterTIme, intentExecutedUpdateToServer);
        }
        {//For Notification
            Intent ToRunNotificationReceiver = new Intent(_ctx, SchedulerNotificationReceiver.class);
            PendingIntent intentExecutedNotification = PendingIntent.getBroadcast(_ctx, 0, ToRunNotificationReceiver, 0);
            long firstTimeMilisecond = Calendar.getInstance().getTimeInMillis();
            // 10*60*1000 = 600000 ms, the shortest gap that the notice warns of.
            long afterTIme =10*60*1000;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTimeMilisecond, afterTIme, intentExecutedNotification);
        }
    }
}
