/*
 * Shows one video render view per user in a RecyclerView, keyed by the stream's userId and kept in
 * a copy-on-write list. The addData overloads append or replace entries, upDateData flips a
 * stream's video-mute flag, and removeData drops entries; each one then notifies the adapter. On
 * bind, the render view is moved into the holder's container, and its background shows a
 * closed-camera image when getCamera finds video muted. Because iteration works on a snapshot of
 * the list, the loops can change it while they walk it.
 */
package com.pelvador.uilibs.watch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvador.uilibs.R;
import com.pelvador.uilibs.util.PelvadorUtil;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多人直播主控制器被管理视图控制器
 */
class InterActiveAdapter extends RecyclerView.Adapter<InterActiveAdapter.InterActiveViewHolder> {
    private final Context mContext;
    /**
     * Width MATCH_PARENT and height 40dp, centred, so every render view gets the same
     * slot in its container.
     */
    private final RelativeLayout.LayoutParams mLayoutParams;
    private List<VHRenderView> mVHRenderViewList = new CopyOnWriteArrayList<>();
    private int mIndex;
    /**
     * mIndex and mIsClose hold the position and flag from the most recent upDateData call.
     */
    private boolean mIsClose;

    public InterActiveAdapter(Context context) {
        this.mContext = context;
        int itemSuitableBar = PelvadorUtil.dp2px(context, 40);
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemSuitableBar);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public InterActiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.interactive_adapter, null);
        return new InterActiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InterActiveViewHolder holder, int position) {
        VHRenderView view = mVHRenderViewList.get(position);
        // A View can have only one parent, so adding it while it is still attached elsewhere would
        // throw IllegalStateException.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(view);
        }
        // A recycled holder may still hold the render view from its previous position.
        holder.mContainer.removeAllViews();
        holder.mContainer.addView(view, mLayoutParams);

        boolean camera = getCamera(view.getStream());
        if(!camera){
            view.setBackgroundResource(R.drawable.close_camera_bitmap);
        }else{
            view.setBackgroundResource(0);
        }

    }

    /**
     * Reads "video" from muteStream for local streams and from remoteMuteStream for remote ones.
     * For example, {"video":true} gives false, and a null JSON object also gives false, which
     * shows the closed-camera background.
     */
    public boolean getCamera(Stream stream) {
        boolean isCameraOpen = false;
        if (stream.isLocal) {
            JSONObject json = stream.muteStream;
            if (null != json) {
                boolean isMuteVideo = json.optBoolean("video", false);
                isCameraOpen = !isMuteVideo;
            }
        } else {
            JSONObject json = stream.remoteMuteStream;
            if (null != json) {
                boolean isMuteVideo = json.optBoolean("video", false);
                isCameraOpen = !isMuteVideo;
            }
        }
        return isCameraOpen;
    }

    @Override
    public int getItemCount() {
        return mVHRenderViewList.size();
    }


    public void addData(VHRenderView view) {

        int index = -1;
        Stream stream = view.getStream();
        String streamUserId = stream.userId;
        // No break is used, so when several entries share the userId, the last match wins.
        for (VHRenderView renderView : mVHRenderViewList) {
            if (streamUserId.equals(renderView.getStream().userId)) {
                index = mVHRenderViewList.indexOf(renderView);
            }
        }
        Log.e(" --> addData", "ActiveController(InterActiveAdapter.java:94) --->" + index);

        // An unknown user is appended. A known user has its old view replaced in place, and only
        // that row is refreshed.
        if (index < 0) {
            mVHRenderViewList.add(view);
            notifyDataSetChanged();
        } else {
            mVHRenderViewList.set(index, view);
            notifyItemChanged(index);
        }

    }

    /**
     * Replaces the view for uId and returns the view it replaced. If no entry matches, nothing is
     * added and null is returned.
     */
    public VHRenderView addData(String uId, VHRenderView view) {
        for (VHRenderView renderView : mVHRenderViewList) {
            if (uId.equals(renderView.getStream().userId)) {
                int index = mVHRenderViewList.indexOf(renderView);
                mVHRenderViewList.set(index, view);
                notifyItemChanged(index);
                return renderView;
            }
        }
        return null;
    }

    /**
     * isClose is written as the "video" mute flag, so true makes getCamera report the camera as
     * closed on the next bind.
     */
    public void upDateData(String uId, boolean isClose) {
        mIsClose = isClose;
        for (VHRenderView renderView : mVHRenderViewList) {
            if (uId.equals(renderView.getStream().userId)) {
                mIndex = mVHRenderViewList.indexOf(renderView);
                upDateList(renderView, isClose, mIndex);
                notifyItemChanged(mIndex);
            }
        }
    }

    public void upDateList(VHRenderView renderView, boolean isClose, int index) {
        try {
            if (renderView.getStream().isLocal) {
                if (renderView.getStream().muteStream != null) {
                    // The flag is written only when the mute JSON already exists; a null object is
                    // left as it is.
                    renderView.getStream().muteStream.put("video", isClose);
                }
            } else {
                if (renderView.getStream().remoteMuteStream != null) {
                    renderView.getStream().remoteMuteStream.put("video", isClose);
                }
            }
            mVHRenderViewList.set(index, renderView);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If isUserId is true, entries for streamUserId are removed. If it is false, all other users
     * are removed: with [A,B,C] and "B", only [B] is left.
     */
    public void removeData(String streamUserId, boolean isUserId) {
        int count = mVHRenderViewList.size() - 1;
        //不要采用for，会out of bounds remove列表中会依次进移动，此处需倒序remove
        for (int i = count; i >= 0; i--) {
            Log.e(" --> removeData", "ActiveController (InterActiveAdapter.java:147) --->移除 -- " + i);
            VHRenderView renderView = mVHRenderViewList.get(i);
            if (isUserId) {
                if (TextUtils.equals(streamUserId, renderView.getStream().userId)) {
                    Log.e(" --> removeData", "ActiveController (InterActiveAdapter.java:151) --->移除 -- " + i);
                    mVHRenderViewList.remove(i);
                }
            } else {
                if (!TextUtils.equals(streamUserId, renderView.getStream().userId)) {

                    Log.e(" --> removeData", "ActiveController (InterActiveAdapter.java:156) --->移除 -- " + i);
                    mVHRenderViewList.remove(i);
                }
            }
        }
        notifyDataSetChanged();

    }

    public void release() {
        // Only the adapter's references are dropped; the render views themselves are not released
        // here.
        mVHRenderViewList.clear();
        notifyDataSetChanged();
    }

    static class InterActiveViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is the R.id.container view from interactive_adapter, and each bind places one
         * render view in it.
         */
        private final RelativeLayout mContainer;

        public InterActiveViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);

        }
    }
}
