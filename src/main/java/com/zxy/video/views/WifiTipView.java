/*
 * Adds a full-size tip overlay to the VideoView and shows a message with a data size highlighted
 * in colour, or hides it; the overlay's button forwards taps to root.onWifiTipSet(). Until init()
 * runs, wifiTipWrapper is null, so wifiTipDisplay does nothing.
 */
package com.zxy.video.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhixueyun.commonlib.utils.LightCache;
import com.zxy.videolib.R;

public class WifiTipView {
    private RelativeLayout wifiControllerWrapper;
    private RelativeLayout wifiTipWrapper;
    private View wifiTipBtn;
    private TextView wifiTipText;
    private VideoView root;
    private Context mContext;
    private float scale;

    public WifiTipView(VideoView root, Context context) {
        this.root = root;
        this.mContext = context;
        scale = context.getResources().getDisplayMetrics().density;
    }

    public void init() {
        // Params are set explicitly because inflating with a null parent drops the layout root's
        // own params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        wifiControllerWrapper = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.video_wifi_tip_layout, null);
        wifiControllerWrapper.setLayoutParams(params);
        root.addView(wifiControllerWrapper);
        wifiTipWrapper = wifiControllerWrapper.findViewById(R.id.wifi_tip_wrapper);
        wifiTipBtn = wifiControllerWrapper.findViewById(R.id.wifi_tip_btn);
        wifiTipText = wifiControllerWrapper.findViewById(R.id.wifi_tip);
        LightCache.getInstance(mContext).get("zxy.105140");
        wifiTipBtn.setOnClickListener(v -> root.onWifiTipSet());
    }

    //wifi提示展示
    public void wifiTipDisplay(boolean val, float total) {
        if (wifiTipWrapper != null) {
            if (val) {
                String dx;
                // The unit is chosen by truncating to int. For example, total=3,500,000 gives
                // KB≈3418 and M≈3.34, so "3.3M". total=2048 gives M<1 and KB=2, so "2.0KB".
                // total=500 gives "500.0B". String.format uses the default locale, so the decimal
                // separator can be a comma.
                float unit = 1024;
                float KB = total / unit;
                float M = KB / unit;
                if ((int) M > 0) {
                    dx = String.format("%.1f", M) + "M";
                } else if ((int) KB > 0) {
                    dx = String.format("%.1f", KB) + "KB";
                } else {
                    dx = String.format("%.1f", total) + "B";
                }
                try {
                    // The "$" in the string resource is replaced by the size. Any exception in
                    // this block, including the cast or an invalid span range, leaves the text and
                    // visibility unchanged.
                    String contentAll = ((String) mContext.getResources().getText(R.string.wifi_tip_str)).replace("$", dx);
                    SpannableString spanString = new SpannableString(contentAll);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#42d2ad"));
                    // The colour span covers the first occurrence of the size text in the message.
                    spanString.setSpan(span, contentAll.indexOf(dx), contentAll.indexOf(dx) + dx.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    wifiTipText.setText(spanString);
                    wifiTipWrapper.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } else {
                // Hiding works whether or not the tip was shown before.
                wifiTipWrapper.setVisibility(View.GONE);
            }
        }
    }
}
