/*
 * Tests of the screens around play, each run on a fresh Host: keys are tapped, frames painted, and
 * canvas fields read by name to check screenState and the values behind it. firstStart wipes the
 * record store, while savedStart and new Host read what an earlier start saved in the same JVM.
 * The static count of notifyDestroyed calls is therefore read before each check and compared as a
 * difference. Tests that start the MIDlet's own thread end it through exitRequested, so that no
 * game loop outlives its test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The start, the screens around play, pausing, sound and the MIDlet's own entry points. */
public class MenusTest {

    /**
     * Taps DOWN entry times from whichever entry is selected. On a fresh menu that is entry 0, so
     * entry is then the index chosen.
     */
    private static void choose(Host h, int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            h.tap(Host.DOWN);
        }
        h.tap(Host.FIRE);
        // One frame lets the chosen screen run before its state is read.
        h.frame();
    }

    private static Thread startApp(Host h) throws Exception {
        // startApp stores its thread in the static gameThread, which is read back after the call.
        h.midletClass.getMethod("startApp").invoke(h.midlet);
        return (Thread) h.midletClass.getField("gameThread").get(null);
    }

    private static void stop(Host h, Thread thread) throws Exception {
        // The game loop stops once exitRequested is true. join waits at most 5 s, and the
        // assertion fails if the loop has not ended by then.
        h.set("exitRequested", true);
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void theLicenceCheckRefusesThenTheStartScreensLeadToTheMenu() throws Exception {
        // The count is global to the JVM, so only the increase caused by this start is checked.
        int destroyed = Host.destroyCalls();
        Host h = Host.firstStart();
        // With the record store just wiped, the licence check refuses, and its single
        // notifyDestroyed call is counted by Host's proxy instead of closing anything.
        assertTrue(h.refused);
        assertEquals(destroyed + 1, Host.destroyCalls());
        h.frame();
        assertEquals(10, h.getInt("screenState"));
        // The start screens go 10, then 9, then 1 (the menu), each within 40 frames.
        h.until(9, 40);
        h.until(1, 40);
        // A fresh store gives the default high score of 20000.
        assertEquals(20000, h.getInt("highScore"));
        h.frame();
        assertNotNull(((Object[]) h.get("images"))[0]);
    }

    @Test
    public void theMenuWrapsTakesTheCheatAndOpensEachScreen() throws Exception {
        Host h = Host.firstStart().atMenu();
        h.tap(Host.UP);
        // UP from entry 0 wraps to 3 and DOWN from 3 wraps back to 0, so the menu has four
        // entries.
        assertEquals(3, h.getInt("menuIndex"));
        h.tap(Host.DOWN);
        assertEquals(0, h.getInt("menuIndex"));
        // '*' and '#' are passed as their char codes, the way keyPressed receives digit-pad keys.
        for (int key : new int[] {Host.UP, Host.UP, Host.DOWN, Host.DOWN, Host.LEFT, Host.RIGHT, Host.LEFT, Host.RIGHT, '*', '#'}) {
            h.tap(key);
        }
        assertTrue(h.is("cheatUnlocked"));
        h.tap(Host.FIRE);
        h.until(11, 120);
        // The cheat shows once the area list (screen 11) opens, with 30 lives.
        assertEquals(30, h.getInt("lives"));

        h = Host.firstStart().atMenu();
        choose(h, 1);
        assertEquals(2, h.getInt("screenState"));
        h.frame();
        h.tap(Host.SOFT_RIGHT);
        h.frame();
        choose(h, 2);
        assertEquals(3, h.getInt("screenState"));
        h.tap(Host.SOFT_RIGHT);
        h.frame();
        choose(h, 3);
        int destroyed = Host.destroyCalls();
        // Entry 3 leaves the game: a single run call makes exactly one more notifyDestroyed.
        h.call("run");
        assertEquals(destroyed + 1, Host.destroyCalls());
    }

    @Test
    public void optionsToggleTheMusicAndLockTheStartWeaponUntilTheGameIsFinished() throws Exception {
        Host h = Host.firstStart().atMenu();
        choose(h, 1);
        h.frame();
        h.tap(Host.FIRE);
        h.frame();
        // The first option toggles the music off from its default, which also leaves no sound
        // playing (-1).
        assertEquals(0, h.getInt("musicEnabled"));
        assertEquals(-1, h.getInt("currentSound"));
        assertTrue(h.is("canAdvance"));
        h.tap(Host.DOWN);
        h.tap(Host.FIRE);
        h.frame();
        // The start weapon stays 0 because this store records no finished game.
        assertEquals(0, h.getInt("optionValue"));
        h.tap(Host.DOWN);
        h.tap(Host.FIRE);
        h.frames(2);
        h.tap(Host.FIRE);
        h.frame();
        // With the music off, no jingle holds the menu back, so one frame after FIRE it is at the
        // area list.
        assertEquals("music off: the menu goes on at once", 11, h.getInt("screenState"));

        // This store records a finished game, so the weapon option can change to 1, and weaponType
        // follows it.
        h = Host.savedStart(1, true).atMenu();
        choose(h, 1);
        h.frame();
        h.tap(Host.DOWN);
        h.tap(Host.FIRE);
        h.frame();
        assertEquals(1, h.getInt("optionValue"));
        assertEquals(1, h.getInt("weaponType"));
    }

    @Test
    public void theInfoScreenTurnsItsPagesAndGoesBack() throws Exception {
        Host h = Host.firstStart().atMenu();
        choose(h, 2);
        h.tap(Host.RIGHT);
        assertTrue(h.is("showSecondPage"));
        h.tap(Host.LEFT);
        assertFalse(h.is("showSecondPage"));
        h.tap(Host.SOFT_RIGHT);
        assertEquals(1, h.getInt("screenState"));
        // Leaving the info screen frees its image in slot 6.
        assertNull(((Object[]) h.get("images"))[6]);
    }

    @Test
    public void theAreaListOffersOnlyUnlockedAreasThenTheIntroLoadsTheArea() throws Exception {
        Host h = Host.firstStart();
        h.enterArea(2);
        // With one area listed, the two DOWN taps in enterArea still leave the first area (0)
        // selected.
        assertEquals("one area listed", 0, h.getInt("areaType"));

        h = Host.savedStart(3, false).atMenu();
        h.tap(Host.FIRE);
        h.until(11, 120);
        h.frame();
        for (int i = 0; i < 5; i++) {
            h.tap(Host.DOWN);
        }
        h.tap(Host.FIRE);
        h.frame();
        // Picking area 2 first shows screen 4, then screen 8, and the next frame puts play (7) at
        // scrollX 1936.
        assertEquals(4, h.getInt("screenState"));
        assertEquals(2, h.getInt("areaType"));
        h.until(8, 40);
        h.frame();
        assertEquals(7, h.getInt("screenState"));
        assertEquals(1936, h.getInt("scrollX"));
        assertNotNull(h.get("tileMap"));
    }

    @Test
    public void gameOverShowsTheScoreThenSavesWhatTheNextStartReads() throws Exception {
        Host h = Host.firstStart();
        h.enterArea(0);
        h.set("score", 123400);
        h.set("unlockedStages", 4);
        h.set("lives", 0);
        h.press(Host.RIGHT);
        // In play (7), frames run until the screen leaves play, at most 400. Having no lives left,
        // that is game over (5).
        for (int i = 0; i < 400 && h.getInt("screenState") == 7; i++) {
            h.frame();
        }
        assertEquals(5, h.getInt("screenState"));
        h.frame();
        h.tap(Host.FIRE);
        h.until(1, 120);
        h.frame();

        assertTrue(h.getInt("highScore") >= 123400);
        // A new Host reads the record store that game over wrote.
        Host next = new Host().atMenu();
        assertEquals(h.getInt("highScore"), next.getInt("highScore"));
        assertEquals(4, next.getInt("unlockedStages"));
    }

    @Test
    public void theSoftKeyPauseAppAndHideNotifyPauseThenResumeOrLeave() throws Exception {
        Host h = Host.firstStart();
        h.enterArea(0);
        h.frames(5);
        h.tap(Host.SOFT_LEFT);
        h.frame();
        assertEquals(6, h.getInt("screenState"));
        h.tap(Host.FIRE);
        assertEquals(7, h.getInt("screenState"));
        // Resuming from the pause screen (6) queues sound 4.
        assertEquals(4, h.getInt("queuedSound"));

        h.frame();
        // hideNotify pauses the game just as the soft key does.
        h.call("hideNotify");
        h.frame();
        assertEquals(6, h.getInt("screenState"));
        h.tap(Host.DOWN);
        // The second pause entry returns to the menu (1).
        h.tap(Host.FIRE);
        assertEquals(1, h.getInt("screenState"));

        h = Host.firstStart();
        h.enterArea(0);
        Thread thread = startApp(h);
        h.midletClass.getMethod("pauseApp").invoke(h.midlet);
        // pauseApp acts on the game thread, so paused is polled for up to about one second.
        for (int i = 0; i < 100 && !h.is("paused"); i++) {
            Thread.sleep(10);
        }
        h.frame();
        assertEquals(6, h.getInt("screenState"));
        stop(h, thread);
    }

    @Test
    public void soundIsQueuedAndPlayedWhenTheMusicIsOnAndNotWhenOff() throws Exception {
        Host h = Host.firstStart().atMenu();
        // Opening the menu queues the jingle (0). The next frame takes it from the queue and plays
        // it through a new musicPlayer.
        assertEquals("menu jingle queued", 0, h.getInt("queuedSound"));
        Object player = h.get("musicPlayer");
        h.frame();
        assertEquals(-1, h.getInt("queuedSound"));
        assertTrue(player != h.get("musicPlayer"));
        player = h.get("musicPlayer");
        h.tap(Host.FIRE);
        h.until(11, 120);
        h.frame();
        h.tap(Host.FIRE);
        h.until(7, 100);
        assertEquals("stage music queued", 11, h.getInt("queuedSound"));
        h.frame();
        assertEquals(11, h.getInt("currentSound"));
        assertTrue(player != h.get("musicPlayer"));
        h.set("lives", 0);
        // resetPlayer with no lives left and spawnCostsLife set leads into game over. Within two
        // frames this starts jingle 1.
        h.set("spawnCostsLife", true);
        h.call("resetPlayer");
        h.frames(2);
        assertEquals("game-over jingle", 1, h.getInt("currentSound"));

        h = Host.firstStart().atMenu();
        choose(h, 1);
        h.frame();
        h.tap(Host.FIRE);
        h.frame();
        player = h.get("musicPlayer");
        h.tap(Host.DOWN);
        h.tap(Host.DOWN);
        h.tap(Host.FIRE);
        h.frames(3);
        // With the music off, the queued jingle is dropped: nothing plays and musicPlayer stays
        // the same object.
        assertEquals("the menu jingle was taken from the queue", -1, h.getInt("queuedSound"));
        assertEquals(-1, h.getInt("currentSound"));
        assertSame(player, h.get("musicPlayer"));
    }

    @Test
    public void startAppStartsTheGameThreadOnceThroughTheAdsAndLaterShowsTheCanvas() throws Exception {
        Host h = Host.firstStart();
        Thread thread = startApp(h);
        assertTrue(thread.isAlive());
        // On the first start, startApp passes through the ad stub, which calls startAppBackupAds
        // at once, and isFirstStart is left false.
        assertFalse((Boolean) h.midletClass.getField("isFirstStart").get(null));
        Display display = (Display) h.midletClass.getField("display").get(null);
        display.setCurrent(new Form("other"));
        // A second startApp brings the canvas back over another screen. It does this on the
        // display's own timing, hence the poll, and it starts no new thread.
        startApp(h);
        for (int i = 0; i < 100 && display.getCurrent() != h.canvas; i++) {
            Thread.sleep(10);
        }
        assertSame(h.canvas, display.getCurrent());
        assertSame(thread, h.midletClass.getField("gameThread").get(null));
        stop(h, thread);
    }
}
