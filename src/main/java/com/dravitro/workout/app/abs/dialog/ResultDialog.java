/*
 * Shows a training day's result in a dialog that can't be cancelled. It fills four text views from
 * the finished day. Its back button replaces the calling activity with the plan detail screen for
 * the same course. Only the back button closes it, because setCancelable(false) makes the back key
 * and outside touches do nothing.
 */
package com.dravitro.workout.app.abs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.ui.PlanDetailActivity;
import com.imtiyu.imty.R;

import java.util.Locale;

/**
 * Shown when a day's last action is done: the day, its actions, kcal and minutes, and a way back
 * to the course's plan.
 */
public class ResultDialog extends Dialog {

    public ResultDialog(final Activity activity, Course day, final int courseIndex, int dayIndex) {
        super(activity);
        setContentView(R.layout.result_dialog);
        setCancelable(false);
        // The day must be a CourseDay2; a rest day fails this cast. The duration is divided by 60
        // and shown with one decimal, so 90 becomes "1.5". Locale.ENGLISH keeps the decimal mark a
        // dot in every language.
        CourseDay2 courseDay = (CourseDay2) day;
        ((TextView) findViewById(R.id.result_day)).setText(
                activity.getString(R.string.day, "" + courseDay.getDayNumber()));
        ((TextView) findViewById(R.id.result_actions)).setText(
                activity.getString(R.string.exercises, "" + courseDay.getActionCount()));
        ((TextView) findViewById(R.id.result_kcal)).setText(activity.getString(R.string.kcal,
                String.format(Locale.ENGLISH, "%.1f", courseDay.getCalories())));
        ((TextView) findViewById(R.id.result_minutes)).setText(activity.getString(R.string.time,
                String.format(Locale.ENGLISH, "%.1f", courseDay.getDuration() / 60.0f)));
        findViewById(R.id.result_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the activity finishes, and finish() takes the
                // workout screen off the back stack behind the plan detail.
                Intent intent = new Intent(activity, PlanDetailActivity.class);
                intent.putExtra("course_index", courseIndex);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
