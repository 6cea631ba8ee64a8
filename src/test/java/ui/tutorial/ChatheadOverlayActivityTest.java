/*
 * Drives the tutorial screen, reached as home row 4, under Robolectric's main looper. The first
 * test checks that the listener page follows the stored service flag after a pause and resume. It
 * then steps the pages with the next button, letting animations finish, and checks that finishing
 * stores tutorial_show so the launcher no longer opens the tutorial. The second test pauses the
 * Choreographer so animation frames run only as the clock advances. It pauses the activity at
 * three points in the peek page's animation, checks nothing moves while paused, and expects the
 * page to complete after the last resume.
 */
package ui.tutorial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import robj.floating.notifications.Global;
import robj.floating.notifications.R;
import robj.floating.notifications.utils.PrefUtils;
import ui.main.FromHome;
import ui.main.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatheadOverlayActivityTest {

    @Test
    public void pagesStepThroughAndTheListenerPageFollowsTheService() throws Exception {
        FromHome.freshInstall();
        ActivityController<ChatheadOverlayActivity> screen = FromHome.open(FromHome.home(), 4, ChatheadOverlayActivity.class);
        ChatheadOverlayActivity tutorial = screen.get();
        // Runs main-looper work due within one millisecond, such as tasks posted while the screen
        // started, before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        TextView message = (TextView) tutorial.findViewById(R.id.tutorial_listener_enabled);
        View enable = tutorial.findViewById(R.id.tutorial_listener_enable_btn);
        assertEquals(tutorial.getString(R.string.tutorial_service_not_enabled), message.getText().toString());
        enable.performClick();
        // The start is read from the application's shadow; reading it also removes it from the
        // queue that is checked at the end.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The user turns notification access on; the listener service stores that it is enabled.
        PrefUtils.setBooleanPref(Global.PREF_SERVICE_ENABLED, true);
        // The text is expected to change only after this pause and resume, not when the preference
        // is written.
        screen.pause().resume();
        assertEquals(tutorial.getString(R.string.tutorial_service_enabled), message.getText().toString());
        assertEquals(View.GONE, enable.getVisibility());

        // Labels for pages 1 to 3: the last page's button reads got it, and one more click on it
        // finishes the screen.
        int[] labels = {R.string.next, R.string.next, R.string.got_it};
        for (int page = 1; page <= 3; page++) {
            tutorial.nextButton.performClick();
            assertEquals(page, tutorial.viewPager.getCurrentItem());
            // The move and peek pages say next once their animation has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            assertEquals(tutorial.getString(labels[page - 1]), tutorial.nextButton.getText().toString());
        }
        // The flag is false until the final click and true after it, so it records that the
        // tutorial was completed.
        assertFalse(PrefUtils.getBooleanPref("tutorial_show"));
        tutorial.nextButton.performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(PrefUtils.getBooleanPref("tutorial_show"));

        // The launcher's next start opens no tutorial.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The settings intent was already taken from the queue, so null means the new launcher
        // started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Runs the main looper in 50 ms steps: the animation frames keep to the clock and come in between. */
    private static void play(long millis) {
        // Takes about millis / 50 steps, rounded up: play(2100) runs 42 steps, or 2100 ms of clock
        // time.
        for (long t = 0; t < millis; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void thePeekPageStopsWhilePausedAndRunsAgainOnResume() throws Exception {
        FromHome.freshInstall();
        ActivityController<ChatheadOverlayActivity> screen = FromHome.open(FromHome.home(), 4, ChatheadOverlayActivity.class);
        ChatheadOverlayActivity tutorial = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        tutorial.nextButton.performClick();
        // Idling between the two clicks lets the move page's posted work run before the pager
        // moves on to the peek page at position 2.
        shadowOf(Looper.getMainLooper()).idle();
        tutorial.nextButton.performClick();
        assertEquals(2, tutorial.viewPager.getCurrentItem());
        // From here animation frames wait for the clock, so a pause can fall inside an animation.
        ShadowChoreographer.setPaused(true);
        // The peek page's own text (the move page has one too).
        View peek = (View) tutorial.findViewById(R.id.tutorial_chathead_3).getParent().getParent().getParent();
        TextView text = (TextView) peek.findViewById(R.id.tutorial_text);
        View second = peek.findViewById(R.id.tutorial_chathead_2);
        // Paused before its pulse starts at 2 s, in the pulse, and in the slide's 2 s wait (the
        // pulse's end shows the other chatheads).
        long[] pausedAt = {1000, 2100, 3000};
        // Expected text and visibility of the second chathead for each pause point, by index:
        // before the pulse nothing shows, during it only the text, and after it the other
        // chatheads too.
        String[] texts = {"", tutorial.getString(R.string.tutorial_text_peek_1), tutorial.getString(R.string.tutorial_text_peek_1)};
        int[] shown = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < pausedAt.length; i++) {
            play(pausedAt[i]);
            screen.pause();
            // Twelve paused seconds would be enough to reach next if the animation kept running,
            // so a skip label proves it stopped.
            play(12000);
            assertEquals(texts[i], text.getText().toString());
            assertEquals(shown[i], second.getVisibility());
            assertEquals(tutorial.getString(R.string.skip), tutorial.nextButton.getText().toString());
            screen.resume();
        }
        // After the last resume, the same twelve seconds let the animation finish and the label
        // turn to next.
        play(12000);
        assertEquals(tutorial.getString(R.string.next), tutorial.nextButton.getText().toString());
    }
}
