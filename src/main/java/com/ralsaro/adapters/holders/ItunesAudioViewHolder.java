/*
 * Shows one search result track with artwork, name, artist, selection background and loading
 * spinner, and plays a one-time entrance animation. The constructor inflates the row itself and
 * attaches the click listener. bindData reads all state from the item, so the item carries
 * selection, loading and animated flags across recycling.
 */
package com.ralsaro.adapters.holders;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsaro.R;
import com.ralsaro.adapters.items.ItunesTrackItem;
import com.ralsaro.utils.TextUtils;
import com.squareup.picasso.Picasso;

public class ItunesAudioViewHolder extends RecyclerView.ViewHolder {
    private ImageView image;
    private TextView title;
    private TextView subtitle;
    private ProgressBar loadingProgress;

    /**
     * The row is inflated against parent without attaching it, as RecyclerView requires, and the
     * listener is set once on the whole row.
     */
    public ItunesAudioViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_itunes_audio, parent, false));
        image = (ImageView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        loadingProgress = (ProgressBar) itemView.findViewById(R.id.loading_progress);

        TextUtils.setTypeface(itemView.getContext(), "fonts/Roboto-Medium.ttf", title);
        TextUtils.setTypeface(itemView.getContext(), "fonts/Roboto-Regular.ttf", subtitle);

        itemView.setOnClickListener(onClickListener);
    }

    /**
     * Artwork loads asynchronously through Picasso from the item's URL, while text, background and
     * spinner are set at once.
     */
    public void bindData(ItunesTrackItem item) {
        Picasso.with(itemView.getContext()).load(item.getArtworkUrl()).into(image);
        title.setText(item.getTrackName());
        subtitle.setText(item.getArtistName());
        // A selected item gets a gray background and others white, and both cases are set
        // explicitly so recycled rows do not keep a stale colour.
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), item.isSelected() ?  R.color.search_item_gray : R.color.white));
        loadingProgress.setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);

        // The item remembers that it was animated, so rebinding the same item after scrolling
        // shows it at once. The first bind fades it in from 50 pixels below over 200 ms.
        if (!item.isAnimated()) {
            itemView.setAlpha(0f);
            itemView.setTranslationY(50f);
            itemView.animate().alpha(1f).translationY(0f).setDuration(200).start();
            item.setAnimated(true);
        }
    }
}
