// Stand-in for AppsFlyer's ad revenue add-on (not served here): keeps the networks it was
// initialized with and logs what it is asked to record.
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdRevenueWrapperType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppsFlyerAdRevenue {
    private static final String TAG = "AppsFlyerAdRevenue";
    private static AppsFlyerAdRevenue instance;

    private final List<AppsFlyerAdRevenueWrapperType> networks;

    private AppsFlyerAdRevenue(List<AppsFlyerAdRevenueWrapperType> networks) {
        this.networks = networks;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
        Log.i(TAG, "initialized for " + adRevenue.networks);
    }

    public static MoPubWrapper moPubWrapper() {
        return new MoPubWrapper();
    }

    public static class Builder {
        private final List<AppsFlyerAdRevenueWrapperType> networks = new ArrayList<>();

        public Builder(Application application) {
        }

        public Builder addNetworks(AppsFlyerAdRevenueWrapperType... types) {
            networks.addAll(Arrays.asList(types));
            return this;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(networks);
        }
    }

    public static class MoPubWrapper {
        /**
         * This only writes a log line and sends nothing, whereas the add-on reports the
         * impression's revenue to AppsFlyer.
         */
        public void recordImpressionData() {
            if (instance != null && instance.networks.contains(AppsFlyerAdRevenueWrapperType.MOPUB)) {
                Log.i(TAG, "recording MoPub impression data");
            } else {
                Log.i(TAG, "not initialized for MoPub");
            }
        }
    }
}
