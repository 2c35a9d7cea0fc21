package pkg.yadambashesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BL.Services;

import Other.DAL;
import Other.Message;
import Other.MessageState;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import panel.PanelServer;

/**
 * Each screen, opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The value activation is expected to store for the panel's code 24680; home() inserts it
     * directly so the screens behave as on an activated device.
     */
    static final String CODE_HASH = "23fbf23c9201b754adcb2fca0c8e4b19b8a7c740";
    Application app;
    Services services;
    PanelServer panel;

    @Before
    public void setUp() {
        // Phone.install clears the started services and installs a new AsyncTask executor and
        // radio result, so no test sees another's services or tasks.
        app = Phone.install();
        services = new Services(app);
    }

    @After
    public void tearDown() {
        // Only the activation test sets panel; in the other tests it stays null.
        if (panel != null)
            panel.stop();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, lets Phone.settle run the app until it is quiet, then checks the started-activity
     * queue once: with 0 ms the wait loop in Phone.next ends at once. The result is null when the
     * click opened no activity.
     */
    Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Phone.settle();
        return Phone.next(0);
    }

    /** Waits until the activation check is done and its button shows again. */
    Activity afterCheck(Activity activation) throws Exception {
        // The button is hidden while the check runs. The loop idles the main looper every 20 ms
        // for up to 5 s until the button is visible again, then takes whatever activity was
        // started, or null.
        View button = activation.findViewById(R.id.btnRegisterCode);
        for (long end = System.currentTimeMillis() + 5000; button.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return Phone.next(0);
    }

    Home home() throws Exception {
        // Stores the hash through DAL and builds Home directly, skipping the splash and activation
        // screens.
        new DAL(app).InsertDeviceAuthInfo(CODE_HASH);
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void splashOpensActivationWithoutACodeAndHomeWithOne() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing opens in the first 2 s; activation opens within the next 3 s when no code is
        // stored.
        assertNull(Phone.next(2000));
        assertTrue(Phone.next(3000) instanceof ActiveCode);

        new DAL(app).InsertDeviceAuthInfo(CODE_HASH);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Phone.next(5000) instanceof Home);
    }

    @Test
    public void activationAsksThePanelAndStoresTheCodesHash() throws Exception {
        List<String> data = new ArrayList<>();
        // The panel answers from this one row; its second field is 24680, and the first code
        // tried, 11111, matches no row.
        data.add("account|24680|Shop|1000|2030-01-01|1|hello");
        panel = new PanelServer(data);
        // start(0) gives the port the server listens on, and the app is pointed at that address.
        services.UpdateSetting("ServerAddress", "http://127.0.0.1:" + panel.start(0));
        Activity activation = Robolectric.buildActivity(ActiveCode.class).setup().get();

        ((EditText) activation.findViewById(R.id.extCode)).setText("11111");
        activation.findViewById(R.id.btnRegisterCode).performClick();
        assertNull(afterCheck(activation));
        assertEquals(app.getString(R.string.title_code_invalid), text(activation, R.id.txtResultIfError));
        // A rejected code stores nothing, so the current auth code stays empty.
        assertEquals("", services.GetCurrentAuthCode());

        ((EditText) activation.findViewById(R.id.extCode)).setText("24680");
        // Changing the code clears the earlier error.
        assertEquals("", text(activation, R.id.txtResultIfError));
        // The panel is busy with another request: the screen runs on, with the button hidden.
        CountDownLatch busy = new CountDownLatch(1), answer = new CountDownLatch(1);
        // This thread holds the panel object's monitor until answer is counted down or 5 s pass;
        // busy lets the test click only once the monitor is taken.
        Thread other = new Thread(() -> {
            synchronized (panel) {
                busy.countDown();
                try {
                    answer.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        other.start();
        busy.await();
        activation.findViewById(R.id.btnRegisterCode).performClick();
        // One second of main-thread time passes. The other thread still holds the panel, yet the
        // screen has run on with the button gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(other.isAlive());
        assertEquals(View.GONE, activation.findViewById(R.id.btnRegisterCode).getVisibility());
        // Releasing the other thread lets the check finish: the button shows again, Home opens,
        // and the hash is stored.
        answer.countDown();
        assertTrue(afterCheck(activation) instanceof Home);
        assertEquals(CODE_HASH, services.GetCurrentAuthCode());
    }

    @Test
    public void activationOfflineOnlySaysSo() throws Exception {
        // With no active network the click only shows the offline toast; no activity opens and no
        // code is stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Activity activation = Robolectric.buildActivity(ActiveCode.class).setup().get();
        ((EditText) activation.findViewById(R.id.extCode)).setText("24680");
        assertNull(click(activation, R.id.btnRegisterCode));
        assertEquals(app.getString(R.string.title_not_online), ShadowToast.getTextOfLatestToast());
        assertEquals("", services.GetCurrentAuthCode());
    }

    @Test
    public void homeShowsTheAccountAndOpensEachScreen() throws Exception {
        services.InsertCompanyName("Shop");
        services.InsertSMSCredit(1234567);
        services.InsertExpireDate("2025-01-01", 1);
        Home home = home();
        assertEquals("Shop", text(home, R.id.txtMarkaz));
        // The credit is shown with thousands separators and followed by a currency word and a
        // space.
        assertEquals("1,234,567 تومان ", text(home, R.id.txtCredit));
        assertEquals("2025-01-01", text(home, R.id.txtExpireDate));
        assertEquals(Color.parseColor("#fc0e0e"), ((TextView) home.findViewById(R.id.txtExpireDate)).getCurrentTextColor());

        // The panel's details are shown again every 5 seconds.
        services.InsertCompanyName("Shop 2");
        // Polls for up to 8 s in 50 ms steps, long enough for at least one 5-second refresh to
        // show the new name.
        for (long end = System.currentTimeMillis() + 8000; !text(home, R.id.txtMarkaz).equals("Shop 2") && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Shop 2", text(home, R.id.txtMarkaz));

        assertTrue(click(home, R.id.btnMessageHistory) instanceof MessageHistory);
        assertTrue(click(home, R.id.btnErrors) instanceof Logs);
        assertTrue(click(home, R.id.btnStatistics) instanceof StatisticsActivity);
        assertTrue(click(home, R.id.btnSettings) instanceof SettingActivity);
        assertTrue(click(home, R.id.btnCheckRoot) instanceof CheckRootActivity);
        // The charge and logo buttons start intents that carry a link rather than one of the app's
        // screens. They are read from the queue and not opened through Phone.next.
        home.findViewById(R.id.btnCharge).performClick();
        assertEquals("https://panel-provider.example/charge/token/" + CODE_HASH,
                shadowOf(app).getNextStartedActivity().getDataString());
        home.findViewById(R.id.btnLogolink).performClick();
        assertEquals("http://panel-provider.example", shadowOf(app).getNextStartedActivity().getDataString());

        // The first back press opens nothing and shows a toast about pressing Back. The second
        // starts an intent with the home category.
        home.onBackPressed();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Back"));
        home.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The refresh ends with the screen, as when it is turned or left.
        Field refresh = Home.class.getDeclaredField("scheduleTaskExecutor");
        refresh.setAccessible(true);
        // A fresh Home is created and destroyed, and its private executor, read by reflection,
        // must then be shut down.
        assertTrue(((ExecutorService) refresh.get(Robolectric.buildActivity(Home.class).setup().destroy().get())).isShutdown());
    }

    @Test
    public void screensOpenUnderAThemeWhoseActionBarHasNoTitleView() throws Exception {
        new DAL(app).InsertDeviceAuthInfo(CODE_HASH);
        // The platform's own id for an action bar title view, looked up by name.
        int titleId = app.getResources().getIdentifier("action_bar_title", "id", "android");
        for (Class<? extends Activity> screen : List.of(MainActivity.class, ActiveCode.class, Home.class, Logs.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen);
            // The theme is set before setup so it applies when the activity is created. Each
            // screen must still open, with no view of that id.
            controller.get().setTheme(android.R.style.Theme_Material_Light);
            assertNull(controller.setup().get().findViewById(titleId));
        }
    }

    @Test
    public void logsShowEachLogWithItsIranianDateAndExportTheDatabase() throws Exception {
        services.InsertLog("failed", 1);
        services.InsertLog("fetched", 2);
        Activity logs = click(home(), R.id.btnErrors);
        List<String> rows = Phone.screen(logs).subList(4, 6);
        String date = services.GetPersianCurrentDate();
        // The newest log comes first: fetched, inserted second, is at the top. Each row holds the
        // Iranian date from Services, then the time as hh:mm:ss.
        assertTrue(rows.get(0), rows.get(0).matches("  " + date + " - \\d\\d:\\d\\d:\\d\\d \\| fetched"));
        assertTrue(rows.get(1), rows.get(1).matches("  " + date + " - \\d\\d:\\d\\d:\\d\\d \\| failed"));
        ListView list = (ListView) logs.findViewById(R.id.gv_logs);
        TextView fetched = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.logtext);
        TextView failed = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.logtext);
        // The colour follows the log's type: 2 gives rgb(3,157,40) and 1 gives rgb(195,2,37).
        assertEquals(Color.rgb(3, 157, 40), fetched.getCurrentTextColor());
        assertEquals(Color.rgb(195, 2, 37), failed.getCurrentTextColor());

        logs.findViewById(R.id.btnExport).performClick();
        assertEquals("با موفقیت در ریشه حافظه داخلی ذخیره شد", ShadowToast.getTextOfLatestToast());
        // Export writes the database as SMSGateway.db at the root of external storage, and the
        // file must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SMSGateway.db").length() > 0);
    }

    @Test
    public void messageHistoryShowsEachMessageWithItsState() throws Exception {
        // JobsTest.queue with i gives the contact 0912000i, as the rows below show.
        for (int i = 1; i <= 3; i++)
            JobsTest.queue(services, i, "text");
        List<Message> stored = services.GetMessagesToSend();
        services.ChageMessageState(stored.get(0).getId(), MessageState.RESULT_OK_DELIVERED);
        services.ChageMessageState(stored.get(1).getId(), MessageState.RESULT_ERROR_NO_SERVICE);

        List<String> screen = Phone.screen(click(home(), R.id.btnMessageHistory));
        // One header line plus three rows. The newest message is listed first: message 3, left as
        // queued, shows state 0.
        assertEquals(4, screen.size());
        assertEquals("   مخاطب: 09120003 |  وضعیت:  " + app.getString(R.string.title_showstate_0), screen.get(1));
        assertEquals("   مخاطب: 09120002 |  وضعیت:  " + app.getString(R.string.title_showstate_4), screen.get(2));
        assertEquals("   مخاطب: 09120001 |  وضعیت:  " + app.getString(R.string.title_showstate_7), screen.get(3));
    }

    @Test
    public void statisticsShowTheQueueTheSentCountsAndThePhone() throws Exception {
        for (int i = 1; i <= 4; i++)
            JobsTest.queue(services, i, "text");
        // Of the four queued messages, one is marked sent, so three remain queued and one counts
        // as sent.
        services.ChageMessageState(services.GetMessagesToSend().get(0).getId(), MessageState.RESULT_OK_SENT);
        services.UpdateSetting("LastConnectionForGetSMSResulstOk", "16-12-2026 10:05:00");
        services.InsertException("Somewhere", new IllegalStateException("broken"));

        Activity statistics = click(home(), R.id.btnStatistics);
        assertEquals("3", text(statistics, R.id.txtStat1));
        assertEquals("1", text(statistics, R.id.txtStat2));
        assertEquals("1", text(statistics, R.id.txtStat3));
        // The stored Gregorian time is shown in the Iranian calendar, without leading zeros on
        // month, day, hour or minute.
        assertEquals("1405/9/25 10:5", text(statistics, R.id.txtStat4));
        assertEquals("-", text(statistics, R.id.txtStat5));
        assertEquals(android.os.Build.VERSION.RELEASE, text(statistics, R.id.txtStat6));
        assertEquals("غیر فعال", text(statistics, R.id.txtStat8));
        assertTrue(text(statistics, R.id.txtStat10).contains("broken"));
        assertEquals(services.GetPhoneName(), text(statistics, R.id.txtStat11));
        assertEquals("بررسی نشده", text(statistics, R.id.txtStat12));
    }

    @Test
    public void settingsShowAndSaveTheLimits() throws Exception {
        Activity settings = click(home(), R.id.btnSettings);
        // The defaults shown before any save.
        assertEquals("100", text(settings, R.id.extAllowedNumberOfSMSSendHourly));
        assertEquals("1000", text(settings, R.id.extAllowedNumberOfSMSSendDaily));
        assertEquals("30", text(settings, R.id.extNotificationForDisconnect));
        ((EditText) settings.findViewById(R.id.extAllowedNumberOfSMSSendHourly)).setText("20");
        ((EditText) settings.findViewById(R.id.extNotificationForDisconnect)).setText("15");
        settings.findViewById(R.id.btnSave).performClick();
        assertEquals("تنظیمات ذخیره شد", ShadowToast.getTextOfLatestToast());
        // Only the edited fields change; the daily limit keeps 1000. The key
        // NotificationForDisconnectt is read as it stands.
        assertEquals("20", services.GetSettingValue("AllowedNumberOfSMSSendHourly"));
        assertEquals("1000", services.GetSettingValue("AllowedNumberOfSMSSendDaily"));
        assertEquals("15", services.GetSettingValue("NotificationForDisconnectt"));
    }

    @Test
    public void rootCheckFindsNoSuHereAndStatisticsSaySo() throws Exception {
        Home home = home();
        Activity check = click(home, R.id.btnCheckRoot);
        assertEquals(services.GetPhoneName(), text(check, R.id.devicemodel));
        check.findViewById(R.id.button).performClick();
        // Polls for up to 5 s, idling the main looper, until the check fills in the busybox text.
        for (long end = System.currentTimeMillis() + 5000; text(check, R.id.busybox).isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(app.getString(R.string.not_rooted), text(check, R.id.status));
        assertEquals(app.getString(R.string.no_busybox), text(check, R.id.busybox));
        // The check stores IsRooted as "2", which the statistics screen then shows as not rooted.
        assertEquals("2", services.GetSettingValue("IsRooted"));
        assertEquals("روت نشده", text(click(home, R.id.btnStatistics), R.id.txtStat12));
    }
}
