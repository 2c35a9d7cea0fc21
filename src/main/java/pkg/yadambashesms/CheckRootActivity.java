package pkg.yadambashesms;

import BL.Services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Scanner;

import galvavo.CheckBusyBox;
import galvavo.Utils.MiscFunctions;

/**
 * Shows the phone's model, and on the check button asks su for root, shows whether busybox is
 * installed and stores the result in the setting IsRooted: "1" rooted, "2" not rooted.
 */
public class CheckRootActivity extends Activity {
    Services _serv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_root);
        _serv = new Services(getApplicationContext());

        TextView devicemodel = (TextView) findViewById(R.id.devicemodel);
        devicemodel.setText(_serv.GetPhoneName());

        final TextView status = (TextView) findViewById(R.id.status);
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean rooted = IsRooted();
                status.setText(rooted ? R.string.rooted : R.string.not_rooted);
                MiscFunctions.activity = CheckRootActivity.this;
                new CheckBusyBox();
                _serv.UpdateSetting("IsRooted", rooted ? "1" : "2");
            }
        });
    }

    /**
     * Rooted when su, run from the phone's shell, says it is user 0.
     */
    boolean IsRooted() {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", "su -c id"});
            Scanner in = new Scanner(process.getInputStream());
            boolean rooted = in.hasNextLine() && in.nextLine().contains("uid=0");
            in.close();
            return rooted;
        } catch (Exception e) {
            return false;
        }
    }
}
