/*
 * Base for dialog fragments whose look and behaviour are set in init(), which subclasses implement
 * by filling mDialogModel. The constructor calls init, so the settings exist before any lifecycle
 * method runs. onCreate applies the style, theme and cancelable flag, restores Icepick state, and
 * opens InternalStorage on shared preferences named after the app. onCreateView inflates the
 * layout and then either applies the retain and options-menu settings or, when shown as a dialog,
 * sets up its window. By default every pause dismisses the dialog.
 */
package com.ralsaro.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralsaro.R;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.ViewModel;

import icepick.Icepick;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Field initializers run before the constructor body, so this object already exists when init
     * runs; fields a subclass sets in its own initializers are not yet set at that point.
     */
    protected DialogSettings mDialogModel = new DialogSettings();
    protected Handler mHandler;
    protected InternalStorage mInternalStorage;
    /**
     * When true, each onPause dismisses the dialog with dismissAllowingStateLoss, which does not
     * throw if state has already been saved.
     */
    protected boolean needToDismissOnPause = true;

    public BaseDialogFragment() {
        mHandler = new Handler();
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // in onCreate.
        setStyle(mDialogModel.style, mDialogModel.theme);
        setCancelable(mDialogModel.isCancelable);
        mInternalStorage = new InternalStorage(
                getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(mDialogModel.layout, container, false);
        mDialogModel.setView(view);
        // For an embedded fragment, only the retain and options-menu settings apply, and an
        // options menu needs both retainInstance and hasOptionMenu.
        if (!mDialogModel.isDialog) {
            setRetainInstance(mDialogModel.retainInstance);
            setHasOptionsMenu(mDialogModel.retainInstance && mDialogModel.hasOptionMenu);
        } else {
            // Clearing the dim flag keeps the screen behind the dialog undarkened, and the
            // transparent background leaves only the inflated layout visible.
            getDialog().getWindow().getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            getDialog().setCanceledOnTouchOutside(mDialogModel.isCancelableOutside);
            // Unless size() was called, both dimensions are MATCH_PARENT, as set by the
            // DialogSettings constructor.
            getDialog().getWindow().setLayout(mDialogModel.width, mDialogModel.height);
            getDialog().getWindow().getAttributes().verticalMargin = mDialogModel.margin;
            getDialog().getWindow().getAttributes().horizontalMargin = mDialogModel.margin;
            getDialog().getWindow().getAttributes().gravity = mDialogModel.gravity;
            // An animationId of 0 means none was chosen, so the window keeps its default
            // animations.
            if (mDialogModel.animationId != 0) {
                getDialog().getWindow().setWindowAnimations(mDialogModel.animationId);
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (needToDismissOnPause) {
            dismissAllowingStateLoss();
        }
    }

    protected abstract void init();

    protected void showKeyboard(IBinder iBinder, Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so if it is already shown, the call hides it.
        imm.toggleSoftInputFromWindow(iBinder, InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Defaults: cancelable, not cancelable by touching outside, retained, no options menu, full
     * size, bottom gravity and no margin.
     */
    protected class DialogSettings extends ViewModel {
        public int theme;
        public boolean isCancelable = true;
        public boolean isCancelableOutside = false;
        public boolean retainInstance = true;
        public boolean hasOptionMenu = false;
        public int margin = 0;
        public int animationId = 0;
        public int customDim = -1;
        int height;
        int width;
        boolean isDialog = true;
        int style;
        int gravity = Gravity.BOTTOM;

        public DialogSettings() {
            super();
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        /**
         * The style set here is passed to setStyle together with theme in onCreate.
         */
        public void init(boolean isDialog, boolean isCancelable, int style) {
            this.isDialog = isDialog;
            this.isCancelable = isCancelable;
            this.style = style;
        }

        public void size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
