/*
 * Robolectric tests of ConfigActivity, reached by launching LaunchActivity. The tests cover moving
 * between the settings page and the promo page by header buttons and back presses, the header
 * animation during a drag, the pro lock and its lifting once a purchase is stored, the review
 * prompt on every fifth visit, and the promo page fonts and store links. The open and settle
 * helpers are shared with ConfigFragmentTest, and all state is checked in the PREFS shared
 * preferences.
 */
package in.seldevik.radii;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigActivityTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    static ConfigActivity open() throws Exception {
        // The cast fails if the launched activity is not a ConfigActivity.
        return (ConfigActivity) Start.launch(LaunchActivity.class);
    }

    static void settle() {
        // Runs the main-looper tasks that fall due within one second of fake time, so posted work
        // and short animations finish before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void headerButtonsAndBackMoveBetweenTheTwoPages() throws Exception {
        ConfigActivity activity = open();
        activity.findViewById(R.id.header_title_more).performClick();
        settle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.header_title_back).performClick();
        settle();
        assertEquals(0, activity.viewPager.getCurrentItem());

        activity.viewPager.setCurrentItem(1, false);
        // From page 1 a back press returns to page 0 without finishing; only a back press on page
        // 0 finishes the activity.
        activity.onBackPressed();
        settle();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipingFadesAndShrinksTheHeader() throws Exception {
        ConfigActivity activity = open();
        int headerHeight = activity.headerGradient.getHeight();
        float titleX = activity.headerTitle.getX();

        activity.viewPager.beginFakeDrag();
        // A leftward drag of a quarter of the width is a fraction of 0.25. It gives a title alpha
        // of 0.5, moves the title 25 px left, keeps the second title hidden and scales the header
        // height to 1 - 0.25 × 0.55 = 0.8625 of its start.
        activity.viewPager.fakeDragBy(-activity.viewPager.getWidth() / 4f);
        assertEquals(0.5f, activity.headerTitle.getAlpha(), 0.02f);
        assertEquals(titleX - 25, activity.headerTitle.getX(), 1);
        assertTrue(activity.headerTitle2.getAlpha() <= 0);
        assertEquals(headerHeight * (1 - 0.25 * 0.55), activity.headerGradient.getLayoutParams().height, 2);
        activity.viewPager.endFakeDrag();
    }

    @Test
    public void proControlsStayLockedUntilAPurchaseIsStored() throws Exception {
        ConfigActivity activity = open();
        ConfigFragment settings = activity.settingsFragment;
        assertEquals(View.VISIBLE, settings.hour24LockLayer.getVisibility());
        assertEquals(View.VISIBLE, settings.controlsLockLayer.getVisibility());
        assertEquals(View.GONE, settings.colorGroupOne.getVisibility());
        assertEquals(View.VISIBLE, settings.dummyGroup1.getVisibility());
        // The locked black and white presets exclude each other.
        settings.whiteLockedButton.performClick();
        settings.blackLockedButton.performClick();
        assertTrue(settings.blackLockedButton.isChecked());
        assertFalse(settings.whiteLockedButton.isChecked());
        // Black is preset 0, and it is stored at once even while the controls are locked.
        assertEquals(0, prefs.getInt("THEME", -1));
        // The lock button is wired to startPurchase; with no store here the billing library answers unpaid.
        settings.lockButton.performClick();
        settle();
        assertFalse(prefs.getBoolean("radii_pro", false));

        // A purchaseState of 1 is the billing library's purchased state, and response code 0 is
        // OK.
        Purchase purchase = new Purchase("{\"purchaseToken\":\"token\",\"purchaseState\":1}", "signature");
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        assertTrue(prefs.getBoolean("radii_pro", false));

        // The unlocked layout is checked on a new launch, which reads the stored radii_pro flag.
        settings = open().settingsFragment;
        assertEquals(View.GONE, settings.hour24LockLayer.getVisibility());
        assertEquals(View.GONE, settings.lockButton.getVisibility());
        assertEquals(View.VISIBLE, settings.colorGroupOne.getVisibility());
        assertEquals(View.GONE, settings.dummyGroup1.getVisibility());
    }

    @Test
    public void everyFifthVisitAsksForAReview() throws Exception {
        // Starting from 3, the first open makes the count 4, with no prompt, and the second makes
        // it 5, which asks for a review.
        prefs.edit().putInt("visitCount", 3).commit();
        open();
        assertFalse(reviewAsked());
        open();
        assertEquals(5, prefs.getInt("visitCount", 0));
        assertTrue(reviewAsked());
    }

    private static boolean reviewAsked() {
        // The review flow is detected only by its log line under the ReviewManager tag.
        return ShadowLog.getLogsForTag("ReviewManager").stream().anyMatch(log -> log.msg.startsWith("Review flow launched"));
    }

    @Test
    public void promoPageUsesTheBoldFontAndCardsOpenTheirStorePages() throws Exception {
        ConfigActivity activity = open();
        // The promo page must be shown and settled before its fragment's views are read.
        activity.viewPager.setCurrentItem(1, false);
        settle();
        PromoFragment promo = activity.promoFragment;
        assertNotEquals(Typeface.DEFAULT, promo.roto360Label.getTypeface());
        assertEquals(promo.promoTypeface, promo.timetunerLabel.getTypeface());

        activity.findViewById(R.id.promo_roto360).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Store links carry more query parameters after the package id, hence the prefix match
        // that ends in &.
        assertTrue(store.getDataString().startsWith("market://details?id=com.roto360&"));

        activity.viewPager.setCurrentItem(0, false);
        settle();
        activity.findViewById(R.id.card_rate).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=in.seldevik.radii&"));
    }
}
