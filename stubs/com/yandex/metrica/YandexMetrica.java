// Stand-in for AppMetrica. The vendor's SDK sends events to the vendor's servers; this one only
// logs that it was activated and that activity tracking was asked for.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {
    private static final String TAG = "AppMetricaStandIn";

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activated with key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "activity auto-tracking for " + application.getPackageName());
    }
}
