/*
 * Robolectric tests open TutorialActivity through dragPastTheFourthPage, which registers the four
 * raw tutorial clips, builds the activity from the given intent, jumps its ViewPager to index 3
 * and then fake-drags it leftward. The first test takes that intent from the one MainActivity
 * started and checks what follows the drag; the second builds the intent directly.
 */
package com.ralsaro;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralsaro.components.InternalStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first launch opens the tutorial once; dragging past its fourth page records the
 * launch and returns home.
 */
public class TutorialTest extends AppTestCase {

    @Test
    public void firstLaunchShowsTheTutorialOnceAndDraggingPastTheFourthPageReturnsHome() {
        MainActivity home = startHome(true);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());

        TutorialActivity tutorial = dragPastTheFourthPage(intent);
        assertFalse(new InternalStorage(RuntimeEnvironment.getApplication()).isFirstLaunch());
        assertTrue(tutorial.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // The launch is now recorded, so a second home start with the same argument must start no
        // activity.
        assertNull(shadowOf(startHome(true)).getNextStartedActivity());
    }

    @Test
    public void theTutorialOpenedLaterOnlyFinishes() {
        MainActivity home = startHome(false);
        TutorialActivity tutorial = dragPastTheFourthPage(new Intent(home, TutorialActivity.class));
        assertTrue(tutorial.isFinishing());
        // When built from a plain intent, the tutorial must finish without starting any activity
        // after it.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    private static TutorialActivity dragPastTheFourthPage(Intent intent) {
        for (int video : new int[]{R.raw.tutorial_full, R.raw.tutorial_background, R.raw.tutorial_tiles, R.raw.tutorial_drag})
            registerVideo("android.resource://com.ralsaro/" + video, 3000, 720, 1280);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        idle();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        // Index 3 is the fourth page, and false jumps there without smooth scrolling, so a single
        // idle() settles it.
        pager.setCurrentItem(3, false);
        idle();
        // Reaching the last page alone must not finish the activity; only the drag beyond it may.
        assertFalse(tutorial.isFinishing());
        pager.beginFakeDrag();
        // Negative offsets pull the content left, toward a page after the last one; on a 720-pixel
        // pager each step is -144, so the four steps total -576.
        for (int step = 0; step < 4; step++)
            pager.fakeDragBy(-pager.getWidth() / 5f);
        return tutorial;
    }
}
