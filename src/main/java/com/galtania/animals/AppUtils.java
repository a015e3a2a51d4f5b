package com.galtania.animals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {
    /** The app store's page link, completed by the package name. */
    static final String APP_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens this app's page in the app store, the page whose link ShareController.shareApp shares.
     */
    static void openAppStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_LINK.concat(activity.getPackageName())));
        activity.startActivity(intent);
    }
}
