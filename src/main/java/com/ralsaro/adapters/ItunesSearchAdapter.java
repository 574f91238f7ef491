/*
 * Shows search results as track rows followed by one footer row. View type 0 is a track and type 1
 * is the footer at index items.size(). onDataChanged rebuilds the items from ItunesTrack data and
 * records a local path for tracks already present in the target folder. onItemChanged keeps at
 * most the matching id selected by resetting every item before copying the new state.
 * ItemClickListener carries both the row click listener and the song callback.
 */
package com.ralsaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralsaro.adapters.holders.EmptyViewHolder;
import com.ralsaro.adapters.holders.ItunesAudioViewHolder;
import com.ralsaro.adapters.items.ItunesTrackItem;
import com.ralsaro.model.ItunesTrack;
import com.ralsaro.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ItunesSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ItunesTrackItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public ItunesSearchAdapter(ItemClickListener listener) {
        this.itemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Track rows get the listener's click handler; the footer is an EmptyViewHolder.
        return (viewType==0)?new ItunesAudioViewHolder(parent,itemClickListener.clickListener):new EmptyViewHolder(parent);

    }

    @Override
    public int getItemViewType(int position) {
        // the extra last position is the footer
        return (position!=items.size())?0:1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The footer holder is not bound.
        if (holder instanceof ItunesAudioViewHolder) {
            ((ItunesAudioViewHolder) holder).bindData(items.get(position));
        }


    }


    @Override
    public int getItemCount() {
        // One more than the items for the footer, so an empty result still shows one row.
        return items.size()+1;
    }

    public void onItemPositionClicked(int position) {
        // The footer position and negative positions are ignored.
        if (position >= 0 && position<items.size()) {
            itemClickListener.onSongClicked(items.get(position));
        }

    }

    public void onDataChanged(ArrayList<ItunesTrack> list,File destDirectory) {
        items.clear();
        resetSelection();
        for (ItunesTrack item:list) {
           items.add(new ItunesTrackItem(item));
        }

        // Runs before notifyDataSetChanged so the first bind already shows which tracks are
        // downloaded.
        updateFilePaths(destDirectory);
        notifyDataSetChanged();
    }

    private void resetSelection() {
        for (int i=0;i<items.size();i++) {
            ItunesTrackItem item = items.get(i);
            item.reset();
        }
    }

    public void resetListState() {
        resetSelection();
        notifyDataSetChanged();
    }

    public void onItemChanged(ItunesTrackItem item) {
        // The flags are read before resetSelection because item may be one of the list's own
        // entries, and the reset would clear them.
        boolean isSelected = item.isSelected();
        boolean isLoading = item.isLoading();

        resetSelection();

        for (int i=0;i<items.size();i++) {
            ItunesTrackItem trackItem = items.get(i);
            // Every entry with the same id gets the saved state; all others stay reset.
            if (item.getId()==trackItem.getId()) {
                trackItem.setLoading(isLoading);
                trackItem.setSelected(isSelected);
            }
        }
        notifyDataSetChanged();
    }

    public void updateFilePaths(File music) {
        for (ItunesTrackItem item:items) {
            // The expected file is the track's full name inside the given folder. Only files that
            // FileUtils accepts set a local path; other items keep theirs.
            File trackFile = new File(music, item.getFullTrackName());
            if (FileUtils.isValid(trackFile)) {
                item.setLocalPath(trackFile.getPath());
            }
        }
    }

    public boolean hasSelectedAndComplete() {
        // Locks on the items list while scanning; returns on the first item that is both selected
        // and downloaded.
        synchronized (items) {
            for (ItunesTrackItem trackItem : items) {
                if (trackItem.isSelected() && trackItem.isDownloaded()) {
                    return true;
                }
            }
            return false;
        }
    }

    public static abstract class ItemClickListener {

        public abstract void onSongClicked(ItunesTrackItem item);

        /**
         * Private, but the enclosing adapter reads it directly when creating track holders.
         */
        private View.OnClickListener clickListener;

        public ItemClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
