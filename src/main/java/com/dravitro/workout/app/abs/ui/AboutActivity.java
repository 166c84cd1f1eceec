/*
 * Shows the About screen: a back arrow that closes it, the installed version name, and a policy
 * line split at its first "&". Each half of that line opens a different web page through an
 * ACTION_VIEW intent. onCreate sets the layout and calls setupViews, which gets the policy text
 * from buildPolicyText. onCreate then calls Live's showRevokePrivacyAuth with this activity.
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.live.lib.Live;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.util.ScreenUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupViews();
        Live.sharedInstance().showRevokePrivacyAuth(this);
    }

    private void setupViews() {
        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        // Only this view is registered with the activity's click listener.
        backImage.setOnClickListener(this);
        TextView tos = (TextView) findViewById(R.id.privacy_policy_terms_of_service);
        SpannableString sp = buildPolicyText();
        tos.setText(sp);
        // LinkMovementMethod routes taps on the text to its ClickableSpans; without it the spans
        // are drawn but do not respond.
        tos.setMovementMethod(LinkMovementMethod.getInstance());
        // setStatusBarColor exists only from API 21. On older versions the status bar keeps its
        // default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour is derived from the title_bar colour through
            // ScreenUtils.toStatusBarColor.
            getWindow().setStatusBarColor(ScreenUtils.toStatusBarColor(getResources().getColor(R.color.title_bar)));
        }

        TextView version = (TextView) findViewById(R.id.about_version);
        PackageManager pkManager = getPackageManager();
        PackageInfo packInfo = null;
        // Looks up this app's own package with flags 0. On NameNotFoundException the trace is
        // printed and packInfo stays null.
        try {
            packInfo = pkManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, a versionName of 1.2.0 is shown as "v.1.2.0".
        version.setText("v." + packInfo.versionName);
    }


    private SpannableString buildPolicyText() {
        // Html.fromHtml turns the resource's markup into styled text. The SpannableString built
        // from it is what the spans below are attached to.
        Spanned html = Html.fromHtml(getResources().getString(R.string.privacy_policy_terms_of_service));
        SpannableString sp = new SpannableString(html);
        // The policy text is split at its first "&". The text must contain one, because the span
        // ends below are computed from this index. Example: in "Terms & Privacy", it is 6.
        int ampersandIndex = sp.toString().indexOf("&");
        if (AppConfig.DEBUG) {
            Log.d(LOG_TAG, "&.index:" + ampersandIndex);
        }
        // Opens the first page. Any exception from startActivity, such as when no app can view the
        // link, is caught and printed, so the tap then does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://policies.example/docs/privacy_files/app/store/protocol.html");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The end index is exclusive, so [0, ampersandIndex - 1) leaves out the character just
        // before "&". With ampersandIndex = 6 this covers "Terms" and not the space.
        sp.setSpan(clickableSpan, 0, ampersandIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Paints the same range white.
        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ampersandIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://policies.example/docs/privacy_files/app/store/privacy.html");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The second span runs from one past "&" to the end. With "Terms & Privacy" (length 15)
        // that is [7, 15), which includes the space before "Privacy".
        sp.setSpan(clickableSpan, ampersandIndex + 1, html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.WHITE), ampersandIndex + 1, html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.back_image:
                finish();
                break;
        }
    }
}
