/*
 * Boots one activity under Robolectric with native graphics, then reports what it shows. The
 * activity is launched from a launcher intent, and the main looper is drained. The decor view is
 * rendered into a PNG, the view tree's texts are walked recursively, and any activity it started
 * is printed last.
 */
package com.ralsaro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on the host, not a test (the plain test command leaves it out):
 * {@code mvn test -Dtest=AppStart [-Dactivity=com.ralsaro.EditProjectActivity]}.
 * Robolectric creates RalsaroApplication, then the launcher intent starts MainActivity (or the
 * activity named by -Dactivity); the screen is drawn into target/screen.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The property must be a fully qualified class name; a wrong name fails in Class.forName
        // below with ClassNotFoundException.
        String name = System.getProperty("activity", MainActivity.class.getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), name);
        // setup() runs create, start, postCreate, resume and visible, so the window is laid out
        // before drawing; the cast is why the method suppresses unchecked warnings.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        // Runs what was queued on the main looper during setup, so its effects appear in the
        // picture and the texts.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + ", screen drawn into " + png.getAbsolutePath());
        printTexts(decor);
        // This only peeks, so the intent stays queued; it is null when the activity started
        // nothing.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null)
            System.out.println("It then starts: " + next.getComponent());
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so texts under an invisible parent are
        // not printed even when the children themselves are visible.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
