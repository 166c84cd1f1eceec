/*
 * Decides where a launch goes. Until privacy consent is stored, it shows a consent dialog:
 * declining finishes this screen, and accepting writes default weight and gender and opens
 * SetInformationActivity. With consent, it posts a jump to MainActivity after 2000 ms that also
 * increments the start_times counter. onPause removes that jump and cancels any countdown timer,
 * and a later onResume runs startSplash again to repost it. When an ad was clicked or is pending,
 * onResume starts a three-second countdown that goes to MainActivity if the screen is still
 * visible.
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.model.AdItem;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.manager.DialogHelper;
import com.dravitro.workout.app.abs.handler.HandlerUtils;
import com.dravitro.workout.app.abs.util.IdleTimer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements View.OnClickListener{
    private TextView splashText;
    private RelativeLayout adContainer;
    private Timer timer;
    private TimerTask timerTask;
    private ArrayList<AdItem> adItems = new ArrayList<AdItem>();
    private boolean adClicked = false;
    /**
     * True between onResume and onPause; the countdown checks it so it does not open MainActivity
     * from the background.
     */
    private boolean isVisible = false;
    private boolean adPending = false;
    private boolean wasPaused = false;
    /** The delayed jump to the main screen; onPause takes it back, and onResume posts it again. */
    private Runnable jumpToMain;
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Seconds left on the countdown button; startCountDown resets it to 3 and each tick lowers it
     * until it reaches -1.
     */
    private int countDown = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (AppConfig.DEBUG) {
            Log.d(TAG, "onCreate");
        }
        setupViews();
    }


    private void setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        splashText = (TextView) findViewById(com.imtiyu.imty.R.id.splash_text);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + "DINEngschriftStd.otf");
        splashText.setTypeface(font);
        startSplash();
    }

    private void startSplash(){
        // start_times counts launches that reached MainActivity through the delayed jump; while it
        // is 0, showAd is skipped.
        final int startTimes = AppPreferences.getInstance(this).getInt("start_times", 0);
        adContainer = (RelativeLayout) findViewById(com.imtiyu.imty.R.id.ad_container);
        if (startTimes != 0) {
            RelativeLayout adLayout = (RelativeLayout) findViewById(com.imtiyu.imty.R.id.ad_layout);
            showAd(adLayout);
        }
        if(!AppPreferences.getInstance(this).getBoolean("cn_privacy_service_agreeable", false)) {
            DialogHelper.showPrivacyDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SplashActivity.this.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SplashActivity.this.goSetInformation();
                    // Consent is stored only on accept, so declining shows the dialog again on the
                    // next launch.
                    AppPreferences.getInstance(SplashActivity.this).putBoolean("cn_privacy_service_agreeable", true);
                }
            });
            return;
        }
        HandlerUtils.postDelayed(jumpToMain = new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.goMain();
                // startTimes was read when startSplash ran, so a launch that read 1 stores 2 here.
                AppPreferences.getInstance(SplashActivity.this).putInt("start_times", startTimes + 1);
            }
        }, 2000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        if (AppConfig.DEBUG) {
            Log.d(TAG, "onResume mIsVisible:"+isVisible+"mAdClicked:"+adClicked);
        }
        if(adClicked || adPending) {
            // adClicked is reset right away so one click starts the countdown once; adPending is
            // left as it is.
            startCountDown();
            adClicked = false;
        }
        // A first-run launch that shows the consent dialog never restarts the splash from here.
        if(AppPreferences.getInstance(this).getInt("start_times", 0) == 0 && jumpToMain == null)
            return;
        // wasPaused is false on the first resume after onCreate, so the splash is not started
        // twice. After a pause it starts again and posts the delayed jump that onPause took back.
        if(!adPending && wasPaused)
            startSplash();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        wasPaused = true;
        // Removing the posted jump keeps the app from opening MainActivity while this screen is in
        // the background.
        HandlerUtils.removeCallbacks(jumpToMain);
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
        }
    }

    private void goMain(){
        Intent intent =  new Intent(this,MainActivity.class);
        startActivity(intent);
        SplashActivity.this.finish();
        // Passing 0 and 0 turns off the screen switch animation.
        overridePendingTransition(0, 0);
    }

    private void goSetInformation(){
        // The defaults are written before the information screen opens, matching the values that
        // screen writes back when the user leaves it.
        IdleTimer.getInstance().start(this);
        AppPreferences.getInstance().putFloat("weight", 60.0F);
        AppPreferences.getInstance().putString("gender", "male");
        Intent intent =  new Intent(this,SetInformationActivity.class);
        startActivity(intent);
        SplashActivity.this.finish();
        overridePendingTransition(0, 0);
    }

    private void showAd(RelativeLayout adLayout){
        LayoutInflater.from(SplashActivity.this).inflate(com.imtiyu.imty.R.layout.splash_ad_layout, null, false);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The countdown button gets this listener only after the countdown ends, so a tap goes
        // straight to MainActivity.
        if (id == com.imtiyu.imty.R.id.count_down_btn) {
            goMain();
        }
    }

    private synchronized void startCountDown(){
        synchronized (Integer.valueOf(countDown)) {
            countDown = 3;
            final TextView countDownButton = (TextView) findViewById(com.imtiyu.imty.R.id.count_down_btn);
            if (timer != null) {
                // A running timer is cancelled first so two timers never tick the same counter.
                timer.cancel();
            }
            timer = null;
            timerTask = null;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Trace: ticks at 0, 1000, 2000 and 3000 ms show 3, 2, 1 and 0; after
                            // the last one countDown is -1, the timer stops and the button
                            // switches to the done background.
                            countDownButton.setText("" + countDown);
                            countDownButton.setBackground(SplashActivity.this.getResources().getDrawable(R.drawable.count_down_bg));
                            countDown--;
                            if (AppConfig.DEBUG) {
                                Log.d(TAG, "cancel timer mCount:" + countDown);
                            }
                            if (countDown <= -1) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    timerTask.cancel();
                                    timerTask = null;
                                }
                                if (isVisible)
                                    goMain();
                                countDownButton.setBackgroundResource(R.drawable.count_down_done_bg);
                                countDownButton.setText("");
                                countDownButton.setOnClickListener(SplashActivity.this);
                            }
                        }
                    });
                }
            };
            // The first tick runs at once and then every 1000 ms on the Timer thread; each tick
            // moves to the UI thread before touching views.
            timer.schedule(timerTask, 0, 1000);
        }
    }
}
