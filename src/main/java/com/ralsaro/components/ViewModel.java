/*
 * Abstract per-screen view configuration: subclasses record button ids with one shared click
 * listener, typefaces and input filters keyed by view id, and broadcast receivers with their
 * filters. Nothing touches views until setActivity, setView or setContext. Each of these clears
 * the previous AQuery, creates a new one for the given target and calls setup, which applies the
 * recorded listeners, typefaces and filters. aq() throws until one of them has been called.
 * Receivers are registered through LocalBroadcastManager with the bound context, and
 * unregisterReceiversStop leaves those flagged onResume in place.
 */
package com.ralsaro.components;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.View;

import com.androidquery.AQuery;
import com.ralsaro.receivers.BaseBroadcastReceiver;
import com.ralsaro.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ViewModel {
    public int layout;
    /**
     * Grows by concatenation in setClickIdsFor and may hold duplicates.
     */
    public int[] buttonIds; // Ids of all buttons on layout.
    /**
     * One listener for every id; the last setClickIdsFor call replaces it for all of them.
     */
    public View.OnClickListener clickListener = null; // Common click listener for all buttons.
    public HashMap<Integer, String> mTypefaces = new HashMap<Integer, String>(); // All typefaces for current activity.
    private AQuery mAq;// This is Aquery object that will be used to work with activities.
    public HashMap<Integer, InputFilter[]> mInputFilters = new HashMap<Integer, InputFilter[]>(); // Input filters for any EditText fields.
    public HashMap<BaseBroadcastReceiver, IntentFilter> receivers = new HashMap<BaseBroadcastReceiver, IntentFilter>();

    /**
     * The same filter array is stored for every id; a later call for an id overwrites its earlier
     * entry.
     */
    public void addEditFilterFor(InputFilter[] filters, int... ids) {

        for (int id : ids) {
            mInputFilters.put(id, filters);
        }
    }

    public ViewModel addTypefaceFor(String typeface, int... ids) {

        for (int id : ids) {
            mTypefaces.put(id, typeface);
        }

        return this; // allows for fluent API.
    }

    /**
     * Example: ids {1,2} then {3} leave buttonIds as {1,2,3}, all using the second listener.
     */
    public void setClickIdsFor(View.OnClickListener cl, int... ids) {

        if (buttonIds != null) {
            buttonIds = concatIds(buttonIds, ids);
        } else {
            buttonIds = ids;
        }

        clickListener = cl;
    }

    /**
     * Copies A then B into a new array, e.g. A={4,5}, B={6} gives {4,5,6}; both arguments must be
     * non-null.
     */
    public int[] concatIds(int[] A, int[] B) {
        int aLen = A.length;
        int bLen = B.length;
        int[] C = new int[aLen + bLen];
        System.arraycopy(A, 0, C, 0, aLen);
        System.arraycopy(B, 0, C, aLen, bLen);

        return C;
    }

    /**
     * A null array means no buttons were registered, so nothing is bound.
     */
    public void setClickListeners(int[] buttonIds, View.OnClickListener onClickListener) {

        if (buttonIds == null) {
            return;
        }

        for (int id : buttonIds) {
            aq().id(id).clicked(onClickListener);
        }
    }

    public void setTypeface(HashMap<Integer, String> typefaces) {

        if (typefaces == null) {
            return;
        }

        for (Map.Entry<Integer, String> item : typefaces.entrySet()) {
            // The typeface name is resolved against the bound AQuery's context.
            aq().id(item.getKey().intValue()).typeface(TextUtils.getTypeface(aq().getContext(), item.getValue()));
        }
    }

    public final void visibility(int visibility, int... ids) {

        for (int id : ids) {
            aq().id(id).visibility(visibility);
        }
    }

    public final void enable(boolean enabled, int... ids) {

        for (int id : ids) {
            aq().id(id).enabled(enabled);
        }
    }

    /**
     * Reads only the recorded fields; it must run after mAq is assigned because each step goes
     * through aq().
     */
    private void setup() {
        setClickListeners(buttonIds, clickListener);
        setTypeface(mTypefaces);
        setInputFilters(mInputFilters);
    }

    private void setInputFilters(HashMap<Integer, InputFilter[]> filters) {

        // Skips the loop when no filters were registered.
        if (filters == null || filters.isEmpty()) {
            return;
        }

        for (Map.Entry<Integer, InputFilter[]> item : filters.entrySet()) {
            aq().id(item.getKey().intValue()).getEditText().setFilters(item.getValue());
        }
    }

    public final AQuery aq() {

        // Fails loudly if no setActivity, setView or setContext call has bound a target yet.
        if (mAq == null) {
            throw new NullPointerException("Aquery is not initialized");
        }

        return mAq;
    }

    public final AQuery setActivity(Activity activity) {
        // The configuration maps are kept, so setup reapplies the same settings to the new target.
        clearResources();
        mAq = new AQuery(activity);
        setup();

        return mAq;
    }

    public final AQuery setView(View view) {
        clearResources();
        mAq = new AQuery(view);
        setup();

        return mAq;
    }

    public final AQuery setContext(Context context) {
        clearResources();
        mAq = new AQuery(context);
        setup();

        return mAq;
    }

    public void registerReceivers() {

        for (Map.Entry<BaseBroadcastReceiver, IntentFilter> item : receivers.entrySet()) {
            // Uses mAq directly, so a target must already be bound.
            LocalBroadcastManager.getInstance(mAq.getContext()).registerReceiver(item.getKey(), item.getValue());
        }
    }

    public void unregisterReceiversResume() {

        for (Map.Entry<BaseBroadcastReceiver, IntentFilter> item : receivers.entrySet()) {
            LocalBroadcastManager.getInstance(mAq.getContext()).unregisterReceiver(item.getKey());
        }
    }

    public void unregisterReceiversStop() {

        for (Map.Entry<BaseBroadcastReceiver, IntentFilter> item : receivers.entrySet()) {

            // Receivers flagged onResume stay registered here and are removed by
            // unregisterReceiversResume.
            if (!item.getKey().onResume) {
                LocalBroadcastManager.getInstance(mAq.getContext()).unregisterReceiver(item.getKey());
            }
        }
    }

    private void clearResources() {

        if (mAq != null) {
            mAq.clear();
        }
    }

    public void release() {

        // The receiver map is cleared only when a target was bound.
        if (mAq != null) {
            mAq.clear();
            receivers.clear();
        }
    }
}
