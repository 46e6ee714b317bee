/*
 * Drives the Popstar activity's static entry points from a test thread under Robolectric, on a
 * fresh activity that StartTest.launch builds before each test. ShadowPopstar swaps out payOK so
 * that each payment lands in a static list instead of reaching native code. ShadowGameInterface is
 * turned on for a single test and lets that test choose the billing result code. Each test idles
 * the main looper before it checks dialogs, toasts or payments. Static state outlives each test,
 * so launch clears the paid list and the free-edition test restores Popstar.isFree itself.
 */
package com.welnetro.Popstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import cn.cmgame.billing.api.GameInterface;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Each job of the activity, called as the game's native side calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PopstarTest.ShadowPopstar.class)
public class PopstarTest {

    /** Records what the game's native library would be told through payOK. */
    @Implements(Popstar.class)
    public static class ShadowPopstar extends ShadowActivity {
        /**
         * Static because the shadowed payOK is static and has no instance to keep state in; it
         * keeps every payId in call order, duplicates included.
         */
        static final List<Integer> paid = new ArrayList<>();

        /**
         * Replaces payOK outright, so nothing is forwarded to the game's library during these
         * tests.
         */
        @Implementation
        protected static void payOK(int payId) {
            paid.add(payId);
        }
    }

    /** A billing SDK that answers with a result code set by the test, recording the billing index. */
    @Implements(GameInterface.class)
    public static class ShadowGameInterface {
        /**
         * Result code handed to the callback; the tests expect 1 to count as success and 3 as
         * cancel, and it stays 0 until a test sets it.
         */
        static int answer;
        static String billed;

        @Implementation
        protected static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
                                        String cpParam, GameInterface.IPayCallback callback) {
            // Recorded before the callback runs, so the index is already set when the activity
            // reacts to the result.
            billed = billingIndex;
            // The callback runs at once on the caller's thread, as in the GameInterface class on
            // the classpath.
            callback.onResult(answer, billingIndex, null);
        }
    }

    private Popstar activity;

    @Before
    public void launch() throws Exception {
        // The list is static and would otherwise carry payments over from the previous test.
        ShadowPopstar.paid.clear();
        activity = StartTest.launch().get();
    }

    /**
     * Runs every task queued on the main looper, so work the activity posted there has happened
     * before the checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns only the most recent dialog, and fails the test if that dialog is not showing.
     */
    private static AlertDialog shownDialog() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void aboutShowsAppNameAndOkDismisses() {
        Popstar.aboutGame();
        AlertDialog dialog = shownDialog();
        assertEquals("关于", shadowOf(dialog).getTitle().toString());
        // The message is expected to be the app name.
        assertEquals("Popstar", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreGamesReachesTheSdkWithTheActivity() {
        Popstar.showMoreGames();
        idle();
        // viewMoreGames logs the context's toString, so an exact match shows that the activity
        // itself, not another context, was passed on.
        assertTrue(ShadowLog.getLogsForTag("GameInterface").stream()
                .anyMatch(log -> log.msg.equals("viewMoreGames " + activity)));
    }

    @Test
    public void exitAndBackKeyShowTheSdkExitDialogAndCancelKeepsRunning() {
        Popstar.exitGames();
        AlertDialog exit = shownDialog();
        // The negative button runs onCancelExit, which should only close the dialog.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());

        // Only ACTION_DOWN is sent, so the exit dialog has to come from the key-down alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog back = shownDialog();
        // A new dialog for each request, not the dismissed one shown again.
        assertNotSame(exit, back);
        back.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidEditionBuyFailsUnpaidWithTheStandIn() {
        // Without ShadowGameInterface, doBilling always answers 2, so every purchase toasts
        // failure and payOK never runs; item 0 is shown as [*1] and item 8 as [直接过关].
        Popstar.selectBuyProp(0);
        idle();
        assertEquals("购买道具：[*1] 失败！", ShadowToast.getTextOfLatestToast());
        Popstar.selectBuyProp(8);
        idle();
        assertEquals("购买道具：[直接过关] 失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowPopstar.paid.isEmpty());
    }

    @Test
    @Config(shadows = ShadowGameInterface.class)
    public void paidEditionBuyBillsPayCodeAndPaysOnlyOnSuccess() {
        // With code 1 the purchase succeeds: the toast names item 1 as [*12] and payOK gets 1.
        ShadowGameInterface.answer = 1;
        Popstar.selectBuyProp(1);
        idle();
        // The billing index is the item number plus one, padded to three digits: 1 gives "002", 8
        // gives "009".
        assertEquals("002", ShadowGameInterface.billed);
        assertEquals("购买道具：[*12] 成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(1), ShadowPopstar.paid);

        // Code 3 gives the cancel toast, and paid still holds only the earlier 1.
        ShadowGameInterface.answer = 3;
        Popstar.selectBuyProp(8);
        idle();
        assertEquals("009", ShadowGameInterface.billed);
        assertEquals("购买道具：[直接过关] 取消！", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(1), ShadowPopstar.paid);
    }

    @Test
    public void freeEditionPaysAtOnceWithoutBilling() {
        // isFree is static, so it is restored in finally; otherwise later tests would run as the
        // free edition.
        Popstar.isFree = true;
        try {
            Popstar.selectBuyProp(5);
            idle();
        } finally {
            Popstar.isFree = false;
        }
        assertEquals(List.of(5), ShadowPopstar.paid);
        // No toast at all, which shows that no billing result was reported.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void purchaseMessageShowsTheCount() {
        // 30 is the purchased count, and the test expects it somewhere in the message.
        activity.showMessage(30);
        AlertDialog dialog = shownDialog();
        assertEquals("购买成功", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("30"));
    }

    @Test
    public void musicFollowsTheSdkSetting() {
        // GameInterface.isMusicEnabled returns true here, so the music flag is expected to be
        // true.
        assertTrue(Popstar.isJniMusicOpen());
    }

    @Test
    public void nativeSideGetsOneInstanceFromAThreadWithoutLooper() throws Exception {
        Object[] got = new Object[2];
        // A plain thread has no Looper, which is how native code would call in; both calls are
        // made from the same thread.
        Thread thread = new Thread(() -> {
            got[0] = Popstar.getInstance();
            got[1] = Popstar.getInstance();
        });
        thread.start();
        // join waits for the thread and makes its writes to got visible to the checks below.
        thread.join();
        assertTrue(got[0] instanceof Popstar);
        assertSame(got[0], got[1]);
    }

    @Test
    public void deviceIdIsTheTelephonyIdOrADigitsFallback() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        assertEquals("860000000000001", activity.getLocaldeviceId(activity));
        // With no telephony id, the fallback is checked only for being all digits, not for its
        // value.
        shadowOf(telephony).setDeviceId(null);
        assertTrue(activity.getLocaldeviceId(activity).matches("\\d+"));
    }

    @Test
    public void macAddressIsTheWifiOne() {
        // A bare WifiInfo whose MAC is set and then installed as the WifiManager's connection
        // info, which getLocalMacAddress is expected to read.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:1a:2b:3c:4d:5e");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("02:1a:2b:3c:4d:5e", activity.getLocalMacAddress(activity));
    }
}
