package com.ralsaro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.ralsaro.components.Constants;

/**
 * Starts the app's screens and the outside apps (store, mail, browser).
 */
public final class ActivityNavigator {

    /**
     * A null id opens a new project; the transition's name goes as an extra so the editor knows
     * which shared element to wait for.
     */
    public static void showEditProject(Activity activity, String id, ActivityOptionsCompat options, int transition) {
        // A null id still puts the extra, so the editor sees a present key with a null value.
        Intent intent = new Intent(activity, EditProjectActivity.class);
        intent.putExtra("id", id);
        // The key is the transition name's string and the value is always true, so only the key's
        // presence carries meaning.
        intent.putExtra(activity.getString(transition), true);
        // The result returns to the caller's onActivityResult under PROJECT_REQUEST_CODE. Null
        // options start the editor without a shared-element transition.
        ActivityCompat.startActivityForResult(activity, intent, MainActivity.PROJECT_REQUEST_CODE,
                options == null ? null : options.toBundle());
    }

    /**
     * Returns to the home screen below, or starts it when there is none.
     */
    public static void showProjects(Activity activity, boolean finish) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes the screens above an existing MainActivity. SINGLE_TOP hands that
        // instance the intent through onNewIntent instead of recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        if (finish)
            activity.finish();
    }

    /**
     * Opens the online-song search; a downloaded song joins the song list.
     */
    public static void showMusicGallery(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ItunesSearchActivity.class));
    }

    public static void showTutorial(Activity activity) {
        activity.startActivity(new Intent(activity, TutorialActivity.class));
    }

    /**
     * Opens the store app, or the store's web page when no store app is installed.
     */
    public static void showInGooglePlay(Activity activity) {
        try {
            showInBrowser(activity, String.format(Constants.GOOGLE_PLAY_BASE_APP, activity.getPackageName()));
        } catch (ActivityNotFoundException e) {
            // Reached only when no app handles the first address. If nothing handles the web page
            // either, this call's exception propagates.
            showInBrowser(activity, String.format(Constants.GOOGLE_PLAY_BASE_URL, activity.getPackageName()));
        }
    }

    public static void showMailAgent(Activity activity) {
        // Only mail apps take SENDTO with a mailto URI. With none installed this throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Constants.SUPPORT_MAIL, null)));
    }

    public static void showInBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
