/*
 * Settings screen for the text-to-speech voice: two seek bars set pitch and speech rate, and tap
 * targets choose an engine, test it, reset it, open the voice-data store page or open a voice
 * dialog. Seek-bar changes and engine choices are both written to VoiceSettings.INSTANCE and
 * applied at once to the LocaleDetector singleton, and initSeekBars reads those stored values back
 * on create. Dialogs chain into each other: a failed test leads to the error dialog, which leads
 * to the engine list or a download tip, and both of those can open the store.
 */
package com.dravitro.workout.app.abs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.live.lib.Live;
import com.dravitro.workout.app.abs.manager.DialogHelper;
import com.dravitro.workout.app.abs.speech.LocaleDetector;
import com.dravitro.workout.app.abs.speech.TtsEngineUtils;
import com.dravitro.workout.app.abs.speech.VoiceSettings;
import com.dravitro.workout.app.abs.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private SeekBar toneSeekBar;
	private SeekBar speedSeekBar;
	private TextView defaultEngineText;

	/**
	 * Upper bound of both seek bars; with defaultProgress as the divisor, a full bar maps to a
	 * factor of 10.
	 */
	private int maxProgress = 100;
	/**
	 * The progress value that maps to a factor of 1.0; it is both the reset target and the divisor
	 * in onProgressChanged, so changing it changes the whole scale.
	 */
	public static int defaultProgress = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		initViews();
		initSeekBars();
		Live.sharedInstance().showPrivacy(VoiceActivity.this);
	}

	private void initViews() {
		// Setting the status bar color needs API 21 or later.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){//21
			getWindow().setStatusBarColor(ScreenUtils.toStatusBarColor(getResources().getColor(R.color.white)));
		}
		TextView speedText=findViewById(R.id.speed_text);
		TextView muteText=findViewById(R.id.mute_text);
		TextView testText=findViewById(R.id.test_text);
		TextView chooseText=findViewById(R.id.choose_text1);
		defaultEngineText=findViewById(R.id.default_tts_engine);
		TextView downloadText=findViewById(R.id.download_text);
		Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/DINPro-Regular.otf");
		speedText.setTypeface(typeface);
		muteText.setTypeface(typeface);
		testText.setTypeface(typeface);
		chooseText.setTypeface(typeface);
		defaultEngineText.setTypeface(typeface);
		downloadText.setTypeface(typeface);
		LinearLayout chooseItem = (LinearLayout) findViewById(R.id.choose);
		LinearLayout muteItem = (LinearLayout) findViewById(R.id.mute);
		LinearLayout testItem = (LinearLayout) findViewById(R.id.test);
		LinearLayout downloadItem = (LinearLayout) findViewById(R.id.download);
		LinearLayout resetItem = (LinearLayout) findViewById(R.id.reset);
		resetItem.setOnClickListener(VoiceActivity.this);
		downloadItem.setOnClickListener(VoiceActivity.this);
		muteItem.setOnClickListener(VoiceActivity.this);
		testItem.setOnClickListener(VoiceActivity.this);
		chooseItem.setOnClickListener(VoiceActivity.this);
		findViewById(R.id.voice_back).setOnClickListener(VoiceActivity.this);
	}

	private void initSeekBars() {
		toneSeekBar = (SeekBar) findViewById(R.id.tone);
		speedSeekBar = (SeekBar) findViewById(R.id.speed);
		// Max is set before progress so restored values are clamped to the 0..100 range.
		toneSeekBar.setMax(maxProgress);
		speedSeekBar.setMax(maxProgress);
		// Listeners are attached before the stored progress is applied, so the setProgress calls
		// below also run onProgressChanged and push the saved rate and pitch into LocaleDetector.
		speedSeekBar.setOnSeekBarChangeListener(this);
		toneSeekBar.setOnSeekBarChangeListener(this);
		// A label saved from an earlier choice wins; otherwise the label of the system default
		// engine is shown.
		String defaultEngineLabel = VoiceSettings.INSTANCE.getEngineLabel();
		if (!TextUtils.isEmpty(defaultEngineLabel)) {
			defaultEngineText.setText(defaultEngineLabel);
		} else {
			String defaultEngine = LocaleDetector.getInstance().getDefaultEngine();
			defaultEngineText.setText(TtsEngineUtils.labelOf(defaultEngine));
		}
		toneSeekBar.setProgress(VoiceSettings.INSTANCE.getToneProgress());
		speedSeekBar.setProgress(VoiceSettings.INSTANCE.getSpeedProgress());
		toneSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_thumb), PorterDuff.Mode.SRC_ATOP);
		speedSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_thumb), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.voice_back:
				finish();
				break;
			case R.id.download:
				openTtsStore(VoiceActivity.this);
				break;
			case R.id.mute:
				DialogHelper.showVoiceDialog(this, null);
				break;
			case R.id.test:
				playTestSpeech();
				break;
			case R.id.reset:
				showResetDialog();
				break;
			case R.id.choose:
				final List<TextToSpeech.EngineInfo> engines = LocaleDetector.getInstance().getEngines();
				// With no engines reported the tap does nothing.
				if (engines != null && engines.size() > 0) {
					showEngineChoices(engines, false);
				}
				break;
		}
	}

	private void playTestSpeech() {
		showTestPrompt();
		// The speech is posted 500 ms after the prompt dialog opens, on the decor view's handler,
		// so the dialog appears before the voice starts.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				LocaleDetector.getInstance().speak(getString(R.string.tts_test_player));
			}
		}, 500);
	}

	private void showTestPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tts_test_player);
		// The positive button only dismisses; the negative one means the user heard nothing and
		// opens the error dialog.
		builder.setPositiveButton(R.string.tts_open,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(R.string.tts_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showErrorDialog();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void showErrorDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.voice_error_dialog_layout, null, false);
		final TextView tryingEngine = (TextView) dialogView.findViewById(R.id.try_other_engine);
		TextView downloadEngine = (TextView) dialogView.findViewById(R.id.download_engine);
		tryingEngine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With engines available the list opens, otherwise the download tip shows; either
				// way this dialog is dismissed afterwards.
				List<TextToSpeech.EngineInfo> engines = LocaleDetector.getInstance().getEngines();
				if (engines != null && engines.size() > 0) {
					showEngineChoices(engines, true);
				} else {
					showDownloadTip();
				}
				dialog.dismiss();
			}
		});
		downloadEngine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTtsStore(VoiceActivity.this);
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// The custom view is installed after show(), because AlertDialog builds its own content
		// when first shown and would replace a view set earlier.
		dialog.show();
		window.setAttributes(window.getAttributes());
		window.setGravity(Gravity.CENTER);
		window.setContentView(dialogView);
	}

	private void showEngineChoices(final List<TextToSpeech.EngineInfo> engines, boolean fromError) {
		// The empty array only gives toArray its element type; it returns a new array sized to the
		// labels.
		String[] items = new String[0];
		final List<CharSequence> engineLabels = new ArrayList<>();
		for (TextToSpeech.EngineInfo engine : engines) {
			engineLabels.add(engine.label);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tts_select_tts_voice);
		// Preselects the stored engine in the list.
		final int currentEngineIndex = TtsEngineUtils.indexOfEngine(VoiceSettings.INSTANCE.getEngineName());
		builder.setSingleChoiceItems(engineLabels.toArray(items), currentEngineIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A pick stores the engine name and label, switches the live engine, updates the
				// label on screen, then plays the test speech so the user hears the new voice.
				VoiceSettings.INSTANCE.setEngineName(engines.get(which).name);
				VoiceSettings.INSTANCE.setEngineLabel(engines.get(which).label);
				LocaleDetector.getInstance().setEngine(VoiceActivity.this, engines.get(which).name);
				defaultEngineText.setText(engines.get(which).label);
				dialog.dismiss();
				playTestSpeech();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void showDownloadTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tts_download_tip);
		builder.setNeutralButton(R.string.tts_download_tts, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openTtsStore(VoiceActivity.this);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void openTtsStore(final Activity activity) {
		// Targets the Play Store app by package; if starting it throws, such as when that app is
		// absent, the web page is opened instead.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage("com.android.vending");
			Uri data = Uri.parse("market://details?id=com.google.android.tts");
			intent.setData(data);
			activity.startActivity(intent);
		} catch (Exception e) {
			openTtsWebStore();
		}
	}

	public void openTtsWebStore() {
		// No package is set here, so any app that handles the web link can open it; this call
		// itself is not wrapped in a try.
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts");
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void showResetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tts_reset_tip);
		builder.setPositiveButton(R.string.tts_open,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the engine reset, setting both bars to defaultProgress runs
						// onProgressChanged, which saves and applies a factor of 1.0.
						LocaleDetector.getInstance().resetEngine();
						resetSeekBars();
					}
				}).setNegativeButton(R.string.tts_wait_a_second, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void resetSeekBars() {
		speedSeekBar.setProgress(defaultProgress);
		toneSeekBar.setProgress(defaultProgress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is divided by defaultProgress, e.g. 5 gives 0.5, 10 gives 1.0 and 100 gives
		// 10.0; fromUser is ignored, so programmatic changes are saved and applied too.
		float progressFloat = ((float) progress) / defaultProgress;
		switch (seekBar.getId()) {
			case R.id.speed:
				VoiceSettings.INSTANCE.setSpeedProgress(progress);
				LocaleDetector.getInstance().setSpeechRate(progressFloat);
				break;
			case R.id.tone:
				VoiceSettings.INSTANCE.setToneProgress(progress);
				LocaleDetector.getInstance().setPitch(progressFloat);
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
