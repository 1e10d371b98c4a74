package app.mods.mine.furniture;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial as soon as it is built and tells its delegate when the ad is loaded and
 * when it is closed; an ad that fails to load counts as closed.
 */
public class AdMobFullscreenManager {

    public interface AdMobFullscreenDelegate {
        void ADLoaded();

        void ADIsClosed();
    }

    /**
     * Set once the screen asked for the ad, so a late load still shows it.
     */
    public boolean tryingShowDone;

    private InterstitialAd interstitialAd;

    public AdMobFullscreenManager(Context context, final AdMobFullscreenDelegate delegate) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                delegate.ADLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                delegate.ADIsClosed();
            }

            @Override
            public void onAdClosed() {
                delegate.ADIsClosed();
            }
        });
        reloadAd();
    }

    public void reloadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void completed() {
        tryingShowDone = true;
        if (interstitialAd.isLoaded()) {
            showAd();
        }
    }

    public void showAd() {
        interstitialAd.show();
    }
}
