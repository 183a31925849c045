/* Stand-in for the MoPub SDK (an ad service, not served here): it never has an ad to show. */
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { INFO }
}
