// Stand-in for AppsFlyer's ad revenue add-on (not served here): the mediation networks it wraps.
package com.appsflyer.adrevenue.adnetworks;

public enum AppsFlyerAdRevenueWrapperType {
    MOPUB
}
