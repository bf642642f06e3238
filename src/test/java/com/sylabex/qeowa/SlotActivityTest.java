/*
 * Tests SlotActivity's account restore, bet buttons, scoring and auto-spin on Robolectric's paused
 * main looper, while real reel threads post icons. Because the reels pick random icons,
 * pressAndStand lets the queued icon updates run, then sets all fifteen views to chosen icons
 * before the scoring task runs. This makes each payout fixed. Icons are compared through their
 * Drawable constant states.
 */
package com.sylabex.qeowa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SlotActivityTest {
    /**
     * These are five of the reel icons, used to build rows with or without equal neighbours.
     */
    static final int A = R.drawable.slot_red_circle, B = R.drawable.slot_orange_square,
            C = R.drawable.slot_yellow_triangle, D = R.drawable.slot_green_diamond,
            E = R.drawable.slot_blue_bar;

    /**
     * This is the same file name the screens read, so a test can seed Cash and Level before an
     * activity is built.
     */
    static SharedPreferences account() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Account", Context.MODE_PRIVATE);
    }

    static SlotActivity open() {
        return Robolectric.buildActivity(SlotActivity.class).setup().get();
    }

    /**
     * The views are in row order, three rows of five, so index i is row i / 5 and column i % 5.
     * Every stand array follows this order.
     */
    static ImageView[] icons(SlotActivity slot) {
        return new ImageView[] {slot.icon11, slot.icon12, slot.icon13, slot.icon14, slot.icon15,
                slot.icon21, slot.icon22, slot.icon23, slot.icon24, slot.icon25,
                slot.icon31, slot.icon32, slot.icon33, slot.icon34, slot.icon35};
    }

    /**
     * getDrawable must not be null here, so every view needs an icon set.
     */
    static Drawable.ConstantState[] states(SlotActivity slot) {
        ImageView[] views = icons(slot);
        Drawable.ConstantState[] states = new Drawable.ConstantState[views.length];
        for (int i = 0; i < views.length; i++) {
            states[i] = views[i].getDrawable().getConstantState();
        }
        return states;
    }

    static Drawable.ConstantState[] spinAndStand(SlotActivity slot, int... stand) throws InterruptedException {
        return pressAndStand(slot, slot.btnSpin::performClick, stand);
    }

    /**
     * Makes the given presses and waits for the 3-second timer. The icons the reels queued are
     * shown, then the given fifteen icons are stood in their place before the scoring that the
     * timer queued last runs. Returns the icons the reels had left.
     */
    static Drawable.ConstantState[] pressAndStand(SlotActivity slot, Runnable presses, int... stand)
            throws InterruptedException {
        // The main looper is paused, so posted tasks wait in this queue, and its size before the
        // presses is the baseline.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        int waiting = queue.internalGetSize();
        presses.run();
        // Four real seconds are longer than the 3-second timer, so it and the reels' icon tasks
        // have all been posted.
        Thread.sleep(4000);
        // Runs one task at a time until exactly one new task is left, the scoring the timer queued
        // last. Example: with a baseline of 2 and 31 new tasks, 30 run and the size stops at 3.
        while (queue.internalGetSize() > waiting + 1) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // These states are taken before the stand icons overwrite the views, so callers can check
        // the reels really changed.
        Drawable.ConstantState[] left = states(slot);
        ImageView[] views = icons(slot);
        for (int i = 0; i < views.length; i++) {
            views[i].setImageResource(stand[i]);
        }
        // Runs the scoring on the stood icons, along with anything it posts.
        shadowOf(Looper.getMainLooper()).idle();
        return left;
    }

    /** Waits the given time, then checks that the icons stay as they are for one more second. */
    static void assertReelsStandStillAfter(SlotActivity slot, long millis) throws InterruptedException {
        // Real time passes for the reel threads and timers, then idle runs whatever they posted to
        // the main looper.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
        Drawable.ConstantState[] standing = states(slot);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A reel still running would post a random icon within this second.
        assertArrayEquals(standing, states(slot));
    }

    @Test
    public void restoresAccountWithDefaultBet() {
        account().edit().putString("Cash", "300").putString("Level", "4").commit();
        SlotActivity slot = open();
        assertEquals("300", slot.tvCash.getText());
        assertEquals("4", slot.tvLevel.getText());
        // With no saved bet, the bet shows 25.
        assertEquals("25", slot.tvRateCash.getText());
    }

    @Test
    public void betStepsBy25UpToCashAndDownToZero() {
        // Cash of 50 caps the bet, so the second plus press stays at 50. Two minus presses then go
        // 50 to 25 to 0.
        account().edit().putString("Cash", "50").commit();
        SlotActivity slot = open();
        slot.btnCashPlus.performClick();
        assertEquals("50", slot.tvRateCash.getText());
        slot.btnCashPlus.performClick();
        assertEquals("50", slot.tvRateCash.getText());
        slot.btnCashMinus.performClick();
        slot.btnCashMinus.performClick();
        assertEquals("0", slot.tvRateCash.getText());
    }

    @Test
    public void winningRoundPaysBetTimesScoreAndFullBarRaisesLevel() throws InterruptedException {
        SlotActivity slot = open();
        Drawable.ConstantState[] before = states(slot);
        // Starting the bar at 80 lets this win fill it, so the level goes from 1 to 2 and the bar
        // restarts at 0.
        slot.progressBar.setProgress(80);

        // Row one, A A B B C, scores 3; the other rows have no equal neighbours and score 0.
        Drawable.ConstantState[] left = spinAndStand(slot, A, A, B, B, C, A, B, C, D, E, E, D, C, B, A);
        // The reels changed during the round. The cash is 575, which is the default 500 plus the
        // 75 shown as the win (bet 25 times score 3).
        assertFalse(Arrays.equals(before, left));
        assertEquals("575", slot.tvCash.getText());
        assertEquals("WIN: 75", slot.tvWinCash.getText());
        assertEquals("2", slot.tvLevel.getText());
        assertEquals(0, slot.progressBar.getProgress());
    }

    @Test
    public void betAboveCashOrOfZeroStartsNothing() throws InterruptedException {
        account().edit().putString("Cash", "20").commit();
        SlotActivity slot = open();
        Drawable.ConstantState[] before = states(slot);
        // The bet of 25 is above the cash of 20, so this press starts nothing. The minus press
        // then drops the bet to 0, and a zero bet starts nothing either.
        slot.btnSpin.performClick();
        slot.btnCashMinus.performClick();
        slot.btnSpin.performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(before, states(slot));
        // The spin button stays clickable, so no round took it over.
        assertTrue(slot.btnSpin.isClickable());
    }

    @Test
    public void spinPressedAgainWhileARoundRunsStartsNoSecondRound() throws InterruptedException {
        SlotActivity slot = open();
        // The round is settled once, with the bet it started with, and is lost.
        pressAndStand(slot, () -> {
            slot.btnSpin.performClick();
            // This press would raise the bet to 50, but cash of 475 shows one round settled at the
            // original 25.
            slot.btnCashPlus.performClick();
            slot.btnSpin.performClick();
        }, A, B, C, D, E, A, B, C, D, E, A, B, C, D, E);
        assertEquals("475", slot.tvCash.getText());
    }

    @Test
    public void autoSpinRunsRoundAfterRoundUntilPressedAgain() throws InterruptedException {
        SlotActivity slot = open();
        slot.btnAutoSpin.performClick();
        // After four seconds the first round has been scored and saved, and the next round is
        // running.
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(slot.tvCash.getText().toString(), account().getString("Cash", null));
        assertEquals("25", account().getString("RateCash", null));
        Drawable.ConstantState[] secondRound = states(slot);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Arrays.equals(secondRound, states(slot)));

        // The second press ends auto-spin and shows a bet of 0. After 2.5 seconds the reels stand
        // still and stay still.
        slot.btnAutoSpin.performClick();
        assertEquals("0", slot.tvRateCash.getText());
        assertReelsStandStillAfter(slot, 2500);
    }

    @Test
    public void autoSpinEndsWhenTheScreenCloses() throws InterruptedException {
        ActivityController<SlotActivity> controller = Robolectric.buildActivity(SlotActivity.class).setup();
        SlotActivity slot = controller.get();
        slot.btnAutoSpin.performClick();
        // Leaving through the lobby button and destroying the screen must end auto-spin. Four
        // seconds covers more than one 3-second round.
        slot.btnLobby.performClick();
        controller.pause().stop().destroy();
        assertReelsStandStillAfter(slot, 4000);
    }
}
