import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Area 2, the climbing area, played from the area list with its real data. */
public class Area2Test {
    private Host h;
    /** Holds blinkTimer below 30 so that a long climb survives. */
    private boolean shield = true;
    /** Frames the player stood with no platform cell under their feet. */
    private int carried;

    @Test
    public void climbingScrollsTheViewUpAndAFallOffTheBottomCostsALife() throws Exception {
        start();
        // Each step climbs 3 rows, from 134 down to row 95, where the gap with the moving platform
        // is.
        assertEquals(134, row());
        while (row() > 95) {
            int r = row(), scroll = i("scrollX");
            climb();
            assertEquals(r - 3, row());
            // scrollX is the vertical scroll here and falls as the player climbs. Only rows above
            // 128 may leave it unchanged.
            assertTrue(i("scrollX") < scroll || r > 128);
        }
        // 1408 = 88 * 16.
        assertEquals(1408, i("scrollX"));
        int lives = i("lives");
        // Out of the moving platform's reach, then into the gap while it is on its far side
        walkTo(44);
        // Waits until the platform on row 95 is at x 128 or beyond, away from the gap.
        for (int k = 0; k < 60 && platform(95, 1) < 128; k++) f(1);
        h.press(Host.RIGHT);
        for (int k = 0; k < 10 && i("phase") == 0; k++) f(1);
        h.release(Host.RIGHT);
        assertEquals(2, i("phase"));
        // Column 4 (x 64..79) is the gap the player falls through.
        assertEquals(4, i("playerX") / 16);
        for (int k = 0; k < 100 && i("lives") == lives; k++) f(1);
        assertEquals(lives - 1, i("lives"));
        // A fall off the bottom leaves the view where it was.
        assertEquals(1408, i("scrollX"));
    }

    @Test
    public void rocksFlamesAndPillarsKillOnTouchAndSoldiersComeInAtTheEdgeRows() throws Exception {
        start();
        shield = false;
        int lives = i("lives");
        // The flame on the floor
        f(30);
        // Without the shield, the timer reaches 30 by itself within 30 frames.
        assertEquals(30, i("blinkTimer"));
        h.press(Host.RIGHT);
        for (int k = 0; k < 60 && i("phase") < 6; k++) f(1);
        h.release(Host.RIGHT);
        assertEquals(6, i("phase"));
        // The flame stops the walk at x 200.
        assertEquals(200, i("playerX"));
        lifeLost(--lives);
        // The flame pillar two platforms up: a jump into it from below
        f(60);
        assertEquals(30, i("blinkTimer"));
        walkTo(136);
        jump();
        jump();
        assertEquals(128, row());
        h.tap(Host.FIRE);
        for (int k = 0; k < 10 && i("phase") < 6; k++) f(1);
        assertEquals(6, i("phase"));
        assertTrue(find(21, -1) >= 0);
        lifeLost(--lives);
        // The rock that comes in at the top edge as the view climbs
        assertEquals(125, row());
        shield = true;
        walkTo(104);
        shield = false;
        f(30);
        assertEquals(30, i("blinkTimer"));
        jump();
        for (int k = 0; k < 40 && i("phase") < 6; k++) f(1);
        assertEquals(6, i("phase"));
        int rock = find(18, -1);
        // Entry 3 of the rock is above 10.
        assertTrue(rock >= 0 && h.entities()[rock * 8 + 3] > 10);
        lifeLost(--lives);
        // Soldiers run in from outside the screen along rows with a platform at that edge
        shield = true;
        int soldier = -1;
        for (int k = 0; k < 300 && soldier < 0; k++) {
            f(1);
            soldier = find(0, -1);
        }
        assertTrue(soldier >= 0);
        int[] e = h.entities();
        int x = e[soldier * 8 + 1], side = e[soldier * 8 + 4];
        // Side 1 enters from left of x 0. Any other side enters from beyond 240.
        assertTrue(side == 1 ? x < 0 : x > 240);
        // Cell 3 is a platform. Column 0 is the left edge and column 14 the right.
        assertEquals(3, tile(e[soldier * 8 + 2] / 16, side == 1 ? 0 : 14));
        f(4);
        // It moves 16 px in 4 frames, 4 px a frame, inward.
        assertEquals(x + (side == 1 ? 16 : -16), e[soldier * 8 + 1]);
    }

    @Test
    public void aMovingPlatformCarriesThePlayerAcrossAGap() throws Exception {
        start();
        while (row() > 95) {
            climb();
        }
        carried = 0;
        climb();
        // More than 20 frames stood off a platform cell means the player rode across.
        assertTrue(carried > 20);
        assertEquals(95, row());
        assertTrue(i("playerX") >= 176);
        assertEquals(0, i("phase"));
        climb();
        assertEquals(92, row());
    }

    @Test
    public void theBossAndItsArmsAreBeatenAndTheNextAreaFollows() throws Exception {
        start();
        while (i("scrollX") > 0) {
            climb();
        }
        assertEquals(13, row());
        int boss = find(23, -1);
        assertTrue(boss >= 0);
        for (int arm = 10; arm <= 24; arm++) {
            // Only tags 10..14 and 20..24 are checked. Tags ending in 5..9 are skipped.
            assertTrue(arm % 10 > 4 || find(24, arm) >= 0);
        }
        int[] e = h.entities();
        int lives = i("lives"), shots = 0;
        // Under each hand, then under the mouth, firing upward
        int[][] spots = {{20, 10}, {208, 20}, {116, -1}};
        for (int[] spot : spots) {
            walkTo(spot[0]);
            h.press(Host.UP);
            for (int k = 0; k < 600 && find(spot[1] < 0 ? 23 : 24, spot[1]) >= 0; k++) {
                int hits = e[boss * 8 + 5];
                f(1);
                int cycle = e[boss * 8 + 3];
                // The mouth is open for cycles 41..78. gone covers the boss's slot being freed or
                // reused.
                boolean open = cycle > 40 && cycle < 79, gone = e[boss * 8 + 6] == -1 || e[boss * 8] != 23;
                // Shots hurt it only while its mouth is open
                assertTrue(open || gone || e[boss * 8 + 5] == hits);
                // Every 12 frames while open a shot leaves the mouth
                for (int s = 0; s < 60 && open && !gone && cycle % 12 == 0; s++) {
                    shots += e[s * 8] == 16 && e[s * 8 + 1] == 120 && e[s * 8 + 2] == 84 ? 1 : 0;
                }
            }
            h.release(Host.UP);
            assertTrue(find(spot[1] < 0 ? 23 : 24, spot[1]) < 0);
        }
        assertTrue(shots > 0);
        assertTrue(h.is("areaCleared"));
        for (int k = 0; k < 200 && i("screenState") == 7; k++) f(1);
        assertEquals(4, i("screenState"));
        assertEquals(3, i("areaType"));
        assertEquals(lives + 1, i("lives"));
    }

    @Test
    public void armsWithoutTenFreeSlotsInARowTakeNoLiveSlot() throws Exception {
        start();
        // Fills every slot until addSprite returns a negative slot.
        while ((Integer) h.call("addSprite", 3, 0, 0, 0, 0, 0) >= 0) {
        }
        // Frees five slots in a row, 10..14, fewer than the ten the arms need.
        for (int s = 10; s < 15; s++) {
            h.call("removeEntity", s);
        }
        int[] e = h.entities(), before = e.clone();
        h.call("addFormation");
        for (int s = 15; s < 60; s++) {
            assertEquals(before[s * 8], e[s * 8]);
        }
        // 60 slots minus the five freed: the formation took none.
        assertEquals(55, i("entityCount"));
    }

    @Test
    public void aSoldierThatRunsOutAtASideIsGone() throws Exception {
        start();
        // Side 1 moves right, so from x 302 it is already past the edge.
        int slot = (Integer) h.call("addSprite", 0, 302, i("scrollX") + 100, 0, 1, 0);
        f(2);
        assertEquals("unlinked", -1, h.entities()[slot * 8 + 6]);
    }

    private void start() throws Exception {
        h = Host.savedStart(3, false);
        h.enterArea(2);
        h.set("random", new java.util.Random(3));
        f(20);
    }

    private void f(int n) throws Exception {
        for (int k = 0; k < n; k++) {
            if (shield) {
                h.set("blinkTimer", 0);
            }
            h.frame();
            // Counts standing frames with no platform cell (3) under the feet, the frames spent
            // riding.
            if (i("phase") == 0 && tile(row(), i("playerX") / 16) != 3) {
                carried++;
            }
        }
    }

    private int i(String name) throws Exception {
        return h.getInt(name);
    }

    private int tile(int r, int c) throws Exception {
        // This map has rows of 15 cells each.
        return ((byte[]) h.get("tileMap"))[r * 15 + c];
    }

    /** The row the player's feet stand on. */
    private int row() throws Exception {
        return (i("scrollX") + i("playerY")) / 16;
    }

    /** The slot of a live entity of the type (and f3, unless -1), or -1. */
    private int find(int type, int f3) throws Exception {
        int[] e = h.entities();
        for (int s = 0; s < 60; s++) {
            if (e[s * 8 + 6] != -1 && e[s * 8] == type && (f3 < 0 || e[s * 8 + 3] == f3)) {
                return s;
            }
        }
        return -1;
    }

    private int platform(int r, int k) throws Exception {
        int[] e = h.entities();
        for (int s = 0; s < 60; s++) {
            // The platform on row r is type 20 with y = r * 16. k picks the entry: 1 is its x, and
            // its span is x..x+32.
            if (e[s * 8 + 6] != -1 && e[s * 8] == 20 && e[s * 8 + 2] == r * 16) {
                return e[s * 8 + k];
            }
        }
        return -1;
    }

    private void lifeLost(int lives) throws Exception {
        for (int k = 0; k < 100 && i("lives") > lives; k++) f(1);
        assertEquals(lives, i("lives"));
        // One frame more after the loss, so the respawn has begun.
        f(1);
    }

    private void walkTo(int x) throws Exception {
        for (int k = 0; k < 80 && i("playerX") != x; k++) {
            int key = i("playerX") < x ? Host.RIGHT : Host.LEFT;
            h.press(key);
            f(1);
            h.release(key);
        }
    }

    private void jump() throws Exception {
        h.tap(Host.FIRE);
        f(1);
        for (int k = 0; k < 40 && i("phase") != 0; k++) f(1);
    }

    /**
     * One step up: a jump where the next platform above overlaps this one, or, where a gap
     * parts them, a ride on the moving platform to the other side.
     */
    private void climb() throws Exception {
        int r = row(), c = i("playerX") / 16, up = 3;
        // The nearest row above that holds a platform, within a jump
        for (int u = 3; u >= 1; u--) {
            for (int k = 0; k < 15; k++) {
                up = tile(r - u, k) == 3 ? u : up;
            }
        }
        // The column nearest the player where it overlaps the platform they stand on
        for (int d = 0; d < 15; d++) {
            for (int cc : new int[] {c - d, c + d}) {
                boolean on = cc >= 1 && cc <= 14 && tile(r - up, cc) == 3;
                // Every cell between the player and cc on their own row must be platform, so the
                // walk stays on it.
                for (int k = Math.min(c, cc); on && k <= Math.max(c, cc); k++) {
                    on = tile(r, k) == 3;
                }
                if (on) {
                    // Walks to the middle of the column, e.g. column 5 gives x 88.
                    walkTo(cc * 16 + 8);
                    jump();
                    return;
                }
            }
        }
        // The gap: picked up at the edge, to the platform's front, and off at its far end
        int way = c < 7 ? 1 : -1, key = way > 0 ? Host.RIGHT : Host.LEFT, edge = way > 0 ? 56 : 184;
        walkTo(edge);
        // Waits for the platform to carry the player off the edge point.
        for (int k = 0; k < 60 && i("playerX") == edge; k++) f(1);
        h.press(key);
        // Walks to the platform's front: x + 24 heading right, x + 8 heading left.
        for (int k = 0; k < 20 && (way > 0 ? i("playerX") < platform(r, 1) + 24 : i("playerX") > platform(r, 1) + 8); k++) f(1);
        h.release(key);
        // Rides until the platform reaches its far end, 160 or 48.
        for (int k = 0; k < 60 && platform(r, 1) != (way > 0 ? 160 : 48); k++) f(1);
        h.press(key);
        // Walks on until the player stands on a platform cell outside the platform's span.
        for (int k = 0; k < 20 && (tile(r, i("playerX") / 16) != 3 || i("playerX") >= platform(r, 1) && i("playerX") <= platform(r, 1) + 32); k++) {
            f(1);
        }
        h.release(key);
    }
}
