/*
 * Stand-in for the ad SDK's interstitial listener (an ad service is not rebuilt here): the
 * callbacks the app implements.
 */
package com.skplanet.tad;

public interface AdInterstitialListener {
	enum ErrorCode {}

	void onAdFailed(ErrorCode code);
	void onAdClosed();
	void onAdLoaded();
	void onAdReceived();
	void onAdWillLoad();
	void onAdWillReceive();
}
