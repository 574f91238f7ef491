/*
 * Builds and shows MaterialDialog alerts, confirmations, a rating prompt, a love prompt and
 * progress dialogs for a BaseActivity. Each dialog that is shown passes through animation(), which
 * sets the window animation on the built dialog before show. The progress builders return unshown
 * dialogs without that animation, so the caller shows and dismisses them. Tutorial messages appear
 * at most once per TutorialDialogsTypes value, tracked by a storage boolean keyed by the enum
 * name.
 */
package com.ralsaro.utils;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.BaseActivity;
import com.ralsaro.R;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.TutorialDialogsTypes;

public final class DialogHelper {

    /**
     * Window animation style set on every dialog that is shown through animation().
     */
    public static final int DEFAULT_WINDOW_ANIMATION = R.style.DialogAnimationStyle;

    public static boolean sLoveDialogShow = true;

    /**
     * Fragment tags that can be checked with FragmentUtils.tagIn.
     */
    public static final String[] TUTORIAL_TAGS = {
            "background_choose_tool_fragment",
            "video_gallery_fragment",
            "photo_gallery_fragment",
            "tile_tool_fragment",
    };

    public static void showAlertDialog(BaseActivity activity, int titleRes,
                                       int contentRes, int okBtn) {
        // Can be cancelled with back but not by touching outside.
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(titleRes)
                .titleColor(activity.getResources().getColor(R.color.dirty_gray_87))
                .content(contentRes).positiveText(okBtn).cancelable(true)
                .canceledOnTouchOutside(false).build();

        try {
            // This is the only show wrapped in a try, so a failure to show is logged here instead
            // of thrown.
            animation(dialog).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showAlertDialog(BaseActivity activity, int icon, int titleRes,
                                       int contentRes, int okBtn) {
        // This icon variant leaves touch-outside cancelling at the builder default.
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(titleRes)
                .titleColor(activity.getResources().getColor(R.color.dirty_gray_87))
                .content(contentRes).positiveText(okBtn).cancelable(true)
                .iconRes(icon).build();

        animation(dialog).show();
    }

    public static void showAlertDialog(BaseActivity activity, String title,
                                       String content, int okBtn) {

        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(title)
                .titleColor(activity.getResources().getColor(R.color.dirty_gray_87))
                .content(content).positiveText(okBtn).cancelable(true)
                .build();

        animation(dialog).show();
    }

    public static void showAlertDialog(BaseActivity activity, String title,
                                       String content, int okBtn,
                                       MaterialDialog.ButtonCallback buttonCallback) {
        // Not cancelable, so it closes only through its button; showTutorialDialog uses this
        // overload.
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(title)
                .titleColor(activity.getResources().getColor(R.color.dirty_gray_87))
                .content(content).positiveText(okBtn).cancelable(false)
                .callback(buttonCallback).canceledOnTouchOutside(false).build();

        animation(dialog).show();
    }

    public static void showOkCancelDialog(BaseActivity activity, int titleRes,
                                          String content, int okbtn, int cancelbtn,
                                          MaterialDialog.ButtonCallback buttonCallback) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(titleRes)
                .titleColor(activity.getResources().getColor(R.color.dirty_gray_87))
                .content(content).positiveText(okbtn).negativeText(cancelbtn)
                .cancelable(true).callback(buttonCallback).build();

        animation(dialog).show();
    }

    public static void showOkCancelDialog(BaseActivity activity, int titleRes,
                                          int contentRes, int positiveText, int negativeText,
                                          MaterialDialog.ButtonCallback buttonCallback) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
        // A titleRes of -1 leaves the dialog without a title.
        if (titleRes != -1) {
            dialog.title(titleRes);
        }
        dialog.content(contentRes)
                .titleColor(activity.getResources().getColor(R.color.dirty_gray_87))
                .positiveText(positiveText).negativeText(negativeText)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .callback(buttonCallback);

        animation(dialog.build()).show();
    }

    public static void showLoveDialog(BaseActivity activity,
                                      MaterialDialog.ButtonCallback callback) {
        // Nothing is shown when the activity is null or its state is already saved.
        if (activity == null || activity.isStateSaved()) {
            return;
        }

        Resources res = activity.getResources();
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
        int color = res.getColor(R.color.dirty_gray_87);

        // Three buttons; the negative and neutral ones share the content color.
        dialog.content(R.string.do_you_love_ralsaro).positiveText(R.string.love_it)
                .negativeText(R.string.needs_work).neutralText(R.string.cancel)
                .contentGravity(GravityEnum.CENTER).contentColor(color).negativeColor(color)
                .neutralColor(color).cancelable(true).canceledOnTouchOutside(false)
                .callback(callback);

        animation(dialog.build()).show();
    }

    private static MaterialDialog animation(MaterialDialog dialog) {
        // Must run on a built dialog, since it writes the window attributes; the same dialog is
        // returned for chaining.
        dialog.getWindow().getAttributes().windowAnimations = DEFAULT_WINDOW_ANIMATION;
        return dialog;
    }

    public static MaterialDialog buildProgressDialog(BaseActivity activity, int titleRes,
                                                     int contentRes, boolean cancelable) {
        // progress(true, 0) makes this an indeterminate spinner.
        MaterialDialog progressDialog = new MaterialDialog.Builder(activity).title(titleRes)
                .titleColor(activity.getResources().getColor(R.color.dirty_gray_87))
                .content(contentRes).progress(true, 0).canceledOnTouchOutside(false)
                .cancelable(cancelable).build();
        return progressDialog;
    }

    public static MaterialDialog buildProgressDialog(BaseActivity activity,
                                                     MaterialDialog.ButtonCallback buttonCallback) {

        // The bar runs from 0 to 100, and the empty number format blanks the numeric text the
        // third argument turns on. autoDismiss(false) keeps the dialog open when cancel is
        // pressed, so the callback or the caller must dismiss it.
        MaterialDialog progressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.saving_project).negativeText(R.string.cancel)
                .progress(false, 100, true).callback(buttonCallback).autoDismiss(false)
                .progressNumberFormat("").cancelable(false).canceledOnTouchOutside(false).build();

        return progressDialog;

    }

    public static void showRate(final BaseActivity activity,
                                MaterialDialog.ButtonCallback callback) {
        final InternalStorage storage = activity.getStorage();

        // Inflated with no parent, since the dialog hosts it as its custom view.
        LinearLayout rateLayout = (LinearLayout)
                LayoutInflater.from(activity).inflate(R.layout.rating, null, false);

        RatingBar bar = (RatingBar) rateLayout.findViewById(R.id.bar);
        // The stored rating is shown first; that setRating is not from the user, so the listener
        // below does not write it back.
        bar.setRating(storage.getRating());
        bar.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        // Only user touches are saved to storage.
                        if (fromUser) {
                            storage.setRating(rating);
                        }
                    }
                });

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
        dialog.title(R.string.rate_us);
        dialog.titleColor(activity.getResources().getColor(R.color.dirty_gray_87));
        dialog.customView(rateLayout, false)
                .positiveText(R.string.rate).negativeText(R.string.later)
                .cancelable(true).canceledOnTouchOutside(false).callback(callback);

        animation(dialog.build()).show();
    }

    public static boolean showTutorialDialog(BaseActivity activity,
                                             TutorialDialogsTypes dialogsType, MaterialDialog.ButtonCallback buttonCallback) {

        if (activity == null || activity.isStateSaved()) {
            return false;
        }

        final InternalStorage storage = activity.getStorage();
        // Either the message resource to show or -1 when nothing should be shown.
        int msgId = checkTutorialShow(storage, dialogsType);
        if (msgId != -1) {
            showAlertDialog(
                    activity, activity.getString(R.string.info),
                    activity.getString(msgId), R.string.okay, buttonCallback);
        }
        // True only when a dialog was shown.
        return (msgId != -1);
    }

    private static int checkTutorialShow(InternalStorage storage,
                                         TutorialDialogsTypes dialogsType) {
        final int res;

        // For example, the first call for a type finds the flag false, sets it to true and returns
        // that type's message; every later call finds it true and returns -1.
        if (dialogsType == null || storage.getBool(dialogsType.name(), false)) {
            res = -1;
        } else {
            // The flag is set before the dialog is shown, so it counts as seen even if the dialog
            // is dismissed at once.
            storage.putBool(dialogsType.name(), true);
            res = dialogsType.getMessageRes();
        }

        return res;
    }

}
