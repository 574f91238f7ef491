/*
 * Feeds audio gallery rows to a RecyclerView. setAudioFiles wraps the given files with two
 * placeholder items in front and one behind. Each bind tells the holder whether its row is the
 * last one. The click and long-click listeners, the AQuery and the fragment tag are passed to
 * every holder.
 */
package com.ralsaro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.adapters.holders.AudioGalleryViewHolder;
import com.ralsaro.adapters.items.AudioFileItem;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<AudioGalleryViewHolder> {

    private ArrayList<AudioFileItem> mAudioFiles = new ArrayList<>();
    private Context mContext;
    private AQuery aq;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongListener;
    private String mCurrentFragmentTag;

    public AudioListAdapter(Context context,String fragmentTag,AQuery aq, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        mContext = context;
        mCurrentFragmentTag = fragmentTag;
        this.aq = aq;
        this.onClickListener = onClickListener;
        this.onLongListener = onLongClickListener;
    }

    /**
     * Clears first, so every setAudioFiles call replaces the list instead of appending to it.
     */
    private void addEmptyItems() {
        mAudioFiles.clear();
        mAudioFiles.add(new AudioFileItem(""));
        mAudioFiles.add(new AudioFileItem(""));
    }

    /**
     * Returns the adapter's own list; changing it changes the rows without any notify call.
     */
    public ArrayList<AudioFileItem> getAudioFiles() {
        return mAudioFiles;
    }

    public void setAudioFiles(ArrayList<AudioFileItem> audioFilesList) {
        // A null list keeps the current contents and only triggers a refresh.
        if (audioFilesList == null) {
            notifyDataSetChanged();
        } else {
            addEmptyItems();
            mAudioFiles.addAll(audioFilesList);
            // With three files the list becomes 2 + 3 + 1 = 6 rows, with the real files at indices
            // 2–4.
            mAudioFiles.add(new AudioFileItem(""));
            notifyDataSetChanged();
        }
    }

    @Override
    public AudioGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_audio_gallery, parent, false);
        return new AudioGalleryViewHolder(view,aq, onClickListener, onLongListener);
    }

    @Override
    public void onBindViewHolder(AudioGalleryViewHolder holder, int position) {
        // The last flag is true only for the final row, which after setAudioFiles is the trailing
        // placeholder.
        holder.setAudioData(mAudioFiles.get(position), position, mCurrentFragmentTag,position == mAudioFiles.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mAudioFiles.size();
    }

    /**
     * Returns the removed item; notifyItemRemoved lets the RecyclerView shift the following rows.
     */
    public AudioFileItem removeItem(int position) {
        AudioFileItem audioItem = mAudioFiles.remove(position);
        notifyItemRemoved(position);
        return audioItem;
    }

    public boolean isDefault(int position){
        // True when the item's file does not exist on disk.
        return !mAudioFiles.get(position).getFile().exists();
    }
}
