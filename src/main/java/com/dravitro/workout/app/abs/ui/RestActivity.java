/*
 * Shows one day of a course as a rest day. It displays the day number and, for a RestDay, its rest
 * text, marks the day finished and saves that through ActionDataManager. It then stores the next
 * day to train under the "training" preference, advancing dayIndex in place. Because of that, a
 * back press that came from MainActivity opens PlanDetailActivity scrolled to the next day before
 * this screen closes.
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay;
import com.dravitro.workout.app.abs.model.RestDay;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.util.ScreenUtils;

public class RestActivity extends BaseActivity implements View.OnClickListener{
    private String fromActivity = "";
    private static final String TAG = RestActivity.class.getSimpleName();
    private int courseIndex;
    private int dayIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest);
        ActivityHelper activityHelper = ActivityHelper.getInstance(this);
        activityHelper.applyLocale(RestActivity.this, activityHelper.getLocale(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    ScreenUtils.toStatusBarColor(getResources().getColor(
                            R.color.title_bar)));
        }
        Intent intent = getIntent();
        fromActivity = intent.getStringExtra("from_extra");
        courseIndex = intent.getIntExtra("course_index", 0);
        dayIndex = intent.getIntExtra("day_index", 0);
        TextView dayText = (TextView) findViewById(com.imtiyu.imty.R.id.day);
        CourseDay courseDay = ActionDataManager.getInstance(this).getCourseDay(courseIndex);
        // courseDay supplies the day count used below; day is the single day at dayIndex.
        Course day = ActionDataManager.getInstance(this).getCourseDay(courseIndex, dayIndex);
        dayText.setText(String.format(getResources().getString(com.imtiyu.imty.R.string.day), ""+day.getDayNumber()));
        if(day instanceof RestDay) {
            RestDay restDay = (RestDay) day;
            int restTextIndex = restDay.getRestTextIndex();
            // The rest text index is turned into a string resource id, which setText takes as an
            // int.
            int restText = ActionDataManager.getInstance(this).getRestText(restTextIndex);
            TextView restInfo = (TextView) findViewById(com.imtiyu.imty.R.id.rest_tv);
            restInfo.setText(restText);
            // The model object is marked finished here, and the progress is saved with the same
            // text index that was shown.
            restDay.setFinished(true);
            ActionDataManager.getInstance(this).saveRestProgress(courseIndex, dayIndex, restTextIndex);
        }
        ImageView backImage = (ImageView) findViewById(com.imtiyu.imty.R.id.back_image);
        backImage.setOnClickListener(this);
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        int nextCourseIndex;
        // after the last day go back to the first day; otherwise advance to the next day
        if(dayIndex == (courseDay.getDayCount()-1)) {
            dayIndex = 0;
            // Courses wrap over three: finishing the last day of course 2 gives course 0, day 0,
            // while finishing day 4 of a longer course keeps the course and gives day 5.
            nextCourseIndex = (courseIndex + 1) % 3;
        }else {
            nextCourseIndex = courseIndex;
            dayIndex++;
        }
        // Stored as "course,day,0", the same three fields as the "0,0,0" default, with dayIndex
        // already advanced.
        appPreferences.putString("training", nextCourseIndex + "," + dayIndex + ",0");
        RelativeLayout adLayout = (RelativeLayout) findViewById(com.imtiyu.imty.R.id.rest_ad_layout);
        showAd(adLayout);
    }

    private void showAd(RelativeLayout adLayout){
        final int adKey = getResources().getInteger(R.integer.ad_key);
        if (AppConfig.DEBUG) {
            Log.d(TAG, "showAd adkey:" + adKey);
        }
        LayoutInflater.from(RestActivity.this).inflate(
                com.imtiyu.imty.R.layout.horizontal_list_half_screen, null, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.imtiyu.imty.R.id.back_image) {
            RestActivity.this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a launch marked as coming from MainActivity reopens the plan list; a null
        // from_extra makes equals return false. dayIndex was advanced in onCreate, so the list
        // opens on the next day.
        if(MainActivity.class.getSimpleName().equals(fromActivity))
        {
            Intent intent = new Intent(this, PlanDetailActivity.class);
            intent.putExtra("course_index", courseIndex);
            intent.putExtra("day_index", dayIndex);
            startActivity(intent);
        }
        // Runs in both cases, so this screen closes after any list is started.
        super.onBackPressed();
    }
}
