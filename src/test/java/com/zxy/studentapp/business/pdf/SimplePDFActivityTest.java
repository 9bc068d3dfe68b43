/*
 * Drives SimplePDFActivity under Robolectric through its "path" and "title" intent extras,
 * checking the page counter, bar toggling, the toasts for absent or growing files, the back hook,
 * full screen on rotation and the share button. Each test builds the activity with open(), which
 * runs the lifecycle and then drains the main looper so posted work has finished before any
 * assertion. pdf() writes a real temporary PDF with a chosen page count. Static fields such as
 * pdfImpl and Constants.needShare outlive a single activity, so the tests that set them put them
 * back.
 */
package com.zxy.studentapp.business.pdf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zhixueyun.commonlib.utils.LightCache;
import com.zhixueyun.commonlib.view.share.Constants;
import com.zxy.studentapp.R;
import examples.PdfExample;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimplePDFActivityTest {

    @Test
    public void showsTitleAndPagesAndTapsToggleTheBars() throws Exception {
        // Four pages, so the counter starts at "1/4".
        SimplePDFActivity activity = open(pdf(4)).get();
        TextView page = activity.findViewById(R.id.page_tv);
        assertEquals("Notes", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("1/4", page.getText().toString());
        // The pager is the first child of the pdf_content container.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.pdf_content)).getChildAt(0);
        // Pager items are zero-based, so item 2 is shown as "3/4".
        pager.setCurrentItem(2);
        assertEquals("3/4", page.getText().toString());
        // A click on a page hides the counter and the title bar together, and the next click
        // brings both back.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.title_view).getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_view).getVisibility());
    }

    @Test
    public void missingFileToastsTheCachedOrBundledTextAndFinishes() {
        // A path without a scheme that does not exist gives the bundled message when no cached
        // text is stored.
        SimplePDFActivity activity = open("/no/such.pdf").get();
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Text stored under this key in the LightCache preferences is shown instead of the bundled
        // text, as the "Gone" toast below confirms.
        RuntimeEnvironment.getApplication().getSharedPreferences(LightCache.PREFS_NAME, 0).edit()
                .putString("zxy.1067738", "Gone").commit();
        assertTrue(open("file:///no/such.pdf").get().isFinishing());
        assertEquals("Gone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileStillBeingWrittenToastsAndFinishes() throws Exception {
        // The file is created empty and grows while the activity is opening.
        File file = File.createTempFile("growing", ".pdf");
        // Writes 64 bytes every 10 ms for 100 rounds, so the file keeps changing for about a
        // second.
        Thread writer = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[64]);
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        // The 50 ms head start means the file already has content but is still growing when the
        // activity checks it.
        Thread.sleep(50);
        SimplePDFActivity activity = open(file.getPath()).get();
        // Joining lets the writer finish before the assertions run.
        writer.join();
        assertEquals("The file is still being written, please try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backRunsTheHookAndFinishes() throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals but
        // still has to hand back the activity it received.
        SimplePDFActivity[] played = new SimplePDFActivity[1];
        SimplePDFActivity.pdfImpl = a -> played[0] = (SimplePDFActivity) a;
        SimplePDFActivity activity = open(pdf(1)).get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cleared before the assertions so that a failing assert cannot leave the static hook set
        // for later tests.
        SimplePDFActivity.pdfImpl = null;
        assertSame(activity, played[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landscapeGoesFullScreenAndPortraitBack() throws Exception {
        ActivityController<SimplePDFActivity> controller = open(pdf(1));
        // Copies the current configuration so that only the orientation differs in the change that
        // is delivered.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // The activity is fetched again from the controller after each change rather than reused.
        assertTrue(fullScreen(controller.get()));
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertFalse(fullScreen(controller.get()));
    }

    @Test
    public void moreButtonShowsOnlyWhenSharingIsOnAndOpensThePopup() throws Exception {
        // The flag is read when the activity is built, so it is set before each open().
        Constants.needShare = false;
        assertEquals(View.INVISIBLE, open(pdf(1)).get().findViewById(R.id.title_more).getVisibility());
        Constants.needShare = true;
        SimplePDFActivity activity = open(pdf(1)).get();
        View more = activity.findViewById(R.id.title_more);
        // Reset as soon as the second activity exists; the assertions that follow show the button
        // keeps the visibility it was given at creation.
        Constants.needShare = false;
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The popup is found through the application shadow's record of the latest popup window.
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    private static boolean fullScreen(SimplePDFActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static String pdf(int pages) throws Exception {
        File file = File.createTempFile("doc", ".pdf");
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the sample's binary
        // content reaches the file unchanged.
        Files.write(file.toPath(), PdfExample.samplePdf(pages).getBytes("ISO-8859-1"));
        return file.getPath();
    }

    private static ActivityController<SimplePDFActivity> open(String path) {
        // setup() takes the activity through create, start, resume and visible, and the looper
        // idle then runs whatever those steps posted.
        ActivityController<SimplePDFActivity> controller = Robolectric.buildActivity(SimplePDFActivity.class,
                new Intent().putExtra("path", path).putExtra("title", "Notes")).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }
}
