/*
 * Shows the splash layout with a progress bar while AdMobFullscreenManager loads an interstitial,
 * then closes itself once the ad is closed; the static Ads.go flag makes only every other launch
 * request an ad.
 */
package app.mods.mine.furniture.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import app.mods.mine.furniture.AdMobFullscreenManager;
import app.mods.mine.furniture.Ads;
import app.mods.mine.furniture.R;

public class InterActivity extends AppCompatActivity implements AdMobFullscreenManager.AdMobFullscreenDelegate {

    private ProgressBar mProgress;
    private AdMobFullscreenManager fullscreenManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        mProgress = findViewById(R.id.splash_screen_progress_bar);

        // Ads.go flips on every launch: with it initially true the first launch requests an ad,
        // the second finishes at once, the third requests again.
        if (Ads.go){

            Ads.go = !Ads.go;                                                                       //вообще переключатель на начальном состоянии тру

            getAdManager().completed();


        }else{
            Ads.go = !Ads.go;                                                                       //ad skipped this time, enable it for the next time
            finish();
        }



    }


    /**
     * Creates the manager lazily, with this activity as both context and delegate.
     */
    private AdMobFullscreenManager getAdManager() {
        if (fullscreenManager == null) {
            configureManager();
        }
        return fullscreenManager;
    }



    private void configureManager() {
        if (fullscreenManager == null) {
            fullscreenManager = new AdMobFullscreenManager(this, this);
        } else {
            fullscreenManager.reloadAd();
        }
    }


    /**
     * The ad is shown, and the screen later finished, only when the manager's tryingShowDone flag
     * is set.
     */
    @Override
    public void ADLoaded() {
        if (getAdManager().tryingShowDone) {
            getAdManager().showAd();
        }
    }


    @Override
    public void ADIsClosed() {
        if (getAdManager().tryingShowDone) {
            finish();
        }
    }

}
