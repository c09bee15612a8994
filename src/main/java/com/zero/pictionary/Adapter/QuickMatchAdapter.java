/*
 * Shows the joinable quick-match rooms, one row per QuickMatch with its room name and maximum
 * player count, and reports taps to a RecyclerViewListener. Rows come from row_quick_match in
 * onCreateViewHolder and are filled in onBindViewHolder. The click handler sends only a row index,
 * not the QuickMatch itself, so the receiver maps that index back to a room.
 */
package com.zero.pictionary.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zero.pictionary.Interface.RecyclerViewListener;
import com.zero.pictionary.Model.QuickMatch;
import com.zero.pictionary.R;

import java.util.List;

public class QuickMatchAdapter extends RecyclerView.Adapter<QuickMatchAdapter.ViewHolder> {

    private RecyclerViewListener listener;
    private final List<QuickMatch> matchList;
    private Context context;

    public QuickMatchAdapter(Context context,RecyclerViewListener listener,List<QuickMatch> matchList) {
        this.matchList = matchList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public QuickMatchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_match,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuickMatchAdapter.ViewHolder holder, int position) {

        if(matchList != null){

            if(matchList.size() > 0){

                holder.roomName.setText(matchList.get(position).getRoomName());
                // String.valueOf turns the number into text; an int passed straight to setText
                // would be read as a resource id.
                holder.roomCount.setText(String.valueOf(matchList.get(position).getMaxPlayers()));
            }

            // Each bind installs a fresh listener, replacing the one left from the row's previous
            // use.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it stays correct after rows shift; during a pending layout or removal it
                    // can be RecyclerView.NO_POSITION (-1).
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public int getItemCount() {

        return matchList.size();
    }

    /**
     * Being static, holders keep no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView roomName,roomCount;
        private final RelativeLayout root;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            roomName = itemView.findViewById(R.id.room_name);
            roomCount = itemView.findViewById(R.id.players_count_max);
            root = itemView.findViewById(R.id.root_qm);
        }
    }
}
