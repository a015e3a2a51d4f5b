package com.galtania.animals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

    /**
     * Opens this app's page in the app store, the page whose link ShareController.shareApp shares.
     */
    static void openAppStore(Activity activity) {
        String appLink = "https://play.google.com/store/apps/details?id=";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink.concat(activity.getPackageName())));
        activity.startActivity(intent);
    }
}
