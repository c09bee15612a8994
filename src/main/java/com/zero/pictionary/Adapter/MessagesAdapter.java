/*
 * Binds a list of CurrentPlayers entries to chat rows in a RecyclerView, each row showing the
 * sender's picture and message text. RecyclerView calls onCreateViewHolder to inflate row_messages
 * and cache its two views in a ViewHolder, then onBindViewHolder to fill them from the entry at
 * the given position, sizing the list through getItemCount. The adapter keeps the caller's list by
 * reference, so later changes appear only after RecyclerView is notified.
 */
package com.zero.pictionary.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zero.pictionary.Model.CurrentPlayers;
import com.zero.pictionary.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private Context context;
    private List<CurrentPlayers> playerMessageList;

    public MessagesAdapter(Context context, List<CurrentPlayers> playerMessageList) {
        this.context = context;
        this.playerMessageList = playerMessageList;
    }

    @NonNull
    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_messages,parent,false);

        return new MessagesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Binding runs only when the list has entries.
        if(getItemCount() > 0 && playerMessageList != null){

            CurrentPlayers currentPlayers = playerMessageList.get(position);

            // A null or empty URL means the player has no picture, so the bundled default loads
            // instead, also over a recycled row's picture. fit() waits for layout and scales it
            // to the view's size.
            if(TextUtils.isEmpty(currentPlayers.getImageUrl())){

                Picasso.get().load(R.drawable.img_no_dp).fit().into(holder.senderDisplay);

            }else{
                // A remote picture shows the mipmap placeholder while it downloads, so a recycled
                // row does not keep the previous sender's face meanwhile.
                Picasso.get().load(currentPlayers.getImageUrl()).placeholder(R.mipmap.dp).into(holder.senderDisplay);
            }

            // Set on every bind so a reused row never shows the message it held before.
            holder.messageDisplay.setText(currentPlayers.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so onBindViewHolder is never called for it.
        return playerMessageList.size();
    }

    /**
     * Looks up the two row views once, so each bind reuses them instead of searching the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView senderDisplay;
        private TextView messageDisplay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            senderDisplay = itemView.findViewById(R.id.message_user_image);
            messageDisplay = itemView.findViewById(R.id.message_display);

        }
    }
}
