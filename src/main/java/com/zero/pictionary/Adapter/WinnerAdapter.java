/*
 * Fills the results list with one row per PlayerModel, showing each player's picture, name and
 * score from the row_winners layout. onCreateViewHolder inflates a row and wraps it in a
 * ViewHolder together with the adapter's context, onBindViewHolder copies the entry at that
 * position into the cached views, and getItemCount sets how many rows exist. Row order follows the
 * list exactly as the caller supplies it, since nothing here sorts it.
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
import com.zero.pictionary.Model.PlayerModel;
import com.zero.pictionary.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.ViewHolder> {

    private Context context;
    private List<PlayerModel> playersList;

    public WinnerAdapter(Context context, List<PlayerModel> playersList) {
        this.context = context;
        this.playersList = playersList;
    }

    @NonNull
    @Override
    public WinnerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_winners,parent,false);

        return new ViewHolder(context,view);
    }

    @Override
    public void onBindViewHolder(@NonNull WinnerAdapter.ViewHolder holder, int position) {

        // Binding proceeds only for a non-empty list.
        if(getItemCount() > 0 && playersList != null){

            PlayerModel playerModel = playersList.get(position);

            if(TextUtils.isEmpty(playerModel.getPlayerImageUrl())){

                // A null or empty URL loads the bundled default, also over a recycled row's
                // picture. Without fit(), Picasso decodes it at full size instead of the view's
                // size.
                Picasso.get().load(R.drawable.img_no_dp).into(holder.playersImage);

            }else{

                // The remote picture has neither placeholder nor fit(), so it is decoded at the
                // size the server returns.
                Picasso.get().load(playerModel.getPlayerImageUrl()).into(holder.playersImage);
            }

            holder.playersName.setText(playerModel.getPlayerName());
            // String.valueOf makes the score text; setText with a bare int would look it up as a
            // resource id.
            holder.playersScore.setText(String.valueOf(playerModel.getScore()));
        }

    }

    @Override
    public int getItemCount() {
        // One row per list entry; an empty list binds nothing.
        return playersList.size();
    }

    /**
     * Holds the three row views found once at creation, so later binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView playersImage;
        private TextView playersName,playersScore;

        public ViewHolder(Context context,@NonNull View itemView) {
            super(itemView);

            playersImage = itemView.findViewById(R.id.winner_image);
            playersName = itemView.findViewById(R.id.winner_name);
            playersScore = itemView.findViewById(R.id.winner_score);

        }
    }
}
