/*
 * Shows repeating scrolling-text overlays. setScrollingInfo accepts one config, adds a
 * VHScrollingTextView at once, then starts a Handler runnable that reposts itself and adds another
 * view every interval seconds. The config's position code sets where each view sits, and display
 * type 2 reuses one shared child. stopScroll and startScroll flip the shared isStop flag and
 * forward the call to every VHScrollingTextView child.
 */
package com.pelvador.player.marquee;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.Random;

public class VHMarqueeView extends FrameLayout {

    private VHMarqueeConfig scrollingInfo;
    private VHScrollingTextView textView = null;

    private Handler mHandler;

    /**
     * 跑马灯高度
     */
    private int scrollingHeight;
    private Context mContext;

    private boolean isStop;

    public VHMarqueeView(Context context) {
        this(context, null);
    }

    public VHMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VHMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
        scrollingHeight = 0;
        isStop = false;
        mContext = context;
        setClickable(false);
        getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // Refreshed on every draw, so it stays 0 until the first draw and then follows the
                // latest height used for random placement.
                scrollingHeight = getHeight();
            }
        });
    }

    /**
     * 连续显示消息信息
     *
     * @param scrollingInfo marquee 属性对象类
     */
    public void setScrollingInfo(final VHMarqueeConfig scrollingInfo) {
        // Only the first non-null config is taken; later calls return without changing anything.
        if (scrollingInfo == null || this.scrollingInfo != null) {
            return;
        }
        this.scrollingInfo = scrollingInfo;
        /*定时器 每隔几秒往 layout 里追加一个 textView*/
        stopScroll();
        isStop = false;
        mHandler.removeCallbacksAndMessages(null);
        addScrollView(scrollingInfo);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposting comes before the isStop check, so the timer keeps ticking while paused
                // and adding resumes once startScroll clears the flag.
                mHandler.postDelayed(this, scrollingInfo.interval * 1000);
                if (isStop) {
                    return;
                }
                addScrollView(scrollingInfo);
            }
        }, scrollingInfo.interval * 1000);
    }

    private void addScrollView(VHMarqueeConfig scrollingInfo) {
        if (scrollingInfo == null) {
            return;
        }
        this.scrollingInfo = scrollingInfo;

        // Each row is 3.5 times the configured size tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (scrollingInfo.getSize() * 3.5));
        int position = scrollingInfo.getPosition();
        // Position codes other than 1 to 4 leave the params without margins or gravity.
        switch (position) {
            case 1:
                // The random top margin falls between 100 and maxTop. With height 0, maxTop is 500
                // and nextInt(500) % 401 + 100 gives 100 to 500, so a draw of 450 becomes 149. With
                // height 150, maxTop stays 150 and the margin is 100 to 150.
                int maxTop = scrollingHeight == 0 ? 500 : scrollingHeight;
                maxTop = scrollingHeight > 200 ? maxTop - 100 : maxTop;
                int random = new Random().nextInt(maxTop) % (maxTop - 100 + 1) + 100;
                params.setMargins(10, random, 10, 10);
                break;
            case 2:
                params.setMargins(10, 100, 10, 10);
                params.gravity = Gravity.TOP;
                break;
            case 3:
                params.gravity = Gravity.CENTER_VERTICAL;
                break;
            case 4:
                params.gravity = Gravity.BOTTOM;
                params.setMargins(10, 10, 10, 100);
                break;
        }
        // 显示类型 2：复用同一个 textView
        if (scrollingInfo.getDisplayType() == 2) {
            if (textView == null) {
                textView = new VHScrollingTextView(mContext);
                addView(textView);
            }
            // The shared view is stretched to the full height instead of the 3.5-times row height.
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            textView.setLayoutParams(params);
            params.setMargins(10, 100, 10, 100);
            textView.setScrollingInfo(scrollingInfo);
        } else {
            // A new view is added for each tick, so several messages can be on screen at once.
            final VHScrollingTextView scrollingTextView = new VHScrollingTextView(mContext);
            scrollingTextView.setLayoutParams(params);
            addView(scrollingTextView);
            scrollingTextView.setScrollingInfo(scrollingInfo);
            scrollingTextView.setOnMargueeListener(new VHScrollingTextView.OnMargueeListener() {
                @Override
                public void onRollOver() {
                    // Each added view detaches itself once it reports roll-over, so finished views
                    // do not pile up.
                    removeView(scrollingTextView);
                }
            });
        }

    }

    public void stopScroll() {
        isStop = true;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof VHScrollingTextView) {
                ((VHScrollingTextView) getChildAt(i)).stopScroll();
            }
        }
        // The shared display-type-2 view is also detached when scrolling stops; the first tick
        // after startScroll adds a new one.
        if (textView != null) {
            removeView(textView);
            textView = null;
        }
    }

    public void startScroll() {
        isStop = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof VHScrollingTextView) {
                ((VHScrollingTextView) getChildAt(i)).startScroll();
            }
        }
    }

    public void onDestroy() {
        stopScroll();
        mHandler.removeMessages(0);
    }

}
