/*
 * Binds a list of SongList to RecyclerView rows inflated from song_list_item. Each ViewHolder
 * registers itself as its row's click listener and forwards the tap to the
 * AdapterView.OnItemClickListener set on the adapter, reusing that interface although no
 * AdapterView is involved.
 */
package com.TortaLin.edsheeranmusic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each track's title and uploader; a tap on a row calls the listener with its position.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> {

    private Context context;
    private List<SongList> songLists;
    /**
     * Null until setOnItemClickListener is called; taps before that are ignored.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public SongListAdapter(Context context, List<SongList> songLists) {
        this.context = context;
        // The list is held, not copied, so later changes to it appear only after the adapter is
        // notified.
        this.songLists = songLists;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.song_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SongList songList = songLists.get(position);
        holder.textViewTitle.setText(songList.getSongTitle());
        holder.textViewUser.setText(songList.getUser());
    }

    @Override
    public int getItemCount() {
        return songLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewTitle, textViewUser;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.textView_song_title);
            textViewUser = (TextView) itemView.findViewById(R.id.textView_song_user);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The parent argument is null, and getItemId gives NO_ID unless the adapter
                // reports stable ids, so listeners can rely only on the position and the view.
                onItemClickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
            }
        }
    }
}
