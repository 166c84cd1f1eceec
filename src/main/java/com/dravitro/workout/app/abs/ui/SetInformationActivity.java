/*
 * Collects the user's gender and body weight, starting from the stored values or the defaults male
 * and 60 kg. A TextWatcher keeps the weight text to at most one decimal and a sensible leading
 * zero. It then shows the tip and makes save unclickable while the value is empty, unparsable or
 * outside 30 to 200. Saving stores both values, reloads the plans through ActionDataManager and
 * moves on to MainActivity. Going back instead resets the stored values to the defaults and also
 * reloads the plans.
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.util.ScreenUtils;

public class SetInformationActivity extends BaseActivity {
    private RadioGroup genderGroup;
    private EditText weightInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_information);
        ActivityHelper activityHelper = ActivityHelper.getInstance(this);
        activityHelper.applyLocale(SetInformationActivity.this, activityHelper.getLocale(this));
        setupViews();
    }

    private void setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                ScreenUtils.toStatusBarColor(getResources().getColor(com.imtiyu.imty.R.color.white)));
        }
        genderGroup = (RadioGroup) findViewById(com.imtiyu.imty.R.id.radio_group);
        final TextView tip = (TextView) findViewById(com.imtiyu.imty.R.id.tip);
        final Button save = (Button) findViewById(com.imtiyu.imty.R.id.save);
        TextView inputWeight = (TextView) findViewById(com.imtiyu.imty.R.id.weight_text);
        TextView selectGender = (TextView) findViewById(com.imtiyu.imty.R.id.gender_text);
        TextView kg = (TextView) findViewById(com.imtiyu.imty.R.id.unit);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/"+"DINPro-Regular.otf");
        inputWeight.setTypeface(font);
        tip.setTypeface(font);
        selectGender.setTypeface(font);
        kg.setTypeface(font);

        String gender = AppPreferences.getInstance(this).getString("gender", "male");
        // Any stored value other than male, in any letter case, checks the female button.
        if(gender.equalsIgnoreCase("male"))
            genderGroup.check(com.imtiyu.imty.R.id.male_button);
        else
            genderGroup.check(com.imtiyu.imty.R.id.female_button);
        weightInput = (EditText) findViewById(com.imtiyu.imty.R.id.input_weight);
        float weight = AppPreferences.getInstance(this).getFloat("weight", 60.0F);
        // A float prints with a decimal point, so 60.0F shows as "60.0"; the cursor is then put at
        // the end.
        weightInput.setText(""+weight);
        weightInput.setSelection(weightInput.getText().toString().length());
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // if (s.toString().contains("."))代表已经包含小数点
                if (s.toString().contains(".")) {
                    // (s.length() - 1 - s.toString().indexOf("."))代表小数点的位数
                    // 如果超过一位，则截取到一位小数
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        // Keeps text up to one digit after the point, so "72.34" becomes "72.3";
                        // calling setText here runs the watcher again on the shortened text, which
                        // then passes this check.
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 1 + 1);
                        weightInput.setText(s);
                        weightInput.setSelection(s.length());
                    }
                }
                // 如果第一个为"."，则用"0."代替
                if (s.toString().substring(0).equals(".")) {
                    s = "0" + s;
                    weightInput.setText(s);
                    weightInput.setSelection(2);
                }
                // 如果第一个为0
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        weightInput.setText(s.subSequence(0, 1));
                        weightInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = "";
                if(s.length() != 0) {
                    input = s.toString();
                    try {
                        float weight = Float.parseFloat(input);
                        // For example "25" and "250" show the tip and make save unclickable, while
                        // "72.5" hides the tip and makes save clickable again.
                        if (weight < 30 || weight > 200) {
                            tip.setVisibility(View.VISIBLE);
                            save.setClickable(false);
                        } else {
                            tip.setVisibility(View.INVISIBLE);
                            save.setClickable(true);
                        }
                    } catch (Exception e) {
                        tip.setVisibility(View.VISIBLE);
                        save.setClickable(false);
                    }
                } else {
                    tip.setVisibility(View.VISIBLE);
                    save.setClickable(false);
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // There is no try here: the watcher makes save unclickable whenever the text does
                // not parse, so this expects a number.
                float weight = Float.parseFloat(weightInput.getText().toString());
                AppPreferences.getInstance(view.getContext()).putFloat("weight", weight);
                int checkedId = genderGroup.getCheckedRadioButtonId();
                if (checkedId == com.imtiyu.imty.R.id.male_button) {
                    AppPreferences.getInstance(view.getContext()).putString("gender", "male");
                } else if (checkedId == com.imtiyu.imty.R.id.female_button) {
                    AppPreferences.getInstance(view.getContext()).putString("gender", "female");
                }
                // Runs only after both preferences are written.
                ActionDataManager.getInstance(SetInformationActivity.this).reloadPlans();
                Intent intent = new Intent(SetInformationActivity.this, MainActivity.class);
                startActivity(intent);
                SetInformationActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving without saving writes back the same defaults SplashActivity stores before
        // opening this screen, then reloads the plans as saving does.
        AppPreferences.getInstance(this).putFloat("weight", 60.0F);
        AppPreferences.getInstance(this).putString("gender", "male");
        ActionDataManager.getInstance(this).reloadPlans();
        super.onBackPressed();
    }
}
