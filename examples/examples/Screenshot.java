/*
 * Helpers shared by the examples: reading input from system properties with a default, and
 * rendering an activity's decor view at a fixed 480 by 800 px into a PNG file.
 */
package examples;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws an activity's window into a PNG (the test needs @GraphicsMode(NATIVE)). */
public final class Screenshot {

    private Screenshot() {
    }

    public static void save(Activity activity, String path) throws IOException {
        View v = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        // Measure and layout come first so the decor view has the size the bitmap is drawn at.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            // PNG is lossless, so the quality 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot: " + path);
    }

    /** A system property given on the command line, or def. */
    public static String arg(String name, String def) {
        String v = System.getProperty(name);
        // Only a missing property falls back to def; a property given with no value is returned as
        // it is.
        return v == null ? def : v;
    }
}
