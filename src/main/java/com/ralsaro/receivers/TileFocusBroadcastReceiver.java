/*
 * Turns drag broadcasts for media tiles into ITileFocus callbacks: drag start, drag finish with a
 * path, and focus on a position. Extras on the intent, not its action, choose which callback runs.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TileFocusBroadcastReceiver extends BaseBroadcastReceiver {

    public static final String MEDIA_ITEM_DRAG_ACTION="com.cinepicdrag";
    public static final String START_DRAG="start_drag";
    public static final String FINISH_DRAG="finish_drag";
    public static final String FOCUS_DRAG="focus_drag";

    private ITileFocus mFocusListener;

    public TileFocusBroadcastReceiver(ITileFocus tileFocus) {
        mFocusListener=tileFocus;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(checkIntent(intent, MEDIA_ITEM_DRAG_ACTION)) {
            // Extras are checked in the order start, finish, focus, so an intent carrying several
            // of them triggers only the first. For start_drag and finish_drag only their presence
            // matters, not their values.
            if(intent.hasExtra(START_DRAG)) {
                mFocusListener.onStartDrag();
            } else if(intent.hasExtra(FINISH_DRAG)) {
                mFocusListener.onStopDrag(intent.getStringExtra("path"));
            } else if(intent.hasExtra(FOCUS_DRAG)) {
                // The focus_drag extra holds the position itself; -1 is passed if its value is not
                // an int.
                mFocusListener.onFocus(intent.getIntExtra(FOCUS_DRAG, -1));
            }
        }
    }

    public interface ITileFocus {
        void onStartDrag();
        void onStopDrag(String takePath);
        void onFocus(int position);
    }


    /**
     * Matches only MEDIA_ITEM_DRAG_ACTION and is exposed as this public field, since the class has
     * no getDefaultFilter().
     */
    public static final IntentFilter sFilter = new IntentFilter(){
        {addAction(MEDIA_ITEM_DRAG_ACTION);}
    };
}
