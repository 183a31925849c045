/* Stand-in for the MoPub SDK (an ad service, not served here): it never has an ad to show. */
package com.mopub.nativeads;

public enum NativeErrorCode { NO_AD }
