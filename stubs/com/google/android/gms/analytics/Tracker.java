// Stand-in for Google Analytics' Tracker. The vendor's tracker sends hits to the vendor's servers;
// this one only keeps its tracking id.
package com.google.android.gms.analytics;

public class Tracker {
    final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
