/*
 * Hosts the home screen, where a radio-button tab bar swaps the plan list and profile fragments
 * into one container, and the training tab opens an exercise screen for the day saved in
 * preferences. onCreate applies the saved locale, updates the open counters in AppPreferences,
 * runs the rate check, builds the tabs, may start the idle timer and loads action data. When the
 * code itself changes the checked tab, it detaches the checked-change listener first so no
 * fragment is rebuilt. Back from another tab returns to the plan list, while back on the plan list
 * asks before exiting. A static locale listener started here sets the exercise stage from
 * detection results.
 */
package com.dravitro.workout.app.abs.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.manager.CurrentCourse;
import com.dravitro.workout.app.abs.handler.HandlerUtils;
import com.dravitro.workout.app.abs.speech.LocaleDetector;
import com.dravitro.workout.app.abs.speech.LocaleListener;
import com.dravitro.workout.app.abs.util.IdleTimer;
import com.dravitro.workout.app.abs.util.ScreenUtils;

import java.util.Locale;
import java.util.Set;

public class MainActivity extends  BaseActivity implements RadioGroup.OnCheckedChangeListener{
    private static final String TAG = MainActivity.class.getSimpleName();
    private static Context appContext;

    /**
     * Set to true when back on the plan list opens the exit dialog. It goes back to false in
     * onCreate and when exit is confirmed.
     */
    public static boolean exitDialogShowing;
    /**
     * Assigned in initTabs; onResume and onBackPressed both use it and depend on initTabs having
     * run.
     */
    public RadioGroup radioGroup;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = this;
        ActivityHelper.getInstance(this).applyLocale(this, ActivityHelper.getInstance(this).getLocale(this));
        if (AppConfig.DEBUG)
            Log.d(TAG, "onCreate");
        exitDialogShowing = false;
        fragmentManager = getSupportFragmentManager();
        //记录用户打开日期次数

        Time time = new Time();
        time.setToNow();
        int dayOfYear = time.yearDay;
        int lastDay =  AppPreferences.getInstance(this).getInt("open_date", 0);
        //一天打开次数置为1
        if(dayOfYear != lastDay){
            //打开时间
            AppPreferences.getInstance(this).putInt("open_date", dayOfYear);
            AppPreferences.getInstance(this).putInt("one_day_open_times", 1);
            //天数记录
            int openDays = AppPreferences.getInstance(this).getInt("open_days", 0);
            AppPreferences.getInstance(this).putInt("open_days", openDays+1);
        }else{
            int openTimes = AppPreferences.getInstance(this).getInt("one_day_open_times", 1);
            AppPreferences.getInstance(this).putInt("one_day_open_times", openTimes+1);
        }
        // The rate check reads the open_days and one_day_open_times values written just above, so
        // the counters have to be updated first.
        checkRateDialog();
        initTabs();
        // The idle timer runs unless "system_alert_status" has been stored as false; a missing
        // value counts as true.
        if(AppPreferences.getInstance(this).getBoolean("system_alert_status", true)){
            IdleTimer.getInstance().start(this);
        }
        ActionDataManager.getInstance(this).loadData(this);
    }

    /**
     * Once the rate dialog is disabled, only showAd runs. Otherwise the rate path runs only when
     * "already_finish_one_day_course" is true and "show_rate_date" is still 0. That path counts
     * rate_times up, stores today's day of year as show_rate_date, and disables the dialog from
     * the third time on. Every other case calls showAd.
     */
    private void checkRateDialog() {
        AppPreferences preferences = AppPreferences.getInstance(this);
        if(preferences.isRateDialogDisabled()){
            showAd();
        }else{
            int openDays = preferences.getInt("open_days", 0);
            int openTimes = preferences.getInt("one_day_open_times", 1);
            if (AppConfig.DEBUG) {
                Log.d(TAG, "showRateOrAd open_times:" + openTimes + ",open_days:" + openDays + ",already_finish_one_day_course:" + preferences.getBoolean("already_finish_one_day_course", false)
                        + ",shoratedate:" + preferences.getInt("show_rate_date", 0));
            }
            Time time = new Time();
            time.setToNow();
            //Rate dialog
            int showRateDate = preferences.getInt("show_rate_date", 0);

            if((preferences.getBoolean("already_finish_one_day_course", false)) && showRateDate==0){
                int rateTimes = preferences.getInt("rate_times", 0);
                rateTimes += 1;
                preferences.putInt("rate_times", rateTimes);
                // On 1 January yearDay is 0, so the stored date stays 0 and the next open can take
                // this path again.
                preferences.putInt("show_rate_date", time.yearDay);
                if(rateTimes>=3){
                    preferences.setRateDialogDisabled(true);
                }

            }else{
                showAd();
            }

        }
    }

    private void handleRemindIntent(Intent intent){
        String action = intent.getAction();
        if (AppConfig.DEBUG)
            Log.d(TAG, "remind action:"+action);
        // Only the "remind_action" action is handled. Any other action, including a null one, is
        // ignored, because the constant is the receiver of equals.
        if("remind_action".equals(action)){
            final RadioButton trainingButton = (RadioButton) findViewById(com.imtiyu.imty.R.id.trainning_button);
            // Checking the training button fires onCheckedChanged, which opens the training
            // screen. The check is posted 50 ms later rather than done at once.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    trainingButton.setChecked(true);
                }
            }, 50);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handled directly. getIntent still returns the intent that first
        // started the activity, because setIntent is not called.
        handleRemindIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is reapplied and the tab labels are reloaded on every resume, so a language
        // chosen on another screen shows on return.
        ActivityHelper.getInstance(this).applyLocale(this, ActivityHelper.getInstance(this).getLocale(this));
        Fragment fragment =  fragmentManager.findFragmentById(com.imtiyu.imty.R.id.content_layout);
        RadioButton planButton = (RadioButton) findViewById(com.imtiyu.imty.R.id.abs_plan_button);
        RadioButton profileButton = (RadioButton) findViewById(com.imtiyu.imty.R.id.profile_button);
        RadioButton trainningButton = (RadioButton) findViewById(com.imtiyu.imty.R.id.trainning_button);

        planButton.setText(getResources().getString(com.imtiyu.imty.R.string.abs_plan));
        profileButton.setText(getResources().getString(com.imtiyu.imty.R.string.profile));
        trainningButton.setText(getResources().getString(com.imtiyu.imty.R.string.training));

        // The listener is off while the shown tab's button is checked again, so coming back from
        // the training screen keeps the fragment that is already shown.
        radioGroup.setOnCheckedChangeListener(null);
        if(fragment instanceof PlanListFragment){
            planButton.setChecked(true);
            ((PlanListFragment) fragment).updatePage();
        }else if(fragment instanceof ProfileFragment){
            profileButton.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void initTabs(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ScreenUtils.toStatusBarColor(getResources().getColor(com.imtiyu.imty.R.color.white)));
        }
        radioGroup = (RadioGroup) findViewById(com.imtiyu.imty.R.id.radio_group);

        PlanListFragment fragment = new PlanListFragment();
        // The plan button is checked before the listener is attached, so this first check builds
        // no fragment; the transaction below adds the PlanListFragment.
        radioGroup.check(com.imtiyu.imty.R.id.abs_plan_button);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(com.imtiyu.imty.R.id.content_layout, fragment);
        ft.commit();

        radioGroup.setOnCheckedChangeListener(this);

        // This runs after the listener is attached, so a remind intent at launch can switch
        // straight to training.
        handleRemindIntent(getIntent());

        initLocaleListener(this);
    }

    /**
     * Static, so it can be started with any context; onDestroy releases the detector it starts.
     */
    public static void initLocaleListener(Context context){
        LocaleDetector.getInstance().start(context, new LocaleListener() {
            @Override
            public void onLocalesLoaded() {
                Set<Locale> locales = LocaleDetector.getInstance().getLocales();
                StringBuilder sb = new StringBuilder();
                if (locales != null && locales.size() > 0) {
                    for (Locale locale : locales) {
                        sb.append(locale.getDisplayLanguage());
                        sb.append(",");
                    }
                }
            }

            @Override
            public void onResult(String actionId, String stage) {
                // stage is compared, ignoring case, with each stage's string form. A value
                // that matches no stage leaves currentStage unchanged.
                if (stage.equalsIgnoreCase("" + ActionActivity.Stage.STAGE_FIRST))
                    ExerciseActivity.currentStage = ActionActivity.Stage.STAGE_FIRST;
                else if (stage.equalsIgnoreCase("" + ActionActivity.Stage.STAGE_SECOND))
                    ExerciseActivity.currentStage = ActionActivity.Stage.STAGE_SECOND;
                else if (stage.equalsIgnoreCase("" + ActionActivity.Stage.STAGE_THREE))
                    ExerciseActivity.currentStage = ActionActivity.Stage.STAGE_THREE;
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // The training tab swaps no fragment: it only starts an activity and commits an empty
        // transaction, and the container keeps the previous fragment.
        Fragment fragment = null;
        FragmentTransaction ft =  fragmentManager.beginTransaction();
        if (AppConfig.DEBUG)
            Log.d(TAG, "onCheckedChanged checkId:" + checkId);
        if(checkId == com.imtiyu.imty.R.id.abs_plan_button){
            fragment = new PlanListFragment();
            ft.replace(com.imtiyu.imty.R.id.content_layout, fragment);
        }else if(checkId == com.imtiyu.imty.R.id.trainning_button){
            startTraining();
        }else if(checkId == com.imtiyu.imty.R.id.profile_button){
            fragment = new ProfileFragment();
            ft.replace(com.imtiyu.imty.R.id.content_layout, fragment);
        }
        // commitAllowingStateLoss does not throw when it is called after the activity's state has
        // been saved, unlike commit.
        ft.commitAllowingStateLoss();
    }

    private void startTraining() {
        //开始训练
        String trainingData = AppPreferences.getInstance(this).getString("training", "0,0,0");
        if (AppConfig.DEBUG)
            Log.d(TAG, "training data:" + trainingData);
        String[] data = trainingData.split(",");
        int course = Integer.parseInt(data[0]);
        int dayIndex = Integer.parseInt(data[1]);
        int actionIndex = Integer.parseInt(data[2]);

        // CurrentCourse.courseIndex is a static shared field, and it is set before either screen
        // opens.
        CurrentCourse.courseIndex = course;
        Course courseDay = ActionDataManager.getInstance(this).getCourseDay(course, dayIndex);
        // Rest days open RestActivity, and any other day opens its list of actions.
        if(courseDay.isRestDay()){
            Intent intent = new Intent(this,RestActivity.class);
            // RestActivity receives no action index, only the course and day.
            intent.putExtra("course_index", course);
            intent.putExtra("day_index", dayIndex);
            intent.putExtra("from_extra", MainActivity.class.getSimpleName());
            startActivity(intent);
        }else{
            Intent intent = new Intent(this,ActionActivity.class);

            intent.putExtra("course_index", course);
            intent.putExtra("day_index", dayIndex);
            intent.putExtra("action_index", actionIndex);
            intent.putExtra("from_extra", MainActivity.class.getSimpleName());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        //统一返回首页
        Fragment fragment =  fragmentManager.findFragmentById(com.imtiyu.imty.R.id.content_layout);
        // On the plan list, back asks before leaving instead of finishing at once.
        if(fragment instanceof PlanListFragment){

            MainActivity.exitDialogShowing = true;
            showExitDialog();
            return;
        }else{
            //返回首页
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(com.imtiyu.imty.R.id.content_layout, new PlanListFragment());
            ft.commit();
            // The listener is detached while the plan button is checked, so the check does not
            // create a second PlanListFragment on top of the one just committed.
            radioGroup.setOnCheckedChangeListener(null);
            radioGroup.check(com.imtiyu.imty.R.id.abs_plan_button);
            radioGroup.setOnCheckedChangeListener(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the detector that initLocaleListener started.
        LocaleDetector.getInstance().release();
    }

    private void showExitDialog() {
        // The dialog cannot be closed by an outside touch or by back; only its two buttons close
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        View dialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialog, null, false);
        TextView messageTV = (TextView) dialogView.findViewById(com.imtiyu.imty.R.id.tip_text);
        String message = String.format(getResources().getString(com.imtiyu.imty.R.string.are_you_sure_to_exit),
                getResources().getString(com.imtiyu.imty.R.string.app_name));
        messageTV.setText(message);
        Button exitBtn = (Button)dialogView.findViewById(com.imtiyu.imty.R.id.exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exit dismisses the dialog first, then finishes the activity and clears
                // exitDialogShowing.
                finish();
                exitDialogShowing = false;
            }
        });

        Button cancelBtn = (Button)dialogView.findViewById(com.imtiyu.imty.R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        dialog.show();
        // The window changes come after show(). The empty BitmapDrawable draws nothing behind the
        // custom view, the width is fixed at 300 dp converted to pixels, and setContentView
        // replaces the AlertDialog's own layout with the inflated one.
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.from(this).dpToPx(300);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(dialogView);
    }

    private void showAd() {
    }

}
