// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: only the Info type that
// AdvertisingInfoListener names.
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {

    public static final class Info {
    }
}
