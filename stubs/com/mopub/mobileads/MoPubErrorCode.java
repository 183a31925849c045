/* Stand-in for the MoPub SDK (an ad service, not served here): it never has an ad to show. */
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_AD, NOT_LOADED }
