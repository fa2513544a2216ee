import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

/** Areas 4 and 5 played from the area list to the next area's intro. */
public class Area45Test {
    /**
     * Bit k of a step mask holds KEYS[k]: 1 is up, 2 down, 4 left, 8 right.
     */
    private static final int[] KEYS = {Host.UP, Host.DOWN, Host.LEFT, Host.RIGHT};
    private Host h;
    private int held;
    private boolean moved;
    private int[] before;

    private void start(int area) throws Exception {
        h = Host.savedStart(6, false);
        h.enterArea(area);
        h.set("random", new Random(3));
        h.frame();
    }

    /** Holds the keys of mask (bits in KEYS order) and paints a frame; a frame must never abort. */
    private void step(int mask) throws Exception {
        for (int k = 0; k < 4; k++) {
            // Only keys whose bit changed are pressed or released, so held keys stay held.
            if ((mask & 1 << k) != (held & 1 << k)) {
                if ((mask & 1 << k) != 0) {
                    h.press(KEYS[k]);
                } else {
                    h.release(KEYS[k]);
                }
            }
        }
        held = mask;
        // A snapshot from before the frame, for born() and the kill checks.
        before = h.entities().clone();
        int anim = h.getInt("animFrame"), at = h.getInt("scrollX") + h.getInt("playerX");
        h.frame();
        moved = at != h.getInt("scrollX") + h.getInt("playerX");
        if (h.getInt("screenState") == 7) {
            // animFrame wraps at 24. Anything other than one step forward means the frame ended
            // early.
            assertEquals("frame aborted", (anim + 1) % 24, h.getInt("animFrame"));
        }
    }

    /** Walks right, invulnerable, standing while one of the types is ahead, jumping where blocked. */
    private int walk(int... stopFor) throws Exception {
        h.set("blinkTimer", 0);
        for (int i = 0; i < 60; i++) {
            int x = at(i, 1) - h.getInt("scrollX");
            // binarySearch needs stopFor in ascending order. A type only stops the walk when it is
            // more than 16 px ahead and left of screen x 200.
            if (live(i) && Arrays.binarySearch(stopFor, at(i, 0)) >= 0 && x > h.getInt("playerX") + 16 && x < 200) {
                return 0;
            }
        }
        // Holding right while standing without moving means blocked, so jump.
        if ((held & 8) != 0 && !moved && h.getInt("phase") == 0) {
            h.tap(Host.FIRE);
        }
        return 8;
    }

    /** The type of the next spawn record. */
    private int next() throws Exception {
        int[] data = (int[]) h.get("spawnData");
        // Records are 4 ints long, with the type at offset 2. -1 means all records are used.
        return h.getInt("spawnIndex") * 4 < data.length ? data[h.getInt("spawnIndex") * 4 + 2] : -1;
    }

    private boolean live(int i) throws Exception {
        return h.entities()[(i << 3) + 6] != -1;
    }

    private int at(int i, int k) throws Exception {
        return h.entities()[(i << 3) + k];
    }

    private boolean born(int i) throws Exception {
        // The slot was free before or held another type.
        return live(i) && (before[(i << 3) + 6] == -1 || before[i << 3] != at(i, 0));
    }

    /** Whether slot i holds a new entity of the type, (dx, dy) from a live one of the source type. */
    private boolean bornFrom(int i, int type, int dx, int dy, int source) throws Exception {
        // Checks born(i) and the type once. If either fails, the loop never runs.
        for (int j = 0; j < 60 && born(i) && at(i, 0) == type; j++) {
            if (live(j) && at(j, 0) == source && at(j, 1) + dx == at(i, 1) && at(j, 2) + dy == at(i, 2)) {
                return true;
            }
        }
        return false;
    }

    /** The slot of the first live entity of the type whose screen x lies in [lo, hi], or -1. */
    private int find(int type, int lo, int hi) throws Exception {
        for (int i = 0; i < 60; i++) {
            int x = at(i, 1) - h.getInt("scrollX");
            if (live(i) && at(i, 0) == type && x >= lo && x <= hi) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void areaFourPlaysThroughToItsBoss() throws Exception {
        start(4);
        Set<Integer> fired = new HashSet<>(), killed = new HashSet<>(), touched = new HashSet<>();
        int bossAt = -1;
        for (int f = 0; f < 3000 && !h.is("areaCleared"); f++) {
            int sx = h.getInt("scrollX");
            // Walk into the first bomb, then the first vehicle once it has rolled in, aiming down past it
            int want = touched.contains(38) ? 39 : 38;
            // No target once both are touched or the player is already hit.
            int target = touched.size() == 2 || h.getInt("phase") >= 6 ? -1 : find(want, 0, want == 38 ? 240 : 208);
            if (target >= 0 || touched.size() < 2 && next() == want) {
                // The player can be hit from 20 px before it on
                int x = target < 0 ? 240 : at(target, 1) - sx - h.getInt("playerX");
                // Past 20 px the player is kept safe. Within it the timer is held at 29 or more so
                // it can reach 30.
                h.set("blinkTimer", x > 20 ? 0 : Math.max(29, h.getInt("blinkTimer")));
                step(2 | 8);
                if (target >= 0 && h.getInt("phase") == 6) {
                    x = before[(target << 3) + 1] - h.getInt("scrollX") - h.getInt("playerX");
                    // The bomb must be within 16 px on either side. The vehicle counts from 8
                    // ahead to 104 behind.
                    assertTrue("killed by its touch", x <= (want == 38 ? 16 : 8) && x >= (want == 38 ? -16 : -104));
                    touched.add(want);
                }
            } else if (sx < 4480) {
                step(walk(31, 32, 38, 39));
            } else {
                // The view scrolls on by itself; then the player stands under the boss and fires up
                h.set("blinkTimer", 0);
                // Stands while the view scrolls to 4528, then goes left to x 64 and holds up.
                step(sx < 4528 ? 0 : h.getInt("playerX") > 64 ? 4 : 1);
            }
            for (int i = 0; i < 60; i++) {
                // A type counts as fired only if born at a fixed offset from its live source type.
                if (bornFrom(i, 17, 16, 8, 27) || bornFrom(i, 16, 16, 16, 31) || bornFrom(i, 22, 0, 12, 32)) {
                    fired.add(at(i, 0));
                }
                if (born(i) && at(i, 0) == 40) {
                    bossAt = h.getInt("scrollX");
                }
                int type = before[i << 3], x = before[(i << 3) + 1] - sx;
                // An entity gone or replaced while on screen (-16..240) counts as killed.
                if (before[(i << 3) + 6] != -1 && (!live(i) || at(i, 0) != type) && x > -16 && x < 240) {
                    killed.add(type);
                }
            }
        }
        assertTrue(h.is("areaCleared"));
        assertEquals(4528, bossAt);
        h.until(4, 200);
        assertEquals(5, h.getInt("areaType"));
        assertEquals(new HashSet<>(Arrays.asList(16, 17, 22)), fired);
        assertTrue(killed.containsAll(Arrays.asList(31, 32, 38, 39, 40)));
        assertEquals(new HashSet<>(Arrays.asList(38, 39)), touched);
    }

    @Test
    public void areaFivePlaysThroughToItsBoss() throws Exception {
        start(5);
        byte[] map = (byte[]) h.get("tileMap");
        Set<Integer> touched = new HashSet<>(), stages = new HashSet<>(), bossX = new HashSet<>();
        int jumpTop = 240, sparks = 0, mines = 0, thrown = 0;
        for (int f = 0; f < 3000 && !h.is("areaCleared"); f++) {
            int px = h.getInt("playerX"), boss = find(29, -64, 304);
            // A flame jet down from the ceiling, or a claw from it, over the player's middle
            int jet = find(26, px - 12, px - 4), claw = find(36, px - 24, px - 8);
            int t = jet >= 0 && at(jet, 3) == 0x100 ? jet : claw >= 0 && at(claw, 3) % 100 == 1 ? claw : -1;
            // Row 8 of the player's column holds 2 under the ceiling. jumpTop 240 means no jump
            // was measured yet.
            if (jumpTop == 240 && map[(h.getInt("scrollX") + px) / 16 * 15 + 8] == 2 && h.getInt("phase") == 0) {
                // Under the ceiling a jump stops short, and shots aimed up turn to sparks at it
                h.tap(Host.FIRE);
                for (int k = 0; k < 16; k++) {
                    step(1);
                    jumpTop = Math.min(jumpTop, h.getInt("playerY"));
                    for (int i = 0; i < 60; i++) {
                        sparks += born(i) && at(i, 0) == 4 && at(i, 2) >= 128 && at(i, 2) < 144 ? 1 : 0;
                    }
                }
            } else if (t >= 0 && !touched.contains(at(t, 0)) && h.getInt("phase") == 0) {
                // Standing in it, once soldiers and shots are gone, the player is hit once it comes out,
                // not while it is in
                int type = at(t, 0), safe = 0;
                // Waits, safe, for entry 4 to reach 0 and for soldiers and shots to leave the
                // screen.
                while (at(t, 4) != 0 || find(0, -32, 272) >= 0 || find(16, -8, 248) >= 0) {
                    h.set("blinkTimer", 0);
                    step(0);
                }
                // 29 lets the timer reach 30 on the next frame.
                h.set("blinkTimer", 29);
                for (int k = 0; k < 80 && h.getInt("phase") != 6; k++) {
                    boolean vulnerable = h.getInt("blinkTimer") == 30;
                    step(0);
                    safe += vulnerable && h.getInt("phase") != 6 ? 1 : 0;
                }
                assertEquals(6, h.getInt("phase"));
                // The jet needs 11 or more vulnerable unhit frames and the claw 38.
                assertTrue(safe >= (type == 26 ? 11 : 38) && at(t, 5) >= (type == 26 ? 2 : 0));
                touched.add(type);
            } else if (boss >= 0) {
                // The boss walks to the player's side at most to screen x 52; the player stands left of it
                h.set("blinkTimer", 0);
                // Goes left to x 32 or less. While facing is 1 it presses right, otherwise it
                // stands.
                step(px > 32 ? 4 : h.getInt("facing") == 1 ? 8 : 0);
            } else {
                step(walk(31, 33));
            }
            for (int i = 0; i < 60; i++) {
                mines += bornFrom(i, 25, 0, 0, 33) ? 1 : 0;
                thrown += bornFrom(i, 17, 0, -48, 29) ? 1 : 0;
            }
            if (boss >= 0 && live(boss)) {
                // Entry 3 divided by 10000 gives the stage. Stages 0, 1 and 2 must all be seen.
                stages.add(at(boss, 3) / 10000);
                bossX.add(at(boss, 1));
            }
        }
        assertTrue(h.is("areaCleared"));
        h.until(4, 200);
        assertEquals(6, h.getInt("areaType"));
        // The ceiling stops the jump at y 168.
        assertEquals(168, jumpTop);
        assertTrue(sparks > 0 && mines > 0 && thrown > 0 && bossX.size() > 32);
        assertEquals(new HashSet<>(Arrays.asList(26, 36)), touched);
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), stages);
    }
}
