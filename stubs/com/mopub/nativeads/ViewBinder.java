/* Stand-in for the MoPub SDK (an ad service, not served here): it never has an ad to show. */
package com.mopub.nativeads;

public class ViewBinder {
    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder titleId(int id) { return this; }
        public Builder textId(int id) { return this; }
        public Builder mainImageId(int id) { return this; }
        public Builder iconImageId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public Builder privacyInformationIconImageId(int id) { return this; }
        public Builder sponsoredTextId(int id) { return this; }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
