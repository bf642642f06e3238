/*
 * Application subclass that sets up the analytics and attribution libraries once per process and
 * shares their handles. onCreate stores the instance and the Firebase and Google Analytics handles
 * in static fields, so the static getters return null until it has run. The Google Analytics
 * tracker is built only on its first request.
 */
package com.lib;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

import java.util.Map;

public class App extends Application {
    private static final String APPMETRICA_KEY = "YOUR_APPMETRICA_API_KEY";
    private static final String GA_KEY = "YOUR_GA_TRACKING_ID";
    private static final String APPSFLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private static App app;
    private static FirebaseAnalytics firebaseAnalytics;
    private static GoogleAnalytics googleAnalytics;
    private static Tracker tracker;


    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        firebaseAnalytics = FirebaseAnalytics.getInstance(app);
        googleAnalytics = GoogleAnalytics.getInstance(app);

        // AppMetrica is activated with the key constant before activity auto tracking and push are
        // set up on the same application context.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(APPMETRICA_KEY).build();
        YandexMetrica.activate(app, config);
        YandexMetrica.enableActivityAutoTracking(app);
        YandexMetricaPush.init(app);

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // init registers the dev key and listener on the shared AppsFlyer instance before
        // startTracking is called on it.
        AppsFlyerLib.getInstance().init(APPSFLYER_KEY, conversionDataListener, app);
        AppsFlyerLib.getInstance().startTracking(app);
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Synchronized so that two callers racing on the first request cannot each build a tracker;
     * later calls return the same one. It needs onCreate to have set googleAnalytics first.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = googleAnalytics.newTracker(GA_KEY);
        }
        return tracker;
    }

    public static App getApp() {
        return app;
    }
}
