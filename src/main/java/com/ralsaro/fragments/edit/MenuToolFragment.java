/*
 * Shows a vertical menu list and turns item taps into local broadcasts chosen by row position. The
 * adapter is given this fragment as its click listener. onClick maps the tapped row's layout
 * position to an action and rejects every tap while LoadFramePattern.ACTIVE is set.
 * notifyWatermarkRemoved redraws row 1 once the watermark is gone.
 */
package com.ralsaro.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.ralsaro.R;
import com.ralsaro.adapters.MenuListAdapter;
import com.ralsaro.fragments.LoadFramePattern;
import com.ralsaro.utils.LogUtil;

public class MenuToolFragment extends ToolFragment implements View.OnClickListener {

    public static final String TAG = "menu_tool_fragment";

    private RecyclerView mRecycler;
    private MenuListAdapter mAdapter;

    public static MenuToolFragment newInstance() {
        return new MenuToolFragment();
    }

    @Override
    protected void init() {
        super.init();
        // Reuses the gallery layout, so that layout must contain gallery_recycler.
        mFragmentModel.layout = R.layout.f_edit_gallery;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
    }

    private void initRecycler(View view) {
        mRecycler = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        // Passing this fragment makes each row's click land in onClick below.
        mAdapter = new MenuListAdapter(aq(), this);

        mRecycler.setLayoutManager(new LinearLayoutManager(aq().getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Returns RecyclerView.NO_POSITION (-1) if v is not a child of the recycler, and then no
        // case below matches.
        int pos = mRecycler.getChildLayoutPosition(v);
        LogUtil.d(MenuToolFragment.class, "On menu item click: " + pos);

        // if load frames in progress 
        if (LoadFramePattern.ACTIVE) {
            Toast.makeText(aq().getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }

        // Cases 0 to 2 must match the adapter's row order. Any other position does nothing.
        switch (pos) {
            case 0:
                LogUtil.d(getClass(), "Share");
                sendAction("com.ralsaro.share_dialog");
                break;
            case 1:
                LogUtil.d(getClass(), "Remove watermark");
                // remove only if not already removed
                if (!mStorage.isWatermarkRemoved())
                    sendAction("com.ralsaro.remove_watermark");
                break;
            case 2:
                LogUtil.d(getClass(), "Start over");
                sendAction("com.ralsaro.start_over");
                break;
        }
    }

    private void sendAction(String action) {
        // Uses the application context so that every sender shares the app-wide broadcast manager
        // instance.
        LocalBroadcastManager.getInstance(aq().getContext().getApplicationContext()).sendBroadcastSync(new Intent(action));
    }

    public void notifyWatermarkRemoved() {
        // Row 1 is the remove-watermark row. This must only be called after onViewCreated, since
        // mAdapter is null before that.
        mAdapter.notifyItemChanged(1);
    }
}
