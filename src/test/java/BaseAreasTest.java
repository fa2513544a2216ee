import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The base areas 1 and 3: target rooms in perspective, corridors and the boss rooms, played by keys. */
public class BaseAreasTest {
    private Host h;

    private void start(int area) throws Exception {
        // Four areas saved as listed, so the area list reaches area 3; the game is saved as never
        // finished.
        h = Host.savedStart(4, false);
        // A fixed seed makes spawns and firing repeat from run to run, which the frame bounds
        // below rely on.
        h.set("random", new Random(3));
        h.enterArea(area);
        h.frame();
    }

    /** Where a perspective shot fired from x ends (updateBullets and removeBulletsInRect). */
    private static int shotEnd(int x) {
        // Integer steps, with Java division truncating toward zero: 44 gives 44 + 43 * 10 / 8 =
        // 97, 120 gives 120, and 196 gives 196 - 53 = 143. Shots are pulled toward x 120.
        return x + (67 - x * 9 / 16) * 10 / 8;
    }

    /** The first live entity of one of the given types (52 not yet a wreck, 54 not yet broken), or -1. */
    private int find(int... types) throws Exception {
        int[] e = h.entities();
        for (int i = 0; i < 60; i++) {
            for (int t : types) {
                // Slot i spans entities[i*8 .. i*8+7], with type at 0, x at 1 and y at 2. A -1 at
                // offset 6 marks a free slot.
                if (e[i * 8 + 6] != -1 && e[i * 8] == t && !(t == 52 && e[i * 8 + 3] == -1) && !(t == 54 && e[i * 8 + 4] >= 10)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * One frame of a plain player who cannot die: in a cleared room it holds UP to walk on; else it
     * stands at x stand (if not -1) or where its shots meet the first live target, crouching for
     * the low row.
     */
    private void step(int stand) throws Exception {
        // Reset every frame; this is what keeps the player from dying.
        h.set("blinkTimer", 0);
        // All direction keys are released first, so at most one is held in any frame.
        for (int k : new int[] {Host.UP, Host.LEFT, Host.RIGHT, Host.DOWN}) {
            h.release(k);
        }
        // A 0 in tileMap at the room index scrollX marks a perspective room.
        boolean perspective = ((byte[]) h.get("tileMap"))[h.getInt("scrollX")] == 0;
        int t = find(52, 62, 54, 55, 56, 63), px = h.getInt("playerX"), want = stand;
        if (h.is("screenCleared") && h.getInt("phase") == 0) {
            h.press(Host.UP);
        } else if (t >= 0 || stand >= 0) {
            if (stand < 0) {
                int tx = h.entities()[t * 8 + 1];
                want = tx - 1;
                // Tries x from 44 to 196 in steps of 4 and keeps the first x whose shot end lies
                // nearest the target; a tie keeps the earlier x. Side rooms keep tx - 1.
                for (int x = 44; perspective && x <= 196; x += 4) {
                    if (Math.abs(shotEnd(x) - tx) < Math.abs(shotEnd(want) - tx)) {
                        want = x;
                    }
                }
            }
            // Perspective shots land at shotEnd(px), so even a small drift moves them. Side rooms
            // allow 8.
            int slack = perspective ? 2 : 8;
            if (px < want - slack) {
                h.press(Host.RIGHT);
            } else if (px > want + slack) {
                h.press(Host.LEFT);
            } else if (t >= 0 && h.entities()[t * 8 + 2] == 104 && perspective) {
                h.press(Host.DOWN);
            }
        }
        h.frame();
    }

    private void playTo(int room) throws Exception {
        for (int i = 0; i < 3000 && h.getInt("scrollX") < room; i++) {
            step(-1);
        }
        assertEquals(room, h.getInt("scrollX"));
    }

    /** Whether a soldier (59, 60) has just fired: a 16 where its gun is. */
    private boolean soldierFired() throws Exception {
        int[] e = h.entities();
        for (int s = 0; s < 60; s++) {
            for (int b = 0; b < 60; b++) {
                if (e[s * 8 + 6] != -1 && (e[s * 8] == 59 || e[s * 8] == 60) && e[b * 8 + 6] != -1 && e[b * 8] == 16
                        && e[b * 8 + 1] == e[s * 8 + 1] && e[b * 8 + 2] == e[s * 8 + 2] - 12) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void area1TargetRoomsCorridorsAndTheRunnersItem() throws Exception {
        start(1);
        // Standing aside, the player's shots miss the target while soldiers run across and fire
        int i = 0;
        // From x 44, shots land at 97 (see shotEnd), aside of the target.
        while (i++ < 600 && !soldierFired()) {
            step(44);
        }
        assertTrue("a soldier fired", soldierFired());
        assertTrue(find(52) >= 0);
        // Under the target, its perspective shots end on it: it dies and the room clears
        int score = h.getInt("score");
        for (i = 0; i < 200 && !h.is("screenCleared"); i++) {
            step(-1);
        }
        assertTrue(h.is("screenCleared"));
        assertEquals(1, h.getInt("eventState"));
        assertEquals(-1, find(52, 59, 60));
        assertTrue(h.getInt("score") >= score + 1000);
        // Up walks through the corridor into the next target room
        boolean corridor = false;
        for (i = 0; i < 60 && h.getInt("scrollX") < 2; i++) {
            step(-1);
            // Room 1 is the corridor, counted only while it is cleared, so UP walks through it.
            corridor |= h.getInt("scrollX") == 1 && h.is("screenCleared");
        }
        assertTrue(corridor);
        assertEquals(2, h.getInt("scrollX"));
        assertEquals(-1, h.getInt("eventState"));
        assertTrue(find(52) >= 0 && find(53) >= 0);
        // Room 8's runner carries a life: shot, it drops it
        playTo(8);
        for (i = 0; i < 900 && find(7) < 0; i++) {
            step(44);
        }
        assertTrue(find(7) >= 0);
        assertEquals(10, h.entities()[find(7) * 8 + 3]);
    }

    @Test
    public void area1BossRoomThenArea2() throws Exception {
        start(1);
        playTo(20);
        for (int i = 0; i < 2000 && find(56) < 0; i++) {
            step(-1);
            // The boss comes with the fourth part, not before
            assertTrue(find(56) < 0 ? h.getInt("bonusCounter") < 4 : h.getInt("bonusCounter") == 5);
        }
        assertEquals(-1, find(54, 55));
        assertEquals(5, h.getInt("bonusCounter"));
        assertTrue(find(56) >= 0);
        for (int i = 0; i < 4000 && !h.is("areaCleared"); i++) {
            step(-1);
        }
        assertTrue(h.is("areaCleared"));
        assertEquals(-1, find(56));
        // Screen 4 is the next area's intro, where areaType is already set.
        h.until(4, 200);
        assertEquals(2, h.getInt("areaType"));
    }

    @Test
    public void area3CountedTargetsRoom4GunsAndTheTwins() throws Exception {
        start(3);
        // The target dies but the room waits for the other counted one
        for (int i = 0; i < 200 && find(52) >= 0; i++) {
            // shotEnd(120) is 120, so shots from x 120 end where they start.
            step(120);
        }
        assertEquals(-1, find(52));
        assertEquals(1, h.getInt("frameCounter"));
        assertFalse(h.is("screenCleared"));
        assertTrue(find(62) >= 0);
        for (int i = 0; i < 200 && !h.is("screenCleared"); i++) {
            step(-1);
        }
        assertEquals(-1, find(62));
        assertEquals(100, h.getInt("frameCounter"));
        // Room 4: its records sit low (y 104), and its two guns fire 20 frames apart
        playTo(4);
        // playTo's last step may have left UP held, which would walk on.
        h.release(Host.UP);
        // Read once: Field.get gives the game's array itself, so later frames show in e as long as
        // the game updates it in place.
        int[] e = h.entities();
        assertEquals(104, e[find(53) * 8 + 2]);
        int[] fired = new int[2];
        for (int i = 1; i <= 40; i++) {
            h.set("blinkTimer", 0);
            h.frame();
            for (int s = 0; s < 60; s++) {
                if (e[s * 8 + 6] != -1 && e[s * 8] == 16 && e[s * 8 + 2] == 104 && (e[s * 8 + 1] == 100 || e[s * 8 + 1] == 140)) {
                    // x 100 goes to slot 0 and x 140 to slot 1. Each slot keeps the last frame in
                    // which a shot sat at its gun.
                    fired[e[s * 8 + 1] / 140] = i;
                }
            }
        }
        // The gun at 100 fires 20 frames after the one at 140.
        assertEquals(20, fired[0] - fired[1]);
        // The boss room: three parts bring the twins; the second twin's death ends the area
        playTo(32);
        for (int i = 0; i < 2000 && find(63) < 0; i++) {
            step(-1);
        }
        assertEquals(-1, find(54, 55));
        assertEquals(20, h.getInt("bonusCounter"));
        for (int i = 0; i < 3000 && h.getInt("bonusCounter") < 21; i++) {
            step(-1);
        }
        assertEquals(21, h.getInt("bonusCounter"));
        assertFalse(h.is("areaCleared"));
        assertTrue(find(63) >= 0);
        for (int i = 0; i < 3000 && !h.is("areaCleared"); i++) {
            step(-1);
        }
        assertEquals(22, h.getInt("bonusCounter"));
        h.until(4, 200);
        assertEquals(4, h.getInt("areaType"));
    }

    @Test
    public void theClearScreenItemClearsATargetRoomItsTargetsWereCountedIn() throws Exception {
        start(3);
        // Placed on the player, so it is picked up without moving.
        h.call("addSprite", 7, h.getInt("playerX"), h.getInt("playerY"), 20, 0, 0);
        h.frames(2);
        assertTrue(h.is("screenCleared"));
    }
}
