/*
 * Runs the main dashboard that opens after activation. On creation it calls Alarm.SetAlarms and
 * fills three values from Services: company name, SMS credit with US digit grouping, and expiry
 * date, shown red when IsPanelExpired returns text. Buttons open the history, logs, statistics,
 * settings and root-check screens, and the charge button opens a browser page carrying the encoded
 * current auth code. A scheduled executor refreshes the three values every five seconds, starting
 * at once, posting each update to the UI thread, and onDestroy shuts it down. The first Back press
 * shows a toast; later presses go to the launcher.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.Alarm;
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
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Home extends Activity {
    Services _serv;
    Misel _mis;
    Alarm _alarm;
    Typeface tf;
    /**
     * The executor is owned by this activity: it is created in onCreate and shut down in
     * onDestroy.
     */
    private ScheduledExecutorService scheduleTaskExecutor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        getActionBar().hide();

        _mis=new Misel(getApplicationContext());
        _serv=new Services(getApplicationContext());
        _alarm=new Alarm(getApplicationContext());
        // SetAlarms runs on every onCreate of this screen.
        _alarm.SetAlarms();
        // This final local is what the anonymous classes capture. It shadows the tf field, which
        // this method leaves unset.
        final Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/BNAZNNBD.TTF");


        Button btnExit=(Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

              finishAffinity();

            }
        });

        TextView txtHeaderText=(TextView) findViewById(R.id.txtHeaderText);
        txtHeaderText.setTypeface(tf);

        String versionName="";
        try {
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The label passed with the exception is the start of the failing statement, which
            // identifies the place.
            _serv.InsertException("versionName = getApplicationContext().getPackageManager().getPacka",e);
        }



        Button btnLogolink=(Button) findViewById(R.id.btnLogolink);
        btnLogolink.setText("PanelProvider.example\nversion "+versionName);

        btnLogolink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://panel-provider.example" ) );
                startActivity( browse) ;
            }
        });


        //---------MarkazTitle---------
        TextView txtlblMarkaz=(TextView) findViewById(R.id.txtlblMarkaz);
        txtlblMarkaz.setTypeface(tf);
        // Labels use grey and values use blue; the value views are final locals so the periodic
        // refresh can update them.
        txtlblMarkaz.setTextColor(Color.parseColor("#7e7e7e"));
        //---------MarkazName---------
        final TextView txtMarkaz=(TextView) findViewById(R.id.txtMarkaz);
        txtMarkaz.setTypeface(tf);
        txtMarkaz.setTextColor(Color.parseColor("#169bd5"));
        // This fills the values once, before the first scheduled refresh runs.
        String mrkz=_serv.GetCompanyName();
        txtMarkaz.setText(mrkz);


        //---------CreditTitle---------
        TextView txtlblCredit=(TextView) findViewById(R.id.txtlblCredit);
        txtlblCredit.setTypeface(tf);
        txtlblCredit.setTextColor(Color.parseColor("#7e7e7e"));

        //---------CreditName---------
        final TextView txtCredit=(TextView) findViewById(R.id.txtCredit);
        txtCredit.setTypeface(tf);
        txtCredit.setTextColor(Color.parseColor("#169bd5"));


        long credit=_serv.GetSMSCredit();
        if(String.valueOf(credit)==null||String.valueOf(credit).trim().length()==0) {
            txtCredit.setText(String.valueOf(0) + " تومان ");
        }
        else
        {
            // Locale.US fixes the grouping to commas and ASCII digits whatever the device locale
            // is, so 1234567 becomes "1,234,567", followed by the currency word.
            String output = NumberFormat.getNumberInstance(Locale.US).format(credit);
            txtCredit.setText(output + " تومان ");
        }


        //-----------------------
        //---------ExpireDateTitle---------
        TextView txtlblExpireDate=(TextView) findViewById(R.id.txtlblExpireDate);
        txtlblExpireDate.setTypeface(tf);
        txtlblExpireDate.setTextColor(Color.parseColor("#7e7e7e"));

        //---------ExpireDateName---------
        final TextView txtExpireDate=(TextView) findViewById(R.id.txtExpireDate);
        txtExpireDate.setTypeface(tf);
        txtExpireDate.setTextColor(Color.parseColor("#169bd5"));

        String expireDate=_serv.GetExpireDate();
        // Any non-empty result turns the expiry text red. The refresh below turns it blue again
        // once the result is empty.
        String expire=_serv.IsPanelExpired();
        if(expire.length()>0)
            txtExpireDate.setTextColor(Color.parseColor("#fc0e0e"));
        // The date is set after the colour check, so it appears already red when the panel is
        // reported expired.
        txtExpireDate.setText(expireDate);
//----------------------
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) findViewById(titleId);
        if (yourTextView != null)
            yourTextView.setTypeface(tf);




        Button btnMessageHistory=(Button) findViewById(R.id.btnMessageHistory);
        btnMessageHistory.setTypeface(tf);
        btnMessageHistory.setTextColor(Color.parseColor("#ffffff"));

        // Each navigation intent is built once and reused on every tap.
        final Intent _messageHistory=new Intent(this,MessageHistory.class);
        btnMessageHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(_messageHistory);


            }
        });


//---------------------
        Button btErrors=(Button) findViewById(R.id.btnErrors);
        btErrors.setTypeface(tf);
        btErrors.setTextColor(Color.parseColor("#ffffff"));
        final Intent _logs=new Intent(this,Logs.class);
        btErrors.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(_logs);

            }
        });

        //--------------------

        Button btnCharge=(Button) findViewById(R.id.btnCharge);
        btnCharge.setTypeface(tf);
        btnCharge.setTextColor(Color.parseColor("#ffffff"));
        btnCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uri.encode percent-encodes the auth code before it is added to the path, so "a
                // b/c" becomes "a%20b%2Fc" and cannot add path segments.
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://panel-provider.example/charge/token/"+Uri.encode(_serv.GetCurrentAuthCode())) );
                startActivity( browse) ;

            }
        });

        //-----------------------------
        Button btnStatistics=(Button) findViewById(R.id.btnStatistics);
        btnStatistics.setTypeface(tf);
        btnStatistics.setTextColor(Color.parseColor("#ffffff"));
        final Intent _stat=new Intent(this,StatisticsActivity.class);
        btnStatistics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(_stat);

            }
        });

        //----------------------------------
        Button btnSettings=(Button) findViewById(R.id.btnSettings);
        btnSettings.setTypeface(tf);
        btnSettings.setTextColor(Color.parseColor("#ffffff"));
        final Intent _setting=new Intent(this,SettingActivity.class);
        btnSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                startActivity(_setting);

            }
        });

        //-----------------------------------

        Button btnCheckRoot=(Button) findViewById(R.id.btnCheckRoot);
        btnCheckRoot.setTypeface(tf);
        btnCheckRoot.setTextColor(Color.parseColor("#ffffff"));
        final Intent _checkroot=new Intent(this,CheckRootActivity.class);
        btnCheckRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(_checkroot);

            }
        });






        // The pool allows five threads, but only the one periodic task below is scheduled on it.
        scheduleTaskExecutor= Executors.newScheduledThreadPool(5);
        // With initial delay 0 and period 5 seconds the task runs at 0, 5, 10 seconds and so on.
        // It only posts to the UI thread, so the Services calls themselves run there.
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Show Credit & ExpireDate:
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The catch keeps a failing Services call or view update from throwing on
                        // the UI thread. The exception is passed to InsertException and the next
                        // tick tries again.
                        try {
                            String mrkz = _serv.GetCompanyName();
                            txtMarkaz.setText(mrkz);
                            long credit = _serv.GetSMSCredit();
                            if (String.valueOf(credit) == null || String.valueOf(credit).trim().length() == 0) {
                                txtCredit.setText(String.valueOf(0) + " تومان ");
                            } else {
                                String output = NumberFormat.getNumberInstance(Locale.US).format(credit);
                                txtCredit.setText(output + " تومان ");
                            }


                            String expireDate = _serv.GetExpireDate();
                            String expire = _serv.IsPanelExpired();
                            // Unlike onCreate, this has an else branch, so a panel that stops
                            // being reported expired goes back to blue.
                            if (expire.length() > 0)
                                txtExpireDate.setTextColor(Color.parseColor("#fc0e0e"));
                            else
                                txtExpireDate.setTextColor(Color.parseColor("#169bd5"));
                            txtExpireDate.setText(expireDate);
                        } catch (Exception e) {
                            _serv.InsertException("Home : public void run() {)", e);
                        }


                    }
                });


            }
        }, 0, 5, TimeUnit.SECONDS);

    }

    @Override
    protected void onDestroy() {
        // The refresh ends with the screen; a new Home starts its own.
        scheduleTaskExecutor.shutdown();
        super.onDestroy();
    }
/**
 * The counter is never reset, so after the first toast every later Back press goes straight to the
 * launcher.
 */
Integer  backButtonCount=0;
    @Override
    public void onBackPressed() {
        if (backButtonCount >= 1)
        {
            // ACTION_MAIN with CATEGORY_HOME opens the device home screen. Home itself is not
            // finished and stays in the background with its refresh running.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            // The first press only shows a toast and counts it.
            _serv.ShowToast(getApplicationContext(),1,"برای خروج لطفا یک بار دیگر کلید Back را لمس کنید ");
            backButtonCount++;
        }
    }



}
