/*
 * Binds one row of an audio picker list, where the row's role is chosen by its adapter position
 * and the tag of the screen that hosts it. The constructor finds the four child views once,
 * applies the shared font and default colours through AQuery, and wires the click listeners. Each
 * call to setAudioData then rewrites visibility, colour and text for one of three row kinds. The
 * kinds are the add or record action, a section header, or an audio file entry.
 */
package com.ralsaro.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.adapters.items.AudioFileItem;
import com.ralsaro.utils.TextUtils;

public class AudioGalleryViewHolder extends RecyclerView.ViewHolder {
    private AQuery mAQuery;
    private View mItemView;

    private ImageView image;
    private TextView title;
    private TextView artist;
    private TextView duration;

    public AudioGalleryViewHolder(View itemView, AQuery aq, View.OnClickListener onClick, View.OnLongClickListener onLongListener) {
        super(itemView);
        mAQuery = aq;
        mItemView = itemView;

        image = (ImageView) itemView.findViewById(R.id.audio_img);
        title = (TextView) itemView.findViewById(R.id.audio_title);
        artist = (TextView) itemView.findViewById(R.id.audio_artist);
        duration = (TextView) itemView.findViewById(R.id.audio_duration);

        // The same regular Roboto typeface is applied to all three text views through the AQuery
        // instance, which also supplies the context for loading the font.
        mAQuery.id(title).typeface(TextUtils.getTypeface(mAQuery.getContext(), "fonts/Roboto-Regular.ttf"));
        mAQuery.id(artist).typeface(TextUtils.getTypeface(mAQuery.getContext(), "fonts/Roboto-Regular.ttf"));
        mAQuery.id(duration).typeface(TextUtils.getTypeface(mAQuery.getContext(), "fonts/Roboto-Regular.ttf"));

        mAQuery.id(title).textColor(itemView.getResources().getColor(R.color.menu_item_font));
        mAQuery.id(artist).textColor(itemView.getResources().getColor(R.color.menu_item_secondary_font));
        mAQuery.id(duration).textColor(itemView.getResources().getColor(R.color.menu_item_font));

        // The adapter's listeners receive the whole row view, so the adapter tells rows apart by
        // the view passed in, not by child views.
        itemView.setOnClickListener(onClick);
        itemView.setOnLongClickListener(onLongListener);
    }

    /**
     * Holders are recycled, so every branch sets visibility and content for all views it depends
     * on; afItem is only read in the last branch, so it may be null for positions 0 and 1.
     */
    public void setAudioData(AudioFileItem afItem, final int position, String tag, boolean isEmpty) {
        if (isEmpty) {
            mItemView.setVisibility(View.INVISIBLE);
            // Empty placeholder rows keep a fixed height of 120 pixels while invisible, so they
            // take up space without showing content.
            mItemView.getLayoutParams().height = 120;
        } else {
            mItemView.setVisibility(View.VISIBLE);
            mItemView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
            // Position 0 is the action row, showing the add-music icon and a title that reads as
            // add song on the music tab and record sound otherwise.
            if (position == 0) {
                image.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                artist.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
                // The active colour set here would stay on a recycled holder, which is why the
                // file branch below resets the title colour.
                mAQuery.id(title).textColor(itemView.getResources().getColor(R.color.menu_item_active));
                image.setImageResource(R.drawable.ic_add_music);
                title.setText(tag.equals("music_gallery_fragment") ? itemView.getContext().getString(R.string.audio_picker_add_song) : itemView.getContext().getString(R.string.audio_picker_record_sound));
            } else if (position == 1) {
                image.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                artist.setVisibility(View.VISIBLE);
                duration.setVisibility(View.GONE);
                artist.setText(tag.equals("music_gallery_fragment") ? itemView.getContext().getString(R.string.audio_picker_recent_songs) : itemView.getContext().getString(R.string.audio_picker_recent_records));
            } else {
                image.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                // The artist line appears only on the music tab; recordings show just their title
                // and duration.
                artist.setVisibility(tag.equals("music_gallery_fragment") ? View.VISIBLE : View.GONE);
                duration.setVisibility(View.VISIBLE);
                mAQuery.id(title).textColor(itemView.getResources().getColor(R.color.menu_item_font));
                image.setImageResource(R.drawable.img_cover_album);
                // On the music tab the item's own title is shown; for recordings the name comes
                // from TextUtils.getRecordName, using the file name and the title.
                title.setText(tag.equals("music_gallery_fragment") ?
                        afItem.getTitle() : TextUtils.getRecordName(afItem.getFile().getName(), afItem.getTitle()));
                artist.setText(afItem.getArtist());
                duration.setText(afItem.getDurationDisplay());
            }
        }
    }
}
