/*
 * Robolectric tests that use the about, language, voice, test and action catalogue screens through
 * their views. Each screen is opened by ScreensOpenTest.open. Tests that check speech first build
 * MainActivity through startApp, then read what the latest TextToSpeech instance was asked to say.
 * Voice state lives in VoiceSettings.INSTANCE and TtsPreferences, which the screens and these
 * tests share, so each test sets what it checks before reading it.
 */
package com.dravitro.workout.app.abs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.speech.LocaleDetector;
import com.dravitro.workout.app.abs.speech.VoiceSettings;
import com.dravitro.workout.app.abs.speech.settings.TtsPreferences;
import com.imtiyu.imty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** About, language, voice and the two test screens, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Lays the list out 4000 pixels tall so far-down rows, such as those in the 14-entry language
     * list, exist as children. The index equals the adapter position because the list is not
     * scrolled.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    /**
     * Reads from the most recently created TextToSpeech, so it reflects whichever screen made the
     * last engine.
     */
    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** The home screen starts the speech engine, as it does before any of these screens opens. */
    private static void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void aboutPolicyPartsOpenTheirLinks() {
        AboutActivity about = ScreensOpenTest.open(AboutActivity.class, 0, 0, 0);
        TextView policy = about.findViewById(R.id.privacy_policy_terms_of_service);
        Spanned text = (Spanned) policy.getText();
        // The policy text holds two clickable parts. Each opens a different https link, which the
        // set of two distinct strings confirms.
        ClickableSpan[] parts = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, parts.length);
        java.util.Set<String> links = new java.util.HashSet<String>();
        for (ClickableSpan part : parts) {
            part.onClick(policy);
            Intent open = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertTrue(open.getDataString().startsWith("https://"));
            links.add(open.getDataString());
        }
        assertEquals(2, links.size());
    }

    @Test
    public void languageDefaultsToTheSystemsAndAChoiceIsSavedCheckedAndApplied() throws Exception {
        Locale system = Locale.getDefault();
        // With the default locale set to France, the saved language comes from the system locale.
        // The finally block restores the default so other tests are not affected.
        Locale.setDefault(Locale.FRANCE);
        try {
            LanguageActivity screen = ScreensOpenTest.open(LanguageActivity.class, 0, 0, 0);
            ListView list = screen.findViewById(R.id.languagelist);
            assertEquals(14, list.getAdapter().getCount());
            assertEquals("fr", new org.json.JSONObject(AppPreferences.getInstance(screen).getLanguageJson()).getString("language"));
            // French is at row 3. Clicking row 2 stores "de", moves the check mark, switches the
            // app's configuration locale and finishes the screen.
            assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.check_image).getVisibility());

            list.performItemClick(row(list, 2), 2, 2);
            assertEquals("de", new org.json.JSONObject(AppPreferences.getInstance(screen).getLanguageJson()).getString("language"));
            assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.check_image).getVisibility());
            assertEquals(View.GONE, row(list, 3).findViewById(R.id.check_image).getVisibility());
            assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertTrue(screen.isFinishing());
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void voiceSettingsChooseEngineStoreSpeedAndPitchSpeakResetAndLinkTheStore() {
        // Registers a made-up speech engine with the package manager, so the chooser dialog lists
        // it as item 0.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "org.example.tts";
        engine.serviceInfo.name = "org.example.tts.Engine";
        engine.serviceInfo.nonLocalizedLabel = "Example voice";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        startApp();
        VoiceActivity voice = ScreensOpenTest.open(VoiceActivity.class, 0, 0, 0);

        voice.findViewById(R.id.choose).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("org.example.tts", VoiceSettings.INSTANCE.getEngineName());
        assertEquals("Example voice", ((TextView) voice.findViewById(R.id.default_tts_engine)).getText().toString());
        // The sample phrase is spoken after a delay, so the clock is advanced half a second before
        // reading it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(voice.getString(R.string.tts_test_player)), spoken());

        SeekBar speed = voice.findViewById(R.id.speed);
        SeekBar tone = voice.findViewById(R.id.tone);
        // Progress is stored as set, and the engine gets ten times the value: 25 becomes rate 250
        // and 15 becomes pitch 150. Both are read from the engine's mParams bundle.
        speed.setProgress(25);
        tone.setProgress(15);
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(Arrays.asList(25, 15, 250, 150), Arrays.asList(VoiceSettings.INSTANCE.getSpeedProgress(),
                VoiceSettings.INSTANCE.getToneProgress(), params.getInt("rate"), params.getInt("pitch")));

        voice.findViewById(R.id.reset).performClick();
        // Confirming reset puts both bars and stored values back to 10 and clears the chosen
        // engine name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(10, 10, 10, 10), Arrays.asList(speed.getProgress(), tone.getProgress(),
                VoiceSettings.INSTANCE.getSpeedProgress(), VoiceSettings.INSTANCE.getToneProgress()));
        assertEquals("", VoiceSettings.INSTANCE.getEngineName());

        voice.findViewById(R.id.download).performClick();
        Intent store = shadowOf(voice).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.tts", store.getDataString());
    }

    @Test
    public void voiceDialogTurnsSpeechAndTheWorkoutsVoiceIconOff() {
        startApp();
        ExerciseActivity workout = ScreensOpenTest.open(ExerciseActivity.class, 0, 0, 0);
        ImageView icon = workout.findViewById(R.id.voice_btn);
        icon.performClick();
        // Item 1 of the voice dialog turns speech off. The icon then shows ic_volume_off, and a
        // later speak call adds nothing to the spoken list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertFalse(TtsPreferences.isVoiceEnabled());
        assertEquals(R.drawable.ic_volume_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        int before = spoken().size();
        LocaleDetector.getInstance().speak("Go");
        assertEquals(before, spoken().size());
        // Leaving the workout stops the countdown thread that closing the dialog started again.
        workout.finish();

        VoiceActivity voice = ScreensOpenTest.open(VoiceActivity.class, 0, 0, 0);
        voice.findViewById(R.id.mute).performClick();
        // The voice screen's mute dialog turns speech back on with item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(TtsPreferences.isVoiceEnabled());
    }

    @Test
    public void testScreenPlaysTheTypedActionAndRefusesBadInput() {
        TestActivity screen = ScreensOpenTest.open(TestActivity.class, 0, 0, 0);
        EditText id = screen.findViewById(R.id.action_id);
        EditText time = screen.findViewById(R.id.action_time);
        ImageView image = screen.findViewById(R.id.action_image);
        // A blank id and a time that is not a plain number ("5s") both give the same toast and
        // leave the image empty.
        for (String[] bad : new String[][] {{"", "500"}, {"3", "5s"}}) {
            id.setText(bad[0]);
            time.setText(bad[1]);
            screen.findViewById(R.id.play).performClick();
            assertEquals("输入有效id和时间", ShadowToast.getTextOfLatestToast());
            assertNull(image.getDrawable());
        }

        id.setText("3");
        time.setText("1");
        screen.findViewById(R.id.play).performClick();
        Drawable first = image.getDrawable();
        assertNotNull(first);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS); // the typed time is in seconds
        assertSame(first, image.getDrawable());
        // With a time of 1, the image still shows at 999 ms and changes at exactly 1000 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertNotSame(first, image.getDrawable());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void catalogueShowsEachActionAndItsButtonSpeaksStartNameAndTip() {
        startApp();
        TestActionActivity screen = ScreensOpenTest.open(TestActionActivity.class, 0, 0, 0);
        ActionDataManager manager = ActionDataManager.getInstance(screen);
        ListView list = screen.findViewById(R.id.action_list);
        // The list has one row per entry of the action map, and row 0 shows action 1.
        assertEquals(manager.getActionMap().size(), list.getAdapter().getCount());
        Action action = manager.getActionMap().get(1);
        View row = row(list, 0);
        assertEquals(manager.getActionName(1), ((TextView) row.findViewById(R.id.action_name)).getText().toString());
        assertEquals(screen.getString(manager.getDescriptionRes(1)), ((TextView) row.findViewById(R.id.action_description)).getText().toString());
        // Duration in seconds is divided by 60 with one decimal, so 30 s is shown as "0.5".
        assertEquals(screen.getString(R.string.time, String.format(Locale.ENGLISH, "%.1f", action.getDurationSeconds() / 60f)),
                ((TextView) row.findViewById(R.id.action_time)).getText().toString());
        assertEquals(screen.getString(R.string.kcal, String.format(Locale.ENGLISH, "%.1f", action.getCalories())),
                ((TextView) row.findViewById(R.id.action_calories)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.action_img)).getDrawable());

        // The row button speaks three phrases in order: start, then the name with count and unit,
        // then the tip. The unit is "second" for type "s" and "times" otherwise.
        row.findViewById(R.id.play_tts).performClick();
        String unit = screen.getString("s".equals(action.getType()) ? R.string.second : R.string.times);
        assertEquals(Arrays.asList(screen.getString(R.string.start_sport), manager.getActionName(1) + action.getCount() + unit,
                screen.getString(manager.getTipRes(1))), spoken().subList(0, 3));
    }
}
