/*
 * Stand-in for the ad SDK's interstitial (an ad service is not rebuilt here): it can always load,
 * and loadAndShow reports the load to its listener. It shows nothing.
 */
package com.skplanet.tad;

import android.content.Context;

public class AdInterstitial {
	private AdInterstitialListener m_listener;

	public AdInterstitial(Context context) {}

	public void setClientId(String strClientId) {}
	public void setSlotNo(int nSlotNo) {}
	public void setTestMode(boolean bTTest) {}
	public void setUseBackFill(boolean bTUse) {}

	public void setListener(AdInterstitialListener listener) {
		m_listener = listener;
	}

	public boolean canLoadInterstitail() {
		return true;
	}

	public void loadAndShow() {
		if(m_listener != null)
			m_listener.onAdLoaded();
	}
}
