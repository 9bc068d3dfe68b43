/*
 * Launches SimplePDFActivity with a path and title in its intent, replays the pdf.ops list against
 * its views, prints the screen state after launch and after each op, and saves a screenshot. When
 * no path is given, samplePdf builds a small PDF 1.5 file. Its page tree lives in a
 * Flate-compressed object stream indexed by a binary cross-reference stream, and each offset is
 * computed from the lengths of the strings before it.
 */
package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zhixueyun.commonlib.view.share.Constants;
import com.zxy.studentapp.R;
import com.zxy.studentapp.business.pdf.SimplePDFActivity;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens SimplePDFActivity as the app does. Input (system properties): pdf.path (default: a
 * three-page sample written to /tmp/sample.pdf), pdf.title, pdf.share (sharing on), pdf.ops
 * (comma-separated: swipe:PAGE (from 1), tap, rotate:land|port, more, back), pdf.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfExample {

    @Test
    public void run() throws Exception {
        String path = Screenshot.arg("pdf.path", "");
        if (path.isEmpty()) {
            path = "/tmp/sample.pdf";
            // ISO-8859-1 turns each char into one byte, which keeps the deflated data intact and
            // makes the offsets counted in chars byte offsets.
            Files.write(Paths.get(path), samplePdf(3).getBytes("ISO-8859-1"));
        }
        // needShare is a static flag, so it is set before the activity is built.
        Constants.needShare = Boolean.parseBoolean(Screenshot.arg("pdf.share", "true"));
        Intent intent = new Intent().putExtra("path", path).putExtra("title", Screenshot.arg("pdf.title", "Course notes"));
        ActivityController<SimplePDFActivity> controller = Robolectric.buildActivity(SimplePDFActivity.class, intent).setup();
        SimplePDFActivity activity = controller.get();
        print(activity, "opened");
        for (String op : Screenshot.arg("pdf.ops", "swipe:2,tap").split(",")) {
            if (op.isEmpty()) continue;
            String[] p = op.split(":");
            // The pager is the first child of R.id.pdf_content; if that view is missing pager is
            // null and swipe or tap throws NullPointerException.
            ViewPager pager = activity.findViewById(R.id.pdf_content) == null ? null
                    : (ViewPager) ((android.view.ViewGroup) activity.findViewById(R.id.pdf_content)).getChildAt(0);
            switch (p[0]) {
                // Pages count from 1 in the op and from 0 in the pager: swipe:2 selects item 1.
                case "swipe": pager.setCurrentItem(Integer.parseInt(p[1]) - 1); break;
                // tap clicks the pager's first child view, which need not be the page on show.
                case "tap": pager.getChildAt(0).performClick(); break;
                case "rotate":
                    Configuration c = new Configuration(activity.getResources().getConfiguration());
                    // Any value starting with land means landscape; anything else, port included,
                    // means portrait.
                    c.orientation = p[1].startsWith("land") ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                    controller.configurationChange(c);
                    break;
                case "more": activity.findViewById(R.id.title_more).performClick(); break;
                // onKeyDown is called directly with a fresh down event, without going through the
                // window.
                case "back": activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); break;
                default: throw new IllegalArgumentException(op);
            }
            shadowOf(getMainLooper()).idle();
            print(activity, op);
        }
        Screenshot.save(activity, Screenshot.arg("pdf.png", "/tmp/pdf.png"));
    }

    private static void print(SimplePDFActivity activity, String step) {
        shadowOf(getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.title_text);
        TextView page = activity.findViewById(R.id.page_tv);
        // Full screen is read from the window flags rather than from any view.
        boolean full = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        // The toast count is never reset, so once a toast has shown, each later line repeats the
        // latest one; the popup part shows only while the latest popup window is showing.
        System.out.println(step + ": title \"" + title.getText() + "\" " + visible(activity.findViewById(R.id.title_view))
                + ", page " + page.getText() + " " + visible(page) + ", share button " + visible(activity.findViewById(R.id.title_more))
                + (full ? ", full screen" : "")
                + (shadowOf(activity.getApplication()).getLatestPopupWindow() != null
                        && shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing() ? ", share popup open" : "") + (activity.isFinishing() ? ", finished" : "")
                + (ShadowToast.shownToastCount() > 0 ? ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"" : ""));
    }

    private static String visible(View v) {
        return v.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    /**
     * A PDF with the given number of empty pages, its page tree in a compressed object stream (PDF
     * 1.5, as LaTeX and office suites write them).
     */
    public static String samplePdf(int pages) {
        // Objects are 1 the catalog, 2 the page tree, 3 to 2+pages the pages, 3+pages the object
        // stream holding 2 and the pages, and 4+pages the cross-reference stream; with 3 pages
        // that is objects 1 to 7.
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        // The object stream's header pairs each object number with its offset after /First; the
        // tree, object 2, starts at 0.
        StringBuilder header = new StringBuilder("2 0");
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>\n");
        }
        String tree = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>\n";
        // Every page object has the same text, so each is objects.length()/pages chars long; with
        // 3 pages they start at tree.length() plus zero, one and two page lengths.
        for (int i = 0, at = tree.length(); i < pages; i++, at += objects.length() / pages) {
            header.append(' ').append(3 + i).append(' ').append(at);
        }
        header.append('\n');
        // /First is header.length() because the header ends with its newline and the tree starts
        // right after it.
        byte[] plain = (header + tree + objects).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
            out.write(plain);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // start ends right before the object stream, so its length is that object's offset.
        String start = "%PDF-1.5\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n";
        String body = start + (3 + pages) + " 0 obj << /Type /ObjStm /N " + (pages + 1) + " /First " + header.length()
                + " /Filter /FlateDecode /Length " + packed.size() + " >>\nstream\n"
                + packed.toString(StandardCharsets.ISO_8859_1) + "\nendstream\nendobj\n";
        // the cross-reference stream: type, offset or object stream, generation or index (W [1 4 2])
        ByteBuffer xref = ByteBuffer.allocate(7 * (pages + 5));
        // Entry 0 heads the free list with generation 65535, written as the short -1; object 1
        // sits at offset 9, just after the 9-char %PDF-1.5 line.
        xref.put((byte) 0).putInt(0).putShort((short) -1).put((byte) 1).putInt(9).putShort((short) 0);
        // Object 2 and each page are type 2 entries: stored in object 3+pages at index 0 for the
        // tree and 1 to pages for the pages.
        for (int i = 0; i <= pages; i++) xref.put((byte) 2).putInt(3 + pages).putShort((short) i);
        // The last two entries place the object stream at start.length() and the cross-reference
        // stream at body.length(), making pages+5 entries of 7 bytes, which matches /Size and the
        // buffer.
        xref.put((byte) 1).putInt(start.length()).putShort((short) 0).put((byte) 1).putInt(body.length()).putShort((short) 0);
        // startxref repeats body.length(), the offset of this stream.
        return body + (4 + pages) + " 0 obj << /Type /XRef /Size " + (pages + 5) + " /W [1 4 2] /Root 1 0 R /Length "
                + xref.capacity() + " >>\nstream\n" + new String(xref.array(), StandardCharsets.ISO_8859_1)
                + "\nendstream\nendobj\nstartxref\n" + body.length() + "\n%%EOF\n";
    }
}
