/*
 * Runs the whole app once under Robolectric and prints what a user would see. It installs the
 * phone, can point the panel address elsewhere, starts MainActivity, and types the activation code
 * if the first screen asks for one. Once Home is reached, it fires every scheduled alarm for a
 * number of rounds, printing the logs each alarm adds, and finally opens the message history.
 */
package pkg.yadambashesms;

import static org.robolectric.Shadows.shadowOf;

import BL.Services;

import Other.Log;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Starts the app as the phone does, with Robolectric as its host (README: "Start the app"). System
 * properties: server, the panel's address (ServerAddress); code, an activation code to type in;
 * rounds, how many times the alarms go off (2).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Highest log Id already printed, so each alarm prints only the entries it added.
     */
    long lastLogId;

    @Test
    public void start() throws Exception {
        Application app = Phone.install();
        Services services = new Services(app);
        if (System.getProperty("server") != null)
            services.UpdateSetting("ServerAddress", System.getProperty("server"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The screen that MainActivity leads to, which may be the code entry or Home.
        Activity screen = Phone.next(5000);
        print(Phone.screen(screen));

        String code = System.getProperty("code");
        if (code != null && screen instanceof ActiveCode) {
            ((EditText) screen.findViewById(R.id.extCode)).setText(code);
            screen.findViewById(R.id.btnRegisterCode).performClick();
            Phone.settle();
            Activity home = Phone.next(1000);
            print(Phone.screen(home != null ? home : screen));
            screen = home;
        }
        // Without Home there are no alarms to drive, so the run ends after printing the screen.
        if (!(screen instanceof Home))
            return;

        int rounds = Integer.getInteger("rounds", 2);
        for (int round = 1; round <= rounds; round++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : Phone.alarms()) {
                print(List.of("-- round " + round + ": " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName()));
                Phone.fire(alarm);
                printNewLogs(services);
            }
        }
        print(Phone.screen(screen));
        screen.findViewById(R.id.btnMessageHistory).performClick();
        print(Phone.screen(Phone.next(1000)));
    }

    void printNewLogs(Services services) {
        List<Log> logs = services.GetAllLogs();
        // Logs come newest first, so walking from the end prints them oldest first and leaves
        // lastLogId at the newest Id.
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).getId() > lastLogId) {
                System.out.println("  log " + logs.get(i).getLogDate() + " [" + logs.get(i).getLogType() + "] " + logs.get(i).getLogText());
                lastLogId = logs.get(i).getId();
            }
        }
    }

    static void print(List<String> lines) {
        for (String line : lines)
            System.out.println(line);
    }
}
