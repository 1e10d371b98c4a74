package app.mods.mine.furniture;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Callback for delivering the advertising info
 */
public interface AdvertisingInfoListener {

    /**
     * Called with the received advertising info
     */
    void onInfoReceived(AdvertisingIdClient.Info advertisingInfo);
}
