/*
 * Lists the players in a game, one row per CurrentPlayers entry, showing picture, name and score
 * from row_users. RecyclerView inflates rows through onCreateViewHolder, fills them in
 * onBindViewHolder by position and sizes the list with getItemCount. The list is shared with the
 * caller, not copied, so edits to it need an adapter notification to appear.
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

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {
    private Context context;
    private List<CurrentPlayers> currentPlayersList;

    public UsersAdapter(Context context, List<CurrentPlayers> currentPlayersList) {
        this.context = context;
        this.currentPlayersList = currentPlayersList;
    }

    @NonNull
    @Override
    public UsersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_users,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersAdapter.ViewHolder holder, int position) {

        // Skips binding when the list is empty.
        if(getItemCount() != 0){

            CurrentPlayers currentPlayers = currentPlayersList.get(position);

            if(TextUtils.isEmpty(currentPlayers.getImageUrl())){

                // A null or empty URL falls back to the bundled default picture, also over a
                // recycled row's picture, scaled to the view by fit() once it is laid out.
                Picasso.get().load(R.drawable.img_no_dp).fit().into(holder.playerImage);

            }else{

                // Unlike the fallback branch, no fit() is applied here, so the downloaded picture
                // is not scaled to the view before it is shown.
                Picasso.get().load(currentPlayers.getImageUrl()).into(holder.playerImage);

            }
            holder.playerName.setText(currentPlayers.getPlayersName());
            // String.valueOf makes text of the score; a bare int given to setText would be treated
            // as a resource id.
            holder.playerScore.setText(String.valueOf(currentPlayers.getPlayersScore()));

        }

    }

    @Override
    public int getItemCount() {
        // The row count is the list size; zero entries means no rows are bound.
        return currentPlayersList.size();
    }

    /**
     * Caches the picture, name and score views found once when the row is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView playerImage;
        private TextView playerName,playerScore;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            playerImage = itemView.findViewById(R.id.player_images);
            playerName = itemView.findViewById(R.id.player_names);
            playerScore = itemView.findViewById(R.id.player_scores);
        }
    }
}
