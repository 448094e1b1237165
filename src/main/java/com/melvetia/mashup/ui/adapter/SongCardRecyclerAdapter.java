/*
 * Shows song cards in a RecyclerView from a list whose first and last entries are spacer cards and
 * whose null entries are empty cards. getItemViewType picks one of four types by position,
 * onCreateViewHolder inflates a matching layout, and each holder reads its own entry from the
 * shared song list when bound. removeSong takes a song out of that list, and addSong puts it back
 * at its index in displayedSongs, so setDisplayedSongs must run before addSong. A tap on a card
 * reports its song to the listener and then disables further taps until the card is bound again.
 */
package com.melvetia.mashup.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.ui.base.BaseViewHolder;
import com.melvetia.mashup.ui.songselect.model.SongItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SongCardRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Stored as passed in, not copied, so removeSong and addSong change the caller's list too.
     */
    private List<SongItem> songs;
    private OnSongClickListener listener;
    /**
     * This copy keeps the original order and gives addSong its insert index; it stays null until
     * setDisplayedSongs is called.
     */
    public List<SongItem> displayedSongs;

    public SongCardRecyclerAdapter(List<SongItem> songs) {
        this.songs = songs;
    }

    public void setListener(OnSongClickListener listener) {
        this.listener = listener;
    }

    public void setDisplayedSongs(List<SongItem> displayedSongs) {
        this.displayedSongs = new ArrayList<>(displayedSongs);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cases follow getItemViewType: 0 is the start spacer, 1 the end spacer, 2 a null
        // entry, and any other value a song card.
        switch (viewType) {
            case 0:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_card_empty_start, parent, false));
            case 1:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_card_empty_end, parent, false));
            case 2:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_card_empty, parent, false));
            default:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_card, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    // First and last positions are spacer cards; null entries are shown as empty cards.
    @Override
    public int getItemViewType(int position) {
        // Position checks come before the null check, so the first and last positions are spacers
        // even when they hold songs. With five entries, position 0 gives 0, position 4 gives 1, a
        // null at position 2 gives 2, and a song at position 3 gives 3.
        if (position == 0) {
            return 0;
        } else if (position == songs.size() - 1) {
            return 1;
        } else if (songs.get(position) == null) {
            return 2;
        }
        return 3;
    }

    public void removeSong(SongItem songItem) {
        // indexOf finds the first equal entry; at -1 nothing is removed or reported.
        int index = songs.indexOf(songItem);
        // songItem must not be null, because its hashCode is logged.
        Logger.logDebug("Remove song: " + songItem.hashCode() + " position: " + index);
        if (index != -1) {
            songs.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void addSong(SongItem songItem) {
        int targetItemIndex = displayedSongs.indexOf(songItem);
        Logger.logDebug("Add song: " + songItem.hashCode() + " position: " + targetItemIndex);

        Logger.logDebug("Size of list: " + songs.size());

        // For an index past the current end, the song goes in before the last entry so the end
        // spacer stays last. With index 5 and four entries, it is inserted at 3.
        if (targetItemIndex < songs.size()) {
            songs.add(targetItemIndex, songItem);
        } else {
            targetItemIndex = songs.size() - 1;
            songs.add(targetItemIndex, songItem);
        }

        // The insertion is reported first, then every position is refreshed because the insertion
        // shifts the view types and bound positions of later items.
        notifyItemInserted(targetItemIndex);
        notifyItemRangeChanged(0, getItemCount());
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.image_song_art)
        ImageView ivCover;

        @BindView(R.id.text_song_title)
        TextView tvTitle;

        @BindView(R.id.text_song_artist)
        TextView tvArtist;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Fills ivCover, tvTitle and tvArtist through the generated binding class.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind() {
            ivCover.setImageDrawable(null);
            tvTitle.setText("");
            tvArtist.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            // Reads the shared list at bind time, so it gets whatever entry is at this position
            // after earlier removals or insertions.
            SongItem songItem = songs.get(position);

            if (songItem == null) {
                return;
            }

            // Picasso loads the cover into ivCover. It is skipped when the cover is null.
            if (songItem.getAlbumCover() != null) {
                Picasso.get()
                        .load(songItem.getAlbumCover())
                        .into(ivCover);
            }

            if (songItem.getTitle() != null) {
                tvTitle.setText(songItem.getTitle());
            }

            if (songItem.getArtist() != null) {
                tvArtist.setText(songItem.getArtist());
            }

            // The lambda captures this song, and binding the holder again attaches a new handler.
            itemView.setOnClickListener((v) -> onItemClicked(songItem, v));
        }

        private void onItemClicked(SongItem songItem, View view) {
            if (listener != null) {
                listener.onSongClick(songItem);
            }
            // After the first tap the handler is removed, so extra taps do nothing until the card
            // is bound again.
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Used for both spacers and null entries. It binds no data beyond what the base class does.
     */
    public class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected void onBind() {
        }

        @Override
        public void bind(int position) {
            super.bind(position);
        }
    }

    /**
     * Receives the song of the card that was tapped.
     */
    public interface OnSongClickListener {
        void onSongClick(SongItem songItem);
    }
}
