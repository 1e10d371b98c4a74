/*
 * Starts the Mobile Ads SDK and AppMetrica with activity auto-tracking when the process's
 * Application is created, and keeps the application context in a static field for code without a
 * Context.
 */
package app.mods.mine.furniture;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(Constants.APPMETRICA_ID); // create our settings
        YandexMetrica.activate(getApplicationContext(), configBuilder.build()); // activate AppMetrica with these settings
        YandexMetrica.enableActivityAutoTracking(this); // enable tracking of activity
        // Set only here, so getAppContext returns null until onCreate has run.
        context = getApplicationContext();

    }

    public static Context getAppContext() {
        return context;
    }
}
