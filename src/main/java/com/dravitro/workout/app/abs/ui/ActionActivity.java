/*
 * Shows one day of a course as a horizontal pager of that day's actions, opened at a page taken
 * from the intent. handleIntent runs from onCreate and again from onNewIntent. It reads the
 * course, day and action indexes, loads the day from ActionDataManager, and sets up the header,
 * pager, start button and background. Image actions get an animated page with calories, duration
 * and an instruction button that opens DetailActivity; other entries get an ad layout. Start opens
 * ExerciseActivity with the same indexes. Back goes to PlanDetailActivity when from_extra was
 * "MainActivity".
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.util.ScreenUtils;
import com.dravitro.workout.app.abs.view.CustomViewPager;
import com.dravitro.workout.app.abs.view.CyclePlayImageView;
import com.dravitro.workout.app.abs.view.PageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ActionActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "ActionActivity";
    /**
     * Sent as from_extra when this screen opens DetailActivity.
     */
    public static final String SOURCE_NAME = ActionActivity.class.getCanonicalName();
    private int currentPage = 0;
    private Course currentDay;
    private ArrayList<Action> actions;
    private int courseIndex;
    private int dayIndex;
    private TextView mActionName;
    private PagerAdapter mAdapter;
    /**
     * The starting page from the intent. setupPager clamps it to the last action, and it is
     * forwarded to ExerciseActivity.
     */
    private int actionIndex;
    /**
     * Page views keyed by adapter position. instantiateItem reuses a view from here instead of
     * inflating again, so each page's animation or ad layout is built once while it stays in the
     * map.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();
    /**
     * The simple class name of the caller, or null if the extra is missing. The equals checks call
     * equals on the constant, so null is handled.
     */
    private String fromActivity = "";

    public enum Stage {
        STAGE_DEFUALT,
        STAGE_FIRST,
        STAGE_SECOND,
        STAGE_THREE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        // The locale from ActivityHelper is applied before handleIntent reads any string
        // resources.
        ActivityHelper.getInstance(this).applyLocale(this, ActivityHelper.getInstance(this).getLocale(this));
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The translucent status bar lets the layout draw under it. The action bar's top margin is
        // set to the status bar height below so the bar is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Missing extras default to 0, which is the first course, day and action.
        courseIndex = intent.getIntExtra("course_index", 0);
        dayIndex = intent.getIntExtra("day_index", 0);
        actionIndex = intent.getIntExtra("action_index", 0);
        fromActivity = intent.getStringExtra("from_extra");
        if (AppConfig.DEBUG) {
            Log.d(LOG_TAG, "mAction_index:" + actionIndex + ",mDay_index:" + dayIndex + ",mCourse_index:" + courseIndex);
        }

        LinearLayout actionBar = (LinearLayout) findViewById(com.imtiyu.imty.R.id.action_bar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        actionBar.setLayoutParams(layoutParams);
        ImageView back = (ImageView) findViewById(com.imtiyu.imty.R.id.back_image);
        back.setOnClickListener(this);
        TextView day = (TextView) findViewById(com.imtiyu.imty.R.id.day);

        ActionDataManager dataManager = ActionDataManager.getInstance(ActionActivity.this);
        currentDay = dataManager.getCourseDay(courseIndex, dayIndex);

        day.setText(String.format(getResources().getString(com.imtiyu.imty.R.string.day), currentDay.getDayNumber() + ""));
        mActionName = (TextView) findViewById(com.imtiyu.imty.R.id.action_name);
        CustomViewPager viewPager = (CustomViewPager) findViewById(com.imtiyu.imty.R.id.viewpager);
        final TextView current_total = (TextView) findViewById(com.imtiyu.imty.R.id.current_total);
        // actions is set only for a day that is not a rest day, and setupPager reads it. This path
        // therefore expects a day with actions.
        if (!currentDay.isRestDay()) {
            actions = ((CourseDay2) currentDay).getActions();
        }
        setupPager(viewPager, current_total);

        Button start_program = (Button) findViewById(com.imtiyu.imty.R.id.start_program);
        start_program.setOnClickListener(this);
        // The completed count is 0 for a day that is not a CourseDay2. Start text is shown when
        // nothing is done or the day is finished; otherwise Continue is shown. For example, 3
        // completed on an unfinished day gives Continue.
        int progress = currentDay instanceof CourseDay2 ? ((CourseDay2) currentDay).getCompletedCount() : 0;
        if (progress <= 0 || ((CourseDay2) currentDay).isFinished()) {
            start_program.setText(com.imtiyu.imty.R.string.start_training);
        } else {
            start_program.setText(com.imtiyu.imty.R.string.continue_training);
        }

        ImageView bg_image = (ImageView) findViewById(com.imtiyu.imty.R.id.bg_image);
        // The background is found by name from the 1-based course number: course_index 0 gives
        // mipmap action_bg_1. getIdentifier returns 0 if no such resource exists.
        int resId = getResources().getIdentifier("action_bg_" + (courseIndex + 1), "mipmap", getPackageName());
        bg_image.setImageResource(resId);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bg_image.getLayoutParams();
        // A negative margin of 68dp plus the status bar height pulls the image up under the action
        // bar and status bar.
        int topMargin = ScreenUtils.from(this).dpToPx(68) + ScreenUtils.getStatusBarHeight(this);
        rlp.topMargin = -topMargin;
        bg_image.setLayoutParams(rlp);
    }

    private void setupPager(CustomViewPager viewPager, final TextView current_total) {

        ArrayList<Action> items = new ArrayList<Action>();
        items.addAll(actions);
        // get(1) needs at least two actions. Whether the second one is an image action decides the
        // numbering in onPageSelected.
        final Action secondAction = items.get(1);
        viewPager.setPageMargin(40);
        // Keeps two pages alive on each side of the current one. The true flag makes
        // PageTransformer draw pages in reverse order.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new PageTransformer());
        mAdapter = new PagerAdapter(items);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(actionIndex);
        // The clamp keeps actionIndex a valid list index for the name lookup and for
        // ExerciseActivity. For example, index 9 with 6 actions becomes 5.
        if (actionIndex >= actions.size()) {
            actionIndex = actions.size() - 1;
        }
        mActionName.setText(getResources().getString(actions.get(actionIndex).getNameRes()));
        int totalSize = actions.size();

        // The counter is 1-based, so item 0 shows "1 of N".
        current_total.setText((viewPager.getCurrentItem() + 1) + " of " + totalSize);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                int actionIndex;
                int total;

                // When the second entry is not an image action, position 1 hides the counter and
                // the name, and later positions count one lower. With 6 entries, positions 0, 2
                // and 3 show "1 of 6", "2 of 6" and "3 of 6". The total still counts every entry.
                if (!secondAction.isImageAction()) {
                    if (position > 1) {
                        actionIndex = position;
                    } else {
                        actionIndex = position + 1;
                    }
                    total = actions.size();
                    if (position == 1) {
                        current_total.setVisibility(View.GONE);
                        mActionName.setVisibility(View.GONE);

                    } else {
                        mActionName.setText(getResources().getString(
                                actions.get(position).getNameRes()));
                        current_total.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When the second entry is an image action, numbering is just position + 1, so
                    // position 4 shows "5 of N". The name comes from the entry at that position.
                    actionIndex = position + 1;
                    mActionName.setText(getResources().getString(
                            actions.get(actionIndex - 1).getNameRes()));
                    total = actions.size();
                    current_total.setVisibility(View.VISIBLE);
                }

                current_total.setText(actionIndex + " of " + total);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (AppConfig.DEBUG) {
                    Log.d(LOG_TAG, "onPageScrollStateChanged state:" + state);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case com.imtiyu.imty.R.id.back_image:
                // CLEAR_TOP reuses a PlanDetailActivity already in the task and closes the
                // activities above it. This screen finishes either way.
                if (MainActivity.class.getSimpleName().equals(fromActivity)) {
                    Intent intent = new Intent(this, PlanDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("course_index", courseIndex);
                    intent.putExtra("day_index", dayIndex);
                    startActivity(intent);
                }
                finish();
                break;

            case com.imtiyu.imty.R.id.start_program:
                Button start_program = (Button) findViewById(com.imtiyu.imty.R.id.start_program);
                String buttonName = start_program.getText().toString();
                boolean equals = buttonName.equals(getResources().getString(com.imtiyu.imty.R.string.start_training));
                if (AppConfig.DEBUG) {
                    Log.d(LOG_TAG, "equals:" + equals);
                }

                // Start and Continue both open ExerciseActivity with the same three indexes, and
                // then this screen closes.
                Intent intent = new Intent(this, ExerciseActivity.class);
                intent.putExtra("course_index", courseIndex);
                intent.putExtra("day_index", dayIndex);
                intent.putExtra("action_index", actionIndex);
                startActivity(intent);
                finish();


                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (AppConfig.DEBUG) {
            Log.d(LOG_TAG, "finish");
        }
    }

    /**
     * Serves the list copied in setupPager. Pages are built in instantiateItem and kept in the
     * outer viewCache, not in the adapter.
     */
    class PagerAdapter extends android.support.v4.view.PagerAdapter {

        /**
         * Holds the views of one image-action page and is stored as that page's tag.
         */
        class ViewHolder {
            CyclePlayImageView actionImage;
            LinearLayout instructionButton;
            TextView caloriesText;
            TextView timeText;
        }

        private ArrayList<Action> items = new ArrayList<Action>();

        public PagerAdapter(ArrayList<Action> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, and the rebuilt pages
            // still come from viewCache.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final Action action = items.get(position);
            View layout;
            // Each branch checks the cache first and stores a newly built view under its position.
            if (action.isImageAction()) {
                if (viewCache.get(position) != null) {
                    layout = viewCache.get(position);
                } else {
                    layout = LayoutInflater.from(ActionActivity.this).inflate(R.layout.item_action_page, null, false);
                    ViewHolder holder = new ViewHolder();
                    holder.actionImage = (CyclePlayImageView) layout.findViewById(com.imtiyu.imty.R.id.action_image);
                    holder.instructionButton = (LinearLayout) layout.findViewById(com.imtiyu.imty.R.id.instruction_btn);
                    holder.caloriesText = (TextView) layout.findViewById(com.imtiyu.imty.R.id.calories);
                    holder.timeText = (TextView) layout.findViewById(com.imtiyu.imty.R.id.time);
                    layout.setTag(holder);

                    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DINPro-Regular.otf");
                    holder.caloriesText.setTypeface(font);
                    holder.timeText.setTypeface(font);

                    holder.instructionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The page position is captured here and sent to DetailActivity as the
                            // action index.
                            openDetail(position, action);
                        }
                    });

                    holder.actionImage.setImageDrawable(null);
                    String caloriesStr = getResources().getString(com.imtiyu.imty.R.string.kcal);
                    float cal = action.getCalories();
                    // Locale.ENGLISH keeps the decimal point a dot on every device. For example,
                    // 12.34 kcal is formatted as "12.3".
                    String calParam = String.format(Locale.ENGLISH, "%.1f", cal);
                    caloriesStr = String.format(caloriesStr, calParam + "");

                    holder.caloriesText.setText(caloriesStr);

                    // Seconds become minutes with one decimal, so 90 seconds gives "1.5".
                    float time = action.getDurationSeconds() / 60f;
                    String timeParam = String.format(Locale.ENGLISH, "%.1f", time);
                    String minuteStr = String.format(getResources().getString(com.imtiyu.imty.R.string.time), timeParam);
                    holder.timeText.setText(minuteStr);

                    // The image view is reset, then given this action's id, frames and frame
                    // duration before playback starts. This runs only on first inflation, so a
                    // cached page keeps its animation.
                    holder.actionImage.reset();
                    holder.actionImage.setActId(action.getId());
                    holder.actionImage.setImages(ActionActivity.this, action.getFrames());
                    holder.actionImage.setDuringMs(action.getFrameDuration());
                    holder.actionImage.startPlay();
                    viewCache.put(position, layout);
                }
            } else {
                if (viewCache.get(position) != null) {
                    layout = viewCache.get(position);
                } else {
                    layout = LayoutInflater.from(ActionActivity.this).inflate(com.imtiyu.imty.R.layout.horizontal_list_ad_layout, null, false);
                    RelativeLayout ad_layout = (RelativeLayout) layout.findViewById(com.imtiyu.imty.R.id.ad_layout);
                    showAd(getResources().getInteger(R.integer.ad_key), ad_layout);
                    viewCache.put(position, layout);
                }
            }
            // The view is added at full size each time the pager asks for it, whether it came from
            // the cache or was just inflated.
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

    }

    private void showAd(int adKey, ViewGroup adLayout) {
        if (AppConfig.DEBUG) {
            Log.d(LOG_TAG, "showAd adkey:" + adKey);
        }
        LayoutInflater mInflater = LayoutInflater.from(this);
        mInflater.inflate(com.imtiyu.imty.R.layout.horizontal_list_half_screen, null, false);

    }

    /**
     * Opens DetailActivity for the tapped page with the same course and day, and marks this class
     * as the source. The new screen slides in from the bottom, and this screen has no exit
     * animation.
     */
    private void openDetail(int actionIndex, Action action) {
        Intent intent = new Intent(ActionActivity.this, DetailActivity.class);
        intent.putExtra("course_index", courseIndex);
        intent.putExtra("day_index", dayIndex);
        intent.putExtra("action_index", actionIndex);//0,1,2,3....
        intent.putExtra("from_extra", SOURCE_NAME);
        startActivity(intent);
        overridePendingTransition(com.imtiyu.imty.R.anim.activity_bottom_enter, 0);
    }

    @Override
    public void onBackPressed() {
        // Works like the back arrow: when the caller was MainActivity, PlanDetailActivity is
        // started before the default back handling finishes this activity.
        if (MainActivity.class.getSimpleName().equals(fromActivity)) {
            Intent intent = new Intent(this, PlanDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("course_index", courseIndex);
            intent.putExtra("day_index", dayIndex);
            startActivity(intent);
        }
        super.onBackPressed();

    }
}
