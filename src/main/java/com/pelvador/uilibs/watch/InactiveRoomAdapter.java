/*
 * A RecyclerView adapter for rooms that reports zero items, so its holder methods are never
 * reached.
 */
package com.pelvador.uilibs.watch;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

class InactiveRoomAdapter extends RecyclerView.Adapter<InactiveRoomAdapter.RoomViewHolder> {


    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With zero items, RecyclerView never asks for a view holder or a bind, so the null from
        // onCreateViewHolder is never used.
        return 0;
    }

    class RoomViewHolder extends RecyclerView.ViewHolder {

        public RoomViewHolder(View itemView) {
            super(itemView);

        }
    }
}
