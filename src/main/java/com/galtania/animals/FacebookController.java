/*
 * Initializes the Facebook SDK, starts app event tracking and creates a logger when constructed,
 * then at once logs a Language event with the device's default language code; logRatingEvent later
 * logs a fixed Rating event through that same logger.
 */
package com.galtania.animals;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;

public class FacebookController {
    private AppEventsLogger logger;

    FacebookController(Activity activity) {
        FacebookSdk.sdkInitialize(activity);
        AppEventsLogger.activateApp(activity);
        logger = AppEventsLogger.newLogger(activity);

        logLanguageEvent();
    }

    private void logLanguageEvent() {
        String language = Locale.getDefault().getLanguage();
        Bundle parameters = new Bundle();
        parameters.putString("language", language);
        logger.logEvent("Language", parameters);
    }

    void logRatingEvent() {
        Bundle parameters = new Bundle();
        parameters.putString("rating", "5stars");
        logger.logEvent("Rating", parameters);
    }
}
