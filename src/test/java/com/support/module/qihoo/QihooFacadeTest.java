/*
 * Tests QihooFacade's jobs for ads, banners, payment, quitting, account switching and the activity
 * lifecycle. Before each test, Robolectric's setup builds the example's main activity and the main
 * looper is run empty. Results are read from the recorded calls of each ad listener, from
 * Robolectric's shadows for started activities and toasts, and from the Matrix and SdkLog log
 * tags. Matrix screens open as ContainerActivity intents whose extras carry a function code.
 */
package com.support.module.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.client.StartTest.log;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.torch.shell.TorchAd;
import com.android.client.AdListener;
import com.ivy.example.MainActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The facade's jobs, with the example game's main activity started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class QihooFacadeTest {
    /**
     * This is the shared facade that the started activity already set up, so calls made here act
     * on that running game.
     */
    private final QihooFacade facade = QihooFacade.Instance();
    private ActivityController<MainActivity> controller;
    private Activity activity;

    /** Records the callbacks an ad listener hears, in order. */
    static class Heard implements AdListener {
        /**
         * Callback names are kept in the order they arrive, so tests can compare whole sequences
         * or single positions.
         */
        final List<String> calls = new ArrayList<>();

        public void onAdLoadSuccess() { calls.add("loaded"); }
        public void onAdLoadFails() { calls.add("fails"); }
        public void onAdShow() { calls.add("show"); }
        public void onAdClosed() { calls.add("closed"); }
        public void onAdClicked() { calls.add("clicked"); }
        public void onAdReward(boolean skipped) { calls.add("reward"); }
    }

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Running the looper here finishes work posted during start-up before any test begins.
        idle();
    }

    private static void idle() {
        // Runs every task on the main looper that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bundle nextContainerScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the last started activity is ContainerActivity. getNextStartedActivity also
        // removes that intent, so each call uses up one screen.
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getExtras();
    }

    @Test
    public void interstitialShowsToTheLatestListenerAndLoadsTheNext() {
        Heard first = new Heard();
        Heard latest = new Heard();
        facade.showFullAd("full-1", first);
        idle();
        // show and closed arrive during the call, but loaded for the next ad arrives only after
        // the looper runs.
        assertEquals(List.of("show", "closed", "loaded"), first.calls);

        facade.showFullAd("full-1", latest);
        facade.showFullAd("unknown", first);
        // Showing again with latest sends first nothing, and an unknown place id calls no listener
        // at all, so the calls recorded by first stay as they were.
        assertEquals(List.of("show", "closed", "loaded"), first.calls);
        assertEquals(List.of("show", "closed"), latest.calls);

        // A new InterstitialAd for the same place with latest sends a click to latest as its third
        // call.
        new InterstitialAd(activity, "full-1", latest).onAdClick();
        assertEquals("clicked", latest.calls.get(2));
    }

    @Test
    public void rewardVideoRewardsBeforeClosingOrFailsWhenNotReady() {
        Heard heard = new Heard();
        facade.showRewardAd("video-1", heard);
        // The reward arrives before the close, all within the call.
        assertEquals(List.of("show", "reward", "closed"), heard.calls);

        facade.showRewardAd("video-1", heard);
        // A second show before the next load is ready fails at once and shows a toast. The reload
        // reaches the listener as its fifth call, and only after the looper runs.
        assertEquals("fails", heard.calls.get(3));
        assertEquals("视频广告暂时不可用", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("loaded", heard.calls.get(4));
    }

    @Test
    public void rewardVideoLoadFailureToastsAndTellsTheListener() {
        Heard heard = new Heard();
        // Initialising TorchAd again with an empty app key makes the next load fail. The listener
        // then hears fails after the finished video, and the toast carries code 1.
        TorchAd.initSdk(activity, "", true, false);
        facade.showRewardAd("video-1", heard);
        idle();
        assertEquals(List.of("show", "reward", "closed", "fails"), heard.calls);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("视频加载失败, code: 1"));
    }

    @Test
    public void bannerSlotIsOneTaggedContainerPlacedMovedAndHidden() {
        // Position 1 places the slot at the top left; position 4 below places it at the bottom
        // centre.
        facade.showBanner("banner", 1);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View slot = decor.findViewWithTag("ad_banner");
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) slot.getLayoutParams()).gravity);

        facade.closeBanner();
        assertEquals(View.INVISIBLE, slot.getVisibility());
        int children = decor.getChildCount();
        facade.showBanner("banner", 4);
        // A second show reuses the tagged slot: the decor's child count stays the same, and the
        // slot becomes visible again with the new gravity.
        assertEquals(children, decor.getChildCount());
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) slot.getLayoutParams()).gravity);
    }

    @Test
    public void payRefusesUnknownFeesAndCancelsASecondRequestWhileOneIsPending() {
        // pay returns -1 in all three calls. The first request for fee 1 stays pending and tells
        // the game nothing, and the second is cancelled through the game's listener.
        assertEquals(-1, facade.pay(99));
        assertEquals(-1, facade.pay(1));
        assertFalse(log("SdkLog").contains("game: payment"));
        assertEquals(-1, facade.pay(1));
        assertTrue(log("SdkLog").contains("game: payment canceled 1"));
    }

    @Test
    public void payScreenOpensThroughMatrixWithThePayInfo() {
        // The pay screen carries the function code that was passed in, and its extras hold the
        // amount, product id and app user id as text.
        facade.doSdkPay(false, 1025);
        Bundle pay = nextContainerScreen();
        assertEquals(1025, pay.getInt("function_code"));
        assertEquals("1", pay.getString("amount"));
        assertEquals("100", pay.getString("product_id"));
        assertEquals("1888", pay.getString("app_user_id"));
    }

    @Test
    public void pendingPayCheckScansOnlyUncheckedRequestIds() {
        String none = "Process query: no pay to check";
        facade.query(-1);
        assertTrue(log("SdkLog").contains(none));

        // Clearing the log before each step keeps an earlier "no pay" line from satisfying a later
        // check.
        ShadowLog.clear();
        activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).edit()
                .putBoolean("1:abc", true).commit();
        facade.query(1);
        assertTrue(log("SdkLog").contains(none));

        ShadowLog.clear();
        activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).edit()
                .putBoolean("2:def", false).commit();
        facade.query(-1);
        assertFalse(log("SdkLog").contains(none));
    }

    @Test
    public void quitOpensTheExitScreenAndReportsExitOnTheAnswer() {
        facade.onQuit();
        assertEquals(2050, nextContainerScreen().getInt("function_code"));
        assertFalse(log("Matrix").contains("type=exit"));
        // The exit report is sent only when the screen's answer comes back through Matrix's
        // dispatcher callback, and that answer does not finish the activity.
        Matrix.dispatcherCallback.onFinished("{\"which\": 1}");
        assertTrue(log("Matrix").contains("type=exit"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void accountSwitchEventOpensTheSwitchScreen() {
        // Event 258 from Matrix opens a screen with the same function code and the auto-login
        // switch turned off. Passing true as the default makes a missing extra fail the check.
        Matrix.matrixCallBack.execute(activity, 258, "");
        Bundle screen = nextContainerScreen();
        assertEquals(258, screen.getInt("function_code"));
        assertFalse(screen.getBoolean("show_autologin_switch", true));
    }

    @Test
    public void lifecycleIsForwardedToMatrix() {
        // Drives the activity through pause, stop, restart, start, resume and a new intent, and
        // later through destroy, while onActivityResult is called on the facade directly. Each
        // call's name must appear in the Matrix log followed by this activity.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        facade.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        String log = log("Matrix");
        for (String call : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult", "destroy"}) {
            assertTrue(call, log.contains(call + " [" + activity));
        }
    }
}
