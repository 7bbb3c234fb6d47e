// Stand-in for the ad SDK's interstitial view, which no registry here serves; the app only
// declares fields of this type.
package com.smartadserver.library;

public class SmartAdServerAdInterstitialView {
}
