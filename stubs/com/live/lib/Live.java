package com.live.lib;

import android.app.Activity;

/**
 * Stand-in for the privacy-page library, which no package registry serves. The screens call it
 * as they open; it shows no page of its own and leaves the calling screen as it is.
 */
public class Live {
    private static final Live INSTANCE = new Live();

    public static Live sharedInstance() {
        return INSTANCE;
    }

    public void showPrivacy(Activity activity) {
    }

    public void showPermissionSettingPage(Activity activity) {
    }

    public void showRevokePrivacyAuth(Activity activity) {
    }
}
