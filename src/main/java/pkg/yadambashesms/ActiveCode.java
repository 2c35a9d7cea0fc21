/*
 * Runs the activation screen, where the user enters a code and is sent to Home if it is accepted.
 * When the register button is tapped and _mis.isOnline() is true, a background thread calls
 * _serv.GetMessagesToDelete and then _serv.Authentication with the code. Its result goes back to
 * the UI thread, which either opens Home or shows an invalid-code message. The button is hidden
 * while a check runs and is shown again after the result, when offline, or when an exception is
 * caught. Typing in the code field clears the error text, and the screen also has an exit button,
 * a link to the provider's site and right-to-left welcome text in a WebView.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.DAL;
import Other.Misel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActiveCode extends Activity {
    /**
     * These are fields rather than locals so the anonymous listeners created in onCreate can reach
     * them.
     */
    Services _serv;
    Misel _mis;
    DAL _dal;
    Button btnRegisterCode;
    EditText extCode;
    Typeface tf;
    TextView txtlogo1;
    TextView txtResultIfError;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The full-screen flag is passed as both value and mask, so only that bit changes.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_active_code);
            // Together with the full-screen flag, hiding the action bar lets the layout fill the
            // whole display.
            getActionBar().hide();
            // The typeface is loaded from assets once and reused for the header, the error text,
            // the code field and the button.
            tf = Typeface.createFromAsset(getAssets(), "fonts/BKoodakBold.ttf");
            _mis = new Misel(getApplicationContext());
            _serv = new Services(getApplicationContext());
            Button btnExit=(Button) findViewById(R.id.btnExit);
            btnExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // finishAffinity closes this activity and every activity below it in the task
                    // that shares its affinity, not just this screen.
                    finishAffinity();

                }
            });

            TextView txtHeaderText=(TextView) findViewById(R.id.txtHeaderText);
            txtHeaderText.setTypeface(tf);

            Button btnLogolink=(Button) findViewById(R.id.btnLogolink);

            // The name starts empty, so if the lookup fails the label ends in "version " with
            // nothing after it.
            String versionName = "";
            try {
                versionName =
                        getApplicationContext().getPackageManager()
                                .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // The label passed with the exception names the method and the step, to tell it
                // apart from the handler further down.
                _serv.InsertException("ActiveCode : onCreate 1",e);
            }

            // The embedded newline puts the site name and the version on two lines of the button.
            btnLogolink.setText("PanelProvider.example\nversion "+versionName);
            btnLogolink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://panel-provider.example" ) );
                    startActivity( browse) ;

                }
            });

            // The platform's action bar title view is looked up by resource name. getIdentifier
            // returns 0 when no such id exists, and findViewById then returns null, which is why
            // the null check follows.
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView yourTextView = (TextView) findViewById(titleId);
            if (yourTextView != null)
                yourTextView.setTypeface(tf);

            txtResultIfError=(TextView)findViewById(R.id.txtResultIfError);
            txtResultIfError.setTypeface(tf);
            txtResultIfError.setTextColor(Color.RED);


            WebView webView1 = (WebView) findViewById(R.id.webView1);
            // The style block declares a font-face that points at the bundled font through the
            // asset path, so the WebView draws the same typeface as the native views.
            String pish = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/BKoodakBold.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify; line-height: 1.7em; font-size: 19px; color: #7b7979; font-weight:bold}</style></head>";

            String text;
            // dir="rtl" lays the welcome text out right to left.
            text = pish + "<body dir=\"rtl\"; style=\"text-align:justify;\">";
            text = text + getResources().getString(R.string.welcometext);
            text = text + "</body></html>";
            // The page is the style head, the body opening tag, the welcometext string resource
            // and the closing tags. It is loaded as UTF-8 so non-ASCII text in the resource
            // displays correctly.
            webView1.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");




            extCode=(EditText)findViewById(R.id.extCode);
            extCode.setTypeface(tf);

            btnRegisterCode=(Button)findViewById(R.id.btnRegisterCode);
            btnRegisterCode.setTypeface(tf);




        extCode.addTextChangedListener(new TextWatcher() {

                                            @Override
                                            public void beforeTextChanged(CharSequence arg0, int arg1,
                                                                          int arg2, int arg3) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                                                      int arg3) {
                                                // Any edit clears the previous error, so an
                                                // invalid-code notice does not stay next to new
                                                // input.
                                                txtResultIfError.setText("");

                                            }

                                            @Override
                                            public void afterTextChanged(Editable arg0) {

                                            }
                                        }
        );

            // The intent is built once and reused for every successful check.
            final Intent _home=new Intent(this,Home.class);
            btnRegisterCode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Hiding the button stops a second tap from starting another check while
                        // one is still running.
                        btnRegisterCode.setVisibility(View.GONE);

                        if (_mis.isOnline()) {

                            // The dialog spins until the UI-thread callback dismisses it, on
                            // success or failure.
                            final ProgressDialog progressDialog = new ProgressDialog(ActiveCode.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("در حال ورود...");
                            progressDialog.show();

                            // The check runs on its own thread, so the screen keeps running while
                            // the panel answers. Its result is shown on the UI thread, which closes
                            // the dialog and shows the button again.
                            final String code = extCode.getText().toString();
                            // The code text is read before the thread starts because views may be
                            // touched only on the UI thread. The worker sees only the captured
                            // string.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //Right now we will just get the messages to delete
                                    _serv.GetMessagesToDelete();

                                    // The result is held in a final local so the UI-thread
                                    // runnable can read it.
                                    final boolean authenticated = _serv.Authentication(code);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            if (authenticated) {
                                                // ActiveCode is not finished here, so it stays below
                                                // Home in the back stack.
                                                startActivity(_home);
                                            } else {
                                                txtResultIfError.setText(R.string.title_code_invalid);
                                            }
                                            // The button comes back on both outcomes so the user
                                            // can try again.
                                            btnRegisterCode.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }).start();
                            // Returning skips the setVisibility call after the try block, which
                            // would otherwise show the button again while the check is still
                            // running.
                            return;
                        } else {
                            // This shows the not-online toast, then control falls through to show
                            // the button again.
                            _serv.ShowToast(getApplicationContext(), 1, getString(R.string.title_not_online));
                                                }

                    }catch(Exception e){_serv.InsertException( "ActiveCode  : Authentication ", e); }

                        // Runs when offline or after an exception is logged.
                        btnRegisterCode.setVisibility(View.VISIBLE);

                }
            });

        }







}
