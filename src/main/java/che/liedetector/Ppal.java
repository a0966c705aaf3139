/*
 * Runs a one-screen touch game. Holding the fingerprint image starts a chain of 100 ms timers that
 * cycles the fingerprint frames and vibrates, and after enough steps shows a randomly coloured
 * answer button. onCreate wires the views and the touch listener, CronoBarridoH drives the timer
 * loop, and EsVerdad picks the colour. Fields carry state between these calls: paso is the
 * animation frame, Contador the elapsed milliseconds, Primera whether a result is showing, and
 * scanTimer the running timer, which touch-up and the back or menu key cancel.
 */
package che.liedetector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.view.MotionEventCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Ppal extends Activity {

	Typeface font; // tipo de letras

	Button answerButton; 
	Vibrator vibrator;
	ImageView fingerprintView;
	TextView statusText;

	/**
	 * Index of the next fingerprint frame, 0 to 20. Release does not reset it, so a new press
	 * continues the cycle from where the last one stopped.
	 */
	int paso = 0;

	/**
	 * Milliseconds counted in the current press; it grows by InicioCrono on each finish and is
	 * cleared on release or when the result appears.
	 */
	long Contador = 0;
	/**
	 * Set once the result is shown; while it is true a press does not start a new scan, and
	 * release clears it.
	 */
	boolean Primera = false;
	/**
	 * Static, so every instance of this activity shares it; CronoBarridoH replaces it on each new
	 * press.
	 */
	static CountDownTimer scanTimer;
	long InicioCrono;
	boolean Vez = false;

	String randomText;	

	/**
	 * The status text and answer button start hidden; the touch listener shows the text while
	 * scanning and hides the button until a new result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppal);

		// Look up the AdView as a resource and load a request.
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Loaded from the app's assets and applied only to the status text.
		font=Typeface.createFromAsset(getAssets(), "myria.ttf");

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		fingerprintView = findViewById(R.id.button1);

		statusText = findViewById(R.id.textView1);
		statusText.setTypeface(font);

		answerButton = findViewById(R.id.button2);

		statusText.setVisibility(View.INVISIBLE);
		answerButton.setVisibility(View.INVISIBLE);

		// Returning true consumes every event, so the ACTION_UP that follows an ACTION_DOWN still
		// reaches this listener.
		fingerprintView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = MotionEventCompat.getActionMasked(event);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {
					// Marks that scanTimer has been created, which onKeyUp checks before cancelling it.
					Vez = true; 
					if ( Primera == false ) {											
						CronoBarridoH();
						statusText.setVisibility(View.VISIBLE);
						answerButton.setVisibility(View.INVISIBLE);				
					}				
					break;
				}
				case MotionEvent.ACTION_UP: {				
					// Release resets the image, stops the loop and clears Contador, so the next
					// press counts its two seconds from zero.
					fingerprintView.setBackgroundResource(R.drawable.huella6);
					scanTimer.cancel();
					statusText.setVisibility(View.INVISIBLE);
					Primera = false;
					Contador = 0;									
					break;				
				}
				}
				return true;
			}
		});
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent e) {
		// Back and menu both cancel the timer if one was created, then end the whole process
		// rather than only this activity.
		switch(keycode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			if ( Vez == true ) {
				scanTimer.cancel();
			}
			System.exit(0);
			return true;
		}
		return super.onKeyUp(keycode, e);
	}

	// Animates the fingerprint every 100 ms while pressed; after 2 s shows the result.
	public void CronoBarridoH() {

		// Length of each countdown in ms; the 1000 ms tick interval is longer, so each run is just
		// a delay before onFinish.
		InicioCrono = 100; 	  		    	

		scanTimer = new CountDownTimer(InicioCrono, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {	
				// Each finish adds 100. The frame chain rises from huella61 to huella71 and falls
				// back, returning paso to 0 after 21 steps.
				Contador = InicioCrono+Contador;	
				if ( paso == 0 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella61); 
					paso = 1;				
				} else if ( paso == 1 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella62); 
					paso = 2;
				} else if ( paso == 2 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella63); 
					paso = 3;
				} else if ( paso == 3 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella64); 
					paso = 4;
				} else if ( paso == 4 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella65); 
					paso = 5;
				} else if ( paso == 5 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella66); 
					paso = 6;
				} else if ( paso == 6 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella67); 
					paso = 7;
				} else if ( paso == 7 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella68); 
					paso = 8;
				} else if ( paso == 8 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella69); 
					paso = 9;
				} else if ( paso == 9 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella70); 
					paso = 10;
				} else if ( paso == 10 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella71); 
					paso = 11;
				} else if ( paso == 11 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella70); 
					paso = 12;
				} else if ( paso == 12 ) {
					fingerprintView.setBackgroundResource(R.drawable.huella69); 
					paso = 13;
				} else if ( paso == 13 ) {					
					fingerprintView.setBackgroundResource(R.drawable.huella68); 
					paso = 14;
				} else if ( paso == 14 ) {					
					fingerprintView.setBackgroundResource(R.drawable.huella67); 
					paso = 15;
				} else if ( paso == 15 ) {					
					fingerprintView.setBackgroundResource(R.drawable.huella66); 
					paso = 16;
				} else if ( paso == 16 ) {					
					fingerprintView.setBackgroundResource(R.drawable.huella65); 
					paso = 17;
				} else if ( paso == 17 ) {					
					fingerprintView.setBackgroundResource(R.drawable.huella64); 
					paso = 18;
				} else if ( paso == 18 ) {					
					fingerprintView.setBackgroundResource(R.drawable.huella63); 
					paso = 19;
				} else if ( paso == 19 ) {					
					fingerprintView.setBackgroundResource(R.drawable.huella62); 
					paso = 20;
				} else if ( paso == 20 ) {					
					fingerprintView.setBackgroundResource(R.drawable.huella61); 
					paso = 0;
				}						

				// The test is strictly greater. After 20 finishes Contador is 2000 and the loop
				// goes on; the 21st makes it 2100 and shows the result, about 2.1 s in.
				if ( Contador > 2000 ) { 
					Contador = 0;
					fingerprintView.setBackgroundResource(R.drawable.huella6); 
					Primera = true;
					statusText.setVisibility(View.INVISIBLE);
					EsVerdad();
					vibrator.cancel();
				} else { 
					// Restarting the same timer is what makes the loop. Each step starts a 280 ms
					// vibration, longer than the 100 ms step, so the buzz carries across steps.
					scanTimer.start();
					vibrator.vibrate(280);								
				}				
			}
		}.start();
	}

	// Random result: even shows the green button, odd the red one.
	public void EsVerdad() {
		answerButton.setVisibility(View.VISIBLE);
		// Math.random() times 100, cast to int, gives 0 to 99.
		randomText = String.valueOf( (int)(Math.random() * 100) );

		// A draw of 0 becomes 1 and so gives red; for example, 42 is even and gives green, while 7
		// gives red.
		if ( "0".equals(randomText) ) {
			randomText = "1";
		}

		int rand = Integer.parseInt(randomText);
		if ( rand % 2 == 0 ) {
			answerButton.setBackgroundResource(R.drawable.bverde);			
		} else { 
			answerButton.setBackgroundResource(R.drawable.brojo); 
		}		 
	}
}
