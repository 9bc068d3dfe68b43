/*
 * Checks subtitle display inside a VideoView, the SRT parser, and the timing of
 * DefaultSubtitleEngine. The shared SRT has three cues: a two-line one from 1 s to 3 s, a one-line
 * one from 4 s to 6.5 s, and a single line from 8 s to 9 s. Simulated time is advanced with
 * VideoViewTest.idle, which moves the main looper clock, and the shown cue follows the playback
 * position that clock drives. Loading runs off the main thread, so settle() combines real sleeps
 * with looper time before the cues are used.
 */
package com.zxy.video.subtitle;

import static com.zxy.video.views.VideoViewTest.host;
import static com.zxy.video.views.VideoViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zxy.video.subtitle.model.Subtitle;
import com.zxy.video.views.VideoView;
import com.zxy.videolib.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {

    private static final String SRT = "1\n00:00:01,000 --> 00:00:03,000\n你好\nHello\n\n"
            + "2\n00:00:04,000 --> 00:00:06,500\nOnly one<br>line? no: one\n\n"
            + "3\n00:00:08,000 --> 00:00:09,000\nSingle\n";

    @Test
    public void cuesShowInTheTwoViewsInSyncWithThePlayer() throws Exception {
        VideoView video = playing(SRT);
        TextView first = first(video);
        TextView second = second(video);
        // playing() has already idled 100 ms, so this lands at about 2.1 s, inside cue 1, whose
        // two lines are split across the two views.
        idle(2000);
        assertEquals("你好 Hello", first.getText() + " " + second.getText());
        assertEquals(View.VISIBLE, second.getVisibility());
        // About 3.6 s falls between cue 1 and cue 2, so the text is cleared.
        idle(1500);
        assertEquals("", first.getText().toString());
        // About 8.6 s falls inside cue 3, which has only one line, so the second view is gone.
        idle(5000);
        assertEquals("Single", first.getText().toString());
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void subtitleButtonHidesAndShowsThem() throws Exception {
        VideoView video = playing(SRT);
        // The layer holding both subtitle views is the parent of the first one.
        View layer = (View) first(video).getParent();
        assertTrue(layer.isShown());
        video.findViewById(R.id.subtitleCn).performClick();
        assertFalse(layer.isShown());
        video.findViewById(R.id.subtitleCn).performClick();
        assertTrue(layer.isShown());
    }

    @Test
    public void fullScreenRedrawsTheLastCueLarger() throws Exception {
        VideoView video = playing(SRT);
        idle(2000);
        // Pausing at about 2.1 s keeps cue 1 as the last cue shown, so full screen has something
        // to redraw.
        video.pause();
        float small = first(video).getTextSize();
        video.findViewById(R.id.fullscreen).performClick();
        assertEquals("你好", first(video).getText().toString());
        // Full screen draws the text at 21 sp converted to pixels, compared with a 0.5 px
        // tolerance.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, video.getResources().getDisplayMetrics()),
                first(video).getTextSize(), 0.5);
        assertTrue(first(video).getTextSize() > small);
    }

    @Test
    public void parserReadsTimesLinesBreaksAndSkipsMalformedBlocks() {
        // The input has a leading BOM, CRLF line ends, a block whose time line is invalid and is
        // dropped, and a final block with no index line that is still kept.
        List<Subtitle> cues = DefaultSubtitleEngine.parse("\uFEFF1\r\n01:02:03,004 --> 01:02:04.5\r\nA\r\nB\r\n\r\n"
                + "2\nnot a time\ntext\n\n00:00:01,000 --> 00:00:02,000\nx<br>y\n");
        assertEquals(2, cues.size());
        // 01:02:03,004 gives 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals(3723004, cues.get(0).start);
        // "04.5" uses a dot and a single digit, which is read as 500 ms, so the end is 3724500.
        assertEquals(3724500, cues.get(0).end);
        // Lines within a cue are joined with "<br>".
        assertEquals("A<br>B", cues.get(0).content);
        assertEquals("x<br>y", cues.get(1).content);
    }

    @Test
    public void enginePausesResumesAndResets() throws Exception {
        // A mutable array stands in for the player position that the engine reads through the
        // bound lambda.
        long[] position = {0};
        List<Subtitle> changes = new ArrayList<>();
        DefaultSubtitleEngine engine = new DefaultSubtitleEngine();
        engine.bindToVideoModule(() -> position[0]);
        engine.setOnSubtitleChangeListener(changes::add);
        // The engine starts once parsing has finished.
        engine.setOnSubtitlePreparedListener(list -> engine.start());
        engine.setSubtitlePath(srt(SRT));
        settle();
        // 1500 ms is inside cue 1.
        position[0] = 1500;
        idle(200);
        assertEquals("你好<br>Hello", changes.get(0).content);
        engine.pause();
        // While paused, moving into cue 2 at 4500 reports nothing.
        position[0] = 4500;
        idle(500);
        assertEquals(1, changes.size());
        // Resuming reports cue 2, so there are now two changes.
        engine.resume();
        idle(200);
        assertEquals(2, changes.size());
        // After reset, even a position inside cue 3 reports nothing until a new path is set.
        engine.reset();
        position[0] = 8500;
        idle(500);
        assertEquals(2, changes.size());
        // Reloading starts the engine again through the prepared listener, and the position of
        // 8500 is reported as cue 3 directly.
        engine.setSubtitlePath(srt(SRT));
        settle();
        assertEquals(3, changes.size());
        assertEquals("Single", changes.get(2).content);
    }

    /** Lets a load finish and its cues be reported. */
    private static void settle() throws Exception {
        // 50 rounds of 10 ms real sleep and 10 ms of looper time let the background load finish
        // and its callbacks run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    private static String srt(String text) throws Exception {
        File file = File.createTempFile("sub", ".srt");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    private static VideoView playing(String srt) throws Exception {
        VideoView video = host(com.zxy.video.views.VideoViewTest.INIT);
        // The subtitle file is loaded before subtitles are opened and playback begins.
        video.setSubtitlePath(srt(srt));
        settle();
        video.openSubtitle(true);
        video.play();
        idle(100);
        return video;
    }

    private static TextView first(VideoView video) {
        // The first view is the child at index 1 of subtitle_en_text's parent, and the second is
        // subtitle_en_text itself.
        return (TextView) ((ViewGroup) video.findViewById(R.id.subtitle_en_text).getParent()).getChildAt(1);
    }

    private static TextView second(VideoView video) {
        return video.findViewById(R.id.subtitle_en_text);
    }
}
