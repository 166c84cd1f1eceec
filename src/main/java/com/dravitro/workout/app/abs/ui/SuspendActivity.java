package com.dravitro.workout.app.abs.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.live.lib.R;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.util.ScreenUtils;
import com.dravitro.workout.app.abs.view.CyclePlayImageView;

/**
 * Pause screen for one action of a day. Both icons and the system back return result code 99 to
 * the caller.
 */
public class SuspendActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SuspendActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.string.agentweb_cancel);
        ActivityHelper activityHelper = ActivityHelper.getInstance(this);
        activityHelper.applyLocale(SuspendActivity.this, activityHelper.getLocale(this));
        if (AppConfig.DEBUG) {
            Log.d(TAG, "onCreate");
        }
        setupViews();
    }

    private void setupViews(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ImageView backImage = (ImageView) findViewById(com.imtiyu.imty.R.id.back_image);
        RelativeLayout actionBar = (RelativeLayout) findViewById(com.imtiyu.imty.R.id.action_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);
        actionBar.setLayoutParams(params);
        ImageView goImage = (ImageView) findViewById(com.imtiyu.imty.R.id.go_image);
        backImage.setOnClickListener(this);
        goImage.setOnClickListener(this);
        Intent intent = getIntent();
        // Missing extras default to index 0.
        int courseIndex, dayIndex, actIndex = 0;
        courseIndex = intent.getIntExtra("course_index", 0);
        dayIndex = intent.getIntExtra("day_index", 0);
        actIndex = intent.getIntExtra("action_index", 0);
        // The three indexes select the course, day and action, in that order.
        Action action = ActionDataManager.getInstance(this).getAction(courseIndex, dayIndex, actIndex);
        TextView actionName = (TextView) findViewById(com.imtiyu.imty.R.id.action_name);
        actionName.setText(getResources().getString(action.getNameRes()));
        TextView actionCount = (TextView) findViewById(com.imtiyu.imty.R.id.action_cnt);
        // Type "t", in any letter case, is labelled with the reps string; every other type uses
        // R.string.s.
        if(action.getType().equalsIgnoreCase("t"))
            actionCount.setText(""+action.getCount()+ " " +getResources().getString(com.imtiyu.imty.R.string.reps));
        else
            actionCount.setText(""+action.getCount()+ " " +getResources().getString(com.imtiyu.imty.R.string.s));
        CyclePlayImageView restImage = (CyclePlayImageView) findViewById(com.imtiyu.imty.R.id.rest_image);
        // Stops any running cycle before swapping in this action's images, then restarts it.
        restImage.stopPlay();
        restImage.setImages(this, action.getFrames());
        restImage.startPlay();
        RelativeLayout adLayout = (RelativeLayout) findViewById(com.imtiyu.imty.R.id.rest_ad_layout);
        ImageView bgImage = (ImageView) findViewById(com.imtiyu.imty.R.id.bg_image);
        TextView countDown = (TextView) findViewById(com.imtiyu.imty.R.id.continues);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/"+"DINPro-Regular.otf");
        countDown.setTypeface(font);
        // Image names count courses from 1, e.g. courseIndex 2 loads action_bg_3.
        bgImage.setImageResource(getResources().getIdentifier("action_bg_"+(courseIndex+1), "mipmap", getPackageName()));
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        // Pulls the image up by 68 dp plus the status bar height so it shows behind both bars.
        imageParams.topMargin = -(ScreenUtils.from(this).dpToPx(68) + ScreenUtils.getStatusBarHeight(this));
        bgImage.setLayoutParams(imageParams);
        showAd(adLayout);
    }

    private void showAd(RelativeLayout adLayout){
        final int adKey = getResources().getInteger(R.layout.abc_action_bar_title_item);
        if (AppConfig.DEBUG) {
            Log.d(TAG, "showAd adkey:" + adKey);
        }
        LayoutInflater.from(SuspendActivity.this).inflate(
                com.imtiyu.imty.R.layout.vertical_list_half_screen, null, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both icons act as back, so every exit goes through the result set below.
        if (id == com.imtiyu.imty.R.id.back_image || id == com.imtiyu.imty.R.id.go_image) {
            SuspendActivity.this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed(){
        // The result code has to be set before finish() to reach the caller.
        setResult(99);
        SuspendActivity.this.finish();
    }

}
