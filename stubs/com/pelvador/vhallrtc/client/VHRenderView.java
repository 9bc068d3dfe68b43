/*
 * Stand-in for the live SDK's video render view (a renderer, not served anywhere): a plain view
 * that shows the user id of the stream it stands for.
 */
package com.pelvador.vhallrtc.client;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class VHRenderView extends TextView {

    private final Stream stream;

    public VHRenderView(Context context, Stream stream) {
        super(context);
        this.stream = stream;
        setText(stream.userId);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public Stream getStream() {
        return stream;
    }
}
