// Stand-in for AppMetrica Push (mobmetricapushlib, not served). The vendor's SDK registers with the
// vendor's push servers; this one only logs.
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public class YandexMetricaPush {
    public static void init(Context context) {
        Log.i("AppMetricaPushStandIn", "init for " + context.getPackageName());
    }
}
