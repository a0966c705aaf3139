/*
 * Drives the Ppal activity under Robolectric by sending touches to its fingerprint pad and
 * advancing the paused main looper in 100 ms steps. After each step it checks the pad's drawable,
 * the status text, the answer button and the vibrator, all read through Robolectric shadows. The
 * back-key test installs a security manager whose exit check throws, so an exit call surfaces as
 * an exception instead of stopping the JVM.
 */
package che.liedetector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.ads.AdView;
import java.security.Permission;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PpalTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts from a freshly set-up
	 * activity.
	 */
	Ppal ppal = Robolectric.buildActivity(Ppal.class).setup().get();

	void touch(int action) {
		// Each event has time 0 and point (0,0); only the action differs between calls.
		ppal.fingerprintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	// Steps the clock one 100 ms frame at a time, as the scan timer does.
	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	int padDrawable() {
		// Gives the resource id the background was created from, so it can be compared with
		// R.drawable ids.
		return shadowOf(ppal.fingerprintView.getBackground()).getCreatedFromResId();
	}

	boolean vibrating() {
		return shadowOf(ppal.vibrator).isVibrating();
	}

	int huella(int n) {
		// Finds huellaN by name at run time; getIdentifier returns 0 if no such drawable exists.
		return ppal.getResources().getIdentifier("huella" + n, "drawable", ppal.getPackageName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void launchOpensPpalWithBannerAndHiddenAnswer() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("che.liedetector");
		// The cast to Ppal fails unless the launch intent resolves to that activity.
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		ppal = (Ppal) Robolectric.buildActivity(start, launch).setup().get();

		assertNotNull(((AdView) ppal.findViewById(R.id.adView)).request);
		assertEquals("myria.ttf", shadowOf(ppal.statusText.getTypeface()).getFontDescription().getFamilyName());
		assertEquals(R.drawable.huella6, padDrawable());
		assertEquals(View.INVISIBLE, ppal.statusText.getVisibility());
		assertEquals(View.INVISIBLE, ppal.answerButton.getVisibility());
	}

	@Test
	public void scanAnimatesVibratesAndAnswersByParity() {
		for (int scan = 0; scan < 2; scan++) {
			touch(MotionEvent.ACTION_DOWN);
			assertEquals(View.VISIBLE, ppal.statusText.getVisibility());
			assertEquals(View.INVISIBLE, ppal.answerButton.getVisibility());
			for (int frame = 1; frame <= 20; frame++) {
				frames(1);
				// Frame 1 shows huella61 and frame 11 shows huella71, after which it counts back:
				// frame 12 is huella70 and frame 20 is huella62.
				assertEquals(huella(frame <= 11 ? 60 + frame : 82 - frame), padDrawable());
				assertTrue(vibrating());
			}
			// The 21st frame ends the scan, restoring huella6 and revealing the answer.
			frames(1);
			assertEquals(R.drawable.huella6, padDrawable());
			assertEquals(View.INVISIBLE, ppal.statusText.getVisibility());
			assertFalse(vibrating());
			assertEquals(View.VISIBLE, ppal.answerButton.getVisibility());
			// An even randomText gives the green button and an odd one the red.
			int answer = Integer.parseInt(ppal.randomText) % 2 == 0 ? R.drawable.bverde : R.drawable.brojo;
			assertEquals(answer, shadowOf(ppal.answerButton.getBackground()).getCreatedFromResId());

			// Still held: a repeated press starts no new scan until the finger is lifted.
			touch(MotionEvent.ACTION_DOWN);
			frames(5);
			assertEquals(R.drawable.huella6, padDrawable());
			assertEquals(View.INVISIBLE, ppal.statusText.getVisibility());
			assertEquals(View.VISIBLE, ppal.answerButton.getVisibility());
			touch(MotionEvent.ACTION_UP);
		}
	}

	@Test
	public void releaseEarlyStopsScanAndNextPressStartsAfresh() {
		touch(MotionEvent.ACTION_DOWN);
		frames(10);
		// Ten frames is about half a scan, so the lift comes before the scan ends.
		touch(MotionEvent.ACTION_UP);
		assertEquals(R.drawable.huella6, padDrawable());
		assertEquals(View.INVISIBLE, ppal.statusText.getVisibility());
		frames(50);
		assertEquals(View.INVISIBLE, ppal.answerButton.getVisibility());

		touch(MotionEvent.ACTION_DOWN);
		// Twenty frames are not enough for the new press, so the aborted scan's progress did not
		// carry over.
		frames(20);
		assertEquals(View.INVISIBLE, ppal.answerButton.getVisibility());
		frames(1);
		assertEquals(View.VISIBLE, ppal.answerButton.getVisibility());
	}

	/**
	 * Thrown from checkExit in place of exiting, so assertBackExits can catch it.
	 */
	static class Exit extends SecurityException {
	}

	void assertBackExits() {
		try {
			ppal.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			fail("Back did not end the app");
		} catch (Exit expected) {
		}
	}

	@Test
	public void backEndsAppBeforeAndDuringScan() {
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, including the one needed to clear the manager
			// afterwards.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The app must exit with status 0.
				assertEquals(0, status);
				throw new Exit();
			}
		});
		try {
			assertBackExits();
			touch(MotionEvent.ACTION_DOWN);
			frames(5);
			assertBackExits();
			frames(5);
			assertEquals(View.INVISIBLE, ppal.answerButton.getVisibility());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
