/*
 * Opens the message history full screen with the action bar hidden, and fills its ListView once in
 * onCreate from Services.GetMessageHistory through a ReportListData adapter.
 */
package pkg.yadambashesms;

import BL.Services;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

/**
 * Lists every stored message, newest first, with its recipient and state.
 */
public class MessageHistory extends Activity {
    Services _serv;
    ListView data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_message_history);
        getActionBar().hide();

        _serv = new Services(getApplicationContext());
        data = (ListView) findViewById(R.id.gv_logs);
        // The list is read only here, so messages stored while the screen is open appear only when
        // it is created again.
        ReportListData adapter = new ReportListData(this, _serv.GetMessageHistory());
        data.setAdapter(adapter);
    }
}
