/*
 * Base for fragments hosted in a BaseActivity; any other host fails the casts in onCreate.
 * Subclasses set the layout, retain and options-menu flags in mFragmentModel, and the title in
 * mTitleId, from init(), which the constructor calls. onCreate restores Icepick state, sets the
 * title and runs the initActionBar hook. onCreateView creates InternalStorage, inflates the layout
 * and binds ButterKnife views. onResume and onPause register and unregister the model's receivers.
 * Permission results go to Assent.
 */
package com.ralsaro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.afollestad.assent.Assent;
import com.androidquery.AQuery;
import com.ralsaro.BaseActivity;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.ViewModel;
import com.ralsaro.utils.LogUtil;

import icepick.Icepick;

public abstract class BaseFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    protected InternalStorage mStorage;
    /**
     * Initialized before the constructor body runs, so init can already fill it.
     */
    protected FragmentModel mFragmentModel = new FragmentModel();
    /**
     * String resource id of the title, 0 meaning none; it is applied in onCreate and again in
     * onViewCreated.
     */
    protected int mTitleId = 0;
    protected Handler mHandler = new Handler();
    /**
     * True from onSaveInstanceState until the next onResume.
     */
    protected boolean mStateSaved = false;

    public BaseFragment() {
        init();
    }

    protected abstract void init();

    public abstract String getFragmentTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        if (mTitleId != 0) {
            ((BaseActivity) getActivity()).setTitle(getString(mTitleId));
        }
        // initActionBar runs only when the activity has a support action bar.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            initActionBar(actionBar);
        }
    }

    /**
     * Empty hook; after re-creation it runs twice, once from onCreate and once from
     * onActivityCreated.
     */
    protected void initActionBar(ActionBar actionBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits receivers to the resumed period.
        mFragmentModel.registerReceivers();
        mStateSaved = false;
        LogUtil.d(getClass(), "Resume fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentModel.unregisterReceiversResume();
        LogUtil.d(getClass(), "Pause fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the application context rather than from the activity.
        mStorage = new InternalStorage(inflater.getContext().getApplicationContext());
        View view = inflater.inflate(mFragmentModel.layout, container, false);
        setRetainInstance(mFragmentModel.retainInstance);
        // The options menu is shown only when both flags are true; both default to false.
        setHasOptionsMenu(mFragmentModel.retainInstance && mFragmentModel.hasOptionMenu);
        mFragmentModel.setView(view);
        // Binding must follow inflation so the annotated fields point into this view.
        ButterKnife.bind(this, view);
        return view;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Delegates to the host activity, so it needs the fragment to be attached.
     */
    public AQuery aq() {
        return getBaseActivity().aq();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null bundle means the fragment is being re-created, so the action bar is set up
        // again.
        if (savedInstanceState != null) {
            ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                initActionBar(actionBar);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTitleId != 0) {
            ((BaseActivity) getActivity()).setTitle(getString(mTitleId));
        }
        LogUtil.d(getClass(), "onViewCreated");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
        mStateSaved = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the codes, the intent and its data URI, printing null where either is missing.
        LogUtil.d(getClass(), "RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", Intent: " + (data != null ? data.toString() : "null") + " Data: "
                + (data != null ? (data.getData() != null ? data.getData().toString() : null) : null));
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when detached, and uses the decor view's window token, so no focused view is
     * needed.
     */
    protected void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) aq().getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY leaves open a keyboard that was shown explicitly, such as by
        // showKeyboard with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean res = true;
        // The home button is always reported as handled after onHomeClicked; any other item goes
        // to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                LogUtil.d(BaseFragment.class, "Home clicked...");
                onHomeClicked();
                break;
            default:
                res = super.onOptionsItemSelected(menuItem);
        }
        return res;
    }

    /**
     * Empty hook for subclasses to react to the home button.
     */
    protected void onHomeClicked() {

    }

    protected void showKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) aq().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results on to Assent so its pending permission requests get their answers.
        Assent.handleResult(permissions, grantResults);
    }

    /**
     * Defaults to no retained instance and no options menu; the layout id comes from ViewModel.
     */
    public static class FragmentModel extends ViewModel {
        public boolean retainInstance = false;
        boolean hasOptionMenu = false;

        protected FragmentModel() {

        }
    }
}
