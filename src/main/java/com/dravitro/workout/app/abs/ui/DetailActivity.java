/*
 * Shows one exercise of a course day: its name, a looping frame animation, numbered instruction
 * steps, its calorie and time figures, and a button to start or resume training. onCreate reads
 * the course, day and action indices from the launching intent, then setupViews looks up the
 * course day and the action through ActionDataManager and fills every view. The start button
 * passes the day's resume index to ExerciseActivity, not the index of the shown action, and closes
 * this screen. Closing or going back finishes with the top-exit animation.
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.view.ConstraintHeightListView;
import com.dravitro.workout.app.abs.view.CyclePlayImageView;

import java.util.Locale;

public class DetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Each index starts at 0 and is replaced by the "course_index", "day_index" or "action_index"
     * extra when that extra is present.
     */
    private int courseIndex=0, dayIndex=0, actionIndex=0;
    /**
     * Set in setupViews from the course day's current action index, or left at 0 when the day is
     * not a CourseDay2. startTraining sends this value as the starting action.
     */
    private int continueActionIndex;
    /**
     * onCreate overwrites this with the "from_extra" extra, which is null when the extra is
     * absent. A null value does not equal ExerciseActivity's name, so the start button is shown.
     */
    private String fromExtra= ActionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        //应用保存的语言设置
        ActivityHelper.getInstance(this).applyLocale(this, ActivityHelper.getInstance(this).getLocale(this));
        Intent intent = getIntent();
        courseIndex = intent.getIntExtra("course_index", courseIndex);
        dayIndex = intent.getIntExtra("day_index", dayIndex);
        actionIndex = intent.getIntExtra("action_index", actionIndex);
        fromExtra = intent.getStringExtra("from_extra");
        setupViews();
    }

    private void setupViews() {
        //4.4以上设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Course courseDay = ActionDataManager.getInstance(this).getCourseDay(courseIndex,dayIndex);
        Action action = ActionDataManager.getInstance(this).getAction(courseIndex,dayIndex,actionIndex);

        TextView nameTV = (TextView) findViewById(com.imtiyu.imty.R.id.action_name);
        nameTV.setText(getResources().getString(action.getNameRes()));

        // 顶部循环播放动作图片
        CyclePlayImageView imageView = (CyclePlayImageView) findViewById(com.imtiyu.imty.R.id.exercise_image);
        // The player is stopped before the new frames and frame duration are set, and is restarted
        // only after both are in place.
        imageView.stopPlay();
        imageView.setImages(this, action.getFrames());
        imageView.setDuringMs(action.getFrameDuration());
        imageView.startPlay();

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/DINPro-Bold.otf");
        //Train 步骤列表
        int instructionId = ActionDataManager.getInstance(this).getInstructionResId(action.getId());
        // The instruction string holds all steps joined by semicolons. "Lie down;Lift legs;Lower
        // slowly" therefore gives three rows, titled as steps 1 to 3.
        String[] steps = getResources().getString(instructionId).split(";");
        ConstraintHeightListView instructionLV = (ConstraintHeightListView) findViewById(com.imtiyu.imty.R.id.instruction);
        instructionLV.setAdapter(new StepAdapter(steps));
        instructionLV.setOnItemClickListener(null);

        //底部的卡路里和锻炼时间
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DINPro-Regular.otf");
        TextView timeTV = (TextView) findViewById(com.imtiyu.imty.R.id.time);
        TextView calorieTV = (TextView) findViewById(com.imtiyu.imty.R.id.calories);
        timeTV.setTypeface(tf);
        calorieTV.setTypeface(tf);
        String calorieStr = getResources().getString(com.imtiyu.imty.R.string.kcal);
        float calories = ActionDataManager.getInstance(this).getCalories(action);
        // Formatting with Locale.ENGLISH keeps a dot as the decimal separator whatever the app
        // language. For example, 12.34 kcal becomes "12.3" before it is placed into the kcal
        // string.
        calorieTV.setText(
                String.format(calorieStr, "" + String.format(Locale.ENGLISH, "%.1f", calories))
        );

        //时间数据
        float exerciseTimeSeconds = ActionDataManager.getInstance(this).getDurationSeconds(action);
        // 换算成分钟
        float exerciseMinutes = exerciseTimeSeconds / 60;
        // For example, 90 seconds gives 1.5 minutes, shown as "1.5".
        String exerciseTime = String.format(Locale.ENGLISH, "%.1f", exerciseMinutes);
        timeTV.setText(String.format(getResources().getString(com.imtiyu.imty.R.string.time), exerciseTime));

        ((ImageView)findViewById(com.imtiyu.imty.R.id.close)).setOnClickListener(this);
        Button startButton = (Button) findViewById(com.imtiyu.imty.R.id.start_training_button);

        startButton.setOnClickListener(this);

        //开始训练播放按钮是否可见，days没完成的动作播放按钮为继续，已完成的播放按钮为开始训练
        continueActionIndex = 0;
        if(courseDay instanceof CourseDay2)
            continueActionIndex = ((CourseDay2) courseDay).getCurrentActionIndex();
        // The cast is reached only for a CourseDay2, because for any other day continueActionIndex
        // stays 0 and the && stops first. "Continue" is shown when the day has progressed past its
        // first action and is not finished; every other case shows "start".
        if(continueActionIndex > 0 && !((CourseDay2) courseDay).isFinished()){
            startButton.setText(com.imtiyu.imty.R.string.continue_training);
        }else{
            startButton.setText(com.imtiyu.imty.R.string.start_training);
        }

        // When this screen is opened from the exercise screen, the button is hidden and the screen
        // only shows details.
        if(ExerciseActivity.class.getSimpleName().equals(fromExtra)){
            startButton.setVisibility(View.GONE);
        }else{
            startButton.setVisibility(View.VISIBLE);
        }

        ImageView imageIV = (ImageView) findViewById(com.imtiyu.imty.R.id.bg_image);
        // The background is chosen by course number: course index 0 loads mipmap "action_bg_1",
        // and index 1 loads "action_bg_2".
        imageIV.setImageResource(
                getResources().getIdentifier("action_bg_" + (courseIndex + 1), "mipmap", getPackageName())
        );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == com.imtiyu.imty.R.id.close)
            onBackPressed();
        else if(id == com.imtiyu.imty.R.id.start_training_button)
            startTraining();

    }

    private void startTraining() {
        Intent intent = new Intent(this, ExerciseActivity.class);
        intent.putExtra("course_index", courseIndex);
        intent.putExtra("day_index", dayIndex);
        // The exercise starts at the day's saved progress, not at the action shown here. finish
        // then removes this screen, so back from the exercise does not return to it.
        intent.putExtra("action_index", continueActionIndex);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Both arguments are the same exit animation, and it is applied right after finish.
        overridePendingTransition(com.imtiyu.imty.R.anim.activity_top_exit, com.imtiyu.imty.R.anim.activity_top_exit);
    }


    /**
     * Turns the step strings into list rows, one row per step, each titled with a 1-based number
     * formatted into the step string.
     */
    class StepAdapter extends BaseAdapter {

        private String[] steps = new String[0];

        public StepAdapter(String[] steps){
            this.steps = steps;
        }

        @Override
        public int getCount() {
            return steps!=null ? steps.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return steps[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row view is inflated once and then reused. The ViewHolder tag keeps its two
            // text views, so reused rows skip findViewById.
            if(convertView == null){
                convertView = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_step, null, false);
                ViewHolder holder = new ViewHolder();

                holder.description = (TextView) convertView.findViewById(com.imtiyu.imty.R.id.step_description);
                holder.title = (TextView) convertView.findViewById(com.imtiyu.imty.R.id.step_title);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            Typeface stepTitleTF = Typeface.createFromAsset(getAssets(), "fonts/DINPro-Bold.otf");
            holder.title.setTypeface(stepTitleTF);
            holder.description.setText(steps[position]);
            // Position 0 is shown as step "1", position 1 as step "2", and so on.
            String stepName = String.format(getResources().getString(com.imtiyu.imty.R.string.step), (position+1)+"");
            holder.title.setText(stepName);
            return convertView;
        }

        class ViewHolder {
            TextView description;
            TextView title;
        }
    }
}
