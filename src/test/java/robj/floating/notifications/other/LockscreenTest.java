/*
 * Checks that the Lockscreen activity asks its window to dismiss the keyguard and finishes itself
 * only when it is resumed for the second time.
 */
package robj.floating.notifications.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {

    @Test
    public void dismissesTheKeyguardAndFinishesOnItsSecondResume() {
        // setup runs create, start and resume, so this is the first resume, after which the
        // activity is still running.
        ActivityController<Lockscreen> controller = Robolectric.buildActivity(Lockscreen.class).setup();
        Lockscreen activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        assertFalse(activity.isFinishing());
        // A pause followed by a resume gives the second resume, and after it the activity must be
        // finishing.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
