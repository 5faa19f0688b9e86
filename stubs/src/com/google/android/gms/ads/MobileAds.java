// Stand-in for the AdMob SDK's MobileAds: initialize does nothing, there is no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
