/*
 * Lists every loaded action in a scrolling test screen, each row showing an animated image,
 * duration, calories, description, name and id, with a button that reads the action's spoken
 * prompts aloud. onCreate loads the action map from ActionDataManager and then attaches
 * ActionListAdapter, which reads that map by 1-based key for each row. Pressing a row's button
 * calls playAction, which stops any current speech and queues the prompt sequence on the
 * LocaleDetector singleton.
 */
package com.dravitro.workout.app.abs.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActionImageProvider;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.speech.LocaleDetector;
import com.dravitro.workout.app.abs.view.CyclePlayImageView;

import java.util.HashMap;
import java.util.Locale;

public class TestActionActivity extends BaseActivity {
	private static final String TAG = "TestActionActivity";

	/**
	 * Replaced in onCreate by the manager's map; the adapter assumes the keys run from 1 to size
	 * with no gaps.
	 */
	private HashMap<Integer, Action> actionMap = new HashMap<Integer, Action>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_action);
		actionMap = ActionDataManager.getInstance(this).getActionMap();
		setupList();
	}

	private void setupList() {
		ListView actionListView = (ListView) findViewById(com.imtiyu.imty.R.id.action_list);
		actionListView.setAdapter(new ActionListAdapter());
	}

	class ActionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return actionMap.size();
		}

		@Override
		public Object getItem(int position) {
			// List positions start at 0 but map keys start at 1, so position 0 reads key 1; a key
			// that is not in the map yields null here.
			return actionMap.get(position + 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ActionViewHolder kept in the view tag, so the findViewById
		 * lookups run only when a new row is inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(TestActionActivity.this)
						.inflate(com.imtiyu.imty.R.layout.test_action_item_layout, null, false);
				holder = new ActionViewHolder();
				holder.imageView = (CyclePlayImageView) convertView.findViewById(com.imtiyu.imty.R.id.action_img);
				holder.descriptionText = (TextView) convertView.findViewById(com.imtiyu.imty.R.id.action_description);
				holder.timeText = (TextView) convertView.findViewById(com.imtiyu.imty.R.id.action_time);
				holder.caloriesText = (TextView) convertView.findViewById(com.imtiyu.imty.R.id.action_calories);
				holder.ttsButton = (Button) convertView.findViewById(com.imtiyu.imty.R.id.play_tts);
				holder.nameText = (TextView) convertView.findViewById(com.imtiyu.imty.R.id.action_name);
				holder.indexText = (TextView) convertView.findViewById(com.imtiyu.imty.R.id.action_index);
				convertView.setTag(holder);
			} else {
				holder = (ActionViewHolder) convertView.getTag();
			}
			// Every bound field is rewritten on each call, the click listener included, because a
			// recycled row still holds the previous action's data.
			final Action action = actionMap.get(position + 1);
			String[] actionImages = ActionImageProvider.getInstance(TestActionActivity.this)
					.getImages("" + action.getId());
			holder.imageView.setImages(TestActionActivity.this, actionImages);
			holder.imageView.setDuringMs(action.getFrameDuration());
			// reset then startPlay restarts the animation with this action's frames and frame
			// duration.
			holder.imageView.reset();
			holder.imageView.startPlay();
			String playTimeText = getResources().getString(com.imtiyu.imty.R.string.time);
			// Seconds become minutes with one decimal, e.g. 90 s gives 1.5, which is inserted into
			// the time string; Locale.ENGLISH keeps the decimal point a dot whatever the device
			// locale.
			float actionPlayMins = action.getDurationSeconds() / 60f;
			playTimeText = String.format(playTimeText, String.format(Locale.ENGLISH, "%.1f", actionPlayMins));
			holder.timeText.setText(playTimeText);
			String kcalText = getResources().getString(com.imtiyu.imty.R.string.kcal);
			float kcalNum = action.getCalories();
			kcalText = String.format(kcalText, "" + String.format(Locale.ENGLISH, "%.1f", kcalNum));
			holder.caloriesText.setText(kcalText);
			int descriptionId = ActionDataManager.getInstance(TestActionActivity.this)
					.getDescriptionRes(action.getId());
			holder.descriptionText.setText(getResources().getString(descriptionId));
			holder.nameText.setText(ActionDataManager.getInstance(TestActionActivity.this).getActionName(action.getId()));
			holder.indexText.setText("Action " + action.getId());
			holder.ttsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playAction(action);
				}
			});
			return convertView;
		}

		class ActionViewHolder {
			CyclePlayImageView imageView;
			TextView descriptionText;
			TextView timeText;
			TextView caloriesText;
			Button ttsButton;
			TextView nameText;
			TextView indexText;
		}

		private void playAction(Action nextAction) {
			LocaleDetector instance = LocaleDetector.getInstance();
			// Stopping first drops prompts queued by an earlier press before the new ones are
			// added.
			instance.stop();

			// Type "s" in any case counts in seconds; any other type counts repetitions, which
			// picks the unit string and the trailing silence below.
			boolean secondsMode = nextAction.getType().equalsIgnoreCase("s");
			final String units = getString(secondsMode ? com.imtiyu.imty.R.string.second : com.imtiyu.imty.R.string.times);

			// Fixed to the first stage, so the switch always enters at its first case and queues
			// all three prompts.
			ActionActivity.Stage curStage = ActionActivity.Stage.STAGE_DEFUALT;

			if (AppConfig.DEBUG)
				Log.d(TAG, "curStage:" + curStage);

			// Stages fall through so every prompt from the current stage on is queued in order
			switch (curStage) {
			case STAGE_DEFUALT:
				instance.speak(getString(com.imtiyu.imty.R.string.start_sport),
						nextAction.getId() + "&" + ActionActivity.Stage.STAGE_FIRST);
				instance.addGap();
			case STAGE_FIRST:
				instance.speak(getResources().getString(nextAction.getNameRes()) + nextAction.getCount() + units,
						nextAction.getId() + "&" + ActionActivity.Stage.STAGE_SECOND);
				instance.addGap();
			case STAGE_SECOND:
				instance.speak(
						getResources().getString(
								ActionDataManager.getInstance(TestActionActivity.this).getTipRes(nextAction.getId())),
						nextAction.getId() + "&" + ActionActivity.Stage.STAGE_THREE);
			default:
				break;
			}
			// Repetition-counted actions get 20 000 ms of silence before the go-next prompt; timed
			// actions end after the tip.
			if (!secondsMode) {
				instance.playSilence(20 * 1000L, false);
				instance.speak(getString(com.imtiyu.imty.R.string.go_next));
			}
		}
	}

}
