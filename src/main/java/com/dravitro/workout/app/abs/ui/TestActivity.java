/*
 * Test screen that plays one action's image sequence: the user enters an action id and a time in
 * seconds, and pressing play loads that action's images, logs each path and cycles them in the
 * view.
 */
package com.dravitro.workout.app.abs.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.manager.ActionImageProvider;
import com.dravitro.workout.app.abs.view.CyclePlayImageView;

public class TestActivity extends BaseActivity {
	private static final String TAG = "TestActivity";

	private CyclePlayImageView cyclePlayImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		initViews();
	}

	private void initViews() {
		final EditText actionIdInput = (EditText) findViewById(com.imtiyu.imty.R.id.action_id);
		final EditText actionTimeInput = (EditText) findViewById(com.imtiyu.imty.R.id.action_time);
		Button playButton = (Button) findViewById(com.imtiyu.imty.R.id.play);
		cyclePlayImageView = (CyclePlayImageView) findViewById(com.imtiyu.imty.R.id.action_image);

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String actionIdStr = actionIdInput.getText().toString();
				String actionTimeStr = actionTimeInput.getText().toString();
				// Both fields must be non-empty and all digits; otherwise a short toast appears
				// and nothing plays.
				if (TextUtils.isEmpty(actionIdStr) || !TextUtils.isDigitsOnly(actionIdStr)
						|| TextUtils.isEmpty(actionTimeStr) || !TextUtils.isDigitsOnly(actionTimeStr)) {
					Toast.makeText(TestActivity.this, "输入有效id和时间", Toast.LENGTH_SHORT).show();
					return;
				}
				int curActionId = Integer.parseInt(actionIdStr);
				int playTimeSeconds = Integer.parseInt(actionTimeStr);
				// Images are looked up by the id text as typed; the parsed id is not used further.
				String[] actionImages = new ActionImageProvider(TestActivity.this).getImages(actionIdStr);
				for (int i = 0; i < actionImages.length; i++) {
					Log.d(TAG, "action_image[" + i + "]" + actionImages[i]);
				}
				// The view is reset before the new timing and images are set, and only then
				// started; e.g. a time of 3 gives setDuringMs(3000).
				cyclePlayImageView.reset();
				cyclePlayImageView.setDuringMs(playTimeSeconds * 1000L);
				cyclePlayImageView.setImages(TestActivity.this, actionImages);
				cyclePlayImageView.startPlay();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cyclePlayImageView is assigned in initViews during onCreate, so it is set by the time
		// the activity is destroyed.
		cyclePlayImageView.reset();
	}
}
