// Stand-in for the MoPub SDK's impression data: AnalyticsAppsFlyer only probes for it by name.
package com.mopub.network;

public class ImpressionData {
}
