/*
 * Lists a project's clips as video rows. It keeps two lists that must stay aligned by index:
 * mClips holds the models and the inherited mList holds video items built from them. addFirstItem
 * and removeClip change both lists together. buildVideoItems uses a clip's stored path when
 * VideoUtils reports it valid and Constants.EMPTY_CLIP_PATH otherwise. The row count comes from
 * mClips.
 */
package com.ralsaro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsaro.R;
import com.ralsaro.adapters.holders.ClipViewHolder;
import com.ralsaro.adapters.holders.VideoViewHolder;
import com.ralsaro.adapters.items.EmptyItem;
import com.ralsaro.adapters.items.SdCardVideoItem;
import com.ralsaro.components.Constants;
import com.ralsaro.model.Clip;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.VideoUtils;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class ClipsAdapter extends RecyclerVideoAdapter {

    private ArrayList<Clip> mClips = new ArrayList<Clip>();
    private View.OnClickListener mItemClickListener;

    public ClipsAdapter(Context context, VideoPlayerManager videoPlayerManager, ArrayList<Clip> list) {
        // The items are built by a static helper because the super call runs before instance
        // fields can be used.
        super(context, videoPlayerManager, buildVideoItems(list, videoPlayerManager));
        mClips = list;
    }

    public void addFirstItem(Clip clip, String clipPath, VideoPlayerManager videoPlayerManager) {
        // Inserts into both lists at index 0 to keep them aligned; no notify call is made here.
        mList.add(0, new SdCardVideoItem(clipPath, videoPlayerManager, true));
        mClips.add(0, clip);
    }

    private static List<EmptyItem> buildVideoItems(ArrayList<Clip> clips, VideoPlayerManager videoPlayerManager) {
        List<EmptyItem> list = new ArrayList<EmptyItem>();
        for (Clip clip : clips) {
            // For a valid clip, the path is looked up again by id through ProjectUtils instead of
            // being read from the clip object.
            String path = VideoUtils.isVideoValid(clip) ? ProjectUtils.getClipById(clip.getId()).getPath() : Constants.EMPTY_CLIP_PATH;
            list.add(new SdCardVideoItem(path, videoPlayerManager, true));
        }
        return list;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is used as an index into mList, so this relies on viewType matching the item's
        // position.
        EmptyItem sdCardVideoItem = mList.get(viewType);
        VideoViewHolder viewHolder = new ClipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_clip, parent, false));
        viewHolder.setItemClickListener(mItemClickListener);

        sdCardVideoItem.init(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Binds the clip model first, then lets the matching video item update the same holder
        // through the player manager.
        holder.bind(mClips.get(position));

        EmptyItem item = mList.get(position);
        item.update(position, holder, mVideoPlayerManager);
    }

    @Override
    public int getItemCount() {
        // The count comes from mClips, so mList must hold at least as many items for
        // onBindViewHolder to find one at every position.
        return mClips.size();
    }

    public Clip getClip(int pos) {
        return mClips.get(pos);
    }

    public void removeClip(int pos) {
        // Removes from both lists at the same index without notifying the RecyclerView.
        mClips.remove(pos);
        mList.remove(pos);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    public boolean isEmpty() {
        return mClips.size() == 0;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.mItemClickListener = listener;
    }

    public ArrayList<Clip> getClips() {
        return mClips;
    }

    public void changeVideoPath(int position, String path) {
        // Positions past the end are ignored; the cast holds for every item this class adds.
        if(position < mList.size()) {
            ((SdCardVideoItem)mList.get(position)).setPath(path);}
    }
}
