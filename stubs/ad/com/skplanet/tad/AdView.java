/*
 * Stand-in for the ad SDK's banner (an ad service is not rebuilt here): a plain visible View with
 * the members the app calls. It loads and shows no ad.
 */
package com.skplanet.tad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	public enum AnimationType { ROTATE3D_180_VERTICAL }

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(90, 90, 90));
		setMinimumHeight((int)(50 * context.getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onMeasure(int nWidthSpec, int nHeightSpec) {
		setMeasuredDimension(getDefaultSize(0, nWidthSpec), getSuggestedMinimumHeight());
	}

	public void setClientId(String strClientId) {}
	public void setSlotNo(int nSlotNo) {}
	public void setAnimationType(AnimationType type) {}
	public void setRefreshInterval(int nSeconds) {}
	public void setUseBackFill(boolean bTUse) {}
	public void setTestMode(boolean bTTest) {}
	public void startAd() {}
	public void destroyAd() {}
}
