/*
 * Shows and saves three settings: the hourly and daily SMS send limits and the minute threshold
 * for the scheduler's server-disconnect warning. onCreate builds a full-screen view, applies one
 * bundled font to the texts and fills each field from Services.GetSettingValue. The save button
 * writes the raw field text back under the same keys and confirms with a toast.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.Misel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SettingActivity extends Activity {
    Services _serv;
    Misel _mis;
    Typeface tf;
    EditText extAllowedNumberOfSMSSendHourly;
    EditText extAllowedNumberOfSMSSendDaily;
    EditText extNotificationForDisconnect;
    TextView lblAllowedNumberOfSMSSendHourly;
    TextView lblAllowedNumberOfSMSSendDaily;
    TextView lblNotificationForDisconnectt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag together with the hidden action bar leaves only the layout itself on
        // screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);
        getActionBar().hide();

        _mis = new Misel(getApplicationContext());
        _serv = new Services(getApplicationContext());

        // Loaded from the app's assets and applied below to the headers, labels, fields and save
        // button.
        Typeface tf = Typeface.createFromAsset(
                getAssets(), "fonts/BNAZNNBD.TTF");
        Button btnExit = (Button) findViewById(R.id.btnExit);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and the activities beneath it in the task
                // that share its affinity, not only this screen.
                finishAffinity();
            }
        });

        TextView txtHeaderText = (TextView) findViewById(R.id.txtHeaderText);
        txtHeaderText.setTypeface(tf);

        TextView txtLogHeaderText = (TextView) findViewById(R.id.txtLogHeaderText);
        txtLogHeaderText.setTypeface(tf);

        // Stays empty if the package lookup fails, so the button then shows a bare "version" line.
        String versionName = "";
        try {
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            _serv.InsertException("versionName = getApplicationContext().getPackageManager().getPacka" , e);
        }

        Button btnLogolink = (Button) findViewById(R.id.btnLogolink);
        // The newline splits the button text into the site line and the version line.
        btnLogolink.setText("app-vendor.example\nversion " + versionName);

        btnLogolink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-vendor.example"));
                startActivity(browse);
            }
        });


        extAllowedNumberOfSMSSendHourly = (EditText) findViewById(R.id.extAllowedNumberOfSMSSendHourly);
        extAllowedNumberOfSMSSendDaily = (EditText) findViewById(R.id.extAllowedNumberOfSMSSendDaily);
        extNotificationForDisconnect = (EditText) findViewById(R.id.extNotificationForDisconnect);
        extAllowedNumberOfSMSSendHourly.setTypeface(tf);
        extAllowedNumberOfSMSSendDaily.setTypeface(tf);
        extNotificationForDisconnect.setTypeface(tf);

        lblAllowedNumberOfSMSSendHourly = (TextView)findViewById(R.id.lblAllowedNumberOfSMSSendHourly) ;
        lblAllowedNumberOfSMSSendDaily = (TextView)findViewById(R.id.lblAllowedNumberOfSMSSendDaily) ;
        lblNotificationForDisconnectt =(TextView) findViewById(R.id.lblNotificationForDisconnectt);

        lblAllowedNumberOfSMSSendHourly.setTypeface(tf);
        lblAllowedNumberOfSMSSendDaily.setTypeface(tf);
        lblNotificationForDisconnectt.setTypeface(tf);

        // These keys must match the ones written on save. The scheduler reads
        // NotificationForDisconnectt as a whole number of minutes.
        extAllowedNumberOfSMSSendHourly.setText(_serv.GetSettingValue("AllowedNumberOfSMSSendHourly"));
        extAllowedNumberOfSMSSendDaily.setText(_serv.GetSettingValue("AllowedNumberOfSMSSendDaily"));
        extNotificationForDisconnect.setText(_serv.GetSettingValue("NotificationForDisconnectt"));

        Button btnSave =(Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(tf);
        btnSave.setTextColor(Color.parseColor("#ffffff"));
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               // Field text is stored as typed, with no check. An empty or non-numeric threshold
               // makes the scheduler's Integer.valueOf throw, so its disconnect check is skipped
               // on every pass until the value is changed.
               _serv.UpdateSetting("AllowedNumberOfSMSSendHourly" , String.valueOf( extAllowedNumberOfSMSSendHourly.getText()));
               _serv.UpdateSetting("AllowedNumberOfSMSSendDaily" , String.valueOf( extAllowedNumberOfSMSSendDaily.getText()));
               _serv.UpdateSetting("NotificationForDisconnectt" , String.valueOf( extNotificationForDisconnect.getText()));

                Services.ShowToast(getApplicationContext(),1,"تنظیمات ذخیره شد");

            }
        });

    }



}
