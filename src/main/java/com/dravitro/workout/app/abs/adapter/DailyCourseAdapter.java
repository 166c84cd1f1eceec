/*
 * Backs a ListView of a course schedule that has two row kinds. Each Course that reports isDayItem
 * becomes a day row, which is inflated once per recycled view and cached through a ViewHolder tag.
 * A day row is bound as a rest day or an exercise day according to isRestDay, which also decides
 * whether the item is cast to RestDay or CourseDay2. Any other item becomes an ad row, set up only
 * when first inflated and returned unchanged on reuse. Resource strings, colors and integers
 * supply the text formats and styling.
 */
package com.dravitro.workout.app.abs.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.model.RestDay;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.view.CustomCircleProgressBar;

import java.util.ArrayList;
import java.util.Locale;

public class DailyCourseAdapter extends BaseAdapter {
    private static final String TAG = "DailyCourseAdapter";

    private Context context;

    /**
     * The constructor replaces this list with the caller's list reference, so changes the caller
     * makes to that list show up after the adapter is notified.
     */
    private ArrayList<Course> courses = new ArrayList<Course>();
    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), or ListView
     * recycling can hand a row the wrong layout.
     */
    private static int VIEW_TYPE_COUNT = 2;


    /**
     * Caches the child views of a day row so that recycled rows skip findViewById. It holds both
     * the exercise and rest subviews because one layout serves both kinds of day.
     */
    class ViewHolder {
        RelativeLayout exerciseLayout;
        RelativeLayout restLayout;
        TextView exerciseDay;
        TextView restDay;
        TextView time;
        TextView calories;
        TextView experiences;
        CustomCircleProgressBar progressBar;
        ImageView doneImage;
        ImageView timer;
        ImageView kcal;
        ImageView exercise;
        ImageView coffeeCup;
        CustomCircleProgressBar restProgress;
    }

    public DailyCourseAdapter(Context context, ArrayList<Course> courseDays) {
        this.context = context;
        this.courses = courseDays;

    }

    @Override
    public int getCount() {
        int size = 0;
        if (courses != null) {
            size = courses.size();
        }
        if (AppConfig.DEBUG)
            Log.d(TAG, "mCourseDaily.size:" + courses.size());
        return size;
    }

    @Override
    public Object getItem(int i) {
        return courses != null ? courses.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to 1, the ad row; only day items map to 0.
        int currentType = 1;
        Course item = courses.get(position);
        if (item.isDayItem()) {
            currentType = 0;
        }
        return currentType;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        int itemType = getItemViewType(i);
        if (AppConfig.DEBUG)
            Log.d(TAG, "itemViewType:" + itemType);
        switch (itemType) {
            case 0:
                // ListView only passes back a convertView of the same view type, so a non-null
                // view here carries a ViewHolder tag.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_daily_course, null, false);

                    holder = new ViewHolder();
                    holder.exerciseLayout = (RelativeLayout) view.findViewById(com.imtiyu.imty.R.id.exercise_layout);
                    holder.restLayout = (RelativeLayout) view.findViewById(com.imtiyu.imty.R.id.rest_layout);
                    holder.exerciseDay = (TextView) view.findViewById(com.imtiyu.imty.R.id.exercise_day);
                    holder.restDay = (TextView) view.findViewById(com.imtiyu.imty.R.id.rest_day);
                    holder.time = (TextView) view.findViewById(com.imtiyu.imty.R.id.time);
                    holder.calories = (TextView) view.findViewById(com.imtiyu.imty.R.id.calories);
                    holder.experiences = (TextView) view.findViewById(com.imtiyu.imty.R.id.experiences);
                    holder.progressBar = (CustomCircleProgressBar) view.findViewById(com.imtiyu.imty.R.id.progress_bar);
                    holder.doneImage = (ImageView) view.findViewById(com.imtiyu.imty.R.id.done_image);

                    holder.timer = (ImageView) view.findViewById(com.imtiyu.imty.R.id.timer);
                    holder.kcal = (ImageView) view.findViewById(com.imtiyu.imty.R.id.kcal);
                    holder.exercise = (ImageView) view.findViewById(com.imtiyu.imty.R.id.exercise);
                    holder.coffeeCup = (ImageView) view.findViewById(com.imtiyu.imty.R.id.coffee_cup);
                    holder.restProgress = (CustomCircleProgressBar) view.findViewById(com.imtiyu.imty.R.id.rest_progress);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                Course oneCourse = courses.get(i);
                // The day1 string is a format pattern whose placeholder receives the day number as
                // text, so day 3 fills it with "3". Both labels get the text because only one of
                // the two layouts is shown.
                String day = String.format(context.getResources().getString(com.imtiyu.imty.R.string.day1), "" + oneCourse.getDayNumber());
                // The font is loaded from assets on every bind and applied to both day labels.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINEngschriftStd.otf");
                holder.restDay.setTypeface(typeface);
                holder.exerciseDay.setTypeface(typeface);
                holder.restDay.setText(day);
                holder.exerciseDay.setText(day);
                // isRestDay picks the cast: rest items must be RestDay and the others CourseDay2,
                // or the cast throws ClassCastException.
                if (oneCourse.isRestDay()) {
                    RestDay restDay = (RestDay) oneCourse;
                    bindRest(holder, restDay);
                } else {
                    CourseDay2 courseDay2 = (CourseDay2) oneCourse;
                    bindExercise(holder, courseDay2);
                }
                break;
            case 1:
                // Ad rows are configured only on first inflation; a recycled ad view is returned
                // as it is, since no per-item data is bound.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(com.imtiyu.imty.R.layout.vertical_list_ad_layout, null, false);
                    RelativeLayout adLayout = (RelativeLayout) view.findViewById(com.imtiyu.imty.R.id.ad_layout);
                    View splitLine = view.findViewById(com.imtiyu.imty.R.id.divider_line);
                    splitLine.setVisibility(View.GONE);
                    int adKey = context.getResources().getInteger(R.integer.ad_key);
                    showAd(adKey, adLayout, splitLine);
                    // Passing null still marks the view clickable, so it consumes taps and the
                    // ListView item click does not fire for ad rows.
                    view.setOnClickListener(null);
                }
                break;
        }
        return view;
    }

    // Inflates the ad content without attaching it to the layout.
    private void showAd(int adKey, ViewGroup rootLayout, View splitLine) {
        if (AppConfig.DEBUG)
            Log.d(TAG, "showAd adkey:" + adKey);
        LayoutInflater.from(context).inflate(com.imtiyu.imty.R.layout.vertical_list_half_screen, null, false);
    }


    /**
     * Sets the visibility of both layouts each time because the holder may come from a recycled
     * exercise row. Finished rest days show a full green ring, and unfinished ones show an empty
     * gray ring.
     */
    private void bindRest(ViewHolder holder, RestDay restDay) {
        holder.exerciseLayout.setVisibility(View.GONE);
        holder.restLayout.setVisibility(View.VISIBLE);
        if (restDay.isFinished()) {
            holder.coffeeCup.setImageResource(R.drawable.ic_coffee_done);
            holder.restProgress.setOutsideColor(context.getResources().getColor(R.color.done_green));
            holder.restProgress.setRest(true);
            holder.restProgress.setProgress(100);
            holder.restDay.setTextColor(context.getResources().getColor(R.color.text_dark));
        } else {
            holder.coffeeCup.setImageResource(R.drawable.ic_coffee);
            holder.restProgress.setProgress(0);
            holder.restProgress.setOutsideColor(context.getResources().getColor(R.color.ring_gray));
            holder.restDay.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Shows the exercise layout and fills in the exercise count, time, calories and progress ring.
     * Finished days get a full green ring and the done icon; other days get an orange ring at
     * partial progress and the skip icon.
     */
    private void bindExercise(ViewHolder holder, CourseDay2 courseDay2) {
        holder.exerciseLayout.setVisibility(View.VISIBLE);
        holder.restLayout.setVisibility(View.GONE);

        int exerciseAmount = courseDay2.getActions().size();
        String experiences = String.format(context.getResources().getString(com.imtiyu.imty.R.string.exercises), exerciseAmount + "");
        holder.experiences.setText(experiences);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINPro-Regular.otf");
        holder.time.setTypeface(typeface);
        holder.calories.setTypeface(typeface);
        holder.experiences.setTypeface(typeface);
        int durations = courseDay2.getDuration();
        if (AppConfig.DEBUG)
            Log.d(TAG, "durations:" + durations);
        float calories = courseDay2.getCalories();
        // Locale.ENGLISH keeps the decimal separator a period on every device, so calories of
        // 12.34 become "12.3" before being inserted into the kcal pattern.
        String cal = String.format(context.getResources().getString(com.imtiyu.imty.R.string.kcal), String.format(Locale.ENGLISH, "%.1f", calories));
        holder.calories.setText(cal);
        // The duration is divided by 60 and kept to one decimal, so 450 becomes "7.5" and 100
        // becomes "1.7".
        String minutesStr = String.format(Locale.ENGLISH, "%.1f", durations / 60.0f);
        String time = String.format(context.getResources().getString(com.imtiyu.imty.R.string.time), minutesStr);
        holder.time.setText(time);

        if (courseDay2.isFinished()) {
            holder.progressBar.setOutsideColor(context.getResources().getColor(R.color.done_green));
            holder.progressBar.setProgress(100);
            holder.progressBar.setRest(false);
            holder.progressBar.setProgressTextColor(context.getResources().getColor(R.color.done_green));
            holder.doneImage.setImageResource(R.drawable.ic_done);
            // Resets the Y rotation that unfinished rows apply to the skip icon, since holders are
            // reused across rows.
            holder.doneImage.setRotationY(0);
            holder.timer.setImageResource(com.imtiyu.imty.R.drawable.ic_timer);
            holder.kcal.setImageResource(com.imtiyu.imty.R.drawable.ic_kcal);
            holder.exercise.setImageResource(R.drawable.ic_exercise);

            holder.exerciseDay.setTextColor(context.getResources().getColor(R.color.text_dark));
        } else {
            // Multiplying by 1.0f forces float division so the ratio is not truncated to 0 before
            // scaling. For example, 3 of 8 completed gives 0.375 * 100 = 37.5, which the cast
            // turns into 37.
            int progress = (int) (courseDay2.getCompletedCount() * 1.0f / courseDay2.getActionCount() * 100);
            holder.progressBar.setProgress(progress);
            holder.progressBar.setOutsideColor(context.getResources().getColor(R.color.ring_orange));
            holder.doneImage.setImageResource(com.imtiyu.imty.R.drawable.ic_skip_green);
            holder.doneImage.setRotationY(context.getResources().getInteger(R.integer.skip_rotation_y));

            holder.exerciseDay.setTextColor(context.getResources().getColor(R.color.text_gray));

            // Progress 0 covers no completed actions and also any share under 1%, such as 1 of
            // 200. It gets dark text and start-style icons, while any higher progress gets orange
            // text and the standard icons.
            if (progress == 0) {
                holder.progressBar.setProgressTextColor(context.getResources().getColor(R.color.text_dark));
                holder.timer.setImageResource(com.imtiyu.imty.R.drawable.ic_orange_timer);
                holder.kcal.setImageResource(com.imtiyu.imty.R.drawable.ic_pink_kcal);
                holder.exercise.setImageResource(R.drawable.ic_exercise_start);
            } else {
                holder.progressBar.setProgressTextColor(context.getResources().getColor(R.color.ring_orange));
                holder.timer.setImageResource(com.imtiyu.imty.R.drawable.ic_timer);
                holder.kcal.setImageResource(com.imtiyu.imty.R.drawable.ic_kcal);
                holder.exercise.setImageResource(R.drawable.ic_exercise);
            }
        }

    }


}
