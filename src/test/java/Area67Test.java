import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** Areas 6 and 7 played from the area list, and the ending that area 7's heart starts. */
public class Area67Test {

    @Test
    public void area6CartCarriesHazardsKillAndTheBossLeadsToArea7() throws Exception {
        Host h = Host.savedStart(8, false);
        h.set("random", new Random(6));
        // The random is seeded before enterArea so the spawns repeat.
        h.enterArea(6);

        // The first piston stands at world x 320..352: walking on into it kills
        walk(h, 296);
        h.press(Host.RIGHT);
        killedBy(h, 45);
        h.release(Host.RIGHT);
        respawn(h);

        // A flyer behind the player's back (the shots go the other way) reaches and kills
        h.press(Host.LEFT);
        h.frame();
        h.release(Host.LEFT);
        killedBy(h, 42);
        respawn(h);

        // The gap from world x 960 to 1056 has no ground: the cart takes the player over
        ride(h, 960);
        assertEquals(0, h.getInt("phase"));
        assertEquals(192, h.getInt("playerY"));

        // A spike column hangs from the ceiling at world x 1632
        walk(h, 1636);
        killedBy(h, 43);
        respawn(h);

        // The second gap, then the boss comes with the view's last stretch, throws fireballs
        // and falls to the shots
        ride(h, 2432);
        h.press(Host.RIGHT);
        boolean boss = false;
        boolean fireball = false;
        // Right is held throughout, and the 1200-frame cap bounds the fight.
        for (int i = 0; i < 1200 && !h.is("areaCleared"); i++) {
            protect(h);
            boss |= h.count(47) > 0;
            fireball |= h.count(28) > 0;
        }
        h.release(Host.RIGHT);
        assertTrue(boss && fireball && h.is("areaCleared"));
        assertEquals(0, h.count(47));
        h.until(4, 300);
        assertEquals(7, h.getInt("areaType"));
    }

    @Test
    public void area7GateBlocksUntilItFallsThenTheMouthsAndTheHeartDie() throws Exception {
        Host h = Host.savedStart(8, false);
        h.set("random", new Random(7));
        h.enterArea(7);

        // Crawlers and spores come on the way to the gate; the wall beside it stops the walk
        h.press(Host.RIGHT);
        boolean crawler = false;
        boolean spore = false;
        for (int i = 0; i < 300; i++) {
            protect(h);
            crawler |= h.count(57) > 0;
            spore |= h.count(64) > 0;
        }
        assertTrue(crawler && spore);
        assertEquals(1, h.count(30));
        int blocked = h.worldX();
        // The wall at column 45 (world x 720..735) stops the walk before it.
        assertTrue(blocked < 720);
        for (int i = 0; i < 20; i++) {
            protect(h);
        }
        assertEquals(blocked, h.worldX());
        h.release(Host.RIGHT);

        // Shot from below it dies and opens its wall cells
        h.press(Host.LEFT);
        // Six frames left to stand below the gate.
        for (int i = 0; i < 6; i++) {
            protect(h);
        }
        h.release(Host.LEFT);
        int score = h.getInt("score");
        h.press(Host.UP);
        for (int i = 0; i < 600 && h.count(30) > 0; i++) {
            protect(h);
        }
        h.release(Host.UP);
        assertEquals(0, h.count(30));
        assertTrue(h.getInt("score") >= score + 10000);
        byte[] tiles = (byte[]) h.get("tileMap");
        for (int r = 0; r < 15; r++) {
            // Every row of column 45 must be clear, 15 cells from index 675.
            assertEquals(0, tiles[45 * 15 + r]);
        }

        // The way on is open (a jump takes the player over the cell the wall stood on)
        walk(h, 700);
        h.tap(Host.FIRE);

        // The mouths come once, also while the player stands with the view at 2448
        h.press(Host.RIGHT);
        for (int i = 0; i < 1000 && h.getInt("scrollX") < 2448; i++) {
            protect(h);
        }
        h.release(Host.RIGHT);
        // Five more frames show the view held at 2448 and no second set of mouths.
        for (int i = 0; i < 5; i++) {
            protect(h);
        }
        assertEquals(2448, h.getInt("scrollX"));
        assertEquals(1, h.count(34));
        assertEquals(4, h.count(35));
        walk(h, 2640);

        // The mouths open, spit larvae and fall to the shots
        boolean larva = false;
        for (int i = 0; i < 300; i++) {
            protect(h);
            larva |= h.count(46) > 0;
        }
        assertTrue(larva);
        assertTrue(h.count(35) <= 2);

        // Shot from below, the heart dies and sets areaCleared
        walk(h, 2740);
        h.press(Host.UP);
        for (int i = 0; i < 600 && !h.is("areaCleared"); i++) {
            protect(h);
        }
        assertTrue(h.is("areaCleared"));
        assertEquals(0, h.count(34));
    }

    @Test
    public void endingCountsTheGameFinishedAndUnlocksTheStartWeaponAndAllAreas() throws Exception {
        Host h = Host.savedStart(8, false);
        h.enterArea(7);
        h.frames(10);
        // The heart's kill (shown by the area 7 test) starts the closing sequence
        h.set("areaCleared", true);
        int craft = 0;
        boolean explosions = false;
        // The sequence ends once cutsceneStep passes 211.
        while (h.getInt("cutsceneStep") <= 211) {
            h.frame();
            int[] e = h.entities();
            for (int k = 0; k < 60; k++) {
                if (e[k * 8 + 6] != -1 && e[k * 8] == 37) {
                    // Keeps the last entry 4 seen on type 37, which must end at 60.
                    craft = e[k * 8 + 4];
                }
            }
            // Only explosions after step 142 count.
            explosions |= h.getInt("cutsceneStep") > 142 && h.count(6) > 0;
        }
        assertEquals(60, craft);
        assertTrue(explosions);
        assertEquals(7, h.getInt("screenState"));
        assertNotNull(((Object[]) h.get("images"))[25]);
        h.tap(Host.FIRE);
        h.frame();
        assertEquals(1, h.getInt("screenState"));
        assertNull(((Object[]) h.get("images"))[25]);
        int highScore = h.getInt("highScore");
        h.frame();

        // The next start reads the finished game and all eight areas from the saved record
        Host n = new Host();
        // A new Host starts from the record the finished game saved.
        n.until(1, 100);
        assertEquals(1, n.getInt("playedBefore"));
        assertEquals(8, n.getInt("unlockedStages"));
        assertEquals(highScore, n.getInt("highScore"));
        n.frame();
        n.tap(Host.DOWN);
        n.tap(Host.FIRE);
        n.until(2, 10);
        n.frame();
        n.tap(Host.DOWN);
        n.tap(Host.FIRE);
        n.frame();
        assertEquals(1, n.getInt("optionValue"));
        n.tap(Host.SOFT_RIGHT);
        n.until(1, 10);
        n.frame();
        n.tap(Host.FIRE);
        n.until(11, 200);
        n.frame();
        // Seven down taps reach the last area's index, 7. The up tap below picks area 6.
        for (int i = 0; i < 7; i++) {
            n.tap(Host.DOWN);
        }
        assertEquals(7, n.getInt("mStage"));

        // A new game in area 6 has the chosen weapon from its first spawn and again after a death
        n.tap(Host.UP);
        n.tap(Host.FIRE);
        n.until(7, 100);
        assertEquals(1, n.getInt("weaponType"));
        n.press(Host.RIGHT);
        killedBy(n, 45);
        respawn(n);
        assertEquals(1, n.getInt("weaponType"));
    }

    /** One frame in which nothing can hit the player (it blinks as after a spawn). */
    private static void protect(Host h) throws Exception {
        // Reset every frame so the timer never reaches 30.
        h.set("blinkTimer", 29);
        h.frame();
    }

    /** Walks right, out of harm's way, until the player's world x is at least x. */
    private static void walk(Host h, int x) throws Exception {
        h.press(Host.RIGHT);
        for (int i = 0; i < 1000 && h.worldX() < x; i++) {
            protect(h);
        }
        h.release(Host.RIGHT);
        assertTrue(h.worldX() >= x);
    }

    /**
     * Stands at the edge of the gap that starts at world x gap until the cart there takes the
     * player over its 96 px, then steps off on the far side.
     */
    private static void ride(Host h, int gap) throws Exception {
        walk(h, gap - 12);
        int carried = 0;
        for (int i = 0; i < 300 && h.worldX() < gap + 100; i++) {
            protect(h);
            carried += h.getInt("moveInput") >= 0 ? 1 : 0;
        }
        assertTrue(carried > 20);
        // 140 is past the 96 px gap, so the player walks off on firm ground.
        walk(h, gap + 140);
    }

    /**
     * Plays on, unprotected, until the player is hit: an entity of the type must be at hand and
     * nothing else that could have hit the player.
     */
    private static void killedBy(Host h, int type) throws Exception {
        for (int i = 0; i < 200 && h.getInt("phase") < 6; i++) {
            h.frame();
        }
        assertEquals(6, h.getInt("phase"));
        int[] e = h.entities();
        boolean near = false;
        boolean other = false;
        for (int k = 0; k < 60; k++) {
            int t = e[k * 8];
            int dx = Math.abs(e[k * 8 + 1] - h.worldX());
            if (e[k * 8 + 6] != -1 && t == type) {
                near |= dx < 40;
            } else if (e[k * 8 + 6] != -1 && (t < 3 || t > 7) && t != 44) {
                other |= dx < 32 && Math.abs(e[k * 8 + 2] - h.getInt("playerY")) < 48;
            }
        }
        assertTrue("killed by " + type, near && !other);
    }

    private static void respawn(Host h) throws Exception {
        for (int i = 0; i < 100 && h.getInt("phase") != 0; i++) {
            h.frame();
        }
        assertEquals(0, h.getInt("phase"));
    }
}
