/*
 * Runs one workout day as a sequence of screens: a 3-2-1 prepare countdown, then each action with
 * a progress view, ticks and spoken cues, then a 30-second rest, and a result dialog after the
 * last action. startRound picks the rest or exercise screen. showNextAction starts either the
 * prepare timer or the action's progress view, and the progress listeners call onActionFinished,
 * which advances actionIndex and starts a rest. The rest's CountDownTask then calls
 * startRound(false) again. State shared by all of these includes actionIndex, currentAction,
 * isResting, isActionRunning, countdownValue and countDownTimer. pauseCountDown sets
 * isInterrupted, and onResume or the dialog callbacks restart the round, while the position is
 * saved under the "training" preference.
 */
package com.dravitro.workout.app.abs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.dialog.ResultDialog;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.manager.DialogHelper;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.speech.LocaleDetector;
import com.dravitro.workout.app.abs.speech.TtsCallback;
import com.dravitro.workout.app.abs.speech.settings.TtsPreferences;
import com.dravitro.workout.app.abs.util.DelayedRunner;
import com.dravitro.workout.app.abs.util.IdleTimer;
import com.dravitro.workout.app.abs.util.SoundPlayer;
import com.dravitro.workout.app.abs.view.CircleProgressBar;
import com.dravitro.workout.app.abs.view.CyclePlayImageView;
import com.dravitro.workout.app.abs.view.ProgressBar;
import com.dravitro.workout.app.abs.view.TotalProgressBar;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own buttons and as the TtsCallback passed to the voice
 * dialog, which reports voice on/off changes through onVoiceStateChanged.
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener, TtsCallback {
    private static final String LOG_TAG = "ExerciseActivity";
    public static final String ACTIVITY_NAME = "ExerciseActivity";
    /**
     * Keys under which sounds are loaded into the SoundPlayer pools in initViews and later played
     * or stopped.
     */
    private final String COUNT_DOWN_KEY = "count_down";
    private final String ACTION_COMPLETED_KEY = "action_completed";
    private final String COUNT_DOWN_LOW_KEY = "count_down_low";
    private final String COUNT_DOWN_HIGH_KEY = "count_down_high";
    private final int PROGRESS_SCALE = 10;
    private final int TOTAL_SCALE = 10;
    private int courseIndex = 0;
    private int dayIndex = 0;
    private int actionIndex = 0;
    private int actionCount = 0;
    private boolean isResting ;
    /**
     * Seconds left on whichever countdown is running; -1 means unset, and showNextAction then uses
     * 3 for the prepare countdown, while startRound(true) sets 30 for a rest.
     */
    private int countdownValue = -1;
    private int thresholdSeconds = 10;
    private boolean isSkipped = false;
    private boolean isBackPressed = false;
    private boolean isDayFinished = false;
    /**
     * Stays false until the prepare countdown ends; CountDownTask uses it to choose between rest
     * and prepare behaviour, and speakStage and the pause, back and forward buttons only act once
     * it is true.
     */
    private boolean isActionRunning = false;
    /**
     * Set by pauseCountDown; the next speakStage clears it and keeps currentStage instead of
     * restarting speech, and onResume treats it as a reason to restart the round.
     */
    private boolean isInterrupted;
    private boolean isCustomAction;
    /**
     * Set when the user confirms exit so onResume does not restart a round; cleared again in
     * initViews.
     */
    private boolean isExitConfirmed = false;
    private ImageView voiceButton;
    private TextView nextActionName;
    private RelativeLayout restLayout,exerciseLayout;
    private ProgressBar progressBar;
    private CircleProgressBar circleProgress;
    private TextView countDownText;
    private TextView totalTimesText;
    private TotalProgressBar totalProgressBar;
    private TimerTask countDownTask;
    private Timer countDownTimer;
    private TextView prepareCountdownText;
    private SoundPlayer countDownSound;
    private SoundPlayer lowCountdownSound;
    private CyclePlayImageView actionPlayView;
    private Dialog exitDialog;
    /**
     * Start time of the current round; onResume moves it forward by the time spent paused so
     * paused time is not counted.
     */
    private long actionStartTime;
    private long pausedAt;
    private long resumedAt;
    private Dialog voiceDialog;
    private int remainingSeconds;
    private Course currentDay;
    private Action currentAction;
    private CourseDay courseProgress;
    /**
     * Never cleared in this class, so after the first warning toast every later forward press
     * skips.
     */
    private boolean hasShownInsistToast = false;
    private CourseDay2 dayItem;
    /**
     * Latest progress reported by either progress view, reset to 0 when an action finishes; the
     * forward button compares it with 10.
     */
    private float currentProgress;
    /**
     * Static, so its value outlives this screen; speakStage reads it to decide where spoken cues
     * resume after an interruption.
     */
    public static ActionActivity.Stage currentStage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_exercise);
        ActivityHelper.getInstance(this).applyLocale(this, ActivityHelper.getInstance(this).getLocale(this));
        Intent intent = this.getIntent();
        this.courseIndex = intent.getIntExtra("course_index", 0);
        this.dayIndex = intent.getIntExtra("day_index", 0);
        // Falls back to the field's initial 0; an index past the day's last action is corrected
        // later in loadActionData.
        this.actionIndex = intent.getIntExtra("action_index", this.actionIndex);
        initViews();
        // Gives the speech engine the same locale that was applied to the screen above.
        LocaleDetector.getInstance().setLanguage(ActivityHelper.getInstance(this).getLocale(this));
    }

    private void initViews() {
        isExitConfirmed = false;
        // Stores the course being trained so it can be read back after this screen closes.
        AppPreferences.getInstance(this).putInt("course_index", this.courseIndex);
        this.courseProgress = ActionDataManager.getInstance(this).getCourseDay(this.courseIndex);
        this.dayItem = (CourseDay2) ActionDataManager.getInstance(this).getCourseDay(this.courseIndex ,this.dayIndex);
        this.nextActionName = (TextView) this.findViewById(R.id.next_action_name);
        // Two pools of up to 4 streams on the music stream: this one plays ticks and the
        // completion ding, while the second below serves the low and high beeps of the prepare
        // countdown.
        this.countDownSound = new SoundPlayer(4, AudioManager.STREAM_MUSIC)
                .load(this, COUNT_DOWN_KEY, R.raw.td_tick)
                .load(this, ACTION_COMPLETED_KEY, R.raw.td_ding)
                .load(this, COUNT_DOWN_LOW_KEY, R.raw.count_down_low)
                .load(this, COUNT_DOWN_HIGH_KEY, R.raw.count_down_high);
        this.lowCountdownSound = new SoundPlayer(4, AudioManager.STREAM_MUSIC)
                .load(this, COUNT_DOWN_LOW_KEY, R.raw.count_down_low)
                .load(this, COUNT_DOWN_HIGH_KEY, R.raw.count_down_high);
        this.actionPlayView = (CyclePlayImageView) this.findViewById(R.id.action_play_view);
        this.circleProgress = (CircleProgressBar) findViewById(R.id.cc_progress_coursing);
        // Both progress views report to identical handlers; showNextAction makes only one of them
        // visible and running, so whichever runs drives the ticks and calls onActionFinished.
        this.circleProgress.setOnAnimationStateListener(new CircleProgressBar.AnimationStateListener() {
            @Override
            public void onProgress(float total, float progress) {
                currentProgress = progress;
                onProgressUpdate(total, progress,false);
            }
            @Override
            public void onFinished() {
                currentProgress = 0;
                onActionFinished();
            }
        });
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        this.progressBar.setOnAnimationStateListener(new ProgressBar.AnimationStateListener() {
            @Override
            public void onProgress(float total, float progress) {
                currentProgress = progress;
                onProgressUpdate(total, progress,false);
            }

            @Override
            public void onFinished() {
                currentProgress = 0;
                onActionFinished();
            }
        });

        this.totalProgressBar = (TotalProgressBar) this.findViewById(R.id.wo_tt_progress);

        this.voiceButton = (ImageView) this.findViewById(R.id.voice_btn);
        // Enabled voice shows the gray voice icon, and disabled voice shows the muted icon.
        if (TtsPreferences.isVoiceEnabled()) {
            this.voiceButton.setImageResource(R.drawable.ic_voice_gray);
        } else {
            this.voiceButton.setImageResource(R.drawable.ic_volume_off);
        }
        this.voiceButton.setOnClickListener(this);

        Typeface punchedFont = Typeface.createFromAsset(this.getAssets(), "fonts/DINEngschriftStd.otf");
        this.totalTimesText = (TextView)this.findViewById(R.id.total_times);
        this.totalTimesText.setTypeface(punchedFont);
        ImageView backwordButton = (ImageView) this.findViewById(R.id.backword_button);
        ImageView forwordButton = (ImageView) this.findViewById(R.id.forword_button);
        ImageView pauseButton = (ImageView) this.findViewById(R.id.pause_button);
        pauseButton.setOnClickListener(this);
        backwordButton.setOnClickListener(this);
        forwordButton.setOnClickListener(this);
        this.restLayout = (RelativeLayout)this.findViewById(R.id.rest_layout);
        this.exerciseLayout = (RelativeLayout)this.findViewById(R.id.exercise_layout);
        // Order matters: loadActionData must set currentAction, actionCount and the total bar
        // before startRound reads them.
        loadActionData();
        this.startRound(false);
        // Keeps the screen awake; pauseCountDown later schedules a release.
        IdleTimer.getInstance().keepAwake(this);
    }

    private void loadActionData() {
        // Any negative index ends the screen in non-debug builds instead of loading data.
        if (this.dayIndex >= 0 && this.courseIndex >= 0 && actionIndex >=0) {
            this.currentDay = ActionDataManager.getInstance(this).getCourseDay(this.courseIndex,this.dayIndex);
            this.actionCount = ((CourseDay2) this.currentDay).getActionCount();
            // actionIndex may be out of range: start from the first action
            if (this.actionIndex >= this.actionCount) {
                this.actionIndex = 0;
            }
            currentAction = ActionDataManager.getInstance(this)
                    .getAction(this.courseIndex, this.dayIndex, this.actionIndex);
            // The total bar shows one segment per action of the day.
            this.totalProgressBar.setTotalNumber(actionCount);

        } else if (!AppConfig.DEBUG) {
            this.finish();
            return;
        }
        if (AppConfig.DEBUG) {
            Log.d(LOG_TAG, "show action: %s" + currentAction.toString());
        }

    }
    /**
     * start a round: exercise or rest
     */

    public void startRound(boolean resting) {
        // Sets the mode, clears the skip flag and marks the current action on the total bar; for
        // example, actionIndex 0 marks segment 1.
        this.isResting = resting;
        this.isSkipped = false;
        totalProgressBar.setCurProgress(actionIndex+1);
        totalProgressBar.setBackGroundColor(getResources().getColor(R.color.white));
        // Speech only starts after the prepare countdown, so the first 3-2-1 is accompanied only
        // by beeps.
        if (isActionRunning) {
            speakStage(resting);
        }
        if (resting) {
            // A rest always starts at 30 seconds, and CountDownTask then shows 00:30 down to
            // 00:00.
            this.countdownValue = 30;
            showRestScreen(resting);
        } else {
            this.showExerciseScreen(!resting);
            this.showNextAction();
        }
        this.isBackPressed = false;
        this.actionStartTime = System.currentTimeMillis();
    }
    private void speakStage(boolean resting) {
        // Length of the silence before the go_next prompt: 20000 ms, which is 20 seconds.
        long step = 20000L;
        // Stopping first drops any speech still queued from the previous round.
        LocaleDetector.getInstance().stop();
        // Actions of type "s" are counted in seconds; other types use the times unit.
        boolean isCountDown = this.currentAction.getType().equalsIgnoreCase("s");
        String unit = getString(isCountDown ? R.string.second : R.string.times);
        // After an interruption the stage is kept so speech resumes where it was; otherwise speech
        // starts from the default stage.
        if (isInterrupted) {
            isInterrupted = false;
        } else {
            currentStage = ActionActivity.Stage.STAGE_DEFUALT;
        }
        if(currentStage == null){
            return;
        }
        // The cases have no break before STAGE_SECOND, so the default stage speaks the intro, then
        // the name with count and unit, then the tip, while STAGE_FIRST skips the intro. Each
        // utterance id is "actionId&" followed by the stage that comes after it.
        switch (currentStage) {
            case STAGE_DEFUALT:
                if (resting) {
                     LocaleDetector.getInstance().
                            speak(getResources().getString(R.string.rest_to_next),
                                    this.currentAction.getId()+"&"+ActionActivity.Stage.STAGE_FIRST);
                } else if (isActionRunning) {
                    LocaleDetector.getInstance().
                            speak(getResources().getString(R.string.start_sport),
                                    this.currentAction.getId()+"&"+ActionActivity.Stage.STAGE_FIRST);
                }
                if (AppConfig.DEBUG) {
                    Log.d(LOG_TAG, ActionActivity.Stage.STAGE_DEFUALT.name());
                }
                LocaleDetector.getInstance().addGap();
            case STAGE_FIRST:
                LocaleDetector.getInstance().
                        speak(getResources().getString(this.currentAction.getNameRes()) +
                                        this.currentAction.getCount() + unit,
                                this.currentAction.getId()+"&"+ActionActivity.Stage.STAGE_SECOND);
                LocaleDetector.getInstance().addGap();
                if (AppConfig.DEBUG) {
                    Log.d(LOG_TAG, ActionActivity.Stage.STAGE_DEFUALT.name());
                }
            case STAGE_SECOND:
                // The tip is spoken only while exercising; during a rest only the upcoming
                // action's name and count are announced.
                if (!resting) {
                    LocaleDetector
                            .getInstance()
                            .speak(getResources().getString(this.currentAction.getTipRes()),
                                    this.currentAction.getId()+
                                            "&"+ActionActivity.Stage.STAGE_THREE);
                }
                if (AppConfig.DEBUG) {
                    Log.d(LOG_TAG, ActionActivity.Stage.STAGE_DEFUALT.name());
                }
                break;
            default:
                break;
        }
        // For actions not counted in seconds, a 20-second silence is queued and then the go_next
        // prompt.
        if (!isCountDown) {
            LocaleDetector.getInstance().playSilence(step, false);
            LocaleDetector.getInstance().speak(getResources().getString(R.string.go_next));
        }
    }
    /**
     * called when progress of an action updated
     */
    private void onProgressUpdate(float millisUntilFinished, float progress,boolean isScale) {
        // Each progress report plays a tick first and then may speak the final countdown.
        playCountdownTick();
        announceRemaining(millisUntilFinished, progress, isScale);
    }

    private void playCountdownTick() {
        // Ticks need voice enabled; while speech is playing they drop to 0.2 volume so the speech
        // stays audible.
        if (TtsPreferences.isVoiceEnabled()) {
            if (LocaleDetector.getInstance().isSpeaking()) {
                this.countDownSound.playWithVolume(COUNT_DOWN_KEY, 0.2f, 0.2f, false);
            } else {
                this.countDownSound.play(COUNT_DOWN_KEY, false);
            }
        }
    }

    private void announceRemaining(float millisUntilFinished, float progress,boolean isScale) {
        this.remainingSeconds = (int) (millisUntilFinished -  progress);
        // remainingSeconds is the difference cut to an int: a total of 30 and progress of 26.4
        // give 3. Values 4, 3 and 2 speak "3", "2" and "1"; only "3" uses QUEUE_FLUSH.
        if (this.remainingSeconds > 1 &&
                this.remainingSeconds <= 4) {
            // The delayed runnables read remainingSeconds when they run, 600 ms later, not when
            // they were scheduled. At 4 the queue is flushed so "3" interrupts any cue still
            // playing, and "2" and "1" queue behind it.
            if(this.remainingSeconds == 4){
                DelayedRunner.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocaleDetector.getInstance().speakWithMode(remainingSeconds - 1+"", "", TextToSpeech.QUEUE_FLUSH);
                    }
                },600);
            }else{
                DelayedRunner.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocaleDetector.getInstance().speakWithMode(remainingSeconds - 1+"", "", TextToSpeech.QUEUE_ADD);
                    }
                },600);

            }
        } else {
            // These cues need isScale true. Half time needs exact equality, for example progress
            // 15.0 of a total of 30, and the ding plays when the truncated difference is 0.
            if (isScale && progress == millisUntilFinished / 2.0f) {
                LocaleDetector.getInstance().speakWithMode(getString(R.string.helf_time), "", TextToSpeech.QUEUE_FLUSH);
            } else if (isScale && this.remainingSeconds == 0) {
                this.countDownSound.play(ACTION_COMPLETED_KEY, false);
            }
        }
    }

    /**
     * update UI related to next action
     */
    private void showNextAction() {

        this.totalProgressBar.setBackGroundColor(getResources().getColor(R.color.white));
        // The local copy shadows the field. On the last action the label names the current action
        // with the current_v_visit text; otherwise it names the following action with
        // next_v_visit.
        int actionIndex = this.actionIndex;
        String tempString = this.getResources().getString(R.string.next_v_visit);
        if (this.actionIndex == this.dayItem.getActionCount()-1) {
            tempString = this.getResources().getString(R.string.current_v_visit);
        } else {
            actionIndex = this.actionIndex + 1;
        }
        Action nextAction = ActionDataManager.getInstance(this)
                .getAction(this.courseIndex, this.dayIndex, actionIndex);
        String actionName = this.getResources().getString(nextAction.getNameRes());
        // The chosen text is a format pattern whose placeholder receives the action name.
        actionName = String.format(tempString, actionName);
        this.nextActionName.setText(actionName);

        // The frame animation always shows the current action, not the one named in the label.
        this.actionPlayView.setImages(this,this.currentAction.getFrames());
        this.actionPlayView.setDuringMs(this.currentAction.getFrameDuration());
        this.actionPlayView.startPlay() ;

        TextView actIndexView = (TextView) this.findViewById(R.id.act_index);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DINEngschriftStd.otf");
        actIndexView.setTypeface(tf);
        // One-based position over the day's total; for example, actionIndex 2 of 10 actions shows
        // "3/10".
        actIndexView.setText((this.actionIndex + 1) + "/" +
                this.dayItem.getActionCount());
        bindActionInfo();
        this.prepareCountdownText = (TextView)this.findViewById(R.id.prepare_countdown_tv);
        this.prepareCountdownText.setTypeface(tf);
        TextView totalTextView = (TextView) this.findViewById(R.id.total_times);
        // While running, the action's progress view starts; before that, the prepare countdown
        // runs instead.
        if (this.isActionRunning) {
            this.prepareCountdownText.setVisibility(View.GONE);
            // Type "t" uses the linear bar. For example, frame duration 500, count 10 and 2 frames
            // give 500*10*2/10 = 1000 as its total.
            if (this.isTimedAction()) {
                totalTextView.setVisibility(View.VISIBLE);
                this.actionPlayView.reset();
                totalTextView.setText("X " + this.currentAction.getCount());
                this.circleProgress.setVisibility(View.INVISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                float pbTotal =  this.currentAction.getFrameDuration()*this.currentAction.getCount()*
                        this.currentAction.getFrames().length / 10.0F;
                this.progressBar.start(pbTotal);
            } else {
                totalTextView.setVisibility(View.INVISIBLE);
                this.circleProgress.setVisibility(View.VISIBLE);
                // Other types use the circular view, started with the action's count.
                this.circleProgress.startAnimation(this.currentAction.getCount());
                this.progressBar.setVisibility(View.GONE);
            }
        } else {
            totalTextView.setVisibility(View.INVISIBLE);
            this.circleProgress.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.GONE);
            this.countDownTimer = new Timer();
            this.countDownTask = new CountDownTask();
            // Only the unset value becomes 3; any other value is kept, so the countdown continues
            // from it.
            if (this.countdownValue == -1) {
                this.countdownValue = 3;
            }
            // Fires immediately and then every 1000 ms; CountDownTask cancels the timer once its
            // countdown ends.
            this.countDownTimer.schedule(this.countDownTask, 0, 1000);
        }

    }
    private void bindActionInfo() {
        TextView actionNameView = (TextView) this.exerciseLayout.findViewById(R.id.action_name);
        ImageView insIntroButton = (ImageView) this.exerciseLayout.findViewById(R.id.instruction_btn);
        // The instruction button opens the detail page for the current position.
        insIntroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailPage();
            }
        });
        actionNameView.setText(getResources().getString(this.currentAction.getNameRes()));
    }

    /**
     * Sends the current course, day and action indexes and tags the request with this screen's
     * name under from_extra.
     */
    private void openDetailPage() {
        Intent openDetailIntent = new Intent(this,
                DetailActivity.class);
        openDetailIntent.putExtra(
                "course_index",
                this.courseIndex);
        openDetailIntent
                .putExtra("day_index",
                        this.dayIndex);
        openDetailIntent.putExtra(
                "action_index",
                this.actionIndex);
        openDetailIntent.putExtra("from_extra",
                ACTIVITY_NAME);
        this.startActivity(openDetailIntent);
        overridePendingTransition(R.anim.activity_bottom_enter, 0);
    }

    public void showRestScreen(boolean isVisible) {
        // Visible only for a real rest; startRound passes true.
        this.restLayout.setVisibility(isVisible ?
                View.VISIBLE : View.INVISIBLE);
        this.countDownText = (TextView)this.findViewById(R.id.count_down_tv);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DINEngschriftStd.otf");
        this.countDownText.setTypeface(tf);
        // The exercise animation stops during a rest.
        this.actionPlayView.stopPlay();
        TextView nextActionName = (TextView) this.restLayout.findViewById(R.id.next_action_name);
        TextView nextActionAct = (TextView) restLayout.findViewById(R.id.next_action_act);
        // At this point currentAction is already the upcoming action, because onActionFinished
        // advances before starting the rest.
        nextActionName.setText(getResources().getString(this.currentAction.getNameRes()));

        // Type "t" is labelled in reps, and every other type in seconds.
        if (isTimedAction()) {
            nextActionAct.setText(this.currentAction.getCount() + " " + getResources().getString(R.string.reps));
        } else {
            nextActionAct.setText(this.currentAction.getCount() + " " + getResources().getString(R.string.s));
        }
        final CyclePlayImageView restImageView = (CyclePlayImageView)this.findViewById(R.id.rest_image);

        restImageView.setImages(this,this.currentAction.getFrames()) ;
        // The rest preview is loaded with the upcoming action's frames but left stopped and reset
        // instead of playing.
        restImageView.stopPlay() ;
        restImageView.reset();
        final TextView skipText = (TextView)this.findViewById(R.id.skip_tv);
        final ImageView skipImage = (ImageView)this.findViewById(R.id.skip_image);
        // The skip flag picks the orange style; otherwise the green style is used.
        if (this.isSkipped) {
            skipText.setTextColor(getResources().getColor(R.color.skip_text));
            skipImage.setImageResource(R.drawable.ic_skip_orange);
        } else {
            skipText.setTextColor(getResources().getColor(R.color.done_green));
            skipImage.setImageResource(R.drawable.ic_skip_green);
        }
        LinearLayout skipLayout = (LinearLayout) this.findViewById(R.id.skip_layout);
        // The skip layout and the skip image both lead to the same skip case in onClick.
        skipLayout.setOnClickListener(this);
        skipImage.setOnClickListener(this);
        // Only a visible rest starts the rest countdown timer.
        if (isVisible) {
            this.countDownTimer = new Timer();
            this.countDownTask = new CountDownTask();
            this.countDownTimer.schedule(this.countDownTask, 0, 1000);
        }
        RelativeLayout nextActionLayout = (RelativeLayout) this.findViewById(R.id.next_action);
        // These listeners do nothing, but they make the views clickable, so taps on them are
        // consumed here.
        nextActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        restLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        loadRestAd((RelativeLayout)this.findViewById(R.id.rest_ad_layout));
    }

    private void loadRestAd(RelativeLayout view){
        int key = this.getResources().getInteger(R.integer.ad_key);
        if (AppConfig.DEBUG) {
            Log.d(LOG_TAG, "showAd adkey:" + key);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.vertical_list_half_screen,null,false);


    }
    public void showExerciseScreen(boolean isVisible) {
        // The exercise and rest layouts are always set to opposite visibility.
        this.exerciseLayout.setVisibility(
                isVisible ?View.VISIBLE :View.INVISIBLE);
        this.restLayout.setVisibility(
                !isVisible ?View.VISIBLE :View.INVISIBLE);
        ImageView backwordButton = (ImageView) findViewById(R.id.backword_button);
        // Back is hidden on the first action because moveToPreviousAction cannot go below index 0.
        backwordButton.setVisibility(this.actionIndex == 0 ? View.GONE :  View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.voice_btn:
                // Pauses everything while the voice dialog is open. On dismiss the round restarts
                // in the same mode, so a rest starts again from 30 seconds.
                this.pauseCountDown();
                this.voiceDialog = DialogHelper.showVoiceDialog(this, this);
                this.voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startRound(isResting);
                        IdleTimer.getInstance().keepAwake(ExerciseActivity.this);
                    }
                });
                break;
            case R.id.pause_button:
                // Ignored during the prepare countdown.
                if (!this.isActionRunning) {
                    return;
                }
                Intent pauseIntent = new Intent(this,
                        SuspendActivity.class);
                pauseIntent.putExtra(
                        "course_index",
                        this.courseIndex);
                pauseIntent.putExtra("day_index",
                        this.dayIndex);
                pauseIntent.putExtra(
                        "action_index",
                        this.actionIndex);
                // Opens the pause screen with the current position under request code 99; onPause
                // and onResume handle stopping and restarting the round.
                this.startActivityForResult(pauseIntent, 99);
                break;
            case R.id.backword_button:
                if (!this.isActionRunning) {
                    return;
                }
                // Goes back one action and shows it on the rest screen, cancelling the running
                // progress; at index 0 nothing happens.
                if (moveToPreviousAction()) {
                    this.isSkipped = true;
                    this.circleProgress.cancelAnimation();
                    this.progressBar.reset();
                    startRound(true);
                }
                break;
            case R.id.forword_button:
                if (!this.isActionRunning) {
                    return;
                }
                // Skipping needs progress above 10 or a toast already shown, so the first early
                // press only shows the warning toast.
                if (this.currentProgress > 10 ||
                        this.hasShownInsistToast) {
                    this.isSkipped = true;
                    // Driving both views to their end lets the finish path of whichever view is
                    // running advance the workout.
                    this.circleProgress.finishAnimation();
                    this.progressBar.complete();
                } else {
                    this.hasShownInsistToast = true;
                    Toast.makeText(ExerciseActivity.this, R.string.insist_not_to_give,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.skip_layout:
            case R.id.skip_image:
                // Ends the rest early: the timer is cancelled and the next action starts at once.
                this.countDownTimer.cancel();
                this.restLayout.setVisibility(View.GONE);
                this.exerciseLayout.setVisibility(View.VISIBLE);
                startRound(false);
                break;
        }
    }

    private boolean isTimedAction() {
        // Type "t" selects the linear progress bar and the reps label.
        return this.currentAction.getType()
                .equalsIgnoreCase("t");
    }
    private void onActionFinished() {
        if (AppConfig.DEBUG) {
            Log.d(LOG_TAG, "mActionIndex:" + this.actionIndex);
        }
        // Records the finished action and saves its position before the index is advanced.
        ActionDataManager.getInstance(this).markActionDone(this.currentAction,
                this.courseIndex, this.dayIndex, this.actionIndex);
        AppPreferences.getInstance(this).putString("training",
                this.courseIndex + "," + this.dayIndex + "," + this.actionIndex);
        /* Last action of the day: show the result and save the next position */
        if (!this.moveToNextAction()) {
            // Sets the first-finished-day flag once; later finishes leave it unchanged.
            if (!(AppPreferences.getInstance(this).getBoolean("already_finish_one_day_course", false))) {
                AppPreferences.getInstance(this).putBoolean("already_finish_one_day_course", true);

            }
            this.isDayFinished = true;
            // Fills the total, circle and linear bars completely for the final state.
            totalProgressBar.setCurProgress(actionIndex+1);
            this.circleProgress.setCurValues(100);
            this.progressBar.setPercent(100);
            if (!this.isFinishing()) {
                // Stops timers, speech and animations before the result dialog appears.
                this.pauseCountDown();
                ResultDialog resultDialog = new ResultDialog(this, this.currentDay, this.courseIndex,this.dayIndex);
                if(!this.isFinishing()) {
                    resultDialog.show();
                }
                int dayTotal = courseProgress.getDayCount();
                int newCourseIndex = this.courseIndex;
                int actIndex = 0;
                int newDayIndex ;
                //判断是否是当前天的最后一个动作
                if (this.actionIndex == this.dayItem.getActionCount() - 1) {
                    // After the last day of a course, the next start is day 0 of the next course,
                    // wrapping modulo 3 (course 2 goes to 0); otherwise it is the next day from
                    // action 0.
                    if (this.dayIndex == dayTotal - 1) {
                        newDayIndex = 0;
                        newCourseIndex = (this.courseIndex + 1) % 3;
                        actIndex = 0;
                    } else {
                        newDayIndex = this.dayIndex + 1;
                    }
                } else {
                    // Any other case keeps the same day and action.
                    newDayIndex = this.dayIndex;
                    actIndex = this.actionIndex;
                }

                // Overwrites the position saved at the top of this method with the computed next
                // start.
                AppPreferences.getInstance(this).putString("training", newCourseIndex+","+newDayIndex+","+actIndex);

            }

        } else {
            // More actions remain, so a rest comes before the next one.
            this.startRound(true);
        }

    }

    private boolean moveToNextAction() {
        // Example: with actionCount 10, index 8 moves to 9, while index 9 returns false and ends
        // the day.
        if (this.actionIndex < this.actionCount - 1) {
            this.actionIndex += 1;
            if (!this.isCustomAction) {
                this.currentAction = ActionDataManager.getInstance(this)
                        .getAction(this.courseIndex, this.dayIndex, this.actionIndex);
            } else {
                // Custom mode builds the action from a string of the new index followed by "&30s".
                this.currentAction = (new Action(this.actionIndex + "&30s"));
            }
            // Saves the new position so it can be resumed later.
            AppPreferences.getInstance(this).putString("training",
                    this.courseIndex + "," + this.dayIndex + "," + this.actionIndex);
            return true;
        } else {
            return false;
        }
    }

    private boolean moveToPreviousAction() {
        // Stops at 0 and, unlike moveToNextAction, saves no position.
        if (this.actionIndex > 0) {
            this.actionIndex--;
            if (!this.isCustomAction) {
                this.currentAction = ActionDataManager.getInstance(this)
                        .getAction(this.courseIndex, this.dayIndex, this.actionIndex);
            } else {
                this.currentAction = (new Action(this.actionIndex + "&30s"));
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onVoiceStateChanged(boolean newState) {
        // true shows the muted icon, and false shows the gray voice icon.
        if (newState) {
            this.voiceButton.setImageResource(R.drawable.ic_volume_off);
        } else {
            this.voiceButton.setImageResource(R.drawable.ic_voice_gray);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumedAt = System.currentTimeMillis();
        // Once the day is finished, nothing restarts.
        if (this.isDayFinished) {
            return;
        }
        // A rest resumes from the remaining countdownValue unless the exit dialog is showing.
        if ((!(this.exitDialog != null && this.exitDialog.isShowing())) && (this.isResting)) {
            this.resumeCountDown();
        }
        // An action restarts its round only if the index is valid, no exit was confirmed, a
        // progress view was paused or speech was interrupted, and no dialog is open.
        if ((this.actionIndex <= (this.actionCount - 1))
                && !this.isResting && !this.isExitConfirmed
                && (this.circleProgress.isPaused() || this.progressBar.isPaused() || this.isInterrupted)
                && !this.isDialogShowing()) {
            this.startRound(this.isResting);
            IdleTimer.getInstance().keepAwake(this);
            this.playCountdownTick();
        }
        // Shifts the start time only when the pause happened during this round; for example, a
        // pause of 5000 ms moves it 5000 ms later.
        if (this.pausedAt > this.actionStartTime) {
            long pausedDuration = this.resumedAt - this.pausedAt;
            this.actionStartTime += pausedDuration;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records when the pause began, and pauseCountDown stops timers, speech and animations.
        this.pausedAt = System.currentTimeMillis();
        int pausedAction = this.actionIndex;
        CourseDay dayProgress = ActionDataManager.getInstance(this).getCourseDay(this.courseIndex);
        this.pauseCountDown();
        // Leaving during the first action does not change the course's current day.
        if (pausedAction == 0) {
            return;
        }
        // Mid-day the current day stays the same. On the last action it moves to the next day, or
        // to -1 after the course's last day.
        if (this.actionIndex < (this.actionCount - 1)) {
            dayProgress.setCurrentDay(dayIndex);
        } else {
            if (this.dayIndex < dayProgress.getDayCount() - 1) {
                dayProgress.setCurrentDay(this.dayIndex + 1);
            } else {
                dayProgress.setCurrentDay(-1);
            }
        }

    }

    /**
     * True while the exit dialog or the voice dialog is open.
     */
    private boolean isDialogShowing() {
        return (this.exitDialog != null && this.exitDialog.isShowing())
                || (this.voiceDialog != null && this.voiceDialog.isShowing());
    }

    @Override
    protected void onDestroy() {
        // Stops the tick and releases both sound pools before the activity goes away.
        this.countDownSound.stop(COUNT_DOWN_KEY);
        this.countDownSound.release();
        this.lowCountdownSound.release();
        super.onDestroy();
        this.actionPlayView.stopPlay();
    }

    @Override
    public void onBackPressed() {
        // Stops everything first so nothing keeps running behind the exit dialog.
        this.pauseCountDown();
        this.isBackPressed = true;
        if (this.isResting ) {
            this.countDownTimer.cancel();
        }
        // After a finished day, back goes straight to the plan detail page without the exit
        // dialog.
        if ((!this.isResting) && this.isDayFinished) {
            this.openPlanDetail(this, this.courseIndex);
            return;
        }
        // The dialog receives isResting so it can show the appropriate variant.
        this.exitDialog = DialogHelper.showExitDialog(this,new DialogHelper.DialogCallback() {

                    @Override
                    public void onContinue(Dialog dialog) {
                        // Continuing resumes the rest countdown, or restarts the action round when
                        // exercising; the back key and cancel follow the same path.
                        dialog.dismiss();
                        resumeCountDown();
                        if (!isResting) {
                            startRound(isResting);
                        }
                    }
                    @Override
                    public void onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event){
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            resumeCountDown();
                            if (!isResting) {
                                startRound(isResting);
                            }
                        }

                    }
                    @Override
                    public void onCancel(Dialog dialog) {
                        if (!isResting) {
                            startRound(isResting);
                        }
                        dialog.dismiss();
                        resumeCountDown();
                    }

                    @Override
                    public void onExit() {
                        // Marks the exit so onResume will not restart a round; then stops and
                        // releases the tick sound and hands exit handling to DialogHelper.
                        isExitConfirmed = true;
                        pauseCountDown();
                        playCountdownTick();
                        countDownSound.stop(COUNT_DOWN_KEY);
                        countDownSound.release();
                        DialogHelper.handleWorkoutExit(ExerciseActivity.this,
                                courseIndex,dayIndex);
                        Course courseItem = ActionDataManager.getInstance(ExerciseActivity.this)
                                .getCourseDay(ExerciseActivity.this.courseIndex,
                                ExerciseActivity.this.dayIndex);
                        // Saves the current position only while the day is not yet finished.
                        if (courseItem instanceof CourseDay2) {
                            if (!((CourseDay2) courseItem).isFinished()) {
                                AppPreferences.getInstance(ExerciseActivity.this)
                                        .putString("training",
                                                courseIndex + "," + dayIndex
                                                        + ","
                                                                        + actionIndex);
                            }
                        }
                        exitDialog.dismiss();
                    }
                }, this.isResting);
    }

    /**
     * Opens the plan page for the course and closes this screen.
     */
    private void openPlanDetail(Activity activity, int courseIndex) {
        Intent i = new Intent(activity, PlanDetailActivity.class);
        i.putExtra("course_index", courseIndex);
        activity.startActivity(i);
        this.finish();
    }

    private void resumeCountDown() {
        // Only a rest uses the timer on resume. A new Timer is needed because a cancelled
        // java.util.Timer cannot schedule tasks again.
        if (this.isResting) {
            this.countDownTimer = new Timer();
            this.countDownTask = new CountDownTask();
            this.countDownTimer.schedule(this.countDownTask, 0, 1000);
        }
    }
    @Override
    public void finish() {
        // Finishing also pauses timers, speech and animations.
        super.finish();
        this.pauseCountDown();
    }

    private void pauseCountDown() {
        // The timer stays null until a countdown has been started.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        LocaleDetector.getInstance().stop();
        this.circleProgress.pauseAnimation();
        this.progressBar.pause();
        this.isInterrupted = true;
        // Lets the screen sleep again after 15*60*1000 = 900000 ms, which is 15 minutes, unless
        // keepAwake is called again.
        IdleTimer.getInstance().releaseAfter(this, 15 * 60 * 1000L);
    }
    /**
     * Runs on the Timer thread once per second and posts its work to the UI thread, because it
     * changes views. It serves both the rest countdown and the prepare countdown, depending on
     * isActionRunning.
     */
    class CountDownTask extends TimerTask {

        @Override
        public void run() {
            ExerciseActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Rest mode shows the time as 00:ss; for example, 7 shows "00:07".
                    if (ExerciseActivity.this.isActionRunning) {
                        String seconds = new DecimalFormat("00").format(ExerciseActivity.this.countdownValue);

                        if (countDownText == null) {
                            return;
                        }
                        countDownText.setText("00:" + seconds);
                        ExerciseActivity.this.countdownValue--;
                        playCountdownTick();
                        // The tick that shows 00:00 lowers the value to -1, which ends the rest
                        // and starts the action.
                        if (ExerciseActivity.this.countdownValue == -1) {
                            countDownTimer.cancel();
                            ExerciseActivity.this.startRound(false);
                        }
                    } else {
                        // Prepare mode shows 3, 2 and 1 with low beeps, then the go text at 0 with
                        // a high beep.
                        if (ExerciseActivity.this.countdownValue == 0) {
                            prepareCountdownText.setText(getResources().getString(R.string.go));
                        } else {
                            prepareCountdownText.setText("" + ExerciseActivity.this.countdownValue);
                        }
                        if (countdownValue == 3 || countdownValue == 2 ||
                                countdownValue == 1) {
                            if (TtsPreferences.isVoiceEnabled()) {
                                lowCountdownSound.play(COUNT_DOWN_LOW_KEY, false);
                            }
                        } else if (countdownValue == 0){
                            if (TtsPreferences.isVoiceEnabled()) {
                                lowCountdownSound.play(COUNT_DOWN_HIGH_KEY, false);
                            }
                        }
                        ExerciseActivity.this.countdownValue--;
                        // Starting from 3, the fifth tick lowers the value to -2. It then cancels
                        // the timer, marks the action running, hides the prepare text and restarts
                        // the round, so the action's progress and speech begin.
                        if (ExerciseActivity.this.countdownValue == -2) {
                            countDownTimer.cancel();
                            ExerciseActivity.this.isActionRunning = true;
                            prepareCountdownText.setVisibility(View.GONE);
                            ExerciseActivity.this.startRound(false);
                        }
                    }
                }
            });
        }
    }

}
