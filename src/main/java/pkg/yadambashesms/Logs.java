/*
 * Runs the log viewer screen. In onCreate it loads every log once through _serv.GetAllLogs and
 * binds the list to gv_logs through LogListData, so the list shows the logs as they were when the
 * screen opened. The export button calls _serv.exportDatabse("db") and shows a success or failure
 * toast depending on the boolean it returns. The header, exit button and logo link are set up the
 * same way as on the other screens.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.Log;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class Logs extends Activity {
    Services _serv;
    ListView data;
    TextView txtLogHeaderText2;
    Typeface tf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_logs);
        getActionBar().hide();
        tf = Typeface.createFromAsset(getAssets(), "fonts/BKoodakBold.ttf");

        Button btnExit=(Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finishAffinity();

            }
        });

        TextView txtHeaderText=(TextView) findViewById(R.id.txtHeaderText);
        txtHeaderText.setTypeface(tf);


        Button btnLogolink=(Button) findViewById(R.id.btnLogolink);

        String versionName = "";
        try {
            versionName =
                    getApplicationContext().getPackageManager()
                            .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure goes only to the stack trace here; _serv is assigned further down, after
            // this lookup.
            e.printStackTrace();
        }

        btnLogolink.setText("PanelProvider.example\nversion "+versionName);
        btnLogolink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://panel-provider.example" ) );
                startActivity( browse) ;

            }
        });
        //--------------------------------------------
        _serv=new Services(getApplicationContext());
        Button btnExport=(Button) findViewById(R.id.btnExport);
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Export runs on the UI thread when the button is tapped, and the toast chosen
                // depends only on the returned boolean.
                if (_serv.exportDatabse("db")) {
                    Toast.makeText(getApplicationContext(), "با موفقیت در ریشه حافظه داخلی ذخیره شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "خطا در ذخیره سازی", Toast.LENGTH_SHORT).show();

                }
            }

        });
        //-----------------------------------------

        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        // A missing action bar title id gives 0 from getIdentifier and a null view here, hence the
        // check.
        TextView yourTextView = (TextView) findViewById(titleId);
        if (yourTextView != null)
            yourTextView.setTypeface(tf);


        txtLogHeaderText2=(TextView) findViewById(R.id.txtLogHeaderText2);
        txtLogHeaderText2.setTypeface(tf);


        // The logs are fetched once, so entries added while this screen is open do not appear
        // until it is opened again.
        List<Log> values = _serv.GetAllLogs();


        data=(ListView) findViewById(R.id.gv_logs);
        // The activity is passed as the context; LogListData uses it for the inflater, the font
        // assets and its own Services instance.
        LogListData adapter = new LogListData(this,values);
        data.setAdapter(adapter);



    }
}
