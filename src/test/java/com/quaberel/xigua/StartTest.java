/*
 * Checks the launch flow in the Robolectric host: on a first run MainActivity finishes and sends
 * the user to the guide, whose end button records under "first" in SpUtils that it was seen and
 * opens MainActivity. Once that record exists, MainActivity stays open and the guide's skip only
 * closes it.
 */
package com.quaberel.xigua;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quaberel.xigua.common.util.SpUtils;
import com.quaberel.xigua.ui.activity.GuideActivity;
import com.quaberel.xigua.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The host starts the launcher; a first run shows the guide, later runs the home screen.
 */
public class StartTest extends AppTestCase {

    /**
     * Gives MainActivity the same intent the launcher would send for this package.
     */
    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void firstRunShowsTheGuideThenTheHomeScreen() {
        MainActivity main = start(MainActivity.class, launcher());
        assertTrue(main.isFinishing());
        Intent guideIntent = next(main);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = start(GuideActivity.class, guideIntent);
        ViewPager pager = guide.findViewById(R.id.guide_vp_page);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumping without animation to the last of the four pages is what reveals the end button.
        pager.setCurrentItem(3, false);
        waitFor("the end button", () -> guide.findViewById(R.id.guide_btn_end).getVisibility() == View.VISIBLE);
        guide.findViewById(R.id.guide_btn_end).performClick();

        assertEquals("OK", SpUtils.getString(guide, "first"));
        assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunOpensTheHomeScreenAndTheGuideOnlyCloses() {
        markGuideSeen();
        MainActivity main = start(MainActivity.class, launcher());
        assertFalse(main.isFinishing());

        GuideActivity guide = start(GuideActivity.class, new Intent(main, GuideActivity.class));
        guide.findViewById(R.id.guide_tv_skip).performClick();
        assertTrue(guide.isFinishing());
        // Skipping from a guide opened over the home screen starts nothing new.
        assertEquals(null, next(guide));
    }
}
