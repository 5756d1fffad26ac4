/*
 * Splash activity that opens the two preference files other screens share through its static
 * fields, then moves on to MainActivity. When online, it loads an interstitial ad and polls every
 * 500 ms on a Timer thread, posting each check to the main thread. A loaded ad is shown, and
 * MainActivity opens when the ad is closed. If the ad is not loaded after about 5 seconds,
 * MainActivity opens directly. When offline, MainActivity opens after 2 seconds. Settings needs
 * onCreate here to have run first, because it reads appPrefs and uses both editors.
 */
package com.midevex.moonlightlivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {
	
	/**
	 * Incremented on the Timer thread and read in the runnable posted to the main thread. It is
	 * reset to 0 once the wait ends.
	 */
	int  elapsedTicks = 0;
    Timer timer;
    TimerTask timerTask;
    final Handler handler = new Handler();
	public static  SharedPreferences checkPrefs;
	public static SharedPreferences appPrefs;
	public static SharedPreferences.Editor appEditor;
	public static SharedPreferences.Editor checkEditor;
    private InterstitialAd interstitialAd;

	public static int  screenWidth, screenHeight;


	private ConnectionDetector connectionChecker;
	boolean isOnline;


	/**
	 * finish() removes the splash, so Back from MainActivity does not return here.
	 */
	private void openMainActivity() {

		Intent in = new Intent(this,MainActivity.class);
		startActivity(in);
		finish();
	}


    private void loadInterstitialAd() {
	    	try {
			    AdRequest adRequest = new AdRequest.Builder().build();
			    interstitialAd.loadAd(adRequest);
		    } catch (Exception e) {
			    e.printStackTrace();
		    }
	    }


	@Override
	public void onBackPressed() {
				
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		// One file is named app_name plus "Check" and holds settings such as selectStarSpeed. The
		// other is named app_name and holds the picked-image keys.
		checkPrefs = getSharedPreferences(getResources().getString(R.string.app_name)+"Check", MODE_PRIVATE);
		appPrefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		appEditor = appPrefs.edit();
		checkEditor = checkPrefs.edit();

		try
		{
			// requestWindowFeature has to be called before setContentView, so the window setup
			// comes first.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


			setContentView(R.layout.splashlayout);


			connectionChecker = new ConnectionDetector(getApplicationContext());
			isOnline = connectionChecker.isConnectingToInternet();

			//Call interestitial ad
			if(isOnline) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry));
				loadInterstitialAd();
				startTimer();

				// After the shown ad is closed, this listener opens MainActivity.
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// code to after add closed
						interstitialAd = null;
						openMainActivity();
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
					}
				});

			} else {
				// Offline path: MainActivity opens after a fixed 2000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						openMainActivity();
					}
				}, 2000);
			}
		}
		catch (Exception e) {

		}
	}


    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // Ticks every 500 ms starting at once. The first check that sees tick 10 or later ends the
        // wait, which is about 5 seconds.
        timer.schedule(timerTask, 0, 500);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            // Runs on the Timer thread. The ad check is posted to the main thread through handler.
            public void run() {
                elapsedTicks++;
                handler.post(new Runnable() {
                    public void run() {
                        // A loaded ad is shown and polling stops. Navigation then waits for
                        // onAdClosed.
                        if(interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }
                        }

                        else if(elapsedTicks>=10) {
                            timer.cancel();
                            timer = null;
                            timerTask.cancel();
                            openMainActivity();
                            elapsedTicks = 0;

                        }

                    }
                });
            }
        };
    }
}
