package com.raldenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NetworkRotationTest extends x_appTestBase {
	/**
	 * Clicks a button of an AlertDialog found by its id, then waits until the dialog no longer
	 * shows before the test goes on.
	 */
	private void fnClick(int nDialog, int nButton) {
		((AlertDialog)shadowOf(m_act).getDialogById(nDialog)).getButton(nButton).performClick();
		fnWaitFor(() -> !shadowOf(m_act).getDialogById(nDialog).isShowing());
	}

	@Test
	public void noNetworkAtLaunchShowsDialog6WhoseButtonEndsTheActivity() {
		// -1 stands for no network; the other calls pass ConnectivityManager types.
		fnSetNetwork(-1);
		fnLaunch(false);
		fnWaitFor(() -> shadowOf(m_act).getDialogById(6) != null);
		fnClick(6, AlertDialog.BUTTON_POSITIVE);
		assertTrue(m_act.isFinishing());
	}

	@Test
	public void mobileDataAtLaunchShowsDialog5ConnectLoadsCancelEnds() {
		fnSetNetwork(ConnectivityManager.TYPE_MOBILE);
		fnLaunch(false);
		fnWaitFor(() -> shadowOf(m_act).getDialogById(5) != null);
		// The list is still empty while dialog 5 waits, so loading holds until the user answers.
		assertEquals(0, fnList().getAdapter().getCount());
		fnClick(5, AlertDialog.BUTTON_POSITIVE);
		fnWaitFor(() -> fnList().getAdapter().getCount() == 5);

		// A second launch shows dialog 5 again, and cancelling it finishes the activity.
		fnLaunch(false);
		fnWaitFor(() -> shadowOf(m_act).getDialogById(5) != null);
		fnClick(5, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(m_act.isFinishing());
	}

	@Test
	public void laterActionsWarnOnMobileDataAndStopWithoutNetwork() {
		fnLaunch(true);
		fnSetNetwork(ConnectivityManager.TYPE_MOBILE);
		m_act.findViewById(R.id.menuBtn2).performClick();
		assertTrue(shadowOf(m_act).getDialogById(7).isShowing());
		fnClick(7, AlertDialog.BUTTON_POSITIVE); // replays the held-back section
		fnWaitFor(() -> fnStatus().equals("Editor's Choice") && fnList().getAdapter().getCount() == 10);

		fnSetNetwork(ConnectivityManager.TYPE_WIFI);
		m_act.findViewById(R.id.menuBtn1).performClick();
		fnWaitFor(() -> fnStatus().equals("퀵뷰"));
		fnSetNetwork(ConnectivityManager.TYPE_MOBILE);
		m_act.findViewById(R.id.menuBtn3).performClick();
		// Declining dialog 7 drops the held-back section, so the status stays at the quick view.
		fnClick(7, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("퀵뷰", fnStatus());

		fnSetNetwork(-1);
		shadowOf(m_act).clickMenuItem(2); // 제보하기
		assertTrue(shadowOf(m_act).getDialogById(8).isShowing());
		assertEquals(x_introActivity.class.getName(), fnLastStarted().getComponent().getClassName()); // no mail
	}

	@Test
	public void rotationKeepsTheHighlightedSectionAndLaysOutEachOrientation() {
		fnLaunch(true);
		m_act.findViewById(R.id.menuBtn3).performClick();
		fnWaitFor(() -> fnStatus().equals("Best CLICK"));

		RuntimeEnvironment.setQualifiers("+land");
		m_ctrl.configurationChange();
		// The configuration change is handled in place: the same activity instance stays and is
		// not recreated.
		assertSame(m_act, m_ctrl.get());
		// The highlighted third button switches to the landscape (btnh) drawable, while the other
		// buttons use their plain one.
		assertEquals(R.drawable.btnh03ov, fnBackground(R.id.menuBtn3));
		assertEquals(R.drawable.btnh01, fnBackground(R.id.menuBtn1));
		assertEquals(0, m_act.findViewById(R.id.vwLogo).getLayoutParams().height);

		RuntimeEnvironment.setQualifiers("+port");
		m_ctrl.configurationChange();
		assertEquals(R.drawable.btnv03ov, fnBackground(R.id.menuBtn3));
		// In portrait the logo is 40 dp high, e.g. 60 px at density 1.5; in landscape its height
		// is 0.
		assertEquals(Math.round(40 * m_act.getResources().getDisplayMetrics().density), m_act.findViewById(R.id.vwLogo).getLayoutParams().height);
		assertFalse(m_act.isFinishing());
	}
}
