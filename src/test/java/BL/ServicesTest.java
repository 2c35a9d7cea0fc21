/*
 * Exercises the message store's rules through Services under Robolectric. It covers the queue and
 * report cycle driven by FlagToSend and message states, removal of messages fetched twice, the
 * hourly and daily send limits, notifications shown once, panel fields, logs, and access from
 * several threads at once. fetch stores a batch the way the fetch job does.
 */
package BL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Other.DAL;
import Other.MNotification;
import Other.Message;
import Other.MessageState;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store's rules, through Services as the jobs call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    Application app;
    Services services;

    @Before
    public void setUp() {
        // Each test gets a new Application object, and DAL rebuilds its shared helper when the
        // context changes, so tests do not reuse one another's helper.
        app = RuntimeEnvironment.getApplication();
        services = new Services(app);
    }

    static Message message(long smsId, String receipient) {
        Message msg = new Message();
        msg.setSmsId(smsId);
        msg.setSmsReceipient(receipient);
        msg.setSmsBody("body " + smsId);
        return msg;
    }

    /**
     * Each recipient is "0912000" plus the id, for example 101 gives "0912000101". The whole batch
     * must be stored.
     */
    void fetch(long... smsIds) {
        List<Message> lstMessages = new ArrayList<>();
        for (long smsId : smsIds)
            lstMessages.add(message(smsId, "0912000" + smsId));
        assertTrue(services.InsertMessages(lstMessages));
    }

    @Test
    public void queuedMessagesAreSentFlaggedAndReportedByState() {
        fetch(101, 102);
        List<Message> toSend = services.GetMessagesToSend();
        assertEquals(2, toSend.size());
        assertEquals(101, toSend.get(0).getSmsId());
        // The queue length comes back as text.
        assertEquals("2", services.GetNumberOfMessagesWaitingForSend());

        assertTrue(services.SetFlagForSentMessage(toSend.get(0)));
        assertEquals(1, services.GetMessagesToSend().size());
        services.ChageMessageState(toSend.get(0).getId(), MessageState.RESULT_OK_SENT);
        services.ChageMessageState(toSend.get(1).getId(), MessageState.RESULT_ERROR_RADIO_OFF);
        // Recording a state takes a message out of the send queue, as the empty queue here shows.
        assertEquals(0, services.GetMessagesToSend().size());

        List<Message> toReport = services.GetMessagesToSendUpdate();
        assertEquals(2, toReport.size());
        // In Id order: 2 for RESULT_OK_SENT and 6 for RESULT_ERROR_RADIO_OFF.
        assertEquals(2, toReport.get(0).getMessageState());
        assertEquals(6, toReport.get(1).getMessageState());
        assertTrue(services.SetFlagForSentUpdates(toReport));
        assertEquals(0, services.GetMessagesToSendUpdate().size());

        // A later report of the radio puts the message back in line for the panel.
        services.ChageMessageState(toSend.get(0).getId(), MessageState.RESULT_OK_DELIVERED);
        toReport = services.GetMessagesToSendUpdate();
        assertEquals(1, toReport.size());
        assertEquals(7, toReport.get(0).getMessageState());
        // Only the first message ever had RESULT_OK_SENT, so only it has a SentDateTime, and
        // moving it on to delivered does not clear that.
        assertEquals("1", services.GetNumberOfMessagesSentInAHourAgo());
        // Counts states sent or delivered within 24 hours: the first message is now 7 and the
        // second 6, giving 1.
        assertEquals(1, services.GetNumberOfMessagesSentOrDeliveredForHours(24));
        // History is newest first, so the last stored message, 102, comes first.
        assertEquals(102, services.GetMessageHistory().get(0).getSmsId());
    }

    @Test
    public void aMessageFetchedTwiceIsDeletedBeforeSending() {
        // 101 arrives twice. The later row is removed before the queue is built, leaving two rows
        // even in the history.
        fetch(101, 102, 101);
        List<Message> toSend = services.GetMessagesToSend();
        assertEquals(2, toSend.size());
        assertEquals(101, toSend.get(0).getSmsId());
        assertEquals(102, toSend.get(1).getSmsId());
        assertEquals(2, services.GetMessageHistory().size());
    }

    @Test
    public void sendingStopsAtTheHourlyOrDailyLimit() {
        // The default limits of 100 an hour and 1000 a day allow sending from an empty store.
        assertTrue(services.CanSendSMSBasedOnRule());
        fetch(101, 102);
        List<Message> toSend = services.GetMessagesToSend();
        services.ChageMessageState(toSend.get(0).getId(), MessageState.RESULT_OK_SENT);
        services.UpdateSetting("AllowedNumberOfSMSSendHourly", "1");
        // One message sent in the last hour with an hourly limit of 1 blocks sending; a limit of 2
        // allows it again.
        assertFalse(services.CanSendSMSBasedOnRule());
        services.UpdateSetting("AllowedNumberOfSMSSendHourly", "2");
        assertTrue(services.CanSendSMSBasedOnRule());
        services.ChageMessageState(toSend.get(1).getId(), MessageState.RESULT_OK_DELIVERED);
        services.UpdateSetting("AllowedNumberOfSMSSendHourly", "10");
        services.UpdateSetting("AllowedNumberOfSMSSendDaily", "2");
        // A daily limit of 2 with one sent and one delivered message blocks sending. The delivered
        // one counts although it never passed through RESULT_OK_SENT.
        assertFalse(services.CanSendSMSBasedOnRule());
        // A failed message does not count against the limits.
        services.ChageMessageState(toSend.get(1).getId(), MessageState.RESULT_ERROR_GENERIC_FAILURE);
        assertTrue(services.CanSendSMSBasedOnRule());
    }

    @Test
    public void aNotificationShowsOnce() {
        assertTrue(services.InsertNotification("panel notice", 7, true));
        assertFalse(services.InsertNotification("panel notice", 7, true));
        // Empty notification text is refused as well.
        assertFalse(services.InsertNotification("", 8, true));
        List<MNotification> shown = services.GetNotifications();
        assertEquals(1, shown.size());
        assertEquals(7, shown.get(0).getId());
        assertEquals("panel notice", shown.get(0).getNotificationText());
        // The first call marked it shown, so nothing comes back the second time.
        assertEquals(0, services.GetNotifications().size());
    }

    @Test
    public void panelDetailsReplaceTheirValues() {
        // Before the panel sends anything the defaults give "" and 0.
        assertEquals("", services.GetCurrentAuthCode());
        assertEquals(0, services.GetSMSCredit());
        assertTrue(services.InsertSMSCredit(500));
        assertTrue(services.InsertSMSCredit(1200));
        assertEquals(1200, services.GetSMSCredit());
        assertTrue(services.InsertExpireDate("2025-01-01", 1));
        assertEquals("2025-01-01", services.GetExpireDate());
        assertFalse(services.IsPanelExpired().isEmpty());
        services.InsertExpireDate("2027-01-01", 0);
        assertEquals("", services.IsPanelExpired());
        assertFalse(services.UpdateSetting("NoSuchSetting", "1"));
    }

    @Test
    public void logsAreNewestFirstAndTheLastExceptionIsShown() {
        assertEquals("-", services.GetLastExceptionGeneral());
        services.InsertLog("first", 2);
        services.InsertException("here", new IllegalStateException("older"));
        services.InsertException("there", new IllegalStateException("newer"));
        assertEquals(3, services.GetAllLogs().size());
        assertTrue(services.GetAllLogs().get(2).getLogText().equals("first"));
        assertTrue(services.GetLastExceptionGeneral().contains("newer"));
        // The text must be a "yyyy-MM-dd HH:mm:ss" timestamp, " - ", the place given, then
        // anything, including the line breaks of a stack trace.
        assertTrue(services.GetLastExceptionGeneral().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d - there[\\s\\S]*"));
        assertTrue(services.DeleteLogs());
        assertEquals(0, services.GetAllLogs().size());

        // A log that the store refuses is given up, not logged again without end.
        services._dal = new DAL(app) {
            @Override
            public boolean InsertLog(String logText, Integer logType) {
                throw new IllegalStateException("attempt to re-open an already-closed object");
            }
        };
        assertFalse(services.InsertLog("lost", 2));
    }

    @Test
    public void screensAndBackgroundThreadsDoNotLockEachOtherOut() throws Exception {
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 3; t++) {
            // Three threads each store 30 logs through their own Services while the main thread
            // makes 30 setting updates. Exactly 90 logs at the end shows that no insert was lost
            // or refused.
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 30; i++)
                    new Services(app).InsertLog("background", 2);
            });
            threads.add(thread);
            thread.start();
        }
        for (int i = 0; i < 30; i++)
            assertTrue(new Services(app).UpdateSetting("IsRooted", String.valueOf(i)));
        for (Thread thread : threads)
            thread.join();
        assertEquals(90, services.GetAllLogs().size());
    }
}
