package com.ralsaro.utils.async;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.AsyncTaskLoader;

/*
 * Generic loader which does its work on a background thread.
 * All child classes should implement four required methods.
 * background() - contains the background loading logic, called by loadInBackground().
 * preLoad()
 * releaseData()
 * releaseListeners()
 */
public abstract class AbstractLoader<T> extends AsyncTaskLoader<T> {

    protected T mObject;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private CancellationSignal mCancellationSignal;

    public AbstractLoader(Context context) {
        super(context);
    }

    /**
     * Background data loading task.
     */
    protected abstract T background();

    /**
     * Pre loading collect data and parameters
     */
    protected abstract void preLoad();

    /**
     * Release data that is no longer in use.
     */
    protected abstract void releaseData(T obj);

    /**
     * Release listeners. Called on a reset.
     */
    protected abstract void releaseListeners();

    protected void onStartLoading() {
        // Delivers any cached result at once, then still reloads if content changed.
        if (mObject != null) {
            deliverResult(mObject);
        }
        preLoad();
        // takeContentChanged clears the flag, so it must run on every start for change
        // notifications to trigger a reload.
        if (takeContentChanged() || mObject == null) {
            forceLoad();
        }
    }

    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T obj) {
        releaseData(obj);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the data
        releaseData(mObject);
        releaseListeners();
        // Cleared so the next start forces a fresh load.
        mObject = null;
    }

    @Override
    public T loadInBackground() {
        // CancellationSignal exists only from API 16; it is created but never passed to
        // background().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            synchronized (this) {
                mCancellationSignal = new CancellationSignal();
            }
        }
        try {
            // mObject is left to deliverResult, which releases the result it replaces.
            T obj = background();
            if (obj != null && isCursor(obj)) {
                // Ensure the cursor window is filled.
                final Cursor cursor = (Cursor) obj;
                try {
                    // Forces the cursor window to fill on this thread rather than the UI thread.
                    cursor.getCount();
                    cursor.registerContentObserver(mObserver);
                } catch (RuntimeException ex) {
                    // Closes the cursor so a failed fill does not leak it before rethrowing.
                    cursor.close();
                    throw ex;
                }
            }
            return obj;
        } finally {
            synchronized (this) {
                mCancellationSignal = null;
            }
        }
    }

    private boolean isCursor(T obj) {
        if (obj == null || !Cursor.class.isAssignableFrom(obj.getClass()))
            return false;
        else {
            return true;
        }
    }

    @Override
    public void deliverResult(T obj) {
        // A result arriving after reset is not kept and is released straight away.
        if (isReset()) {
            // An async query came in while the loader is reset
            releaseData(obj);
        } else {
            T oldObj = this.mObject;
            this.mObject = obj;
            if (isStarted()) {
                super.deliverResult(obj);
            }
            // Skips the release when the same object is delivered again, which would otherwise
            // free live data.
            if (oldObj != obj) {
                releaseData(oldObj);
            }
        }
    }

}
