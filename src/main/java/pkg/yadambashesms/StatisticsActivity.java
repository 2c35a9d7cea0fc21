/*
 * Shows a full-screen statistics page for the SMS service: queue size, messages sent or delivered
 * in the last hour and day, last successful server connections, device details, whether three
 * background services run, the last recorded error and a root flag. onCreate sets up the layout
 * and helpers and shows a loading dialog. It then posts one task that runs 500 ms later on the
 * main thread, looks up every view, fills it from Services and ServiceTools, and dismisses the
 * dialog. Values are read once, and nothing refreshes them while the page stays open.
 */
package pkg.yadambashesms;

import BL.ServiceTools;
import BL.Services;

import Other.Misel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.ScheduledExecutorService;

public class StatisticsActivity extends Activity {

    /**
     * onCreate never assigns this field; the posted task uses the local tf declared there.
     */
    Typeface tf;
    Services _serv;
    Misel _mis;
    private ScheduledExecutorService scheduleTaskExecutor;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_statistics);
        getActionBar().hide();
        _mis = new Misel(getApplicationContext());
        // _serv must exist before the posted task runs, since every statistic and the version
        // error path go through it.
        _serv = new Services(getApplicationContext());
        // The font is loaded from assets once and applied to every header, label and value below;
        // createFromAsset throws if the asset is missing, which fails onCreate.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BNAZNNBD.TTF");

        // The dialog is shown before the delayed work so a loading message is visible, and it is
        // dismissed only at the end of the posted task.
        final ProgressDialog progressDialog = new ProgressDialog(StatisticsActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("در حال بارگذاری ...");
        progressDialog.show();

        // The Handler is created on the main thread, so the task runs there 500 ms later, after
        // the dialog has had a chance to draw.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Button btnExit = (Button) findViewById(R.id.btnExit);
                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity, not just this page.
                        finishAffinity();

                    }

                });
                TextView txtLogHeaderText2 = (TextView) findViewById(R.id.txtLogHeaderText2);
                txtLogHeaderText2.setTypeface(tf);
                TextView txtHeaderText = (TextView) findViewById(R.id.txtHeaderText);
                txtHeaderText.setTypeface(tf);

                String versionName = "";
                // If the package lookup fails, the error is recorded through _serv and versionName
                // stays empty, so the link label still appears with a blank version.
                try {
                    versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    _serv.InsertException("versionName = getApplicationContext().getPackageManager().getPacka", e);
                }

                Button btnLogolink = (Button) findViewById(R.id.btnLogolink);
                btnLogolink.setText("SmsPanel.example\nversion " + versionName);

                btnLogolink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Opens the address in whatever app handles ACTION_VIEW for it;
                        // startActivity throws if no such app is installed.
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://smspanel.example"));
                        startActivity(browse);
                    }
                });

                TextView txtStat1 = (TextView) findViewById(R.id.txtStat1);
                txtStat1.setTypeface(tf);
                txtStat1.setTextColor(Color.parseColor("#7e7e7e"));
                // This count is passed to setText as returned, while the hourly counts below are
                // turned into strings by concatenating with an empty string.
                txtStat1.setText(_serv.GetNumberOfMessagesWaitingForSend());

                TextView lblStat1 = (TextView) findViewById(R.id.lblStat1);
                lblStat1.setTypeface(tf);

                TextView txtStat2 = (TextView) findViewById(R.id.txtStat2);
                txtStat2.setTypeface(tf);
                txtStat2.setTextColor(Color.parseColor("#7e7e7e"));
                // The argument is a window in hours: 1 here and 24 for the next statistic.
                txtStat2.setText(_serv.GetNumberOfMessagesSentOrDeliveredForHours(1) + "");
                TextView lblStat2 = (TextView) findViewById(R.id.lblStat2);
                lblStat2.setTypeface(tf);

                TextView txtStat3 = (TextView) findViewById(R.id.txtStat3);
                txtStat3.setTypeface(tf);
                txtStat3.setTextColor(Color.parseColor("#7e7e7e"));
                txtStat3.setText(_serv.GetNumberOfMessagesSentOrDeliveredForHours(24) + "");
                TextView lblStat3 = (TextView) findViewById(R.id.lblStat3);
                lblStat3.setTypeface(tf);

                TextView txtStat4 = (TextView) findViewById(R.id.txtStat4);
                txtStat4.setTypeface(tf);
                txtStat4.setTextColor(Color.parseColor("#7e7e7e"));
                // The last successful fetch time is converted to the Persian calendar before
                // display; statistic 5 does the same for the status-update connection.
                txtStat4.setText(_serv.ConvertDateToPersian(_serv.GetLastSucceededConnectionForGetSMS()));
                TextView lblStat4 = (TextView) findViewById(R.id.lblStat4);
                lblStat4.setTypeface(tf);

                TextView txtStat5 = (TextView) findViewById(R.id.txtStat5);
                txtStat5.setTypeface(tf);
                txtStat5.setTextColor(Color.parseColor("#7e7e7e"));
                txtStat5.setText(_serv.ConvertDateToPersian(_serv.GetLastSucceededConnectionForUpdateSMSStatus()));
                TextView lblStat5 = (TextView) findViewById(R.id.lblStat5);
                lblStat5.setTypeface(tf);

                TextView txtStat6 = (TextView) findViewById(R.id.txtStat6);
                txtStat6.setTypeface(tf);
                txtStat6.setTextColor(Color.parseColor("#7e7e7e"));
                txtStat6.setText(_serv.GetAndroidVersion());
                TextView lblStat6 = (TextView) findViewById(R.id.lblStat6);
                lblStat6.setTypeface(tf);

                TextView txtStat7 = (TextView) findViewById(R.id.txtStat7);
                txtStat7.setTypeface(tf);
                txtStat7.setTextColor(Color.parseColor("#7e7e7e"));
                TextView lblStat7 = (TextView) findViewById(R.id.lblStat7);
                lblStat7.setTypeface(tf);
                // Statistics 7 to 9 each check one service class with
                // ServiceTools.isServiceRunning and show one of two fixed labels, active or
                // inactive.
                if (ServiceTools.isServiceRunning(getApplicationContext(), SchedulerWSService.class))
                    txtStat7.setText("فعال");
                else
                    txtStat7.setText("غیر فعال");

                TextView txtStat8 = (TextView) findViewById(R.id.txtStat8);
                txtStat8.setTypeface(tf);
                txtStat8.setTextColor(Color.parseColor("#7e7e7e"));
                if (ServiceTools.isServiceRunning(getApplicationContext(), SchedulerSMSService.class))
                    txtStat8.setText("فعال");
                else
                    txtStat8.setText("غیر فعال");
                TextView lblStat8 = (TextView) findViewById(R.id.lblStat8);
                lblStat8.setTypeface(tf);

                TextView txtStat9 = (TextView) findViewById(R.id.txtStat9);
                txtStat9.setTypeface(tf);
                txtStat9.setTextColor(Color.parseColor("#7e7e7e"));
                if (ServiceTools.isServiceRunning(getApplicationContext(), SchedulerUpdateToServerService.class))
                    txtStat9.setText("فعال");
                else
                    txtStat9.setText("غیر فعال");
                TextView lblStat9 = (TextView) findViewById(R.id.lblStat9);
                lblStat9.setTypeface(tf);

                TextView txtStat10 = (TextView) findViewById(R.id.txtStat10);
                txtStat10.setTypeface(tf);
                txtStat10.setTextColor(Color.parseColor("#7e7e7e"));
                txtStat10.setText(_serv.GetLastExceptionGeneral());
                TextView lblStat10 = (TextView) findViewById(R.id.lblStat10);
                lblStat10.setTypeface(tf);

                TextView txtStat11 = (TextView) findViewById(R.id.txtStat11);
                txtStat11.setTypeface(tf);
                txtStat11.setTextColor(Color.parseColor("#7e7e7e"));
                TextView lblStat11 = (TextView) findViewById(R.id.lblStat11);
                lblStat11.setTypeface(tf);
                txtStat11.setText(_serv.GetPhoneName());

                TextView txtStat12 = (TextView) findViewById(R.id.txtStat12);
                txtStat12.setTypeface(tf);
                txtStat12.setTextColor(Color.parseColor("#7e7e7e"));
                TextView lblStat12 = (TextView) findViewById(R.id.lblStat12);
                lblStat12.setTypeface(tf);

                // The IsRooted setting maps to three labels: "1" means rooted, "0" means not
                // checked, and any other string means not rooted.
                String isRooted = _serv.GetSettingValue("IsRooted");
                if (isRooted.equals("1"))
                    txtStat12.setText("روت شده");
                else if (isRooted.equals("0"))
                    txtStat12.setText("بررسی نشده");
                else
                    txtStat12.setText("روت نشده");

                // This is dismissed last, so the dialog stays up until every value above has been
                // set.
                progressDialog.dismiss();
            }
        }, 500);

    }

}
