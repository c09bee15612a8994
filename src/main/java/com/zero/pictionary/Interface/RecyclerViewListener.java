package com.zero.pictionary.Interface;

// Custom interface for onClick events in RecyclerView
public interface RecyclerViewListener {
    /**
     * Receives only the clicked position; the receiver looks the item up itself.
     */
    void onItemClick(int position);
}
