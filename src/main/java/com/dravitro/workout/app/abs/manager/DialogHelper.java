/*
 * Builds and shows the app's dialogs from static methods and routes button clicks to the caller's
 * listeners or callback. Button listeners are set through getButton after show(), because
 * AlertDialog creates its buttons only then. A listener set this way replaces the default one that
 * closes the dialog, so the dialog stays open unless the new listener dismisses it; dismissThen
 * adds that dismiss. handleWorkoutExit reads the day's progress from ActionDataManager to pick the
 * action to resume.
 */
package com.dravitro.workout.app.abs.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.speech.TtsCallback;
import com.dravitro.workout.app.abs.speech.settings.TtsPreferences;
import com.dravitro.workout.app.abs.ui.ActionActivity;
import com.imtiyu.imty.R;

/**
 * The app's small dialogs.
 */
public class DialogHelper {

    /** What the workout's exit dialog reports back. */
    public interface DialogCallback {
        /**
         * This is called from the continue button, which doesn't dismiss the dialog itself, so the
         * callback decides whether to close it.
         */
        void onContinue(Dialog dialog);

        void onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event);

        void onCancel(Dialog dialog);

        void onExit();
    }

    /** The first-run privacy consent: agree and decline each close the dialog first. */
    public static void showPrivacyDialog(Activity activity, final View.OnClickListener onDecline,
                                         final View.OnClickListener onAgree) {
        // The buttons are built with null listeners; the real ones are attached after show().
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setPositiveButton(R.string.agree, null)
                .setNegativeButton(R.string.decline, null)
                .setCancelable(false)
                .create();
        dialog.show();
        // This must follow show(), since getButton returns null before the dialog is shown.
        dismissThen(dialog, AlertDialog.BUTTON_POSITIVE, onAgree);
        dismissThen(dialog, AlertDialog.BUTTON_NEGATIVE, onDecline);
    }

    /** The workout's exit question; continue, cancel and back go on, exit leaves. */
    public static Dialog showExitDialog(Activity activity, final DialogCallback callback, boolean isResting) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(isResting ? R.string.exit_rest_message : R.string.exit_workout_message)
                .setPositiveButton(R.string.continue_training, null)
                .setNegativeButton(R.string.exit, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callback.onCancel(dialog);
            }
        });
        // The back key's release is consumed here, so back goes to onKeyBack instead of cancelling
        // the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // The press is handled only on ACTION_UP. ACTION_DOWN returns false, so a single
                // press triggers the callback once, not twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    callback.onKeyBack(dialogInterface, keyCode, event);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onContinue(dialog);
            }
        });
        // Exit reports no dialog and doesn't close it; the caller has to dismiss it, for example
        // with dismissDialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onExit();
            }
        });
        return dialog;
    }

    /** Leaves the workout for the day's action list, where it can be continued. */
    public static void handleWorkoutExit(Activity activity, int courseIndex, int dayIndex) {
        Intent intent = new Intent(activity, ActionActivity.class);
        intent.putExtra("course_index", courseIndex);
        intent.putExtra("day_index", dayIndex);
        // The day must be a training day; a rest day fails the CourseDay2 cast.
        CourseDay2 day = (CourseDay2) ActionDataManager.getInstance(activity).getCourseDay(courseIndex, dayIndex);
        // currentActionIndex is one past the highest action done. For example, with 10 actions and
        // actions 0 to 3 done, the workout resumes at 4; once index 9 is done the next index is
        // 10, which is at least the count, so it restarts at 0.
        intent.putExtra("action_index", day.getCurrentActionIndex() >= day.getActionCount() ? 0 : day.getCurrentActionIndex());
        activity.startActivity(intent);
        activity.finish();
    }

    /** Voice on or off; the callback hears whether the voice is now muted. */
    public static Dialog showVoiceDialog(Context context, final TtsCallback callback) {
        // The voice setting is read once here to check item 0 (on) or item 1 (off).
        final boolean enabled = TtsPreferences.isVoiceEnabled();
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.voice)
                .setSingleChoiceItems(new CharSequence[]{context.getString(R.string.voice_on),
                        context.getString(R.string.voice_off)}, enabled ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Item 0 turns the voice on; the callback gets true (muted) for any other
                        // item.
                        TtsPreferences.setVoiceEnabled(which == 0);
                        if (callback != null) {
                            callback.onVoiceStateChanged(which != 0);
                        }
                        // A single-choice list has no buttons, so picking an item also closes the
                        // dialog.
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    public static void showRestartProgressDialog(Context context, final View.OnClickListener onConfirm) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.restart_progress_tip)
                .setPositiveButton(R.string.restart_progress, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        // Only confirm is rewired. Cancel keeps its default listener, which just closes the
        // dialog.
        dismissThen(dialog, AlertDialog.BUTTON_POSITIVE, onConfirm);
    }

    public static AlertDialog showLoadingDialog(Context context) {
        // This dialog can't be cancelled, so the caller must close it with the returned dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    public static void showTimeRepeatedDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.time_repeated)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** The shown dialog's button closes it, then hands the click on. */
    private static void dismissThen(final AlertDialog dialog, int button, final View.OnClickListener listener) {
        dialog.getButton(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is already closed even
                // if the listener finishes the activity.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }

    /** Dismisses the dialog while its activity is still there to hold it. */
    public static void dismissDialog(Activity activity, Dialog dialog) {
        // The call does nothing when the activity or dialog is null, the activity is finishing, or
        // the dialog isn't showing.
        if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
