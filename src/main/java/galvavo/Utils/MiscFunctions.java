package galvavo.Utils;

import android.app.Activity;
import android.widget.TextView;

/**
 * The screen that CheckBusyBox reads its views and strings from, and a way to set their text from
 * another thread.
 */
public class MiscFunctions {

    public static Activity activity;

    /**
     * Views may only be changed on the UI thread, so the text is posted there.
     */
    public static void setText(final TextView textView, final CharSequence text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }
}
