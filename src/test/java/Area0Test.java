/*
 * Plays area 0 of the game frame by frame through Host, which reads and writes the game's fields
 * by name, presses keys and calls its methods. Each test starts from a fresh first start with a
 * fixed Random seed. It walks right with walkTo while blinkTimer is held at 0, then checks fields
 * such as phase, lives, score and weaponType. Entities are read as a flat array of 60 slots of 8
 * ints: field 0 is the type, 1 the world x, 2 the y, and -1 in field 6 marks a free slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** Area 0 played through its real data: moves, soldiers, items, the bridge, deaths and the core. */
public class Area0Test {

    /**
     * The seed is set before enterArea so that what the area draws from random repeats from run to
     * run.
     */
    private static Host inArea0() throws Exception {
        Host h = Host.firstStart();
        h.set("random", new Random(7));
        h.enterArea(0);
        return h;
    }

    /**
     * Walks right until the player's world x reaches x, jumping where a step blocks the way. The
     * player blinks all along (a test's barrier), so that nothing met on the way ends the walk.
     */
    private static void walkTo(Host h, int x) throws Exception {
        h.press(Host.RIGHT);
        // The 2000-frame cap keeps a walk that never reaches x from hanging; the assert after the
        // loop then fails it.
        for (int i = 0; i < 2000 && h.worldX() < x; i++) {
            int before = h.worldX();
            h.set("blinkTimer", 0);
            h.frame();
            // No gain in world x while standing (phase 0) means a step blocks the way, so FIRE is
            // tapped, which the first test shows starts a jump (phase 3).
            if (h.worldX() == before && h.getInt("phase") == 0) {
                h.tap(Host.FIRE);
            }
        }
        h.release(Host.RIGHT);
        assertTrue(h.worldX() >= x);
    }

    @Test
    public void thePlayerLandsWalksJumpsCrouchesAimsAndFires() throws Exception {
        Host h = inArea0();
        // Thirty frames let the player drop to the floor at playerY 192.
        h.frames(30);
        assertEquals(0, h.getInt("phase"));
        assertEquals(192, h.getInt("playerY"));
        assertTrue("it fires by itself", h.getInt("bulletCount") > 0);
        walkTo(h, 400);
        // Once the view scrolls, the player stays at screen x 120 and scrollX takes up the rest of
        // the walk.
        assertEquals(120, h.getInt("playerX"));
        assertTrue(h.getInt("scrollX") > 0);
        h.tap(Host.FIRE);
        h.frames(3);
        assertEquals(3, h.getInt("phase"));
        assertTrue(h.getInt("playerY") < 192);
        h.frames(20);
        assertEquals(0, h.getInt("phase"));
        // DOWN crouches (phase 1); UP after releasing DOWN stands the player up again and sets
        // aimDirection 2.
        h.press(Host.DOWN);
        h.frame();
        assertEquals(1, h.getInt("phase"));
        h.release(Host.DOWN);
        h.press(Host.UP);
        h.frame();
        assertEquals(0, h.getInt("phase"));
        assertEquals(2, h.getInt("aimDirection"));
    }

    @Test
    public void soldiersComeFromTheEdgesDieToShotsAndADeathCostsALife() throws Exception {
        Host h = inArea0();
        walkTo(h, 200);
        int score = h.getInt("score");
        boolean cameIn = false;
        boolean shot = false;
        for (int i = 0; i < 300 && !(cameIn && shot); i++) {
            h.set("blinkTimer", 0);
            h.frame();
            int[] e = h.entities();
            for (int s = 0; s < 60; s++) {
                // s << 3 is s * 8, the slot's first field; a live slot of type 0 is a soldier.
                if (e[(s << 3) + 6] != -1 && e[s << 3] == 0) {
                    int screenX = e[(s << 3) + 1] - h.getInt("scrollX");
                    // A screen x below 16 or above 224 counts as a soldier entering at the left or
                    // right edge.
                    cameIn |= screenX < 16 || screenX > 224;
                    shot |= e[(s << 3) + 3] == 2;
                }
            }
        }
        assertTrue("a soldier came in at an edge", cameIn);
        assertTrue("a soldier was shot", shot);
        assertTrue(h.getInt("score") >= score + 100);

        // At blinkTimer 30 the player can be hit, so the soldier added on the player's spot puts
        // them in phase 6.
        h.set("blinkTimer", 30);
        int lives = h.getInt("lives");
        h.call("addSprite", 0, h.worldX(), h.getInt("playerY"), 0, 0, 0);
        h.frame();
        assertEquals("touched", 6, h.getInt("phase"));
        // Phases from 6 up last through the death; the loop waits at most 60 frames for the
        // respawn.
        for (int i = 0; i < 60 && h.getInt("phase") >= 6; i++) {
            h.frame();
        }
        assertEquals(lives - 1, h.getInt("lives"));
        assertTrue("it comes back blinking", h.getInt("blinkTimer") < 30);
    }

    @Test
    public void aCapsuleDropsAWeaponThatChangesTheShots() throws Exception {
        Host h = inArea0();
        walkTo(h, 520);
        h.press(Host.UP);
        // Holding UP aims the automatic shots at the capsule above; at most 120 frames pass until
        // an item of type 7 exists.
        for (int i = 0; i < 120 && h.count(7) == 0; i++) {
            h.set("blinkTimer", 0);
            h.frame();
        }
        h.release(Host.UP);
        assertEquals("the capsule let its item fall", 1, h.count(7));
        for (int i = 0; i < 60 && h.count(7) > 0; i++) {
            int[] e = h.entities();
            int itemX = 0;
            for (int s = 0; s < 60; s++) {
                if (e[(s << 3) + 6] != -1 && e[s << 3] == 7) {
                    itemX = e[(s << 3) + 1] - h.getInt("scrollX");
                }
            }
            // Each frame the player steps toward the item's screen x, until touching it leaves
            // count(7) at 0.
            int key = itemX < h.getInt("playerX") ? Host.LEFT : Host.RIGHT;
            h.press(key);
            h.set("blinkTimer", 0);
            h.frame();
            h.release(key);
        }
        assertEquals(4, h.getInt("weaponType"));
        int most = 0;
        // Twelve frames are sampled because bulletCount peaks only while a volley is in flight.
        for (int i = 0; i < 12; i++) {
            h.frame();
            most = Math.max(most, h.getInt("bulletCount"));
        }
        assertTrue("the spread fires five a volley", most > 4);
    }

    @Test
    public void theBridgeBlowsUpUnderThePlayerWhoFallsIntoTheWater() throws Exception {
        Host h = inArea0();
        walkTo(h, 1000);
        byte[] map = (byte[]) h.get("tileMap");
        // The map holds 15 cells per column, so index 64 * 15 + 12 is column 64 (world x 1024 to
        // 1039), row 12, at the player's feet at y 192.
        assertEquals(1, map[64 * 15 + 12]);
        walkTo(h, 1040);
        for (int i = 0; i < 20 && h.getInt("phase") != 4; i++) {
            h.set("blinkTimer", 0);
            h.frame();
        }
        // map was fetched before the blast, so this check relies on the game clearing the cell in
        // the same array.
        assertEquals(0, map[64 * 15 + 12]);
        assertEquals("swimming", 4, h.getInt("phase"));
        // Swimming puts the player 16 px lower than standing.
        assertEquals(208, h.getInt("playerY"));
    }

    @Test
    public void theCoreAtTheEndDiesAndTheNextAreaFollowsWithOneMoreLife() throws Exception {
        Host h = inArea0();
        walkTo(h, 3180);
        int lives = h.getInt("lives");
        for (int i = 0; i < 300 && !h.is("areaCleared"); i++) {
            h.set("blinkTimer", 0);
            h.frame();
        }
        assertTrue("the core died", h.is("areaCleared"));
        h.until(4, 200);
        assertEquals(1, h.getInt("areaType"));
        assertEquals(lives + 1, h.getInt("lives"));
        assertEquals(2, h.getInt("unlockedStages"));
    }

    @Test
    public void itemsGiveWeaponsRapidFireABarrierLivesPointsOrClearTheScreen() throws Exception {
        Host h = inArea0();
        h.frames(30);
        // Each one-element row is an item code placed at the player's feet (playerY + 16) for one
        // frame, so the items are taken in this order.
        int[][] cases = {{2}, {5}, {3}, {6}, {10}, {30}, {20}};
        for (int[] c : cases) {
            h.call("addSprite", 7, h.worldX(), h.getInt("playerY") + 16, c[0], 0, 0);
            h.frame();
        }
        assertEquals("the new kind keeps the rapid fire", 13, h.getInt("weaponType"));
        assertEquals(1, h.getInt("barrier"));
        assertEquals(10, h.getInt("lives"));
        assertTrue(h.getInt("score") >= 10000);
        // Lives at 99 check the cap: one more life item must leave it at 99.
        h.set("lives", 99);
        // A type 1 entity at screen x 200 gives the last item something to clear; count(1) must
        // then be 0.
        h.call("addSprite", 1, h.getInt("scrollX") + 200, 152, 0, 0, 0);
        h.call("addSprite", 7, h.worldX(), h.getInt("playerY") + 16, 10, 0, 0);
        h.frame();
        assertEquals("at most 99", 99, h.getInt("lives"));
        h.call("addSprite", 7, h.worldX(), h.getInt("playerY") + 16, 20, 0, 0);
        h.frame();
        assertEquals("cleared", 0, h.count(1));
        assertTrue(h.getInt("blinkTimer") < 30);
    }
}
