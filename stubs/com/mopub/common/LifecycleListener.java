// Stand-in for the MoPub SDK's Activity lifecycle listener; the adapters hand none.
package com.mopub.common;

public interface LifecycleListener {
}
