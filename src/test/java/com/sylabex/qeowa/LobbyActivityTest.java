/*
 * Drives LobbyActivity under Robolectric through four paths. A first start shows the default
 * account and opens the splash. A start with a saved account shows the values read from the
 * "Account" preferences. A tap on the third game opens SlotActivity, or shows a toast when that
 * start fails. A return from a lost slot round shows the reduced cash. The splash test moves the
 * paused main looper's clock in two halves of SPLASH_TIME, so the splash must still be open at the
 * midpoint and finishing at the end.
 */
package com.sylabex.qeowa;

import static com.sylabex.qeowa.SlotActivityTest.A;
import static com.sylabex.qeowa.SlotActivityTest.B;
import static com.sylabex.qeowa.SlotActivityTest.C;
import static com.sylabex.qeowa.SlotActivityTest.D;
import static com.sylabex.qeowa.SlotActivityTest.E;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lib.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LobbyActivityTest {

    @Test
    public void freshInstallShowsDefaultAccountUnderTheSplash() {
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        assertEquals("500", lobby.tvCash.getText());
        assertEquals("1", lobby.tvLevel.getText());

        // The lobby starts the splash itself, and the intent's COLOR and DRAWABLE extras are what
        // MainActivity reads: "#ecf0f1" and the splash.gif asset address.
        Intent splashIntent = shadowOf(lobby).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), splashIntent.getComponent().getClassName());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, splashIntent).setup().get();
        // MainActivity sets a bare WebView as its content, so that view is the only child of the
        // content frame.
        WebView webView = (WebView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/splash.gif", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Color.parseColor("#ecf0f1"), shadowOf(webView).getBackgroundColor());
        // idleFor moves the looper clock: after 1000 of the 2000 ms the delayed finish has not
        // run, and after the next 1000 it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_TIME / 2));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_TIME / 2));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showsSavedAccount() {
        // account() opens the same preferences file the screens read. commit writes synchronously,
        // so the values are in place before the lobby is built.
        SlotActivityTest.account().edit().putString("Cash", "800").putString("Level", "3").commit();
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        assertEquals("800", lobby.tvCash.getText());
        assertEquals("3", lobby.tvLevel.getText());
    }

    @Test
    public void tapOnThirdGameOpensSlotOrToastsWhyNot() {
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        // This takes the splash intent off the started-activity queue, so the next one read is the
        // slot screen's.
        shadowOf(lobby).getNextStartedActivity(); // the splash
        lobby.imgThirdGame.performClick();
        assertEquals(SlotActivity.class.getName(),
                shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());

        // With checkActivities on, Robolectric fails startActivity for a component it cannot
        // resolve. Disabling SlotActivity makes the click's start throw, and the lobby reports the
        // failure in a toast that starts with a fixed prefix.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        lobby.getPackageManager().setComponentEnabledSetting(new ComponentName(lobby, SlotActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        lobby.imgThirdGame.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exeption: "));
    }

    @Test
    public void backFromSlotShowsWhatItSaved() throws InterruptedException {
        ActivityController<LobbyActivity> lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
        shadowOf(lobby.get()).getNextStartedActivity(); // the splash
        lobby.get().imgThirdGame.performClick();
        ActivityController<SlotActivity> slot = Robolectric.buildActivity(SlotActivity.class,
                shadowOf(lobby.get()).getNextStartedActivity());
        // The lobby is paused and stopped, as Android does when another screen covers it, so the
        // later restart is what refreshes its views.
        lobby.pause().stop();
        slot.setup();

        // No row has equal neighbours: the bet of 25 is lost.
        SlotActivityTest.spinAndStand(slot.get(), A, B, C, D, E, A, B, C, D, E, A, B, C, D, E);
        // The lobby button finishes the slot screen. The calls below follow Android's order for
        // going back: the slot pauses, the lobby restarts and resumes, then the slot stops and is
        // destroyed.
        slot.get().btnLobby.performClick();
        assertTrue(slot.get().isFinishing());
        slot.pause();
        lobby.restart().start().resume();
        slot.stop().destroy();
        // The default 500 less the lost bet of 25 gives 475, and the level stays at 1.
        assertEquals("475", lobby.get().tvCash.getText());
        assertEquals("1", lobby.get().tvLevel.getText());
        assertEquals("WIN: 0", slot.get().tvWinCash.getText());
    }
}
