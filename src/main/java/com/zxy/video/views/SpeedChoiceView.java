/*
 * Builds a speed-choice side panel on the VideoView. setData parses a "speed" JSON object into
 * labels and a default. init() lays out one row per label on a blurred panel covering the right
 * fifth of the screen. Tapping a row reports the choice to root.onSpeedSet and hides the panel.
 * setData must come before init(), because rows are built from speedDatas only when the panel is
 * created; release() removes the panel so a later init() rebuilds it.
 */
package com.zxy.video.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zhixueyun.commonlib.utils.FastBlur;
import com.zhixueyun.commonlib.utils.GsonInstance;
import com.zhixueyun.commonlib.utils.PhoneUtils;
import com.zxy.videolib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SpeedChoiceView {
    private RoundRelativeLayout speedChoiceView;

    /**
     * Each label carries an "x" suffix and keeps the HashMap iteration order from setData, which
     * is not sorted.
     */
    private List<String> speedDatas = new ArrayList<>();
    /**
     * initSpeed is the currently highlighted label and defaultSpeed is the "select" value; both
     * have the "x" suffix and stay null until setData sees "select".
     */
    private String initSpeed, defaultSpeed;

    /**
     * This holds the index of the highlighted row, which is also that row's view id.
     */
    private int lastSpeedIndex = 0;
    private VideoView root;
    private Context mContext;
    private float scale;

    private HashMap<String, String> mSpeedMap;

    /***
     * 倍速
     ***/
    public SpeedChoiceView(VideoView root, Context context) {
        this.root = root;
        this.mContext = context;
        scale = context.getResources().getDisplayMetrics().density;
    }

    /**
     * For example, "1.5x" is returned as is when offered; otherwise defaultSpeed is returned,
     * which may be null.
     */
    public String isContainsSpeedSelect(String localSpeed) {
        //不在倍速列表中时返回默认倍速
        if (speedDatas.contains(localSpeed)) {
            return localSpeed;
        }
        return defaultSpeed;
    }

    //释放
    public void release() {
        if (speedChoiceView != null) {
            root.removeView(speedChoiceView);
            speedChoiceView = null;
        }
    }

    //倍数设置View
    public void init() {
        // Returns early while a panel exists, so data changes after init() need release() first to
        // show up.
        if (speedChoiceView != null) return;
        int screenWidth = PhoneUtils.getScreenWidth(mContext);
        lastSpeedIndex = 0;
        speedChoiceView = new RoundRelativeLayout(mContext);
        // For example, a screen width of 1080 gives a 216-pixel-wide panel with an 864-pixel left
        // margin, pinning it to the right edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth / 5, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = screenWidth * 4 / 5;
        root.addView(speedChoiceView, lp);

        speedChoiceView.setRadius(4f * scale, 0, 0, 4f * scale);
        // Posting waits for layout so root.getHeight() is known; the size check avoids
        // createBitmap with zero dimensions, which throws.
        speedChoiceView.post(() -> {
            if (lp.width <= 0 || root.getHeight() <= 0) return;
            Bitmap bgBmp = Bitmap.createBitmap(lp.width, root.getHeight(), Bitmap.Config.ARGB_8888);
            bgBmp.eraseColor(Color.parseColor("#CC181819"));
            Bitmap blurBmp = FastBlur.doBlur(bgBmp, 8, true);
            // release() may have run before this posted code executes, hence the null check.
            if (speedChoiceView != null)
                speedChoiceView.setBackground(new BitmapDrawable(mContext.getResources(), blurBmp));
        });

        LinearLayout llLine = new LinearLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        llLine.setLayoutParams(layoutParams);
        llLine.setId(R.id.speed_id);
        llLine.setOrientation(LinearLayout.VERTICAL);
        speedChoiceView.addView(llLine);

        for (int i = 0; i < speedDatas.size(); i++) {
            TextView speedView = new TextView(mContext);
            speedView.setText(speedDatas.get(i));
            // Using the index as the id lets the click handler find the previously highlighted row
            // with findViewById(lastSpeedIndex).
            speedView.setId(i);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.width = (int) (80f * scale);
            lp1.height = (int) (40f * scale);
            lp1.bottomMargin = (int) (10f * scale);
            lp1.rightMargin = (int) (10f * scale);
            speedView.setLayoutParams(lp1);
            speedView.setGravity(Gravity.CENTER);

            //默认倍速
            if (speedDatas.get(i).equals(initSpeed)) {
                speedView.setTextColor(mContext.getResources().getColor(R.color.video_main_color));
                lastSpeedIndex = i;
            } else {
                speedView.setTextColor(Color.WHITE);
            }
            llLine.addView(speedView);
            speedView.setOnClickListener(v -> {
                TextView chosen = (TextView) v;
                // Tapping the row that is already selected does nothing and leaves the panel open.
                if (chosen.getText().toString().equals(initSpeed)) return;
                chosen.setTextColor(mContext.getResources().getColor(R.color.video_main_color));
                TextView lastView = speedChoiceView.findViewById(lastSpeedIndex);
                lastView.setTextColor(Color.WHITE);

                lastSpeedIndex = chosen.getId();
                initSpeed = chosen.getText().toString();
                // getVideoInitBean() must return non-null here.
                root.onSpeedSet(initSpeed, root.getVideoInitBean().isRouteFlag());
                speedChoiceView.setVisibility(View.GONE);
            });
        }
        // Tapping the panel outside a row just closes it.
        speedChoiceView.setOnClickListener(v -> speedChoiceView.setVisibility(View.GONE));
        speedChoiceView.setVisibility(View.GONE);
    }

    //屏幕旋转 - resize
    public void resize() {
        // This recomputes the same 1/5 width and 4/5 left margin from the current screen width; it
        // does nothing before init() or after release().
        if (speedChoiceView == null) return;

        int screenWidth = PhoneUtils.getScreenWidth(mContext);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) speedChoiceView.getLayoutParams();
        if (lp == null) return;
        lp.width = screenWidth / 5;
        lp.leftMargin = screenWidth * 4 / 5;
        speedChoiceView.setLayoutParams(lp);
    }

    public void setVisibility(int visibility) {
        if (speedChoiceView != null) {
            speedChoiceView.setVisibility(visibility);
        }
    }

    public void setData(JSONObject data) {
        // Without a "speed" object, the previous labels and defaults stay. Example:
        // {"1.0":"1","1.5":"1","2.0":"0","select":"1.0"} gives the labels 1.0x and 1.5x, with 1.0x
        // as both default and initial selection.
        JSONObject speed = data.optJSONObject("speed");
        if (speed == null) return;
        // Only the list is cleared, so defaultSpeed and initSpeed keep their old values when the
        // new data has no "select".
        speedDatas.clear();

        mSpeedMap = GsonInstance.getIntance().fromJson(speed.toString(), new TypeToken<HashMap<String, String>>() {
        }.getType());
        Iterator<String> iterator = mSpeedMap.keySet().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if ("select".equals(next)) {
                defaultSpeed = initSpeed = mSpeedMap.get(next)+"x";
                continue;
            }
            if ("1".equals(mSpeedMap.get(next))) {
                speedDatas.add(next+"x");
            }
        }
    }
}
