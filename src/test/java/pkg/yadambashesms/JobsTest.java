/*
 * Drives each background job under Robolectric against a local PanelServer seeded with one account
 * line and two messages. The jobs covered are fetching, sending, state reporting, the boot alarms
 * and the disconnect notices. setUp points ServerAddress at the panel's port and stores the known
 * code hash as the auth code, so the jobs are accepted unless a test replaces it. broadcast sends
 * the receiver's intent, and Phone.settle lets the started work finish before assertions.
 */
package pkg.yadambashesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BL.Services;

import Other.DAL;
import Other.Log;
import Other.Message;
import Other.MessageState;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import panel.PanelServer;

/**
 * Each background job, from the broadcast that starts it, through its receiver and service as
 * Android runs them, to its result.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    Application app;
    Services services;
    PanelServer panel;

    @Before
    public void setUp() throws Exception {
        app = Phone.install();
        services = new Services(app);
        List<String> data = new ArrayList<>();
        // Fields checked below: company "Shop", credit 1250000, expiry "2030-01-01", and
        // notification 7 with text "panel notice".
        data.add("account|24680|Shop|1250000|2030-01-01|7|panel notice");
        data.add("message|24680|101|09120000001|short");
        // A 300-character body, which the send test expects to go out in two parts.
        data.add("message|24680|102|09120000002|" + "long text ".repeat(30));
        panel = new PanelServer(data);
        services.UpdateSetting("ServerAddress", "http://127.0.0.1:" + panel.start(0));
        new DAL(app).InsertDeviceAuthInfo(ScreensTest.CODE_HASH);
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    void broadcast(Class<?> receiver) {
        app.sendBroadcast(new Intent(app, receiver));
        // Settling runs the receiver, its service and their background work before the caller
        // checks results.
        Phone.settle();
    }

    boolean logged(String text) {
        for (Log log : services.GetAllLogs())
            if (log.getLogText().equals(text))
                return true;
        return false;
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String minutesAgo(int minutes) {
        // Written in the same day-first layout as the connection times the jobs compare against.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** Stores a message as fetched from the panel. */
    static void queue(Services services, long smsId, String body) {
        Message msg = new Message();
        msg.setSmsId(smsId);
        msg.setSmsReceipient("0912000" + smsId);
        msg.setSmsBody(body);
        List<Message> lstMessages = new ArrayList<>();
        lstMessages.add(msg);
        services.InsertMessages(lstMessages);
    }

    @Test
    public void fetchStoresTheQueuedMessagesAndThePanelsDetails() {
        broadcast(SchedulerWSReceiver.class);
        // The fetch job logs this text each time it runs.
        assertTrue(logged(" فراخوانی سرویس دریافت پیامک "));
        List<Message> queued = services.GetMessagesToSend();
        assertEquals(2, queued.size());
        assertEquals("09120000001", queued.get(0).getSmsReceipient());
        assertEquals("Shop", services.GetCompanyName());
        assertEquals(1250000, services.GetSMSCredit());
        assertEquals("2030-01-01", services.GetExpireDate());
        assertEquals("", services.IsPanelExpired());
        // A successful fetch replaces the "-" placeholder with a time.
        assertTrue(!services.GetLastSucceededConnectionForGetSMS().equals("-"));

        // The panel's notice shows on the next run, once; the messages are not fetched twice.
        broadcast(SchedulerWSReceiver.class);
        // Two more runs: notice 7 appears once with nothing else posted, and the two messages are
        // not queued again.
        broadcast(SchedulerWSReceiver.class);
        Notification notice = shadowOf(notifications()).getNotification(7);
        assertEquals("panel notice", shadowOf(notice).getContentText());
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(2, services.GetMessagesToSend().size());
    }

    @Test
    public void fetchWarnsWhenThePanelWasNotReachedForTooLong() {
        // Last success 45 minutes ago, past the default 30-minute threshold, and the panel is
        // down, so warning 123 is posted.
        services.UpdateSetting("LastConnectionForGetSMSResulstOk", minutesAgo(45));
        panel.stop();
        broadcast(SchedulerWSReceiver.class);
        Notification warning = shadowOf(notifications()).getNotification(123);
        assertEquals("عدم اتصال به سرور در 30 دقیقه گذشته", shadowOf(warning).getContentText());
        assertTrue(!services.GetLastNotificationForDisconnect().equals("-"));
        assertEquals(0, services.GetMessagesToSend().size());
    }

    @Test
    public void sendSendsEachQueuedMessageAndRecordsTheRadiosReports() {
        queue(services, 101, "short");
        queue(services, 102, "long text ".repeat(30));
        broadcast(SchedulerSMSReceiver.class);
        // Robolectric's radio records the last single and the last multipart send.
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        assertEquals("0912000101", radio.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("short", radio.getLastSentTextMessageParams().getText());
        assertEquals(2, radio.getLastSentMultipartTextMessageParams().getParts().size());
        assertEquals(0, services.GetMessagesToSend().size());
        // Both messages end waiting to report RESULT_OK_DELIVERED, which means the send path
        // recorded the delivery report.
        for (Message msg : services.GetMessagesToSendUpdate())
            assertEquals(MessageState.RESULT_OK_DELIVERED.getValue(), msg.getMessageState());
        assertEquals(2, services.GetMessagesToSendUpdate().size());
    }

    @Test
    public void sendStopsAtTheLimitAndRecordsAFailure() {
        queue(services, 101, "short");
        // An hourly limit of 0 refuses the send, logs it and leaves the message queued.
        services.UpdateSetting("AllowedNumberOfSMSSendHourly", "0");
        broadcast(SchedulerSMSReceiver.class);
        assertTrue(logged(" ارسال غیر مجاز "));
        assertEquals(1, services.GetMessagesToSend().size());

        services.UpdateSetting("AllowedNumberOfSMSSendHourly", "10");
        // The radio now reports a generic failure, which becomes the message's state and logs the
        // charge notice.
        Phone.sentResult = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
        broadcast(SchedulerSMSReceiver.class);
        assertEquals(MessageState.RESULT_ERROR_GENERIC_FAILURE.getValue(), services.GetMessagesToSendUpdate().get(0).getMessageState());
        assertTrue(logged(app.getString(R.string.title_maybe_charge)));
    }

    @Test
    public void reportPostsTheStatesAndFlagsThemOnThePanelsOk() {
        queue(services, 101, "short");
        queue(services, 102, "short");
        List<Message> stored = services.GetMessagesToSend();
        services.ChageMessageState(stored.get(0).getId(), MessageState.RESULT_OK_DELIVERED);
        services.ChageMessageState(stored.get(1).getId(), MessageState.RESULT_ERROR_RADIO_OFF);
        services.InsertLog("old", 2);

        // A panel that does not know the token leaves the states to report again.
        new DAL(app).InsertDeviceAuthInfo("unknown");
        broadcast(SchedulerUpdateToServerReceiver.class);
        assertEquals(2, services.GetMessagesToSendUpdate().size());
        assertEquals(0, panel.states.size());
        assertEquals(0, services.GetAllLogs().size());

        new DAL(app).InsertDeviceAuthInfo(ScreensTest.CODE_HASH);
        broadcast(SchedulerUpdateToServerReceiver.class);
        // With the right code the panel stores 101 as delivered (7) and 102 as radio off (6).
        assertEquals("7", panel.states.get("101"));
        assertEquals("6", panel.states.get("102"));
        assertEquals(0, services.GetMessagesToSendUpdate().size());
        assertTrue(!services.GetLastSucceededConnectionForUpdateSMSStatus().equals("-"));
    }

    @Test
    public void aReplyThatComesAfterTheNextRunStartedFlagsOnlyItsOwnBatch() throws Exception {
        queue(services, 101, "short");
        queue(services, 102, "short");
        List<Message> stored = services.GetMessagesToSend();
        services.ChageMessageState(stored.get(0).getId(), MessageState.RESULT_OK_DELIVERED);
        // The service is built directly so two runs can start, with ids 1 and 2, while the first
        // run's reply is still unprocessed on the main thread.
        SchedulerUpdateToServerService service = Robolectric.buildService(SchedulerUpdateToServerService.class).create().get();
        service.onStartCommand(null, 0, 1);
        // Phone.busy counts background work still running. Waiting for zero leaves the panel's
        // reply posted but not yet handled.
        while (Phone.busy.get() > 0)
            Thread.sleep(10);

        // The panel's reply waits on the main thread while the next run posts 102 to a panel
        // that is gone.
        services.ChageMessageState(stored.get(1).getId(), MessageState.RESULT_OK_DELIVERED);
        panel.stop();
        service.onStartCommand(null, 0, 2);
        while (Phone.busy.get() > 0)
            Thread.sleep(10);
        // Settling now handles both replies. Only 101, which was in the first batch, is flagged,
        // so 102 still waits to be reported.
        Phone.settle();
        assertEquals("7", panel.states.get("101"));
        assertNull(panel.states.get("102"));
        assertEquals(1, services.GetMessagesToSendUpdate().size());
    }

    /** Boot sets the alarms, and the one that starts the given receiver goes off. */
    void fireAlarmOf(Class<?> receiver) throws Exception {
        // Boot schedules the alarms, and only the one whose intent targets the given receiver
        // class is fired.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.settle();
        for (ShadowAlarmManager.ScheduledAlarm alarm : Phone.alarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                Phone.fire(alarm);
    }

    @Test
    public void bootSetsTheFourAlarms() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.settle();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = Phone.alarms();
        assertEquals(4, alarms.size());
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms)
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + " " + alarm.interval);
        // Intervals are in milliseconds: 300000 is 5 minutes, 320000 about 5.3, 540000 is 9 and
        // 600000 is 10.
        assertTrue(receivers.toString(), receivers.contains(".SchedulerSMSReceiver 300000"));
        assertTrue(receivers.toString(), receivers.contains(".SchedulerWSReceiver 320000"));
        assertTrue(receivers.toString(), receivers.contains(".SchedulerUpdateToServerReceiver 540000"));
        assertTrue(receivers.toString(), receivers.contains(".SchedulerNotificationReceiver 600000"));
    }

    @Test
    public void hourlyNoticeShowsOnlyWhenTheLastConnectionIsTooOld() throws Exception {
        services.UpdateSetting("NotificationForDisconnectt", "2");
        services.UpdateSetting("LastConnectionForGetSMSResulstOk", minutesAgo(5));
        services.UpdateSetting("LastConnectionForUpdateSMSStateResulstOk", minutesAgo(5));
        fireAlarmOf(SchedulerNotificationReceiver.class);
        // No notice 1 while both connections are only five minutes old.
        assertNull(shadowOf(notifications()).getNotification(1));

        // Only the fetch connection is made old, and that alone raises notice 1.
        services.UpdateSetting("LastConnectionForGetSMSResulstOk", minutesAgo(200));
        fireAlarmOf(SchedulerNotificationReceiver.class);
        assertNotNull(shadowOf(notifications()).getNotification(1));
    }
}
