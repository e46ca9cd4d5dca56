/* Stand-in for the ad services (com.qihoo.magic.ad): AdConfig names the product the ad and strategy
 * requests are made for (the application's package name). */
package com.qihoo.magic.ad;

import android.content.Context;

public class AdConfig {

    private static AdConfig sInstance;

    private String product = "";

    public static synchronized void init(Context context) {
        if (context != null) {
            getInstance().product = context.getPackageName();
        }
    }

    public static synchronized AdConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfig();
        }
        return sInstance;
    }

    private AdConfig() {
    }

    public String getProduct() {
        return product;
    }
}
