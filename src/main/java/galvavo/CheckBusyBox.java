/*
 * Runs the busybox command on a background thread and reports the result in the busybox text view.
 * It shows a found message plus one line of the command's output, or a not-found message if
 * anything throws. The constructor starts the thread itself, so creating an instance is the whole
 * call.
 */
package galvavo;

import android.widget.TextView;

import java.util.Scanner;

import pkg.yadambashesms.R;

import galvavo.Utils.MiscFunctions;

public class CheckBusyBox implements Runnable {

    public Thread t;

    public CheckBusyBox() {
        t = new Thread(this, "CheckBusyBox");
        t.start();
    }

    public void run() {

        busybox();

    }

    private static void busybox() {

        TextView busyboxText = (TextView) MiscFunctions.activity.findViewById(R.id.busybox);

        try {
            String line = null;
            // If the command cannot be started, the exception goes to the catch and the not-found
            // text is shown instead.
            Process process = Runtime.getRuntime().exec("busybox");
            Scanner in = new Scanner(process.getInputStream());

            // Stop at the first line that contains a digit; otherwise the last line read is kept
            lines:
            while (in.hasNextLine()) {

                line = in.nextLine();
                for (char c : line.toCharArray()) {

                    if (Character.isDigit(c)) {

                        break lines;
                    }
                }

            }

            in.close();
            MiscFunctions.setText(busyboxText, new StringBuilder(MiscFunctions.activity.getString(R.string.yes_busybox)).append(" ").append(line));

        } catch (Exception e) {

            MiscFunctions.setText(busyboxText, MiscFunctions.activity.getString(R.string.no_busybox));

        }

    }

}
