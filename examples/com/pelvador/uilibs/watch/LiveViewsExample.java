/*
 * Builds a RecyclerView driven by InterActiveAdapter with a VHMarqueeView over it, replays the
 * views.ops list against the adapter, then runs the marquee for a number of simulated seconds and
 * saves a screenshot. Each op creates or targets a VHRenderView through render(). After each op,
 * idle and layout let the list rebind so rows() can print user ids and camera state. The marquee
 * phase moves the main looper clock one second at a time, calls stopScroll and startScroll at the
 * chosen seconds and prints how many child views the marquee holds.
 */
package com.pelvador.uilibs.watch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.pelvador.player.marquee.VHMarqueeConfig;
import com.pelvador.player.marquee.VHMarqueeView;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;
import examples.Screenshot;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Puts the interactive render-view list and a marquee on a screen. Input (system properties):
 * views.ops, comma-separated: add:USER[:local][:muted] (a new render view), replace:USER
 * (addData(uId, view)), mute:USER:true|false (upDateData), remove:USER, others:USER (removeData
 * of all other users); marquee.text, marquee.color, marquee.size (px), marquee.position (1-4),
 * marquee.type (2 reuses one view), marquee.interval (s), marquee.seconds (how long to watch),
 * marquee.pause (FROM-TO: stopScroll at second FROM, startScroll at second TO); views.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewsExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so setContentView below
        // attaches the views to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        InterActiveAdapter adapter = new InterActiveAdapter(activity);
        list.setAdapter(adapter);
        VHMarqueeView marquee = new VHMarqueeView(activity);
        // The marquee is added after the list, so in the FrameLayout it is drawn over the list.
        root.addView(list);
        root.addView(marquee);
        activity.setContentView(root);

        // Each op is split on ':' so p[0] is the verb and p[1] the user. With the default ops u1
        // is added a second time at the end, as a remote, unmuted view, which shows what addData
        // does with a repeated user.
        for (String op : Screenshot.arg("views.ops", "add:u1:local,add:u2:muted,add:u3,mute:u3:true,add:u1").split(",")) {
            String[] p = op.split(":");
            switch (p[0]) {
                case "add": adapter.addData(render(activity, p)); break;
                case "replace": adapter.addData(p[1], render(activity, p)); break;
                // A third part other than a case-insensitive "true" gives false, and a mute op
                // with no third part throws ArrayIndexOutOfBoundsException.
                case "mute": adapter.upDateData(p[1], Boolean.parseBoolean(p[2])); break;
                case "remove": adapter.removeData(p[1], true); break;
                case "others": adapter.removeData(p[1], false); break;
                default: throw new IllegalArgumentException(op);
            }
            // idle(0) runs what the adapter posted without moving the clock, and layout then makes
            // the RecyclerView bind rows, so rows() sees the list after this op.
            idle(0);
            layout(activity);
            System.out.println(op + " -> rows: " + rows(list));
        }

        VHMarqueeConfig config = new VHMarqueeConfig(Screenshot.arg("marquee.text", "user u1 watching"),
                Color.parseColor(Screenshot.arg("marquee.color", "#FFEB3B")),
                Integer.parseInt(Screenshot.arg("marquee.size", "32")),
                Integer.parseInt(Screenshot.arg("marquee.position", "2")),
                Integer.parseInt(Screenshot.arg("marquee.type", "1")));
        config.interval = Integer.parseInt(Screenshot.arg("marquee.interval", "2"));
        marquee.setScrollingInfo(config);
        int seconds = Integer.parseInt(Screenshot.arg("marquee.seconds", "6"));
        // With the default "-", split drops the trailing empty strings and returns an empty array,
        // so no pause happens; "3-5" gives {"3","5"}, stopping at second 3 and starting again at
        // second 5.
        String[] pause = Screenshot.arg("marquee.pause", "-").split("-");
        // The loop covers second 0 through seconds inclusive and advances the clock 1000 ms
        // between them but not after the last, so the default 6 gives seven reports over six
        // simulated seconds.
        for (int s = 0; s <= seconds; s++) {
            // The stop check runs before the start check, so FROM equal to TO stops and restarts
            // in the same second.
            if (pause.length == 2 && s == Integer.parseInt(pause[0])) marquee.stopScroll();
            if (pause.length == 2 && s == Integer.parseInt(pause[1])) marquee.startScroll();
            layout(activity);
            System.out.println("marquee after " + s + " s: " + marquee.getChildCount() + " scrolling view(s)");
            if (s < seconds) idle(1000);
        }
        Screenshot.save(activity, Screenshot.arg("views.png", "/tmp/live-views.png"));
    }

    private static VHRenderView render(Activity activity, String[] p) throws Exception {
        // Any part of the op equal to "local" or "muted" counts, whatever its position;
        // replace:USER has neither, giving a remote stream that is not muted.
        boolean local = java.util.Arrays.asList(p).contains("local");
        Stream stream = new Stream(p[1], local);
        JSONObject mute = new JSONObject().put("video", java.util.Arrays.asList(p).contains("muted"));
        // The flag goes to muteStream for a local stream and to remoteMuteStream otherwise, as
        // JSON such as {"video":true}.
        if (local) stream.muteStream = mute; else stream.remoteMuteStream = mute;
        return new VHRenderView(activity, stream);
    }

    private static String rows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is taken to be a RelativeLayout whose first child is the VHRenderView; only
            // rows the RecyclerView has laid out are counted.
            View render = ((RelativeLayout) list.getChildAt(i)).getChildAt(0);
            b.append(((VHRenderView) render).getStream().userId)
                    .append(render.getBackground() == null ? "[camera on] " : "[closed camera] ");
        }
        return b.toString();
    }

    private static void layout(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at a fixed 480 by 800 px gives the views a size,
        // which the RecyclerView needs before it creates any rows; Screenshot.save uses the same
        // size.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock by millis and runs each task due by then; with
        // 0 it only runs tasks already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
