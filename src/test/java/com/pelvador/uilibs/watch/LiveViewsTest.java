/*
 * Robolectric tests for two views. InterActiveAdapter shows VHRenderView rows in a RecyclerView,
 * keyed by each stream's userId. VHMarqueeView adds scrolling children over time according to a
 * VHMarqueeConfig. Rows are read only after row() forces a measure and layout so the list binds
 * them. Time is moved by advancing the paused main looper's clock with idle.
 */
package com.pelvador.uilibs.watch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvador.player.marquee.VHMarqueeConfig;
import com.pelvador.player.marquee.VHMarqueeView;
import com.pelvador.uilibs.R;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveViewsTest {

    private Activity activity;
    private RecyclerView list;
    private InterActiveAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new InterActiveAdapter(activity);
        list.setAdapter(adapter);
        // The list fills the activity so that layout passes bind its rows.
        activity.setContentView(list);
    }

    @Test
    public void newUserAppendsAndKnownUserReplacesInPlace() throws Exception {
        adapter.addData(render("a", false, false));
        adapter.addData(render("b", false, false));
        VHRenderView again = render("a", true, false);
        // Adding a known user replaces that user's row at its position, so the count stays 2 and
        // row 0 is the new view.
        adapter.addData(again);
        assertEquals(2, adapter.getItemCount());
        assertSame(again, row(0));
        // Adding under a user who has no row returns null.
        assertNull(adapter.addData("nobody", render("c", false, false)));
    }

    @Test
    public void mutedVideoShowsClosedCameraAndUpDateDataFlipsIt() throws Exception {
        adapter.addData(render("a", true, true));
        adapter.addData(render("b", false, false));
        // A stream muted for video gets the closed-camera drawable as background; an unmuted one
        // gets none.
        assertEquals(R.drawable.close_camera_bitmap, shadowOf(row(0).getBackground()).getCreatedFromResId());
        assertNull(row(1).getBackground());
        // upDateData sets the muted state per user, so the two backgrounds swap.
        adapter.upDateData("b", true);
        adapter.upDateData("a", false);
        assertNull(row(0).getBackground());
        assertEquals(R.drawable.close_camera_bitmap, shadowOf(row(1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void removeDataByUserAndAllOthers() throws Exception {
        for (String user : new String[]{"a", "b", "c", "d"}) adapter.addData(render(user, false, false));
        // With true, only b is removed, 4 to 3; with false, every row but c is removed, 3 to 1.
        adapter.removeData("b", true);
        assertEquals(3, adapter.getItemCount());
        adapter.removeData("c", false);
        assertEquals(1, adapter.getItemCount());
        assertEquals("c", row(0).getStream().userId);
    }

    @Test
    public void marqueeAddsAtOnceAndPerIntervalPausesResumesAndIgnoresSecondConfig() {
        VHMarqueeView marquee = marquee();
        marquee.setScrollingInfo(config(1, "first"));
        // The first child is added at once; with interval 1, one more comes after 1000 ms.
        assertEquals(1, marquee.getChildCount());
        idle(1000);
        assertEquals(2, marquee.getChildCount());
        // While stopped, 2000 ms add nothing.
        marquee.stopScroll();
        idle(2000);
        assertEquals(2, marquee.getChildCount());
        marquee.startScroll();
        // After resuming, the second config is ignored and the original schedule adds a third
        // child after 1000 ms.
        marquee.setScrollingInfo(config(1, "second"));
        idle(1000);
        assertEquals(3, marquee.getChildCount());
    }

    @Test
    public void finishedViewRemovesItselfAndDisplayType2ReusesOneViewUntilStopped() {
        VHMarqueeView marquee = marquee();
        VHMarqueeConfig config = config(1, "x");
        // Interval 1 added a child per 1000 ms, so interval 100 adds none within 20 s; the first
        // child finishes and removes itself, leaving 0.
        config.interval = 100;
        marquee.setScrollingInfo(config);
        idle(20000);
        assertEquals(0, marquee.getChildCount());

        VHMarqueeView shared = marquee();
        shared.setScrollingInfo(config(2, "y"));
        View first = shared.getChildAt(0);
        idle(3000);
        assertEquals(1, shared.getChildCount());
        // Display type 2 keeps one child and reuses the same view, even after a stop and start.
        assertSame(first, shared.getChildAt(0));
        shared.stopScroll();
        shared.startScroll();
        idle(1000);
        assertEquals(1, shared.getChildCount());
    }

    private VHMarqueeView marquee() {
        VHMarqueeView marquee = new VHMarqueeView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(marquee);
        activity.setContentView(root);
        return marquee;
    }

    private static VHMarqueeConfig config(int displayType, String text) {
        VHMarqueeConfig config = new VHMarqueeConfig(text, 0, 20, 2, displayType);
        // Interval 1 gives one new child per second in these tests.
        config.interval = 1;
        return config;
    }

    private VHRenderView render(String user, boolean local, boolean muted) throws Exception {
        Stream stream = new Stream(user, local);
        JSONObject mute = new JSONObject().put("video", muted);
        // A local stream's mute state is read from muteStream, a remote one's from
        // remoteMuteStream.
        if (local) stream.muteStream = mute; else stream.remoteMuteStream = mute;
        return new VHRenderView(activity, stream);
    }

    /** The render view bound at position, after a layout pass. */
    private VHRenderView row(int position) {
        // Posted updates run first; an exact 480x800 measure and layout then make the list bind
        // the visible rows.
        idle(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Each row is a RelativeLayout whose first child is the render view.
        return (VHRenderView) ((RelativeLayout) list.getLayoutManager().findViewByPosition(position)).getChildAt(0);
    }

    private static void idle(long millis) {
        // Advances the looper clock by millis and runs every task due within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
