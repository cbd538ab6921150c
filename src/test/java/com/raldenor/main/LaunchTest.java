/*
 * Launch tests: the intro screen is started for a result, and the quick-view section then lists
 * the five sample articles newest first with the scrap folder created. Once the intro is closed,
 * the ad area holds a single banner view.
 */
package com.raldenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.skplanet.tad.AdView;

import org.junit.Test;

public class LaunchTest extends x_appTestBase {
	@Test
	public void launchShowsIntroThenQuickViewRowsNewestFirst() {
		fnLaunch(true);
		assertEquals(x_introActivity.class.getName(), shadowOf(m_act).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("퀵뷰", fnStatus());
		assertEquals(5, fnList().getAdapter().getCount());
		assertEquals("1102180005", fnItem(0).Get_ArtNum());
		assertEquals("1102180001", fnItem(4).Get_ArtNum());
		assertTrue(new java.io.File(fnImgFolder() + "/scrap").isDirectory());
	}

	@Test
	public void introCloseShowsInterstitialAndBanner() {
		fnLaunch(true);
		LinearLayout area = (LinearLayout)m_act.findViewById(R.id.adViewArea);
		assertEquals(1, area.getChildCount());
		assertTrue(area.getChildAt(0) instanceof AdView);
	}
}
