/*
 * Shows a fullscreen splash screen. It fades in the layout, applies a bundled font to the title
 * text and plays a raw music track. After three seconds it closes itself and moves on. A Timer
 * task reads the current auth code from Services: a non-empty code opens Home and an empty one
 * opens ActiveCode. onDestroy cancels that timer and releases the player, so both are created in
 * onCreate.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.Misel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	MediaPlayer api;
	Misel _mis;
	Services _serv;
	Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		getActionBar().hide();
		LinearLayout sv = (LinearLayout) findViewById(R.id.homelay);
		// The fade runs from 20% to full opacity over one second, and setFillAfter keeps the final
		// opacity once it ends.
		final AlphaAnimation animation1 = new AlphaAnimation(0.2f, 1.0f); 
		animation1.setDuration(1000);
		animation1.setStartOffset(10);
		animation1.setFillAfter(true);
		sv.startAnimation(animation1);
		 _mis= new Misel(getApplicationContext());
		 _serv=new Services(getApplicationContext());
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BNAZNNBD.TTF");
		 TextView txt=(TextView) findViewById(R.id.txtYadamBasheMain);
		 txt.setTextSize(30);
		 txt.setTypeface(tf);
		 
		 // Finds the platform action bar title view by resource name; the lookup can yield no
		 // view, hence the null check.
		 final int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		 TextView yourTextView = (TextView) findViewById(titleId);
		 if (yourTextView != null)
		 	yourTextView.setTypeface(tf);
		 
		 api = MediaPlayer.create(MainActivity.this, R.raw.music);
	       api.start();
		
		final Intent _ActiveCode = new Intent(this, ActiveCode.class);
		final Intent _home = new Intent(this, Home.class);
		int timeout=3000;
		timer=new Timer();
		// Runs on the Timer's own thread after the 3000 ms delay, so the splash finishes before
		// the next screen is chosen.
		TimerTask taskee=new TimerTask() {
	        @Override
	        public void run() {
	        	finish();
	        	String authCode= _serv.GetCurrentAuthCode();
				 // Any non-empty stored code sends the user to Home; the code itself is not
				 // checked here.
				 if(authCode.length()>0)
				 {
						startActivity(_home);
				 }
				 else
				 {
						startActivity(_ActiveCode);
				 }
					 
	        }
		};
		
		timer.schedule(taskee, timeout);
	
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early opens no next screen, and the music ends with it.
		timer.cancel();
		api.release();
		super.onDestroy();
	}
}
