/*
 * Builds the profile screen: training totals, a list of up to five reminders, body weight and
 * gender, and links to other settings screens. onCreateView inflates the layout and runs
 * initViews, which parses the "reminder_config" preference into the shared reminders list and
 * fills every section. Adding or editing a reminder goes from showReminderDialog to saveReminder,
 * which changes the list and schedules an IdleTimer alarm by list position. saveReminders then
 * sorts, stores and restarts the alarms. The weight dialog writes the "weight" and "gender"
 * preferences. The restart action empties the action log table and resets the stored totals.
 */
package com.dravitro.workout.app.abs.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.model.AdItem;
import com.dravitro.workout.app.abs.model.AdItem.Weekday;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.manager.DialogHelper;
import com.dravitro.workout.app.abs.handler.HandlerUtils;
import com.dravitro.workout.app.abs.greedao.ActionEntity;
import com.dravitro.workout.app.abs.greedao.DaoMaster;
import com.dravitro.workout.app.abs.greedao.DaoSession;
import com.dravitro.workout.app.abs.greedao.MySQLiteOpenHelper;
import com.dravitro.workout.app.abs.util.FeedbackUtils;
import com.dravitro.workout.app.abs.util.IdleTimer;
import com.dravitro.workout.app.abs.util.ScreenUtils;
import com.dravitro.workout.app.abs.view.LoopView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 个人页面
 */
public class ProfileFragment extends Fragment implements OnClickListener {
	private static final String TAG = "ProfileFragment";
	
	private View rootView;
	
	/**
	 * Shared by the fragment and ReminderAdapter; a reminder's index here is the position handed
	 * to IdleTimer. initViews replaces this list with the parsed preference value.
	 */
	private ArrayList<AdItem> reminders = new ArrayList<AdItem>();
	
	/**
	 * Built only by refreshReminderList, and only when the list is non-empty; each call makes a
	 * new adapter over the same list.
	 */
	private ReminderAdapter reminderAdapter;
	/**
	 * These four database fields are set only inside the restart-progress confirmation handler.
	 */
	private DaoSession daoSession;
	private DaoMaster daoMaster;
	private SQLiteDatabase db;
	private MySQLiteOpenHelper helper;

    /**
     * Counts restart confirmations. The database is opened only on the first one; later runs
     * create a new helper but keep the db opened the first time.
     */
    private AtomicInteger openCount = new AtomicInteger();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		initViews();
		// This runs after initViews because it reads the reminders that initViews parsed. It also
		// calls refreshReminderList, so the list is bound a second time on creation.
		updateAddButtonVisibility();
		return rootView;
	}
	
	/**
	 * Wires click handlers, loads the reminder list and alert switch state, then fills stats,
	 * reminders and weight. The parse must come before refreshReminderList, which decides from
	 * reminders.size() whether to show the list.
	 */
	private void initViews(){
		setLabels();
		
		LinearLayout shareLayout = (LinearLayout) rootView.findViewById(R.id.share_layout);
		shareLayout.setOnClickListener(this);
		
		LinearLayout aboutLayout = (LinearLayout) rootView.findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(this);
		
		RelativeLayout weightLayout = (RelativeLayout) rootView.findViewById(R.id.weight_layout);
		weightLayout.setOnClickListener(this);
		
		LinearLayout restartLayout = (LinearLayout) rootView.findViewById(R.id.restart_progress_layout);
		restartLayout.setOnClickListener(this);
		
		LinearLayout langLayout = (LinearLayout) rootView.findViewById(R.id.language_layout);
		langLayout.setOnClickListener(this);
		
		LinearLayout testLayout = (LinearLayout) rootView.findViewById(R.id.test_layout);
		testLayout.setOnClickListener(this);
		
		LinearLayout testActionLayout = (LinearLayout) rootView.findViewById(R.id.test_action_layout);
		testActionLayout.setOnClickListener(this);
		
		LinearLayout feedbackLayout = (LinearLayout) rootView.findViewById(R.id.feedback_layout);
		feedbackLayout.setOnClickListener(this);
		
		TextView trainingMinutes = (TextView) rootView.findViewById(R.id.training_minutes);
		// The label font is loaded from the assets each time the view is created.
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINPro-Regular.otf");
		trainingMinutes.setTypeface(typeFace);
		String timeStr = AppPreferences.getInstance(getContext()).getString("reminder_config", "");
		// IdleTimer turns the stored string into AdItem objects; its serializeReminders in
		// saveReminders writes the same preference back.
		reminders = IdleTimer.getInstance().parseReminders(timeStr);

		if(AppConfig.DEBUG) {
			Log.d(TAG, "mRemindTimes.size:" + reminders.size());
		}
		
		CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.notification_check);
		// With no stored value the switch starts on, matching the default that saveReminders
		// checks.
		checkBox.setChecked(AppPreferences.getInstance(getContext()).getBoolean("system_alert_status", true));
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isPressed limits the reaction to a user touch, so a checked change made from
				// code does not enable or disable alerts.
				if(buttonView.isPressed()) {
					if(isChecked) {
						IdleTimer.getInstance().enableAlerts(getContext());
						AppPreferences.getInstance(getContext()).putBoolean("system_alert_status", true);
					} else {
						IdleTimer.getInstance().disableAlerts(getContext());
						AppPreferences.getInstance(getContext()).putBoolean("system_alert_status", false);
					}
				}
			}
		});
		updateStats();
		initAdBanner();
		refreshReminderList();
		updateWeightViews();
	}
	
	/**
	 * Every label is re-read from resources, so calling this again after a locale change shows the
	 * new language. training_minutes is the same view that initViews gives the regular font.
	 */
	private void setLabels(){
		TextView minuteTvLabel = (TextView) rootView.findViewById(R.id.training_minutes);
		minuteTvLabel.setText(getResources().getString(R.string.training_minutes));
		
		TextView setsTvLabel = (TextView) rootView.findViewById(R.id.set_tv);
		setsTvLabel.setText(getResources().getString(R.string.set));
		
		TextView daysTvLabel = (TextView) rootView.findViewById(R.id.training_days_tv);
		daysTvLabel.setText(getResources().getString(R.string.training_days));
		
		TextView kcalsTvLabel = (TextView) rootView.findViewById(R.id.training_calories);
		kcalsTvLabel.setText(getResources().getString(R.string.kcals));
		
		TextView remindTvLabel = (TextView) rootView.findViewById(R.id.reminder_tv);
		remindTvLabel.setText(getResources().getString(R.string.reminder));
		
		TextView notiTvLabel = (TextView) rootView.findViewById(R.id.notification);
		notiTvLabel.setText(getResources().getString(R.string.notification));
		
		TextView weightTvLabel = (TextView) rootView.findViewById(R.id.weight_tv);
		weightTvLabel.setText(getResources().getString(R.string.weight));
		
		TextView voiceTvLabel = (TextView) rootView.findViewById(R.id.voice);
		voiceTvLabel.setText(getResources().getString(R.string.voice));
		
		TextView shareTvLabel = (TextView) rootView.findViewById(R.id.share);
		shareTvLabel.setText(getResources().getString(R.string.share));
		
		TextView progressTvLabel = (TextView)rootView.findViewById(R.id.restart_progress);
		progressTvLabel.setText(getResources().getString(R.string.restart_progress));
		
		TextView langTvLabel = (TextView) rootView.findViewById(R.id.language);
		langTvLabel.setText(getResources().getString(R.string.language));
		
		TextView feedbackLabel = (TextView) rootView.findViewById(R.id.feedback);
		feedbackLabel.setText(getResources().getString(R.string.feedback_dialog));
		
		TextView aboutLabel = (TextView) rootView.findViewById(R.id.about);
		aboutLabel.setText(getResources().getString(R.string.about));
	}
	
	/**
	 * Fills the four totals from ActionDataManager. updateStats runs again after a progress reset.
	 */
	private void updateStats() {
		ActionDataManager manager = ActionDataManager.getInstance(getContext());
		TextView trainingMinutesTv = (TextView) rootView.findViewById(R.id.training_minutes_data);
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINEngschriftStd.otf");
		trainingMinutesTv.setTypeface(typeFace);
		TextView setsTv = (TextView) rootView.findViewById(R.id.set);
		TextView daysTv = (TextView) rootView.findViewById(R.id.training_days);
		TextView caloriesTv = (TextView) rootView.findViewById(R.id.calories);
		setsTv.setTypeface(typeFace);
		daysTv.setTypeface(typeFace);
		caloriesTv.setTypeface(typeFace);
		// Concatenating with "" turns the int into text; the same applies to the days count.
		setsTv.setText(manager.getTotalSets() + "");
		daysTv.setText(manager.getTrainingDays() + "");
		float actionKcal = manager.getTotalCalories();
		String kcalStr = "";
		// Values above 1 are truncated to whole numbers; 12.7 shows "12". Values up to 1 keep one
		// decimal; 0.4 shows "0.4", and 1.0 shows "1.0" because it is not above 1. An exact 0
		// shows "0".
		if(actionKcal > 1 ) {
			kcalStr = (int)actionKcal + "";
		} else {
			kcalStr = String.format(Locale.ENGLISH, "%.1f", actionKcal);
		}
		caloriesTv.setText(actionKcal == 0 ? "0" : kcalStr);
		long actionDurationTime = manager.getTotalDuration();
		String timeStr = "";
		// Dividing by 60 gives minutes. A total between 1 and 59 keeps one decimal, so 30 shows
		// "0.5". Otherwise the division truncates: 90 shows "1" and 0 shows "0".
		if(actionDurationTime > 0 && actionDurationTime < 60L) {
			timeStr = String.format(Locale.ENGLISH, "%.1f", actionDurationTime/60f);
		} else {
			timeStr = (int)(actionDurationTime/60) + "";
		}
		trainingMinutesTv.setText(timeStr);
	}
	
	private void initAdBanner(){
		int adKey = getResources().getInteger(R.integer.ad_key);
		if(AppConfig.DEBUG) {
			Log.d(TAG, "showAd adkey:" + adKey);
		}
		
        // Nothing after this runs when getActivity() is null or finishing.
        if((getActivity() == null || getActivity().isFinishing())) {
        	return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.vertical_list_half_screen, null,false);
    }
	
	/**
	 * Re-binds the gender, weight and voice click handlers and shows the stored values. onResume
	 * and the weight dialog's save both call it again.
	 */
	private void updateWeightViews() {
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINEngschriftStd.otf");
		TextView weightTv = (TextView) rootView.findViewById(R.id.weight);
		TextView genderTv = (TextView) rootView.findViewById(R.id.gender);
		genderTv.setOnClickListener(this);
		weightTv.setOnClickListener(this);
		
		LinearLayout voiceSettingLayout = (LinearLayout) rootView.findViewById(R.id.voice_layout);
		voiceSettingLayout.setOnClickListener(this);
		
		String gender = AppPreferences.getInstance(getContext()).getString("gender", "male");
		// Any stored value other than "male" (compared ignoring case) shows the female label.
		genderTv.setText(gender.equalsIgnoreCase("male") ? getResources().getString(R.string.male) : getResources().getString(R.string.female));
		float weight = AppPreferences.getInstance(getContext()).getFloat("weight", 0.0f);
		// The float is printed as is, e.g. 65.5 gives "65.5 kg"; an unset weight shows "0.0 kg".
		weightTv.setText(weight + " kg");
		weightTv.setTypeface(typeFace);
	}
	
	/**
	 * With an empty list only the icon changes, and the list layout keeps whatever visibility it
	 * already has. With items, the list layout is shown and gets a new adapter.
	 */
	private void refreshReminderList() {
		ImageView addReminder = (ImageView) rootView.findViewById(R.id.add_reminder);
		addReminder.setOnClickListener(this);
		if(reminders.size() == 0) {
			addReminder.setImageResource(R.drawable.ic_add_reminder);
		} else {
			addReminder.setImageResource(R.drawable.ic_add_reminder_more);
			RelativeLayout reminderListLayout = (RelativeLayout) rootView.findViewById(R.id.reminder_lv_layout);
			reminderListLayout.setVisibility(View.VISIBLE);
			ListView reminderListView = (ListView) rootView.findViewById(R.id.reminder_lv);
			reminderAdapter = new ReminderAdapter();
			reminderListView.setAdapter(reminderAdapter);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Routes every click registered with this fragment by view id; the gender text, the weight
	 * text and the weight row all open the same dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gender:
		case R.id.weight:
		case R.id.weight_layout:
			showWeightDialog();
			break;
		case R.id.about_layout:
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.share_layout:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/*");
			String shareText = getResources().getString(R.string.share_text);
			String urlPackageName = "https://play.google.com/store/apps/details?id=";
			String packageName = getContext().getPackageName();
			String url = urlPackageName + packageName;
			// share_text is a format template; the store page address built from this app's
			// package name fills its placeholder.
			String shareContent = String.format(shareText, url);
			intent.putExtra(Intent.EXTRA_TEXT, shareContent);
			startActivity(intent);
			break;
		case R.id.add_reminder:
			// Index -1 tells saveReminder that this is a new reminder, not an edit.
			showReminderDialog(createDefaultReminder(), -1);
			break;
		case R.id.voice_layout:
			startActivity(new Intent(getActivity(), VoiceActivity.class));
			break;
		case R.id.test_layout:
			//测试页面
			startActivity(new Intent(getContext(), TestActivity.class));
			break;
		case R.id.test_action_layout:
			//测试动作
			startActivity(new Intent(getContext(), TestActionActivity.class));
			break;
		case R.id.language_layout:
			Intent langIntent = new Intent(getContext(), LanguageActivity.class);
			startActivity(langIntent);
			break;
		case R.id.restart_progress_layout:
			//清除历史数据
			DialogHelper.showRestartProgressDialog(getContext(), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final AlertDialog dialog = DialogHelper.showLoadingDialog(getContext());
					helper = new MySQLiteOpenHelper(getContext(), "wo-action-log-db",null);
		            if(openCount.incrementAndGet() == 1) {
		            	db = helper.getWritableDatabase();
		            }
		            daoMaster = new DaoMaster(db);
		            daoSession = daoMaster.newSession();
		            // Deleting all ActionEntity rows runs on the UI thread, while resetData below
		            // runs on a separate thread.
		            daoSession.deleteAll(ActionEntity.class);
		            new Thread(new Runnable() {
						
						@Override
						public void run() {
							ActionDataManager.getInstance(getContext()).resetData();
						}
					}).start();
		            // After a fixed 1000 ms the totals are redrawn and the loading dialog closes.
		            // Nothing here waits for the resetData thread.
		            HandlerUtils.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							updateStats();
							if(dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}, 1000);
				}
			});
			break;
		case R.id.feedback_layout:
			FeedbackUtils.sendFeedback(getContext());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts a new reminder at the current time on all seven days, enabled. Hour and minute are
	 * unpadded, e.g. 9:05 gives "9" and "5"; showReminderDialog parses them into wheel positions 9
	 * and 5.
	 */
	private AdItem createDefaultReminder() {
		AdItem ad = new AdItem();
		Time time = new Time();
		time.setToNow();
		ad.setHour(time.hour + "");
		ad.setMinute(time.minute + "");
		ArrayList<Weekday> dates = new ArrayList<Weekday>();
		dates.add(Weekday.Sun);
		dates.add(Weekday.Mon);
		dates.add(Weekday.Tue);
		dates.add(Weekday.Wed);
		dates.add(Weekday.Thu);
		dates.add(Weekday.Fri);
		dates.add(Weekday.Sat);
		ad.setDates(dates);
		ad.setEnabled(true);
		return ad;
	}
	
	/**
	 * At five reminders the add icon becomes INVISIBLE, so it keeps its space in the layout. It
	 * reappears once a deletion drops the count below five.
	 */
	private void updateAddButtonVisibility() {
		int size = reminders.size();
		ImageView addReminderView = (ImageView) rootView.findViewById(R.id.add_reminder);
		//最多5个提醒
		if(size >= 5) {
			addReminderView.setVisibility(View.INVISIBLE);
		} else {
			addReminderView.setVisibility(View.VISIBLE);
		}
		refreshReminderList();
	}
	
	/**
	 * Reads the fragment's reminders list directly. A row's position is both its list index and
	 * the alarm position passed to IdleTimer.
	 */
	class ReminderAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return reminders != null ? reminders.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the element at position, or null when the list or that element is null.
			return reminders == null ? null : reminders.get(position) == null ? null : reminders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its child views in the tag, so findViewById runs only for newly
			// inflated rows.
			ViewHolder viewHolder = null;
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.remind_item_layout, null,false);
				viewHolder = new ViewHolder();
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.remind_time);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.remind_item_cb);
				viewHolder.editButton = (Button) convertView.findViewById(R.id.edit);
				viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.remind_date);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final AdItem reminder = reminders.get(position);
			final String hour = reminder.getHour();
			final String min = reminder.getMinute();
			viewHolder.timeText.setText(hour + ":" + min);
			if(reminder.isEnabled()) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			
			// A new listener is set on each bind. The setChecked above fires the previous row's
			// listener, which still holds its old reminder; the isPressed check stops that from
			// changing it.
			viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(buttonView.isPressed()) {
						// saveReminders sorts the list and rewrites the stored config. The
						// schedule or cancel call then uses the position captured when the row was
						// bound.
						reminder.setEnabled(isChecked);
						saveReminders();
						if(isChecked) {
							IdleTimer.getInstance().scheduleReminder(getContext(), reminder, position);
						} else {
							IdleTimer.getInstance().cancelReminder(getContext(), reminder, position);
						}
					}
				}
			});
			
			viewHolder.editButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The dialog does not block, so notifyDataSetChanged runs at once, before the
					// user saves. The edited row is refreshed again later by saveReminder's
					// saveReminders.
					showReminderDialog(reminder, position);
					ReminderAdapter.this.notifyDataSetChanged();
				}
			});
			
			viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
							View contentView = LayoutInflater.from(getContext()).inflate(R.layout.delete_reminder_dialog, null,false);
							TextView tipTv = (TextView) contentView.findViewById(R.id.tip_text);
							Button okBtn = (Button) contentView.findViewById(R.id.ok);
							Button cancelBtn = (Button) contentView.findViewById(R.id.cancel);
							okBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// The alarm is cancelled while position still points at this reminder.
							// After remove, later items shift down one index, which is why the
							// list is saved and the add icon re-checked afterwards.
							dialog.cancel();
							IdleTimer.getInstance().cancelReminder(getContext(), reminder, position);
							reminders.remove(position);
							ReminderAdapter.this.notifyDataSetChanged();
							saveReminders();
							updateAddButtonVisibility();
						}
					});
					
					cancelBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					
					// show runs before setContentView because an AlertDialog installs its own
					// content on the first show. The window is sized to 90% of the screen width,
					// e.g. 1080 px gives 972.
					dialog.setCanceledOnTouchOutside(false);
			        dialog.show();
			        Window window = dialog.getWindow();
			        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			        window.setLayout((int) (ScreenUtils.from(getContext()).getScreenWidth()*0.9), LayoutParams.WRAP_CONTENT);
			        dialog.setContentView(contentView);
			        dialog.setCanceledOnTouchOutside(false);
			        dialog.show();
			        window.setLayout((int) (ScreenUtils.from(getContext()).getScreenWidth()*0.9), LayoutParams.WRAP_CONTENT);
				}
			});
			
			ArrayList<Weekday> dates = reminder.getDates();
			StringBuilder builder = buildWeekdayText(dates);
			
			viewHolder.dateText.setText(builder);
			return convertView;
		}
		
		/**
		 * Adds each day's localized short name in list order, each followed by a space except Sat.
		 * For example, [Mon, Wed] gives "Mon Wed " with a trailing space. Lists built by the save
		 * handler are in Sun to Sat order, so Sat comes last.
		 */
		private StringBuilder buildWeekdayText(ArrayList<Weekday> dates) {
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<dates.size();i++) {
				Weekday date = dates.get(i);
				switch(date) {
				case Sun:
					builder.append(getContext().getString(R.string.sun) + " ");
					break;
				case Mon:
					builder.append(getContext().getString(R.string.mon) + " ");
					break;
				case Tue:
					builder.append(getContext().getString(R.string.tue) + " ");
					break;
				case Wed:
					builder.append(getContext().getString(R.string.wed) + " ");
					break;
				case Thu:
					builder.append(getContext().getString(R.string.thu) + " ");
					break;
				case Fri:
					builder.append(getContext().getString(R.string.fri) + " ");
					break;
				case Sat:
					builder.append(getContext().getString(R.string.sat));
					break;
				}
			}
			return builder;
		}
		
		/**
		 * Holds one row's child views so a recycled row can be rebound without new lookups.
		 */
		class ViewHolder {
			TextView timeText;
			CheckBox checkBox;
			Button editButton;
			Button deleteButton;
			TextView dateText;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(AppConfig.DEBUG) {
			Log.d(TAG, "onResume");
		}
		// Applies the stored locale to the context before any strings are read, so the views
		// reflect a language chosen in another screen.
		ActivityHelper.getInstance(getContext()).applyLocale(getContext(), ActivityHelper.getInstance(getContext()).getLocale(getContext()));
		// setLabels runs after applyLocale, so the labels load strings for the stored language.
		setLabels();
		// Redraws weight and gender in case another screen changed the stored values.
		updateWeightViews();
	}
	
	/**
	 * Opens the time and weekday picker for reminder. index is -1 for a new one, or the list
	 * position of the one being edited; both are passed on to saveReminder.
	 */
	private void showReminderDialog(final AdItem reminder,final int index) {		
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.reminder_dialog_layout, null,false);
		ImageView closeImageView = (ImageView) contentView.findViewById(R.id.close);
		closeImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DialogHelper.dismissDialog(getActivity(), dialog);
			}
		});
		
		final CheckBox sunCb = (CheckBox) contentView.findViewById(R.id.sun_cb);
		final CheckBox monCb = (CheckBox) contentView.findViewById(R.id.mon_cb);
		final CheckBox tueCb = (CheckBox) contentView.findViewById(R.id.tue_cb);
		final CheckBox wedCb = (CheckBox) contentView.findViewById(R.id.wed_cb);
		final CheckBox thuCb = (CheckBox) contentView.findViewById(R.id.thu_cb);
		final CheckBox friCb = (CheckBox) contentView.findViewById(R.id.fri_cb);
		final CheckBox satCb = (CheckBox) contentView.findViewById(R.id.sat_cb);
		ArrayList<Weekday> remindDates = reminder.getDates();
		// Only the saved days are checked, and every box starts unchecked, so days missing from
		// the list stay off.
		for(int i = 0; i < remindDates.size(); i++) {
			String name = remindDates.get(i).name();
			if(AppConfig.DEBUG) {
				Log.d(TAG,"remindDate name:" +name);
			}
			if(name.equals(Weekday.Sun.name())) {
				sunCb.setChecked(true);
			} else if(name.equals(Weekday.Mon.name())) {
				monCb.setChecked(true);
			} else if(name.equals(Weekday.Tue.name())) {
				tueCb.setChecked(true);
			} else if(name.equals(Weekday.Wed.name())) {
				wedCb.setChecked(true);
			} else if(name.equals(Weekday.Thu.name())) {
				thuCb.setChecked(true);
			} else if(name.equals(Weekday.Fri.name())) {
				friCb.setChecked(true);
			} else if(name.equals(Weekday.Sat.name())) {
				satCb.setChecked(true);
			}
		}
		
		LoopView hourLoopview = (LoopView) contentView.findViewById(R.id.hour_loopview);
		LoopView minuteLoopview = (LoopView) contentView.findViewById(R.id.minute_loopview);
		LoopView amPmLoopview = (LoopView) contentView.findViewById(R.id.pmam_loopview);
		
		// The lists hold "00" to "23" and "00" to "59", so each item's index equals its numeric
		// value. That lets a stored hour such as "07" map straight to position 7.
		final ArrayList<String> hours = new ArrayList<String>();
		for(int i = 0; i < 24;i++) {
			if(i < 10){
				hours.add("0" + i);
			} else {
				hours.add(i + "");
			}
		}
		
		final ArrayList<String> minutes = new ArrayList<String>();
		for(int i = 0; i < 60; i++) {
			if(i < 10) {
				minutes.add("0" + i);
			} else {
				minutes.add(i + "");
			}
		}
		
		// The AM/PM wheel uses a two-item list; hours stay in 24-hour form.
		final ArrayList<String> amPmList = new ArrayList<String>();
		amPmList.add("AM");
		amPmList.add("PM");
		
		// Looping is turned off so the two-item AM/PM wheel does not wrap around.
		amPmLoopview.disableLoop();
		hourLoopview.setDividerHeight(ScreenUtils.from(getContext()).dpToPx(2));
		minuteLoopview.setDividerHeight(ScreenUtils.from(getContext()).dpToPx(2));
		amPmLoopview.setDividerHeight(ScreenUtils.from(getContext()).dpToPx(2));
		hourLoopview.setItems(hours);
		minuteLoopview.setItems(minutes);
		amPmLoopview.setItems(amPmList);
		Time now = new Time();
		now.setToNow();
		// The stored hour and minute must be numeric strings in range, since parseInt throws on
		// anything else and the value is used as a wheel position.
		int hour_position = Integer.parseInt(reminder.getHour());
		int min_position = Integer.parseInt(reminder.getMinute());
		
		hourLoopview.setCurrentPosition(hour_position);
		minuteLoopview.setCurrentPosition(min_position);

		// Hours 12 to 23 select PM (index 1); hours 0 to 11 select AM.
		if(hour_position >= 12) {
			amPmLoopview.setCurrentPosition(1);
		} else {
			amPmLoopview.setCurrentPosition(0);
		}

		Button saveBtn = (Button) contentView.findViewById(R.id.save);
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ArrayList<Weekday> dates = new ArrayList<Weekday>();
				if(sunCb.isChecked()) {
					dates.add(Weekday.Sun);
				}
				if(monCb.isChecked()) {
					dates.add(Weekday.Mon);
				}
				if(tueCb.isChecked()) {
					dates.add(Weekday.Tue);
				}
				if(wedCb.isChecked()) {
					dates.add(Weekday.Wed);
				}
				if(thuCb.isChecked()) {
					dates.add(Weekday.Thu);
				}
				if(friCb.isChecked()) {
					dates.add(Weekday.Fri);
				}
				if(satCb.isChecked()) {
					dates.add(Weekday.Sat);
				}
				
				// If no day is checked, a toast is shown and the dialog stays open.
				if(dates.size() == 0) {
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_at_least_one_weekday), Toast.LENGTH_SHORT).show();
					return;
				}
				saveReminder(hours, hourLoopview, minutes, minuteLoopview, amPmList, amPmLoopview, dates, index);
				dialog.dismiss();
			}
		});
		// The back key is consumed only on ACTION_DOWN, which closes the dialog through
		// DialogHelper; every other key event is left to the default handling.
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						DialogHelper.dismissDialog(getActivity(), dialog);
						return true;
					}
				}
				return false;
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		// show comes before setContentView so the dialog's default content is replaced by this
		// layout. The window width is fixed at 312 dp.
		dialog.show();
		window.setBackgroundDrawable(new BitmapDrawable());
		LayoutParams params = window.getAttributes();
		params.width = ScreenUtils.from(getContext()).dpToPx(312);
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
		window.setContentView(contentView);
	}
	
	/**
	 * Builds a new AdItem from the wheels' selected positions and always enables it. There are
	 * three paths: a first reminder, an edit (index != -1), and a new reminder that is added only
	 * if its time is not taken.
	 */
	private void saveReminder(ArrayList<String> hours,LoopView hourLoopview,ArrayList<String> minutes,LoopView minuteLoopview,ArrayList<String> amPmList,LoopView amPmLoopview,ArrayList<Weekday> dates,int index) {
		AdItem ad = new AdItem();
		String amPm = amPmList.get(amPmLoopview.getSelectedItem());
		ad.setHour(hours.get(hourLoopview.getSelectedItem()));
		ad.setMinute(minutes.get(minuteLoopview.getSelectedItem()));
		ad.setAmPm(amPm);
		ad.setEnabled(true);
		ad.setDates(dates);
		if(reminders.size() == 0) {
			reminders.add(ad);
			// The first reminder is scheduled under its position, 0.
			IdleTimer.getInstance().scheduleReminder(getContext(), ad, 0);
			refreshReminderList();
			saveReminders();
		} else {
			boolean timeRepeated = false;
			// The time check compares hour and minute strings against every entry, including the
			// one being edited. That is why an edit ignores timeRepeated and replaces the entry in
			// place.
			for (int i = 0; i < reminders.size(); i++) {
				String hour = reminders.get(i).getHour();
				String minute = reminders.get(i).getMinute();
				
				if(hour.equals(ad.getHour()) && minute.equals(ad.getMinute())) {
					timeRepeated = true;
				}
			}
			if(index != -1) {
				reminders.set(index, ad);
			} else {
				// A new reminder at a taken time, e.g. a second 07:30, shows the repeated-time
				// dialog and is neither added nor scheduled. The list is still re-saved below.
				if(!timeRepeated) {
					reminders.add(ad);
					updateAddButtonVisibility();
				} else {
					DialogHelper.showTimeRepeatedDialog(getActivity());
				}
			}
			// A new reminder is scheduled at size() - 1, its index right after being appended;
			// saveReminders may then move it by sorting.
			if(index != -1 || !timeRepeated)
				IdleTimer.getInstance().scheduleReminder(getContext(), ad, index != -1 ? index : reminders.size() - 1);
			refreshReminderList();
			saveReminders();
		}
	}
	
	/**
	 * Sorts the shared list in place, so the positions used by the adapter and passed to IdleTimer
	 * can change after every save; the alarms, whose request codes are these positions, are then
	 * set again in the saved order. reminderAdapter must already exist here; refreshReminderList
	 * creates it only once the list holds at least one item.
	 */
	private void saveReminders() {
		Collections.sort(reminders);
		reminderAdapter.notifyDataSetChanged();
		String times = IdleTimer.getInstance().serializeReminders(reminders);
		AppPreferences.getInstance(getContext()).putString("reminder_config", times);
		// Every alarm is cleared first, and all are started again only while the notification
		// switch is on. An edited reminder's old time is therefore dropped with the rest.
		IdleTimer.getInstance().disableAlerts(getContext());
		if(AppPreferences.getInstance(getContext()).getBoolean("system_alert_status", true))
			IdleTimer.getInstance().start(getContext());
	}
	
	/**
	 * Edits weight and gender in one dialog. The entered weight is checked on every change, and
	 * save is clickable only for values from 30 to 200.
	 */
	private void showWeightDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.weight_dialog_layout, null,false);
		final EditText weightEditText = (EditText) contentView.findViewById(R.id.input_weight);
		ImageView closeImageView = (ImageView) contentView.findViewById(R.id.close);
		closeImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				hideKeyboard(getContext(), weightEditText);
				dialog.dismiss();
			}
		});
		RadioGroup group = (RadioGroup) contentView.findViewById(R.id.radio_group);
		String gender = AppPreferences.getInstance(getContext()).getString("gender", "male");
		// Here the stored gender must equal "male" exactly, while updateWeightViews compares
		// ignoring case.
		if(gender.equals("male")) {
			group.check(R.id.male_button);
		} else {
			group.check(R.id.female_button);
		}
		// This text is set before the TextWatcher is added, so it is not checked by
		// afterTextChanged.
		weightEditText.setText(AppPreferences.getInstance(getContext()).getFloat("weight", 0.0f) + "");
		weightEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					// Clearing FLAG_ALT_FOCUSABLE_IM once the field gains focus lets the soft
					// keyboard appear over the dialog.
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			}
		});
		final Button saveBtn = (Button) contentView.findViewById(R.id.save);
		final TextView tipTv = (TextView) contentView.findViewById(R.id.weight_tip);
		weightEditText.setSelection(weightEditText.getText().toString().length());
		weightEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//保证小数点后一位
				if(s.toString().contains(".")) {
					// If more than one character follows the dot, the text is cut to one decimal,
					// e.g. "65.47" becomes "65.4". setText calls this watcher again with the
					// shorter text.
					if(s.length() - 1 - s.toString().indexOf(".") > 1) {  
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 2); 
						weightEditText.setText(s);
						weightEditText.setSelection(s.length());
					}
				}
				
				//只输入"."时，自动在"."前面加0  
                if(s.toString().substring(0).equals(".")) {  
                    // A lone "." becomes "0." with the cursor after the dot.
                    s = "0" + s;  
                    weightEditText.setText(s);  
                    weightEditText.setSelection(2);  
                }  
                
                //以"0"开始且第二个字符不是"."时，只保留"0"，其余字符去掉 
                if(s.toString().startsWith("0") && s.toString().trim().length()>1){  
                    // A leading zero followed by anything but a dot collapses to "0", e.g. "05"
                    // becomes "0", while "0.5" is kept.
                    if(!s.toString().substring(1, 2).equals(".")) {  
                        weightEditText.setText(s.subSequence(0, 1));  
                        weightEditText.setSelection(1);  
                        return;  
                    }  
                }  
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text shows the tip and blocks save.
				if(s.length() == 0) {
					tipTv.setVisibility(View.VISIBLE);
					saveBtn.setClickable(false);
				} else {
					String text = s.toString();
					try{
						float weight = Float.parseFloat(text);
						// The bounds are inclusive: 30 and 200 pass, while 29.9 and 200.1 show the
						// tip and block save.
						if(weight < 30f || weight > 200f) {
							tipTv.setVisibility(View.VISIBLE);
							saveBtn.setClickable(false);
						} else {
							tipTv.setVisibility(View.GONE);
							saveBtn.setClickable(true);
						}
					} catch(NumberFormatException e) {
						Toast.makeText(getContext(), getResources().getString(R.string.input_a_valid_weight), Toast.LENGTH_SHORT).show();
						tipTv.setVisibility(View.VISIBLE);
						saveBtn.setClickable(false);
					}
				}
			}
		});
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The text was last checked by afterTextChanged, which makes save clickable only
				// after parsing it successfully.
				float weight = Float.parseFloat(weightEditText.getText().toString());
				AppPreferences.getInstance(getContext()).putFloat("weight", weight);
				int id = group.getCheckedRadioButtonId();
				// With no radio button checked, neither case matches and the stored gender is left
				// unchanged.
				switch(id) {
				case R.id.female_button:
					AppPreferences.getInstance(getContext()).putString("gender", "female");
					break;
				case R.id.male_button:
					AppPreferences.getInstance(getContext()).putString("gender", "male");
					break;
				}
				// The profile views are updated from the new preferences before the dialog closes.
				updateWeightViews();
				hideKeyboard(getContext(), weightEditText);
				dialog.dismiss();
				// reloadPlans runs off the UI thread, and nothing here waits for it to finish.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ActionDataManager.getInstance(getContext()).reloadPlans();
					}
				}).start();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		dialog.show();
		window.setBackgroundDrawable(new BitmapDrawable());
		LayoutParams params = window.getAttributes();
		params.width = ScreenUtils.from(getContext()).dpToPx(312);
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
		window.setContentView(contentView);
		// Both flags are cleared after the content is set, so the EditText can take focus and
		// bring up the keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	
	/**
	 * Hides the soft keyboard tied to editText's window; a null view does nothing. HIDE_NOT_ALWAYS
	 * leaves a keyboard the user opened explicitly.
	 */
	public static void hideKeyboard(Context context,View editText) {
		if (editText == null) return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
