/*
 * Shows the day list of one course. setupViews reads course_index and day_index from the intent,
 * fills a DailyCourseAdapter with that course's days from ActionDataManager, and scrolls to the
 * given day. A tap maps the list position back to a day index. It then opens RestActivity for a
 * rest day or ActionActivity for a training day, passing the same course and day indexes.
 * setupViews runs again on each new intent, and onResume redraws the rows so they show changes
 * made on other screens.
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.adapter.DailyCourseAdapter;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.model.RestDay;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.util.ScreenUtils;

import java.util.ArrayList;

public class PlanDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ListView courseListView;
    private DailyCourseAdapter adapter;
    private int courseIndex;
    private int dayIndex;
    private static final String TAG = PlanDetailActivity.class.getSimpleName();
    private ArrayList<Course> courseItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        ActivityHelper activityHelper = ActivityHelper.getInstance(this);
        activityHelper.applyLocale(PlanDetailActivity.this, activityHelper.getLocale(this));
        setupViews(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setupViews(intent);
    }

    private void setupViews(Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The status bar is translucent from KitKat on, so content starts under it; the next
            // lines push the action bar down by the status bar height.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LinearLayout actionBar = (LinearLayout) findViewById(com.imtiyu.imty.R.id.action_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);
        actionBar.setLayoutParams(params);
        ImageView backImage = (ImageView) findViewById(com.imtiyu.imty.R.id.back_image);
        backImage.setOnClickListener(this);
        courseListView = (ListView) findViewById(com.imtiyu.imty.R.id.courses_lv);
        // Both default to 0, the first course and first day, when the caller passes no extra.
        courseIndex = intent.getIntExtra("course_index", 0);
        dayIndex = intent.getIntExtra("day_index", 0);
        TextView courseTitle = (TextView) findViewById(com.imtiyu.imty.R.id.course_title);
        courseTitle.setText(getResources().getStringArray(R.array.course_titles)[courseIndex]);
        CourseDay mCourseDay = ActionDataManager.getInstance(this).getCourseDay(courseIndex);
        courseItems = mCourseDay.getDays();
        ArrayList<Course> titleCourses = new ArrayList<Course>();
        // The shown list is a separate ArrayList, so the extra entry never enters courseItems; the
        // elements are the same Course references.
        titleCourses.addAll(courseItems);
        // an extra locked entry is shown at position 2; onItemClick shifts positions back past it
        if(titleCourses.get(2).isUnlocked()) {
            Course extra = new Course();
            extra.setUnlocked(false);
            titleCourses.add(2, extra);
        }
        adapter = new DailyCourseAdapter(this, titleCourses);
        courseListView.setAdapter(adapter);
        courseListView.setOnItemClickListener(this);
        courseListView.setSelection(dayIndex);
        ImageView bgImage = (ImageView) findViewById(com.imtiyu.imty.R.id.bg_image);
        // The background is looked up by name from the one-based course number, so course index 0
        // loads action_bg_1; a missing resource gives id 0.
        bgImage.setImageResource(getResources().getIdentifier("action_bg_"+(courseIndex+1), "mipmap", getPackageName()));
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        // The negative top margin of 68 dp plus the status bar height lifts the image up behind
        // the action bar.
        imageParams.topMargin = -(ScreenUtils.from(this).dpToPx(68) + ScreenUtils.getStatusBarHeight(this));
        bgImage.setLayoutParams(imageParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 2 are used as day indexes as they are; while the extra row is shown at
        // position 2, position 3 becomes day 2, position 4 becomes day 3.
        if(position > 2 && !((Course) adapter.getItem(2)).isDayItem()) {
            position--;
        }
        // The day is read from the data manager again rather than from the adapter, so the shifted
        // position must match the course's own day list.
        CourseDay courseDay = ActionDataManager.getInstance(this).getCourseDay(courseIndex);
        if (AppConfig.DEBUG) {
            Log.d(TAG, "mCourseDay.size:" + courseItems.size() + ",position:" + position + ",courseDaily.size:" + courseDay.getDays().size());
        }
        Course course = courseDay.getDay(position);
        // Locked days ignore the tap.
        if(!course.isUnlocked())
            return;
        if(course instanceof RestDay){
            Intent intent = new Intent(this, RestActivity.class);
            intent.putExtra("course_index", courseIndex);
            intent.putExtra("day_index", position);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ActionActivity.class);
            intent.putExtra("course_index", courseIndex);
            intent.putExtra("day_index", position);
            // Any day that is not a RestDay is taken to be a CourseDay2; another Course type here
            // would fail the cast.
            CourseDay2 trainingDay = (CourseDay2) course;
            int actionIndex = trainingDay.getCurrentActionIndex();
            if (AppConfig.DEBUG) {
                Log.d(TAG, "mAction_index:" + actionIndex + ",actCnt:" + trainingDay.getActionCount());
            }
            // An action index at or past the action count restarts the day: index 5 with 5 actions
            // sends 0, while index 3 sends 3.
            intent.putExtra("action_index", (actionIndex >= trainingDay.getActionCount())  ? 0 : actionIndex);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.imtiyu.imty.R.id.back_image) {
            PlanDetailActivity.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rows hold the Course objects taken from getDays, so a redraw shows state that
        // changed while another screen was in front.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
