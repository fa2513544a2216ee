/*
 * Runs the whole game on a FullCanvas, drawing a 240 by 240 field centred on the screen. A thread
 * running run keeps asking for repaints, and each paint call advances one frame of at least 70 ms
 * for the current screen. Key callbacks and media events only set shared static flags and queued
 * sound ids, and the next paint acts on them. In play, a frame turns held keys into an action
 * mask, moves the player through its phase machine against the tileMap collision grid and draws
 * the map. It then spawns entities from the area's table and at random into a fixed 60-slot linked
 * list, updates and draws them, moves and fires bullets, and draws the player on top. Area data
 * comes from resource files loaded when an area starts, and the high score, completion flag and
 * unlocked areas are kept in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * This full-screen canvas runs the whole game as a state machine inside paint(). screenState
 * selects the screen. States 10 and 9 show the start-up images and then open the menu (1). State 2
 * is the options screen and 3 is the info screen. State 11 is the area list, 4 the area intro and
 * 8 loads the area. State 7 is play, 6 is the pause screen and 5 shows the final score.
 *
 * It runs as a thread body and listens to media players. All game state is static, so every
 * instance shares it.
 */
class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    /**
     * Raw code of the most recent key press. keyPressed stores it, and the options and info
     * screens reset it to 0 once they have acted on a press.
     */
    private static int lastKeyCode = 0;
    /**
     * The owning MIDlet. run and resetGame call notifyDestroyed on it to end the application.
     */
    private static Contra_I midlet;
    /**
     * Latest clock sample from the frame-pacing loop in paint. The constructor also seeds random
     * with whatever value it holds at that moment.
     */
    private static long currentTime;
    /**
     * Clock time at the end of the previous frame. paint spins until 70 ms past it before it
     * finishes the next frame.
     */
    private static long lastFrameTime = 0L;
    /**
     * True until paint stores its Graphics. resetGame sets it again, so the next paint takes the
     * Graphics it is given. While it is set, run does not wait in serviceRepaints.
     */
    private static boolean firstPaint = true;
    /**
     * The constructor sets this so that the first paint runs resetState, which needs the stored
     * Graphics, and then clears it.
     */
    private static boolean resetPending = true;
    /**
     * The Graphics captured on the first paint. Every drawing helper writes through it, so nothing
     * may draw before paint has run once.
     */
    private static Graphics graphics;
    /**
     * Canvas size from getWidth and getHeight. The offsets centre the 240 by 240 field inside it,
     * and full-screen fills use it.
     */
    private static int screenWidth;
    private static int screenHeight;
    //sc offset for FullCanvas
    private static int offsetX;
    /**
     * Vertical counterpart of offsetX: half of the height beyond 240, or 0 on a screen shorter
     * than 240.
     */
    private static int offsetY;
    /**
     * Set while the pause screen is showing. Each way out of that screen clears it.
     */
    private static boolean pauseShown = false;
    /**
     * Set by the menu's exit entry. The run loop then calls notifyDestroyed and leaves its loop.
     */
    private static boolean exitRequested = false;
    /**
     * Image slots, filled on demand by loadFrameImage and the screen setups. A slot's content
     * depends on the current screen, so each screen nulls the slots it replaces and calls
     * System.gc before it loads its own.
     */
    private static Image[] images = new Image[26];
    /**
     * Shared generator for random spawns and soldier behaviour. Its values go through Math.abs
     * before any %, so the choices are never negative.
     */
    private static Random random;
    /**
     * Running score. Play caps it at 9999900 and raises highScore to match it.
     */
    private static int score;
    /**
     * Best score in points. The record stores it divided by 100, and the loader multiplies it back
     * and raises it to at least 20000.
     */
    private static int highScore;
    private static int screenState;
    /**
     * Cursor on the main menu (0 to 3) and on the options screen (0 to 2). In the rooms of areas 1
     * and 3, spawnEnemies reuses it to cycle the item a type 58 runner carries through 1 to 4.
     */
    private static int menuIndex;
    private static boolean enteringScreen;
    /**
     * Multi-use counter. It holds the frames shown on a screen, the frames a press has been
     * pending, and, in the rooms of area 3, the number of targets still standing: -1 outside
     * target rooms and 100 once the room is cleared.
     */
    private static int frameCounter;
    /**
     * Animation clock. Play wraps it at 24 and the menu and score screens at 8. The two splash
     * screens use it instead as the number of the image slot to show.
     */
    private static int animFrame;
    private static boolean resumeRequested;
    /**
     * Set when a boss or a final core falls. Play then stops taking input and firing, and runs the
     * closing sequence counted by cutsceneStep.
     */
    private static boolean areaCleared;
    private static int cutsceneStep;
    /**
     * When set, resetPlayer keeps the current weaponType instead of handing out the starting
     * weapon. Clearing an area sets it, and the next resetPlayer clears it.
     */
    private static boolean levelAdvancing;
    /**
     * Script stage of the current area, -1 at its start. Each area moves it on at fixed scroll
     * positions to start its boss. In area 1 it also tracks the target room: 0 when the target
     * falls and 1 once the room has been cleared.
     */
    private static int eventState;
    /**
     * 1 lets music and sounds play and 0 silences them. The options screen toggles it, and its
     * value also picks the on or off label row.
     */
    private static int musicEnabled = 1;
    /**
     * Current area, 0 to 7, and the index into every per-area table. Areas 1 and 3 are made of
     * fixed rooms, area 2 scrolls vertically, and the rest scroll horizontally.
     */
    private static int areaType;
    /**
     * When set, the next resetPlayer costs a life. A death sets it, and clearing an area clears
     * it, so the next area starts without a charge.
     */
    private static boolean spawnCostsLife;
    /**
     * Multi-use counter. In rooms it cycles 0 to 4 to pick the next door wave, then counts
     * destroyed cores, and phase 9 parks the player's starting x in it. In areas 4 and 7, paint
     * sweeps the entities when it reaches 30. In area 7 the value 1 switches the backdrop colour.
     */
    private static int bonusCounter;
    /**
     * Areas cleared in this run. Every four of them shorten spawnPeriod by 8 frames.
     */
    private static int areasCompleted;
    /**
     * Remaining lives. A death that leaves it below 0 goes to the final score screen. Pickups and
     * area clears each add one, up to 99.
     */
    private static int lives;
    /**
     * Player x on the 240-pixel field, at the sprite's centre. Bullets and entities keep world
     * coordinates, so code adds scrollX on the scrolling axis when it compares the two.
     */
    private static int playerX;
    /**
     * Player y on the field at foot level. The sprite is drawn with its top 32 px above it, plus
     * the frame's own offset.
     */
    private static int playerY;
    /**
     * Player state: 0 standing, 1 crouching, 2 falling, 3 jumping, 4 inside the tile-4 zone
     * entered by walking, 5 that zone with down held, 6 knocked back after a hit, 7 lying down
     * before respawn, 8 the room-only hold started by pressing up, 9 walking into the next room.
     * Input is taken only in phases 5 and below.
     */
    private static int phase;
    /**
     * 0 faces +x and 1 faces -x. When the frame allows mirroring, 1 also selects the sprite row
     * below.
     */
    private static int facing;
    /**
     * Firing direction 0 to 7 in 45-degree steps: 0 is +x, 2 up, 4 -x, 6 down, and odd values are
     * the diagonals between them, with 5 and 7 pointing down. Doubled, it becomes a bullet's
     * sineTable direction.
     */
    private static int aimDirection;
    /**
     * Frame counter of the current phase: the height steps of jumps and knockback, and the length
     * of the lying-down and hold phases. A new jump needs it at 0, and play zeroes it at the end
     * of every frame outside phase 3 while phase is 5 or less.
     */
    private static int actionTimer;
    /**
     * 1 lets resolvePlayerCollision report contact while the player blinks, so enemy shots still
     * vanish on contact without hurting. Respawn sets 0, and the end of any blink sets 1.
     */
    private static int barrier;
    /**
     * Weapon. The ones digit is the kind, 0 to 4, and adding 10 marks rapid fire, which makes
     * flat-view bullets faster and room bullets shorter-lived. A new kind from an item keeps the
     * tens.
     */
    private static int weaponType;
    /**
     * Counts up by one each play frame until it reaches 30. Below 30 the player flickers and
     * cannot be hurt. The barrier item starts it at -270, 300 frames.
     */
    private static int blinkTimer;
    /**
     * The closing sequences clear this to hide the player sprite and, outside area 2, the life
     * icons.
     */
    private static boolean playerVisible;
    /**
     * Direction a moving platform carries the player this frame: 0 toward +x, 1 toward -x, -1 for
     * none. While it is 0 or 1 the player does not fall. paint applies it and resets it in areas 2
     * and 6.
     */
    private static int moveInput;
    /**
     * Weapon handed out on respawn until the game has been completed once. After that optionValue
     * is used instead.
     */
    private static int defaultWeapon = 0;
    /**
     * Sine in 16 steps of 22.5 degrees, scaled by 256. For a bullet direction i, index (4 + i) %
     * 16 gives the cosine and (8 + i) % 16 minus the sine, which is the screen y when y grows
     * downward. Entity shots read it with different offsets in updateObject.
     */
    private static short[] sineTable = {
        0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237,
        -181, -98
    };
    private static int[] directionSigns = {1, -1, 1, -1, -1, -1, -1, 1};
    /**
     * One-shot fire or confirm flag set by keyPressed. The current screen consumes it; in play it
     * is the jump key.
     */
    private static boolean actionPressed;
    /**
     * One-shot flag set by key 0 during play, asking to drop through a tile 3 platform.
     */
    private static boolean dropPressed;
    /**
     * Pause request, set by the left soft key in play or by resetGame. Play turns it into the
     * pause screen at the end of its frame, and the pause screen treats it as a request to resume.
     */
    private static boolean paused;
    /**
     * Held keys as bits. Keys 1 to 9 set bit n for key n (0x02 to 0x200), then 0x1000 up, 0x2000
     * left, 0x4000 right, 0x8000 down and 0x10000 fire. keyPressed sets bits and keyReleased
     * clears them.
     */
    private static int mKeys = 0;
    /**
     * Play input for one frame: 1 left, 2 up, 4 right, 8 down, 16 fire. Play rebuilds it from
     * keyState every frame; the area list only zeroes it.
     */
    private static int actionMask;
    /**
     * Copy of mKeys taken at the start of a play frame, so the whole frame works from one key set
     * even if key events arrive meanwhile.
     */
    private static int keyState;
    /**
     * Per area: in flat areas the scroll position where the camera stops; in area 2 the top, since
     * it scrolls down from 1936 to 0; in areas 1 and 3 the number of rooms, which is also
     * tileMap's length there.
     */
    private static int[] scrollLimit = { 3088, 21, 0, 33, 4528, 3056, 3568, 2576 };
    /**
     * Per-area length of bgTiles, and of tileMap outside areas 1 and 3. At 15 cells per map line,
     * area 0's 3120 cells are 208 lines.
     */
    private static int[] mapSizes = { 3120, 1125, 2040, 1125, 4470, 3090, 3570, 2640 };
    /**
     * Number of spawn-table entries for each area, indexed by areaType like the two scroll tables
     * above.
     */
    private static int[] spawnCounts = {108, 72, 112, 108, 140, 144, 272, 124};
    private static int scrollBase;
    private static int checkpointX;
    /**
     * Camera position: world x of the left edge in flat areas, world y of the top in area 2, and
     * the room index into tileMap in areas 1 and 3.
     */
    private static int scrollX;
    /**
     * Set once the current room has been cleared, which lets pressing up walk the player into the
     * next room. In rooms it also stops the player's firing.
     */
    private static boolean screenCleared;
    /**
     * Graphic tile number for each map cell, 15 cells per map line. Outside rooms a line runs
     * across the scroll axis; in rooms there is one 225-cell screen for each room kind.
     */
    private static byte[] bgTiles;
    /**
     * Collision value per cell, in the same layout. 0 is empty, odd values can be stood on, 2 is a
     * wall, 3 a platform that can be dropped through, and 4 the zone that puts the player in phase
     * 4. In areas 1 and 3 it holds one kind per room instead: 0 a target room, 4 a boss room, and
     * other values rooms with nothing to clear.
     */
    private static byte[] tileMap;
    /**
     * Index of the next spawnData record. Records are taken in order and never revisited.
     */
    private static int spawnIndex;
    /**
     * Spawn table, four ints per record: x, y, entity type and a parameter.
     */
    private static int[] spawnData;
    /**
     * 15 bullet slots of 5 shorts each: 1 while active, x, y, the weaponType that fired it, and
     * its direction (flat views) or travel progress (rooms).
     */
    private static short[] bullets = new short[75];
    /**
     * Count of active bullets, kept in step with the slot flags. Every place that clears a flag
     * also decrements it.
     */
    private static int bulletCount;
    /**
     * 60 entity slots of 8 ints each: type, x, y, three data fields, previous slot and next slot.
     * A previous of -1 marks a free slot, and -2 marks an end of the list.
     */
    private static int[] entities = new int[480];
    /**
     * Links of the last entity removed, so a walk over the list can carry on after its current
     * entity removes itself.
     */
    private static int removedPrev = 0;
    private static int removedNext = 0;
    /**
     * Number of linked entities. The list walks use it as their step count rather than looking for
     * an end mark.
     */
    private static int entityCount;
    /**
     * First linked slot. New entities are added after listTail, so the list runs in spawn order.
     */
    private static int listHead;
    private static int listTail;
    /**
     * First-quadrant angles in 64ths of a turn, read at dx + dy * 8. 0 points down (+y) and 16
     * along +x, so dx 1, dy 1 reads entry 9, which is 8, halfway. computeDirection mirrors it into
     * the other quadrants.
     */
    private static int[] angleTable = {0, 16, 16, 16, 16, 16, 16, 16, 0, 8, 11, 12, 13, 13, 14, 14, 0, 4, 8, 10, 11, 12, 12, 13,
            0, 3, 5, 8, 9, 10, 11, 11, 0, 2, 4, 6, 8, 9, 10, 10, 0, 2, 3, 5, 6, 8, 8, 9, 0, 1, 3, 4, 5, 7, 8, 8, 0, 1,
            2, 4, 5, 6, 7, 8};

    // each entry matches either a key code or a game action
    private static int[] cheatCode = {
        Canvas.UP, Canvas.UP, Canvas.DOWN, Canvas.DOWN,
        Canvas.LEFT, Canvas.RIGHT, Canvas.LEFT, Canvas.RIGHT,
        Canvas.KEY_STAR, Canvas.KEY_POUND
    };
    /**
     * Number of cheat entries matched in a row on the main menu.
     */
    private static int cheatProgress;
    /**
     * Set once the whole sequence has been entered. Starting a game then gives 30 lives and clears
     * it.
     */
    private static boolean cheatUnlocked;
    /**
     * Counts play frames modulo spawnPeriod. Random spawns happen only on frames where it is 0.
     */
    private static int spawnTimer;
    private static int spawnPeriod;
    /**
     * Allows the next random spawn to be a group (flat areas) or an item runner (rooms). Each
     * group or runner clears it. In flat areas the next single spawn sets it again; in rooms only
     * entering a room or an area does.
     */
    private static boolean groupSpawnAllowed;

    //smf
    private static Player musicPlayer;
    /**
     * Id of the sound playing, or -1 for none. stopSound resets it.
     */
    private static int currentSound;
    /**
     * Id waiting to be started, or -1 for none. paint starts it at the top of its next frame.
     */
    private static int queuedSound;
    /**
     * False while jingle 0 or 1 is playing. The menu's start entry and the score screen wait for
     * it, or for 100 frames, before acting on a press.
     */
    private static boolean canAdvance = true;
    /**
     * Looping music for each area, ids 4 to 9. It is queued when play resumes and when an area's
     * opening tune ends.
     */
    private static short[] resumeMusic = { 4, 5, 6, 5, 7, 8, 4, 9 };
    /**
     * Opening tune for each area, ids 11 to 16, queued when an area loads.
     */
    private static short[] stageMusic = { 11, 12, 13, 12, 14, 15, 11, 16 };
    /**
     * Pause-screen cursor: true on the upper entry, which resumes play.
     */
    private static boolean topOptionSelected = false;
    /**
     * Which info page shows: false for the first image, true for the second.
     */
    private static boolean showSecondPage = false;
    /**
     * Starting weapon kind picked on the options screen, 0 to 4. It can only change once the game
     * has been completed.
     */
    private static int optionValue = 0;
    /**
     * 1 once the game has been completed; it is kept in the record. It unlocks the weapon option
     * and keeps the final picture from showing again.
     */
    private static int playedBefore = 0;

    /**
     * Number of areas selectable on the area list. It starts at 1, grows as areas are cleared up
     * to 8, and is saved in the record. Unlike most state it is an instance field.
     */
    int unlockedStages = 1;
    /**
     * Cursor on the area list, 0 to 7, held below unlockedStages.
     */
    byte mStage;
    int introTimer = 0;

    // Draws a number right-aligned with 8x8 digit glyphs, skipping leading zeros
    private void drawNumber(int value, int x, int y, int digits) {
        // powers[pos] is 10 to the power pos. Entry 0 is never used as a divisor, because position
        // 0 takes value % 10 directly.
        int[] powers = {0, 10, 100, 1000, 10000, 100000, 1000000, 10000000};
        try {
            if (value < 0) {
                value = 0;
            }
            int started = 0;
            // Walks from the highest digit to the lowest, so leading zeros are skipped until a
            // digit has been drawn. Example: 305 in a 7-digit field skips positions 6 to 3 and
            // draws 3, 0 and 5 at x + 32, x + 40 and x + 48.
            for (int pos = digits - 1; pos >= 0; pos--) {
                int digit;
                // A digit is drawn if it is non-zero, is the last digit, follows a drawn digit, or
                // is a zero in a 2-digit field. A 2-digit field therefore always shows two digits,
                // such as 05 for 5 lives.
                if ((digit = pos == 0 ? value % 10 : value % powers[pos + 1] / powers[pos]) == 0 && digits == 2 || digit != 0 || pos == 0 || started == 1) {
                    // images[7] holds the digit glyphs side by side, 8 px apart. An 8 by 8 clip
                    // over the slot and a shift of 8 * digit pixels show just the one needed.
                    graphics.setClip(offsetX + x + 8 * (digits - 1) - 8 * pos, offsetY + y, 8, 8);
                    graphics.drawImage(images[7], offsetX + x + 8 * (digits - 1) - 8 * pos - 8 * digit, offsetY + y, 20);
                    started = 1;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the width by height cell whose top-left is (srcX, srcY) in images[image] at field
     * position (x, y). The clip limits drawing to the cell, and the whole sheet is shifted so that
     * cell lands there. Anchor 20 is TOP | LEFT. The clip stays set afterwards.
     */
    public void drawSprite(int image, int x, int y, int width, int height, int srcX, int srcY) {
        graphics.setClip(x + offsetX, y + offsetY, width, height);
        graphics.drawImage(images[image], x + offsetX - srcX, y + offsetY - srcY, 20);
    }

    /**
     * Works exactly like drawSprite. The menus and the play overlay draw through this one.
     */
    public void drawSpriteAt(int image, int x, int y, int width, int height, int srcX, int srcY) {
        graphics.setClip(x + offsetX, y + offsetY, width, height);
        graphics.drawImage(images[image], x + offsetX - srcX, y + offsetY - srcY, 20);
    }

    /**
     * Fills a field rectangle with an RGB colour and leaves the clip set to that rectangle, so raw
     * Graphics calls after it must set their own clip.
     */
    public void fillRectColor(int x, int y, int width, int height, int red, int green, int blue) {
        graphics.setColor(red, green, blue);
        graphics.setClip(x + offsetX, y + offsetY, width, height);
        graphics.fillRect(x + offsetX, y + offsetY, width, height);
    }

    // Loads (load == true) or stores the saved value, playedBefore flag and unlockedStages in a record
    public int accessRecord(boolean load, String name, int value) {
        // If the record is missing or fails to load, the caller's value is returned unchanged. A
        // record shorter than 6 bytes may still return a decoded value, but playedBefore and
        // unlockedStages are left as they were.
        try {
            if (load) {
                byte[] data;
                // Bytes 0 to 3 hold the value little-endian. The last mask keeps the sign bits of
                // the top byte, so negative values survive. Example: bytes D0 07 00 00 give 2000,
                // which the caller turns into a score of 200000.
                value = (data = loadRecord(name))[0] & 0xff | data[1] << 8 & 0xff00 | data[2] << 16 & 0xff0000 | data[3] << 24 & ~0xffffff;
                if (data[4] == 1) {
                    playedBefore = 1;
                } else {
                    playedBefore = 0;
                }
                unlockedStages = data[5];
            } else {
                byte[] data;
                (data = new byte[6])[0] = (byte) (value & 0xff);
                data[1] = (byte) (value >> 8 & 0xff);
                data[2] = (byte) (value >> 16 & 0xff);
                data[3] = (byte) (value >> 24 & 0xff);
                if (playedBefore == 1) {
                    data[4] = 1;
                } else {
                    data[4] = 0;
                }
                data[5] = (byte) unlockedStages;
                saveRecord(name, data, 6);
            }
        } catch (Exception e) {}
        return value;
    }

    /**
     * Loads /pNN into slot index, where NN is index + offset written with at least two digits,
     * unless the slot already holds an image. A missing file leaves the slot null. Example: slot
     * 19 with offset 6 loads /p25.
     */
    public void loadFrameImage(int index, int offset) {
        try {
            int number = index + offset;
            // The test is on the slot, not the file, so a filled slot keeps its image whatever
            // offset is asked for. The screen setups null slots first when they need different
            // files.
            if (images[index] == null) {
                String path = number < 10 ? new StringBuffer().append("/p0").append(number).toString()
                        : new StringBuffer().append("/p").append(number).toString();
                images[index] = Image.createImage(path);
            }
        } catch (Exception e) {
        }
    }

    // type 0 reads the layout, 1 the collision map, 2 the 16-bit spawn table of the current area
    public void loadResource(String path, int type) {
        try {
            // The spawn table stores two bytes per entry, so the buffer holds twice this area's
            // spawn count.
            byte[] buffer = new byte[spawnCounts[areaType] << 1];
            // A missing resource gives a null stream. The read then throws, the error is
            // swallowed, and the target array keeps its zero fill.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            switch (type) {
                case 0:
                    {
                        // readFully fills the whole array, so bgTiles and tileMap must already
                        // have their area's size; state 8 allocates them before each call.
                        stream.readFully(bgTiles);
                        break;
                    }
                case 1:
                    {
                        stream.readFully(tileMap);
                        break;
                    }
                case 2:
                    {
                        stream.readFully(buffer);
                        for (int i = 0; i < spawnCounts[areaType]; i++) {
                            // Each entry is an unsigned big-endian 16-bit value: bytes 01 2C give
                            // 300.
                            spawnData[i] = ((buffer[i << 1] & 0xff) << 8) + (buffer[(i << 1) + 1] & 0xff);
                        }
                        break;
                    }
                default:
                    break;
            }
            stream.close();
            System.gc();
        } catch (Throwable e) {
        }
    }

    /**
     * Starts a new life. When lives have run out it ends the game on the score screen; otherwise
     * it drops the player in from the top of the field, blinking and untouchable.
     */
    public void resetPlayer() {
        // With spawnCostsLife set, each call costs one life before the game-over test.
        if (spawnCostsLife) {
            lives--;
        }
        // A new game reaches state 8 with spawnCostsLife set, so the 10 lives shown on the first
        // intro become 9 when play begins.
        if (lives < 0) {
            stopIfActive();
            screenState = 5;
            enteringScreen = true;
            return;
        }
        if (areaType >= 1 && areaType <= 3) {
            // Areas 1 and 3 start at y 120, and area 2 at y 96.
            playerY = 96 + areaType % 2 * 24;
        } else {
            playerY = 0;
        }
        // Phase 3 with actionTimer 8 skips the rising part of a jump, so the player falls from y 0
        // (96 or 120 in the first room of areas 1 to 3) until the ground test lands them.
        phase = 3;
        actionTimer = 8;
        // -30 gives 60 frames of blinking, at least 4.2 s at 70 ms per frame. With barrier 0,
        // nothing even reports contact with the player during that time.
        blinkTimer = -30;
        moveInput = -1;
        // When levelAdvancing is set, the current weaponType is kept. The flag only lasts for
        // one call.
        if (!levelAdvancing) {
            if (playedBefore == 0) {
                weaponType = defaultWeapon;
            } else {
                weaponType = optionValue;
            }
        }
        levelAdvancing = false;
        barrier = 0;
        placePlayer();
    }

    /**
     * Sets playerX for a respawn. Rooms use the centre, 120. A flat area at scrollX 0 uses 56.
     * Anywhere else it takes the first 16-pixel column from x 16 that hasFooting accepts.
     */
    public void placePlayer() {
        if (areaType != 1 && areaType != 3) {
            if (scrollX > 0) {
                playerX = 16;
                while (!hasFooting(playerX / 16)) {
                    playerX += 16;
                }
            } else {
                playerX = 56;
            }
            return;
        }
        playerX = 120;
    }

    // Whether the given map line offers a tile the player can stand on
    public boolean hasFooting(int line) {
        // Area 2: line is a screen column. Rows 6 to 14 of the view are searched for a tile 3
        // covering both that column and the one to its left.
        if (areaType == 2) {
            for (int row = 6; row < 15; row++) {
                if (tileMap[(scrollX / 16 + row) * 15 + line] == 3 && tileMap[(scrollX / 16 + row) * 15 + line - 1] == 3) {
                    return true;
                }
            }
        } else {
            // Other areas: line is a map line counted from the camera. It needs an odd cell
            // somewhere in the line, and the line's first cell must not be a wall (2).
            for (int column = 0; column < 15; column++) {
                if (tileMap[(scrollX / 16 + line) * 15 + column] % 2 == 1 && tileMap[(scrollX / 16 + line) * 15] != 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * tileMap has 15 cells per row with 16-pixel tiles. pos / 16 picks the row and x / 16 the
     * column. Mode 0 returns 20 for a blocking 2 tile, 100 for an empty cell, or the raw cell.
     * Mode 1 returns 30 when blocked, the cell if it is odd or 4, and -1 otherwise. Mode 2 returns
     * 3 or 0, mode 3 the raw cell, and mode 4 the cell two columns to the left.
     */
    public int getTileCollision(int pos, int x, int mode, int direction, int type) {
        // In the index pos / 16 * 15 + x / 16, pos runs along the scroll axis and x across it.
        // Callers pass scrollX plus the player's coordinate on the scroll axis as pos, and the
        // other coordinate as x. Mode 0 answers a sideways step, mode 1 the ground under the feet,
        // mode 2 whether the player stands on a tile 3, and modes 3 and 4 read raw cells.
        if (mode == 0) {
            // At scrollX 0 only the cell ahead toward +x is checked for a wall, whatever the
            // direction.
            if (scrollX == 0) {
                if (direction == 0 && tileMap[(pos / 16 + 1) * 15 + x / 16] == 2) {
                    return 20;
                }
                if (tileMap[pos / 16 * 15 + x / 16] == 0) {
                    return 100;
                }
                return tileMap[pos / 16 * 15 + x / 16];
            }
            // x below 0 lies off the field across the scroll axis and counts as passable.
            if (x < 0) {
                return 0;
            }
            // Grounded phases test the one cell ahead. Phases 2 and 3 (falling and jumping)
            // instead test the line ahead at x / 16 and at the next cell across, and only walls
            // count for them.
            if (type != 3 && type != 2) {
                // Area 2 has no side walls in its map. 224 and 16 are the field's right and left
                // limits.
                if (areaType == 2) {
                    if (direction == 0 && x >= 224 || direction == 1 && x <= 16) {
                        return 20;
                    }
                    if (tileMap[pos / 16 * 15 + x / 16] == 0) {
                        return 100;
                    }
                    return tileMap[pos / 16 * 15 + x / 16];
                }
                if (direction == 0 && tileMap[(pos / 16 + 1) * 15 + x / 16] == 2 || direction == 1 && tileMap[(pos / 16 - 1) * 15 + x / 16] == 2) {
                    return 20;
                }
                if (tileMap[pos / 16 * 15 + x / 16] == 0) {
                    return 100;
                }
                return tileMap[pos / 16 * 15 + x / 16];
            }
            // For an airborne player the result is 0 unless there is a wall, so a sideways move in
            // the air never starts a fall or enters tile 4.
            if (areaType == 2) {
                if (direction == 0 && x >= 224) {
                    return 20;
                }
                if (direction == 1 && x <= 16) {
                    return 20;
                }
            } else if (direction == 0) {
                if (tileMap[(pos / 16 + 1) * 15 + x / 16] == 2 || tileMap[(pos / 16 + 1) * 15 + x / 16 + 1] == 2) {
                    return 20;
                }
            } else if (direction == 1 && (tileMap[(pos / 16 - 1) * 15 + x / 16] == 2 || tileMap[(pos / 16 - 1) * 15 + x / 16 + 1] == 2)) {
                return 20;
            }
        } else {
            if (mode == 1) {
                if (x < 0) {
                    return -1;
                }
                if (areaType == 2) {
                    if (scrollX == 1936 && pos - scrollX >= 240) {
                        return -1;
                    }
                    if (pos % 16 == 0) {
                        if (direction == 0 && x <= 16 || direction == 1 && x >= 224) {
                            return 30;
                        }
                        if (tileMap[pos / 16 * 15 + x / 16] == 3) {
                            return 3;
                        }
                    } else if (direction == 0 && x <= 16 || direction == 1 && x >= 224) {
                        return 30;
                    }
                } else if (x % 16 == 0) {
                    if (direction == 0 && tileMap[(pos / 16 - 1) * 15 + x / 16] == 2
                            || direction == 1 && tileMap[(pos / 16 + 1) * 15 + x / 16] == 2) {
                        return 30;
                    }
                    if (tileMap[pos / 16 * 15 + x / 16] % 2 == 1 || tileMap[pos / 16 * 15 + x / 16] == 4) {
                        return tileMap[pos / 16 * 15 + x / 16];
                    }
                } else if (direction == 0 && tileMap[(pos / 16 - 1) * 15 + x / 16] == 2
                        || direction == 1 && tileMap[(pos / 16 + 1) * 15 + x / 16] == 2) {
                    return 30;
                }
                return -1;
            }
            if (mode == 2) {
                if (tileMap[pos / 16 * 15 + x / 16] == 3) {
                    return 3;
                }
            } else {
                if (mode == 3) {
                    return tileMap[pos / 16 * 15 + x / 16];
                }
                if (mode == 4) {
                    return tileMap[pos / 16 * 15 + x / 16 - 2];
                }
            }
        }
        return 0;
    }

    public void updateBullets() {
        int processed = 0;
        // Areas 1 and 3 use the perspective branch while tileMap[scrollX] is below 4. All other
        // cases use flat scrolling.
        if (areaType != 1 && areaType != 3 || tileMap[scrollX] >= 4) {
            for (int slot = 0; slot < 15 && processed < bulletCount; slot++) {
                if (bullets[slot * 5] == 1) {
                    int drawX = bullets[slot * 5 + 1];
                    int drawY = bullets[slot * 5 + 2];
                    if (areaType == 2) {
                        drawY = bullets[slot * 5 + 2] - scrollX;
                    } else if (areaType != 1 && areaType != 3) {
                        drawX = bullets[slot * 5 + 1] - scrollX;
                    }
                    if (bullets[slot * 5 + 3] % 10 == 3) {
                        // (24 - animFrame + slot) << 2 moves the index 4 entries per frame, a
                        // quarter turn. Kind 3 bullets therefore circle at radius 16, with
                        // neighbouring slots a quarter turn apart.
                        drawX += 16 * sineTable[(4 + (24 - animFrame + slot << 2)) % 16] / 256;
                        drawY += 16 * sineTable[(8 + (24 - animFrame + slot << 2)) % 16] / 256;
                    }
                    switch (bullets[slot * 5 + 3] % 10) {
                        case 0:
                            drawSprite(11, drawX - 8, drawY - 8, 16, 16, 32, 32);
                            break;
                        case 1:
                        case 4:
                            drawSprite(11, drawX - 8, drawY - 8, 16, 16, 48, 32);
                            break;
                        case 2:
                            drawSprite(11, drawX - 8, drawY - 8, 16, 16, 80 + bullets[slot * 5 + 4] / 2 % 4 * 16, 32);
                            break;
                        case 3:
                            drawSprite(11, drawX - 8, drawY - 8, 16, 16, 64, 32);
                            break;
                        default:
                            break;
                    }
                    int speed = 12;
                    if (bullets[slot * 5 + 3] >= 10) {
                        speed += 4;
                    }
                    if (bullets[slot * 5 + 3] % 10 == 3) {
                        speed -= 4;
                    }
                    bullets[slot * 5 + 1] += speed * sineTable[(4 + bullets[slot * 5 + 4]) % 16] / 256;
                    bullets[slot * 5 + 2] += speed * sineTable[(8 + bullets[slot * 5 + 4]) % 16] / 256;
                    int newX = bullets[slot * 5 + 1];
                    int newY = bullets[slot * 5 + 2];
                    if (areaType == 2) {
                        newY = bullets[slot * 5 + 2] - scrollX;
                    } else if (areaType != 1 && areaType != 3) {
                        newX = bullets[slot * 5 + 1] - scrollX;
                    }
                    if (newX > -8 && newX < 248 && newY > -8 && newY < 248) {
                        // In areas 5 and 6, while scrollX is below scrollLimit[areaType], a
                        // bullet over a tile of value 2 becomes a type 4 entity. The map holds 15
                        // tiles per column, so world x 48, y 40 reads index 3 * 15 + 2 = 47.
                        if ((areaType == 5 || areaType == 6) && scrollX < scrollLimit[areaType]
                                && tileMap[(scrollX + newX) / 16 * 15 + newY / 16] == 2) {
                            addSprite(4, scrollX + newX, newY, 0, 0, 0);
                            bullets[slot * 5] = 0;
                            bulletCount--;
                        }
                    } else {
                        bullets[slot * 5] = 0;
                        bulletCount--;
                    }
                }
            }
            int fireInterval = 3;
            if (weaponType % 10 == 3) {
                fireInterval = 3;
            }
            if (animFrame % fireInterval == 0) {
                int maxBullets = 4;
                if (weaponType % 10 == 1) {
                    maxBullets = 6;
                } else if (weaponType % 10 == 2) {
                    maxBullets = 1;
                } else if (weaponType % 10 == 3) {
                    maxBullets = 3;
                }
                int activeBullets = bulletCount;
                if (weaponType % 10 == 4) {
                    activeBullets = bulletCount / 5;
                }
                if (activeBullets < maxBullets && phase < 5 && !areaCleared) {
                    int kind = weaponType % 10;
                    int muzzleX = playerX;
                    int muzzleY = playerY - 12;
                    if (phase != 0 && phase != 2) {
                        if (phase == 1) {
                            if (facing == 0) {
                                muzzleX = playerX + 20;
                                muzzleY = playerY - 1;
                            } else {
                                muzzleX = playerX - 20;
                                muzzleY = playerY - 1;
                            }
                        } else if (phase == 4) {
                            if (aimDirection == 2) {
                                if (facing == 0) {
                                    muzzleX = playerX + 5;
                                    muzzleY = playerY - 20;
                                } else {
                                    muzzleX = playerX - 4;
                                    muzzleY = playerY - 20;
                                }
                            } else if (aimDirection == 4) {
                                muzzleX = playerX - 12;
                                muzzleY = playerY + 3;
                            } else if (aimDirection == 0) {
                                muzzleX = playerX + 12;
                                muzzleY = playerY + 3;
                            } else if (aimDirection == 1) {
                                muzzleX = playerX + 13;
                                muzzleY = playerY - 9;
                            } else if (aimDirection == 3) {
                                muzzleX = playerX - 13;
                                muzzleY = playerY - 9;
                            }
                        }
                    } else if (aimDirection == 4) {
                        muzzleX = playerX - 18;
                        muzzleY = playerY - 14;
                    } else if (aimDirection == 0) {
                        muzzleX = playerX + 18;
                        muzzleY = playerY - 14;
                    } else if (aimDirection == 2) {
                        if (areaType != 1 && areaType != 3) {
                            if (facing == 0) {
                                muzzleX = playerX + 4;
                                muzzleY = playerY - 39;
                            } else {
                                muzzleX = playerX - 4;
                                muzzleY = playerY - 39;
                            }
                        } else {
                            muzzleX = playerX + 1;
                            muzzleY = playerY - 38;
                        }
                    } else if (aimDirection == 1) {
                        muzzleX = playerX + 18;
                        muzzleY = playerY - 30;
                    } else if (aimDirection == 3) {
                        muzzleX = playerX - 18;
                        muzzleY = playerY - 30;
                    } else if (aimDirection == 5) {
                        muzzleX = playerX - 22;
                        muzzleY = playerY - 2;
                    } else if (aimDirection == 7) {
                        muzzleX = playerX + 22;
                        muzzleY = playerY - 2;
                    }
                    // The muzzle was found in screen space. Adding scrollX on the scrolling axis
                    // stores the bullet in world coordinates, reversing the subtraction made when
                    // drawing.
                    if (areaType == 2) {
                        muzzleY += scrollX;
                    } else if (areaType != 1 && areaType != 3) {
                        muzzleX += scrollX;
                    }
                    if (kind == 0 || kind == 1) {
                        spawnBullet(muzzleX, muzzleY, aimDirection << 1, weaponType);
                        return;
                    }
                    if (kind == 4) {
                        spawnBullet(muzzleX, muzzleY, aimDirection << 1, weaponType);
                        if (bulletCount < 14) {
                            spawnBullet(muzzleX, muzzleY, ((aimDirection << 1) + 1) % 16, weaponType);
                            spawnBullet(muzzleX, muzzleY, ((aimDirection << 1) + 15) % 16, weaponType);
                        }
                        if (bulletCount < 14) {
                            spawnBullet(muzzleX, muzzleY, ((aimDirection << 1) + 2) % 16, weaponType);
                            spawnBullet(muzzleX, muzzleY, ((aimDirection << 1) + 14) % 16, weaponType);
                            return;
                        }
                    } else {
                        if (kind == 2) {
                            spawnBullet(muzzleX + 8 * sineTable[(4 + (aimDirection << 1)) % 16] / 256,
                                    muzzleY + 8 * sineTable[(8 + (aimDirection << 1)) % 16] / 256, aimDirection << 1,
                                    weaponType);
                            spawnBullet(muzzleX, muzzleY, aimDirection << 1, weaponType);
                            spawnBullet(muzzleX - 8 * sineTable[(4 + (aimDirection << 1)) % 16] / 256,
                                    muzzleY - 8 * sineTable[(8 + (aimDirection << 1)) % 16] / 256, aimDirection << 1,
                                    weaponType);
                            return;
                        }
                        if (kind == 3) {
                            spawnBullet(muzzleX + 0 * sineTable[(4 + (aimDirection << 1)) % 16] / 256,
                                    muzzleY + 0 * sineTable[(8 + (aimDirection << 1)) % 16] / 256, aimDirection << 1,
                                    weaponType);
                        }
                    }
                }
            }
        } else {
            // Perspective view: bullets travel from the player towards the vanishing point
            for (int slot = 0; slot < 15 && processed < bulletCount; slot++) {
                if (bullets[slot * 5] == 1) {
                    int steps = 8;
                    if (bullets[slot * 5 + 3] % 10 == 3) {
                        steps += 2;
                    }
                    if (bullets[slot * 5 + 3] >= 10) {
                        steps -= 2;
                    }
                    int drawX = bullets[slot * 5 + 1] + (67 - bullets[slot * 5 + 1] * 9 / 16) * bullets[slot * 5 + 4] / steps;
                    int drawY = bullets[slot * 5 + 2] - 38 * bullets[slot * 5 + 4] / steps;
                    if (bullets[slot * 5 + 3] % 10 == 3) {
                        drawX = bullets[slot * 5 + 1] + 16 * sineTable[(4 + (24 - animFrame + slot << 2)) % 16] / 256 + (67
                                - (bullets[slot * 5 + 1] + 16 * sineTable[(4 + (24 - animFrame + slot << 2)) % 16] / 256) * 9 / 16)
                                * bullets[slot * 5 + 4] / steps;
                        drawY = bullets[slot * 5 + 2] + 8 * sineTable[(8 + (24 - animFrame + slot << 2)) % 16] / 256
                                - 38 * bullets[slot * 5 + 4] / steps;
                    } else if (bullets[slot * 5 + 3] % 10 == 4) {
                        drawX = bullets[slot * 5 + 1] + (67 + 6 * (bullets[slot * 5 + 4] / 100 - 2) - bullets[slot * 5 + 1] * 9 / 16)
                                * (bullets[slot * 5 + 4] % 100) / steps;
                        drawY = bullets[slot * 5 + 2] - 38 * (bullets[slot * 5 + 4] % 100) / steps;
                    }
                    bullets[slot * 5 + 4]++;
                    if (bullets[slot * 5 + 4] % 100 > steps + 2) {
                        bullets[slot * 5] = 0;
                        bulletCount--;
                        addSprite(4, drawX, bullets[slot * 5 + 2] - 38 * ((bullets[slot * 5 + 4] - 1) % 100) / steps, 0, 0, 0);
                    } else {
                        switch (bullets[slot * 5 + 3] % 10) {
                            case 0:
                                drawSprite(11, drawX - 8, drawY - 8, 16, 16, 32, 32);
                                break;
                            case 1:
                            case 4:
                                drawSprite(11, drawX - 8, drawY - 8, 16, 16, 48, 32);
                                break;
                            case 2:
                                if (bullets[slot * 5 + 1] < 100) {
                                    drawSprite(11, drawX - 4, drawY - 8, 8, 16, 152, 32);
                                    break;
                                }
                                if (bullets[slot * 5 + 1] < 140) {
                                    drawSprite(11, drawX - 8, drawY - 8, 16, 16, 112, 32);
                                    break;
                                }
                                if (bullets[slot * 5 + 1] <= 200) {
                                    drawSprite(11, drawX - 4, drawY - 8, 8, 16, 144, 32);
                                }
                                break;
                            case 3:
                                drawSprite(11, drawX - 8, drawY - 8, 16, 16, 64, 32);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            int fireInterval = 3;
            if (weaponType % 10 == 3) {
                fireInterval = 2;
            } else if (weaponType % 10 == 4) {
                fireInterval = 6;
            }
            if (animFrame % fireInterval == 0) {
                int maxBullets = 4;
                if (weaponType % 10 == 1) {
                    maxBullets = 6;
                } else if (weaponType % 10 == 2) {
                    maxBullets = 1;
                } else if (weaponType % 10 == 3) {
                    maxBullets = 3;
                }
                int activeBullets = bulletCount;
                if (weaponType % 10 == 4) {
                    activeBullets = bulletCount / 5;
                }
                // In perspective, firing also needs a 0 tile at scrollX and screenCleared
                // clear.
                if (activeBullets < maxBullets && phase < 5 && !areaCleared && tileMap[scrollX] == 0 && !screenCleared) {
                    int kind = weaponType % 10;
                    int muzzleX = playerX;
                    int muzzleY = playerY - 35;
                    if (phase == 3) {
                        muzzleY = playerY - 12;
                    } else if (phase == 1) {
                        muzzleY = playerY - 25;
                    }
                    if (kind == 0 || kind == 1) {
                        spawnBullet(muzzleX, muzzleY, 0, weaponType);
                        return;
                    }
                    if (kind == 4) {
                        spawnBullet(muzzleX, muzzleY, 200, weaponType);
                        if (bulletCount < 14) {
                            spawnBullet(muzzleX, muzzleY, 100, weaponType);
                            spawnBullet(muzzleX, muzzleY, 300, weaponType);
                        }
                        if (bulletCount < 14) {
                            spawnBullet(muzzleX, muzzleY, 0, weaponType);
                            spawnBullet(muzzleX, muzzleY, 400, weaponType);
                            return;
                        }
                    } else {
                        if (kind == 2) {
                            spawnBullet(muzzleX, muzzleY, 1, weaponType);
                            spawnBullet(muzzleX, muzzleY, 0, weaponType);
                            spawnBullet(muzzleX, muzzleY, -1, weaponType);
                            return;
                        }
                        if (kind == 3) {
                            spawnBullet(muzzleX + 0 * sineTable[(4 + (aimDirection << 1)) % 16] / 256,
                                    muzzleY + 0 * sineTable[(8 + (aimDirection << 1)) % 16] / 256, 2, weaponType);
                            return;
                        }
                    }
                }
            }
        }
    }

    public void spawnBullet(int x, int y, int direction, int type) {
        if (bulletCount < 15) {
            for (int slot = 0; slot < 15; slot++) {
                if (bullets[slot * 5] == 0) {
                    bullets[slot * 5] = 1;
                    bullets[slot * 5 + 1] = (short) x;
                    bullets[slot * 5 + 2] = (short) y;
                    bullets[slot * 5 + 4] = (short) direction;
                    bullets[slot * 5 + 3] = (short) type;
                    bulletCount++;
                    return;
                }
            }
        }
    }

    public void spawnEntities() {
        if (areaType == 2) {
            // A record is due once scrollX is at or below its y.
            while (spawnIndex < spawnData.length / 4 && spawnData[(spawnIndex << 2) + 1] >= scrollX) {
                if (spawnData[(spawnIndex << 2) + 2] == 20) {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[spawnIndex << 2] * 1000 + spawnData[(spawnIndex << 2) + 3], 0, 0);
                } else {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 0, 0);
                }
                spawnIndex++;
            }
        } else if (areaType != 1 && areaType != 3) {
            // A record is due once its x is at most scrollX + 240.
            while (spawnIndex < spawnData.length / 4 && spawnData[spawnIndex << 2] <= scrollX + 240) {
                if (spawnData[(spawnIndex << 2) + 2] == 9) {
                    // Four linked segments, each pointing to the one spawned before it
                    int rearSegment = addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2] + 96,
                            spawnData[(spawnIndex << 2) + 1], 2, 0, -1);
                    int middleRear = addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2] + 64,
                            spawnData[(spawnIndex << 2) + 1], 1, 0, rearSegment);
                    int middleFront = addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2] + 32,
                            spawnData[(spawnIndex << 2) + 1], 1, 0, middleRear);
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1], 0, 0,
                            middleFront);
                } else if (spawnData[(spawnIndex << 2) + 2] == 38) {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[spawnIndex << 2] * 1000 + spawnData[(spawnIndex << 2) + 3],
                            spawnData[(spawnIndex << 2) + 1] * 1000, 0);
                } else if (spawnData[(spawnIndex << 2) + 2] == 45) {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2] + 16, spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 1 - spawnData[(spawnIndex << 2) + 3] / 10,
                            0);
                } else if (spawnData[(spawnIndex << 2) + 2] == 44) {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[spawnIndex << 2] * 100000 + spawnData[(spawnIndex << 2) + 3], 0, 0);
                } else if (spawnData[(spawnIndex << 2) + 2] == 31) {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 0, 8);
                } else if (spawnData[(spawnIndex << 2) + 2] == 36) {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 0, 0);
                } else {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 0, 0);
                }
                spawnIndex++;
            }
        } else {
            // Param must equal scrollX exactly. If scrollX passes a value without matching it,
            // that record and every later one stay unspawned unless scrollX returns to it.
            while (spawnIndex < spawnData.length / 4 && spawnData[(spawnIndex << 2) + 3] == scrollX) {
                // At scrollX 4 in area 3, entities sit at y 104 and carry their record y minus
                // 30 in data2.
                if (areaType == 3 && scrollX == 4) {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], 104, 0,
                            spawnData[(spawnIndex << 2) + 1] - 30, 0);
                } else {
                    addSprite(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1], 0, 0, 0);
                }
                // Types 52 and 62 in area 3 are counted in frameCounter.
                if (areaType == 3 && (spawnData[(spawnIndex << 2) + 2] == 52 || spawnData[(spawnIndex << 2) + 2] == 62)) {
                    frameCounter++;
                }
                spawnIndex++;
            }
        }
    }

    /**
     * Places ten type 24 entities, when ten slots in a row are free, in two groups of five, at
     * x 56 and x 168 with y 95. data1 is 10 to 14 and 20 to 24, data2 is 6 or 2, and data3 is -8.
     */
    public void addFormation() {
        try {
            int freeRun = 0;
            int start = 0;
            // Look for ten free slots in a row
            for (int slot = 0; slot < 60; slot++) {
                if (entities[(slot << 3) + 6] == -1) {
                    start = slot;
                    freeRun++;
                } else if (freeRun > 0) {
                    freeRun = 0;
                }
                if (freeRun == 10) {
                    start -= 9;
                    break;
                }
            }
            if (freeRun < 10) {
                return;
            }
            for (int row = 0; row < 2; row++) {
                for (int column = 0; column < 5; column++) {
                    int slot = start + column + row * 5;
                    entities[(slot << 3) + 0] = 24;
                    entities[(slot << 3) + 1] = row == 0 ? 56 : 168;
                    entities[(slot << 3) + 2] = 95;
                    entities[(slot << 3) + 3] = column + (row + 1) * 10;
                    entities[(slot << 3) + 4] = row == 0 ? 6 : 2;
                    entities[(slot << 3) + 5] = -8;
                    if (entityCount == 0) {
                        listHead = slot;
                        listTail = slot;
                        entities[(slot << 3) + 6] = -2;
                        entities[(slot << 3) + 7] = -2;
                    } else {
                        entities[(listTail << 3) + 7] = slot;
                        entities[(slot << 3) + 6] = listTail;
                        entities[(slot << 3) + 7] = -2;
                        listTail = slot;
                    }
                    entityCount++;
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public int addSprite(int type, int x, int y, int data1, int data2, int data3) {
        try {
            int slot = 0;
            int found = 0;
            for (int i = 0; i < 60; i++) {
                if (entities[(i << 3) + 6] == -1) {
                    slot = i;
                    found = 1;
                    break;
                }
            }
            if (found != 0) {
                entities[(slot << 3) + 0] = type;
                entities[(slot << 3) + 1] = x;
                entities[(slot << 3) + 2] = y;
                entities[(slot << 3) + 3] = data1;
                entities[(slot << 3) + 4] = data2;
                entities[(slot << 3) + 5] = data3;
                if (entityCount == 0) {
                    listHead = slot;
                    listTail = slot;
                    entities[(slot << 3) + 6] = -2;
                    entities[(slot << 3) + 7] = -2;
                } else {
                    // The old tail's next link must be written before listTail moves.
                    entities[(listTail << 3) + 7] = slot;
                    entities[(slot << 3) + 6] = listTail;
                    entities[(slot << 3) + 7] = -2;
                    listTail = slot;
                }
                entityCount++;
                return slot;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public void removeEntity(int index) {
        int prev;
        try {
            if ((prev = entities[(index << 3) + 6]) != -1) {
                if (listHead == index) {
                    listHead = entities[(index << 3) + 7];
                }
                if (listTail == index) {
                    listTail = entities[(index << 3) + 6];
                }
                if (entities[(index << 3) + 6] >= 0) {
                    entities[(prev << 3) + 7] = entities[(index << 3) + 7];
                }
                if (entities[(index << 3) + 7] >= 0) {
                    entities[(entities[(index << 3) + 7] << 3) + 6] = entities[(index << 3) + 6];
                }
                removedPrev = entities[(index << 3) + 6];
                removedNext = entities[(index << 3) + 7];
                entities[(index << 3) + 6] = -1;
                entities[(index << 3) + 7] = -1;
                entityCount--;
            }
        } catch (Exception e) {
        }
    }

    public void updateEntities() {
        int i = listHead;
        int limit = entityCount;
        for (int count = 0; count < limit; count++) {
            drawEntity(i);
            updateObject(i);
            i = entities[(i << 3) + 7];
            // the entity was unlinked during this pass: continue from its saved successor
            if (i == -1) {
                i = removedNext;
            }
        }
    }

    public void drawNormalEntities() {
        int i = listHead;
        int limit = entityCount;
        for (int count = 0; count < limit; count++) {
            if (entities[i << 3] != 16) {
                if (entities[i << 3] < 4 || entities[i << 3] > 7) {
                    drawEntity(i);
                }
            }

            i = entities[(i << 3) + 7];
            if (i == -1) {
                i = removedNext;
            }
        }
    }

    public void drawSpecialEntities() {
        int i = listHead;
        int limit = entityCount;
        for (int count = 0; count < limit; count++) {
            if (entities[i << 3] == 16 || (entities[i << 3] >= 4 && entities[i << 3] <= 7)) {
                drawEntity(i);
            }

            updateObject(i);
            i = entities[(i << 3) + 7];
            if (i == -1) {
                i = removedNext;
            }
        }
    }

    public int countBulletHits(int x, int y, int width, int height) {
        return removeBulletsInRect(x, y, width, height, false);
    }

    public int removeBulletsInRect(int x, int y, int width, int height, boolean withEffect) {
        // Starts at -1, so the result is the bullets taken minus one: -1 when nothing was hit, 0
        // for a single hit.
        int hits = -1;
        for (int i = 0; i < 15; i++) {
            if (bullets[i * 5 + 0] == 1) {
                if (areaType != 1 && areaType != 3 || tileMap[scrollX] >= 4) {
                    int bulletX = bullets[i * 5 + 1];
                    int bulletY = bullets[i * 5 + 2];
                    int grow = 0;
                    if (bullets[i * 5 + 3] % 10 == 3) {
                        // Bullets of kind x3 orbit their stored point at radius 16. Shift binds
                        // looser than +, so the index is (24 - animFrame + i) * 4, which gives
                        // neighbouring bullets a quarter-turn phase gap. Example: with animFrame
                        // 0 and i 0, the x index is 100 % 16 = 4 (256, so x + 16) and the y index
                        // is 8 (0, so y is unchanged).
                        bulletX += 16 * sineTable[(4 + (24 - animFrame + i << 2)) % 16] / 256;
                        bulletY += 16 * sineTable[(8 + (24 - animFrame + i << 2)) % 16] / 256;
                        // Widens the box by one pixel on each side for this orbiting bullet alone.
                        grow = 1;
                    }
                    if (bulletX >= x - grow
                            && bulletX <= x + width + grow
                            && bulletY >= y - grow
                            && bulletY <= y + height + grow) {

                        if (withEffect) {
                            addSprite(4, bulletX, bulletY, 0, 0, 0);
                        }

                        bullets[i * 5 + 0] = 0;

                        bulletCount--;

                        hits++;

                    }
                } else {
                    // In areas 1 and 3 while tileMap[scrollX] is below 4, a bullet can only hit on
                    // the step where progress % 100 equals steps + 2. steps is 8, plus 2 for kind
                    // x3 and minus 2 for kinds 10 and up.
                    int steps = 8;
                    if (bullets[i * 5 + 3] % 10 == 3) {
                        steps += 2;
                    }

                    if (bullets[i * 5 + 3] >= 10) {
                        steps -= 2;
                    }

                    if (bullets[i * 5 + 4] % 100 == steps + 2) {
                        // Moves the stored x toward 67 as progress grows. Example: x 100, progress
                        // 10, steps 8 gives (67 - 56) * 10 / 8 = 13, so x is 113; y drops by
                        // 38 * 10 / 8 = 47.
                        int bulletX = bullets[i * 5 + 1]
                                + (67 - bullets[i * 5 + 1] * 9 / 16) * bullets[i * 5 + 4] / steps;

                        int bulletY = bullets[i * 5 + 2]
                                - 38 * (bullets[i * 5 + 4] % 100) / steps;

                        if (bullets[i * 5 + 3] % 10 == 3) {
                            bulletX = bullets[i * 5 + 1]
                                    + 16 * sineTable[(4 + (24 - animFrame + i << 2)) % 16] / 256
                                    + (67 - (bullets[i * 5 + 1] + 16 * sineTable[(4 + (24 - animFrame + i << 2)) % 16] / 256) * 9 / 16) * bullets[i * 5 + 4] / steps;
                        } else if (bullets[i * 5 + 3] % 10 == 4) {
                            bulletX = bullets[i * 5 + 1]
                                    + (67 + 6 * (bullets[i * 5 + 4] / 100 - 2) - bullets[i * 5 + 1] * 9 / 16) * (bullets[i * 5 + 4] % 100) / steps;
                        }

                        if (bulletX >= x
                                && bulletX <= x + width
                                && bulletY >= y
                                && bulletY <= y + height) {

                            if (withEffect) {
                                addSprite(4, bulletX, bulletY, 0, 0, 0);
                            }

                            bullets[i * 5 + 0] = 0;

                            bulletCount--;

                            hits++;
                        }
                    }
                }
            }
        }
        return hits;
    }

    public boolean checkPlayerCollision(int x, int y, int width, int height) {
        return resolvePlayerCollision(x, y, width, height, false);
    }

    public boolean resolvePlayerCollision(int x, int y, int width, int height, boolean doHit) {
        int playerWidth = 16;
        int playerHeight = 0;
        int boxX = this.playerX - 8;
        int boxY = this.playerY;
        if (phase == 0 || phase == 8) {
            playerHeight = 32;
            boxY = this.playerY - 32 + 8;
        } else if (phase == 2) {
            playerHeight = 24;
            boxY = this.playerY - 32 + 8;
        } else if (phase == 1) {
            if (areaType != 1 && areaType != 3) {
                playerHeight = 16;
                boxY = this.playerY - 16 + 8;
            }
        } else if (phase == 3) {
            playerHeight = 16;
            boxY = this.playerY - 32 + 8 + 8;
        } else if (phase == 4) {
            playerHeight = 16;
            boxY = this.playerY - 16 + 8;
        }

        // Phases 5 and up, except 8, never collide, and neither does phase 1 in areas 1 and 3,
        // whose height stays 0. With doHit, a blinkTimer other than 30 returns false unless
        // blinkTimer is below 30 and barrier is 1; in that case overlap is reported but no hit is
        // applied.
        if (phase >= 5 && phase != 8 || ((blinkTimer != 30 && doHit) && (blinkTimer >= 30 || barrier != 1)) || areaCleared || playerHeight <= 0) {
            return false;
        }
        boolean intersects = false;
        if (width >= playerWidth) {
            intersects = rectsOverlap(x, y, width, height, boxX, boxY, playerWidth, playerHeight);
        } else {
            intersects = rectsOverlap(boxX, boxY, playerWidth, playerHeight, x, y, width, height);
        }
        if (intersects && doHit && blinkTimer == 30) {
            phase = 6;
            actionTimer = 1;
        }
        return intersects;
    }

    public boolean rectsOverlap(int r1x, int r1y, int r1w, int r1h, int r2x, int r2y, int r2w, int r2h) {
        if ((r2x >= r1x && r2x <= r1x + r1w || r2x + r2w >= r1x && r2x + r2w <= r1x + r1w)
                && (r2y >= r1y && r2y <= r1y + r1h || r2y + r2h >= r1y && r2y + r2h <= r1y + r1h)) {
            return true;
        }
        if ((r2x >= r1x && r2x <= r1x + r1w || r2x + r2w >= r1x && r2x + r2w <= r1x + r1w) && r2y <= r1y && r2y + r2h >= r1y + r1h) {
            return true;
        }
        return false;
    }

    public int directionToPlayer(int fromX, int fromY) {
        return computeDirection(fromX, fromY, this.playerX, this.playerY - 12);
    }

    /**
     * The vector used is (toX - fromX, toY - fromY), so directionToPlayer gets the vector from
     * the source to a point 12 pixels above playerY.
     */
    public int computeDirection(int fromX, int fromY, int toX, int toY) {
        int dx = toX - fromX;
        int dy = toY - fromY;
        // Halving, which truncates toward zero, shrinks the vector until both parts fit in -7..7,
        // so the table is read at |dx| + |dy| * 8. The other quadrants are mirrored as 32 - v, 32
        // + v and 64 - v. Example: (20, -3) becomes (10, -1), then (5, 0), which reads
        // angleTable[5]. A zero vector reads angleTable[0].
        while (8 <= dy || dy <= -8) {
            dx /= 2;
            dy /= 2;
        }
        if (0 <= dx) {
            while (8 <= dx) {
                dx /= 2;
                dy /= 2;
            }
            if (0 <= dy) {
                return angleTable[dx + (dy << 3)];
            } else {
                return 32 - angleTable[dx - (dy << 3)];
            }
        } else {
            while (-8 >= dx) {
                dx /= 2;
                dy /= 2;
            }
            if (0 <= dy) {
                return 64 - angleTable[-dx + (dy << 3)];
            } else {
                return 32 + angleTable[-dx - (dy << 3)];
            }
        }
    }

    public int wrapDelta(int fromVal, int toVal, int size) {
        if (fromVal == toVal) {
            return 0;
        } else if (toVal - fromVal > 0 && toVal - fromVal <= size / 2) {
            return toVal - fromVal;
        } else if (toVal - fromVal > size / 2) {
            return toVal - fromVal - size;
        } else if (toVal - fromVal < 0 && toVal - fromVal > -size / 2) {
            return toVal - fromVal;
        } else if (toVal - fromVal <= -size / 2) {
            return toVal - fromVal + size;
        } else {
            return 0;
        }
    }

    /**
     * This sweep empties the list. Types 3 to 8 stay, except 7 when removeItems is 1, and type 0
     * stays with fields 3 and 5 reset. Every other record is removed, most leaving effect sprite 5
     * or 6 at an offset that depends on the type.
     */
    public void clearEntities(int removeItems) {
        int i = listHead;
        int limit = entityCount;
        for (int count = 0; count < limit; count++) {
            int screenX = entities[(i << 3) + 1];
            int screenY = entities[(i << 3) + 2];
            if (entities[i << 3] >= 3 && entities[i << 3] <= 8) {
                if (removeItems == 1 && entities[i << 3] == 7) {
                    removeEntity(i);
                }
            } else if (entities[i << 3] == 0) {
                entities[(i << 3) + 3] = 2;
                entities[(i << 3) + 5] = 0;
            } else if (entities[i << 3] >= 58 && entities[i << 3] <= 60) {
                addSprite(5, screenX, screenY - 12, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 1) {
                addSprite(5, screenX + 12, screenY + 32 - 12, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 24) {
                addSprite(6, screenX + 8, screenY + 8, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 14) {
                addSprite(6, screenX + 4, screenY + 4, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 21) {
                addSprite(5, screenX + 8, screenY - 8, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 22) {
                addSprite(5, screenX, screenY, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 10) {
                addSprite(6, screenX + 16, screenY + 16, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 28
                    || entities[i << 3] == 42
                    || entities[i << 3] == 46
                    || entities[i << 3] == 17
                    || entities[i << 3] == 57
                    || entities[i << 3] == 55
                    || entities[i << 3] == 53
                    || entities[i << 3] == 64) {
                addSprite(6, screenX, screenY, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 31 || entities[i << 3] == 32) {
                addSprite(5, screenX + 16, screenY + 16, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 33) {
                addSprite(5, screenX + 8, screenY + 8, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 35) {
                addSprite(5, screenX + 16, screenY + 8, 0, 0, 0);
                removeEntity(i);
            } else if (entities[i << 3] == 36) {
                if (entities[(i << 3) + 3] % 100 == 0) {
                    if (entities[(i << 3) + 5] == -1) {
                        addSprite(5, screenX + 16, screenY + 8 - 5, 0, 0, 0);
                    } else if (entities[(i << 3) + 5] == 0) {
                        addSprite(5, screenX + 16, screenY + 8, 0, 0, 0);
                    } else if (entities[(i << 3) + 5] == 1) {
                        addSprite(5, screenX + 16, screenY + 16, 0, 0, 0);
                    }
                } else if (entities[(i << 3) + 3] % 100 == 1) {
                    if (entities[(i << 3) + 5] == -1) {
                        addSprite(5, screenX + 16, screenY - 8 + 5, 0, 0, 0);
                    } else if (entities[(i << 3) + 5] == 0) {
                        addSprite(5, screenX + 16, screenY - 8, 0, 0, 0);
                    } else if (entities[(i << 3) + 5] == 1) {
                        addSprite(5, screenX + 16, screenY - 16, 0, 0, 0);
                    }
                }
                removeEntity(i);
            } else {
                removeEntity(i);
            }
            i = entities[(i << 3) + 7];
            if (i == -1) {
                i = removedNext;
            }
        }
    }

    /**
     * Each area has camera ranges with no spawning, and area 7 never spawns. Beyond that, spawning
     * only happens while spawnTimer is 0.
     */
    public void spawnEnemies() {
        if (areaType == 0) {
            if (scrollX <= 32 || scrollX > 2800) {
                return;
            }
        } else if (areaType == 1) {
            if (tileMap[scrollX] > 0 || eventState > -1) {
                return;
            }
        } else if (areaType == 2) {
            if (scrollX <= 368 || scrollX >= 1920) {
                return;
            }
        } else if (areaType == 3) {
            if (tileMap[scrollX] > 0 || frameCounter % 100 == 0) {
                return;
            }
        } else if (areaType == 4) {
            if (scrollX < 80
                    || (scrollX > 2000 && scrollX < 2672)
                    || (scrollX > 2800 && scrollX < 3408)
                    || scrollX > 4032) {
                return;
            }
        } else if (areaType == 5) {
            if (scrollX < 48
                    || (scrollX > 1264 && scrollX < 1664)
                    || scrollX > 2672) {
                return;
            }
        } else if (areaType == 6) {
            if (scrollX < 112
                    || (scrollX > 576 && scrollX < 1792)
                    || (scrollX > 2112 && scrollX < 2832)
                    || scrollX > 3344) {
                return;
            }
        } else if (areaType == 7) {
            return;
        }
        if (spawnTimer == 0) {
            if (areaType != 1 && areaType != 3) {
                short spawnRows[] = new short[15];
                short spawnSides[] = new short[15];
                int count = 0;
                for (short i = 0; i < 15; i++) {
                    if (areaType == 2) {
                        if (tileMap[(scrollX / 16 + i) * 15] == 3) {
                            spawnSides[count] = 1;
                            spawnRows[count++] = i;
                        }
                    } else if ((areaType != 5 || (scrollX <= 1264 || scrollX > 1872) && scrollX < 1952)
                            && (areaType != 6 || scrollX <= 480 || scrollX > 576)
                            && tileMap[scrollX / 16 * 15 + i] % 2 == 1
                            && tileMap[(scrollX / 16 + 1) * 15 + i] % 2 == 1) {
                        spawnSides[count] = 1;
                        spawnRows[count++] = i;
                    }
                    if (areaType == 2) {
                        if (tileMap[(scrollX / 16 + i) * 15 + 14] == 3) {
                            spawnSides[count] = 0;
                            spawnRows[count++] = i;
                        }
                    } else if ((areaType != 5 || (scrollX < 1168 || scrollX > 1664))
                            && tileMap[(scrollX + 240) / 16 * 15 + i] % 2 == 1
                            && tileMap[((scrollX + 240) / 16 - 1) * 15 + i] % 2 == 1) {
                        spawnSides[count] = 0;
                        spawnRows[count++] = i;
                    }
                }
                if (count > 0) {
                    if (areaType == 5 || Math.abs(random.nextInt()) % 6 != 0 || !groupSpawnAllowed) {
                        int idx = Math.abs(random.nextInt()) % count;
                        int spawnX = spawnSides[idx] == 0 ? 192 + 64 - 4 : -12;
                        int spawnY = spawnRows[idx] * 16;
                        if (Math.abs(spawnY - playerY) > 16 || Math.abs(playerX - spawnX) > 80) {
                            if (areaType == 2) {
                                // Outside area 2 the tile-aligned camera offset goes into x and
                                // the row into y; area 2 swaps them. scrollX - scrollX % 16 aligns
                                // down to a tile, so 1000 becomes 992.
                                addSprite(0, spawnX, scrollX - scrollX % 16 + spawnY, 0, spawnSides[idx], 0);
                            } else {
                                addSprite(0, scrollX - scrollX % 16 + spawnX, spawnRows[idx] * 16, 0, spawnSides[idx], 0);
                            }
                            groupSpawnAllowed = true;
                        }
                        return;
                    }
                    int idx = Math.abs(random.nextInt()) % count;
                    int spawnX = spawnSides[idx] == 0 ? 192 + 64 - 4 : -12;
                    int spawnY = spawnRows[idx] * 16;
                    if (Math.abs(spawnY - playerY) > 16 || Math.abs(playerX - spawnX) > 80) {
                        if (areaType == 2) {
                            addSprite(0, spawnX, scrollX - scrollX % 16 + spawnY, 0, spawnSides[idx], 0);
                            addSprite(0, spawnX + ((spawnSides[idx] << 1) - 1) * 16, scrollX - scrollX % 16 + spawnY, 0, spawnSides[idx], 0);
                            addSprite(0, spawnX + ((spawnSides[idx] << 1) - 1) * 32, scrollX - scrollX % 16 + spawnY, 0, spawnSides[idx], 0);
                        } else {
                            addSprite(0, scrollX - scrollX % 16 + spawnX, spawnRows[idx] * 16, 0, spawnSides[idx], 0);
                            addSprite(0, scrollX - scrollX % 16 + spawnX + ((spawnSides[idx] << 1) - 1) * 16, spawnRows[idx] * 16, 0, spawnSides[idx], 0);
                            addSprite(0, scrollX - scrollX % 16 + spawnX + ((spawnSides[idx] << 1) - 1) * 32, spawnRows[idx] * 16, 0, spawnSides[idx], 0);
                        }
                        groupSpawnAllowed = false;
                        return;
                    }
                }
            } else if (tileMap[scrollX] == 0) {
                int side = Math.abs(random.nextInt()) % 2;
                int spawnX = side == 0 ? 68 : 172;
                int spawnY = 112;
                if (bonusCounter == 4 && !groupSpawnAllowed) {
                    bonusCounter = Math.abs(random.nextInt()) % 4;
                }
                if (bonusCounter == 4 && groupSpawnAllowed) {
                    if (scrollX == 8) {
                        addSprite(58, spawnX, spawnY, side, 0, 10);
                    } else if (scrollX == 20) {
                        addSprite(58, spawnX, spawnY, side, 0, 20);
                    } else {
                        // The last argument is 10 at scrollX 8, 20 at scrollX 20, and otherwise
                        // cycles 1 to 4.
                        addSprite(58, spawnX, spawnY, side, 0, menuIndex + 1);
                        menuIndex = (++menuIndex) % 4;
                    }
                    groupSpawnAllowed = false;
                } else if (bonusCounter == 1) {
                    addSprite(59, spawnX, spawnY, side, 0, 0);
                } else if (bonusCounter == 3) {
                    addSprite(60, spawnX, 112, side * 10 + side, 0, 0);
                    addSprite(60, spawnX + ((side << 1) - 1 << 3), 112, side * 10 + side, 0, 0);
                    addSprite(60, spawnX + ((side << 1) - 1) * 16, 112, (1 - side) * 10 + side, 0, 0);
                    addSprite(60, spawnX + ((side << 1) - 1) * 24, 112, (1 - side) * 10 + side, 0, 0);
                } else if (bonusCounter == 0 || bonusCounter == 2) {
                    addSprite(60, 68, 112, 0, 1, 0);
                    addSprite(60, 172, 112, 1, 1, 0);
                }
                bonusCounter = (++bonusCounter) % 5;
                return;
            }
        }
    }

    public void resetGame() {
        stopIfActive();
        // Screen 9 ends the MIDlet. Screen 7 pauses only while lives remain or phase is below 6,
        // and only if the area is not cleared.
        if (screenState == 9) {
            midlet.notifyDestroyed();
        } else if (screenState == 7) {
            if (lives > 0 || phase < 6) {
                if (!areaCleared) {
                    paused = true;
                }
            }
        }

        canAdvance = true;
        firstPaint = true;
        mKeys = 0;
    }

	// Dessine l'entite ID a sa position, decalee par le scrolling selon le type de zone
	public void drawEntity(int ID){
		int entX = entities[( ID << 3 ) + 1];
		int entY = entities[( ID << 3 ) + 2];
		int entColorR = 0;
		int entColorG = 0;
		int entColorB = 0;
		
		// Scrolling vertical pour la zone 2, aucun pour les zones 1 et 3, horizontal sinon
		if(areaType == 2){
			entY =  entities[( ID << 3 ) + 2] - scrollX;
		}else  if (areaType == 1 || areaType == 3){
			;
		}else{
			entX -= scrollX;
		}
		
		switch ( entities[( ID << 3 ) + 0] ){
		
		case 0:
			if(entities[( ID << 3 ) + 3] == 0){
				drawSprite(12, entX-12, entY-32, 24, 40, 72 + ((animFrame/2)%3)*24, entities[( ID << 3 ) + 4] * 40 );
			}else if(entities[( ID << 3 ) + 3] == 1){
				drawSprite(12, entX-12, entY-32, 24, 40, 144, entities[( ID << 3 ) + 4] * 40 );
			}else if(entities[( ID << 3 ) + 3] == 2){
				drawSprite(12, entX-12, entY-32, 24, 40, 168, entities[( ID << 3 ) + 4] * 40 );
			}else if(entities[( ID << 3 ) + 3] == 4){
				drawSprite(12, entX-12, entY-32, 24, 40, 192, entities[( ID << 3 ) + 4] * 40 );
			}
			break;
			
		case 1:
			if(entities[( ID << 3 ) + 3] == 1)
				drawSprite(12, entX, entY, 24, 40, (entities[( ID << 3 ) + 4]%3)*24, (entities[( ID << 3 ) + 4]/3)*40 );
			else if(entities[( ID << 3 ) + 3] > 1)
				drawSprite(12, entX, entY, 24, 40, 24*(4-entities[( ID << 3 ) + 3]), 0);
			break;
			
		case 2:
			if(entities[( ID << 3 ) + 4] >= 0 && entities[( ID << 3 ) + 4] <= 4 || entities[( ID << 3 ) + 4] == 99 ){// vole
				drawSprite(14, entX, entY, 32, 32, 192,0);
			}else if(entities[( ID << 3 ) + 4] >= 5 && entities[( ID << 3 ) + 4] <= 8){//descend
				drawSprite(14, entX, entY, 32, 32, 224,0);
			}else if(entities[( ID << 3 ) + 4] >= 9 && entities[( ID << 3 ) + 4] <= 20){//explose
				
				int _col1_R = 219, _col1_G = 43, _col1_B = 0;
				if(entities[( ID << 3 ) + 4] <= 12){
					_col1_R = 255;	_col1_G = 119;	_col1_B = 97;
				}else if(entities[( ID << 3 ) + 4] >= 17){
					_col1_R = 165;	_col1_G = 0;	_col1_B = 0;
				}
				// Rectangle de couleur
				fillRectColor(entX, entY, 32, 32, _col1_R, _col1_G, _col1_B);
				drawSprite(14, entX, entY, 32, 32, 192,32);
			}
			break;
			
		case 3:
			if(entities[( ID << 3 ) + 4] > 0 ){
				int _sway = 0;
				if(entities[( ID << 3 ) + 5] < 8){
					_sway = entities[( ID << 3 ) + 5];
				}else if(entities[( ID << 3 ) + 5] < 24){
					_sway = ((16-entities[( ID << 3 ) + 5]));
				}else if(entities[( ID << 3 ) + 5] < 32){
					_sway = entities[( ID << 3 ) + 5]-32;
				}
				if(areaType == 2){
					drawSprite(11, entX+(_sway<<2), entY, 24, 16, 208, 0 );
				}else{
					drawSprite(11, entX, entY+(_sway<<2), 24, 16, 208, 0 );
				}
			}
			break;
			
		case 4:
			drawSprite(11, entX-8, entY-8, 16, 16, 160+entities[( ID << 3 ) + 3]*16, 0 );	
			break;
			
		case 5:
			drawSprite(11, entX-16, entY-16, 32, 32, (entities[( ID << 3 ) + 3]/2)*32, 0);
			break;
			
		case 6:
			drawSprite(11, entX-16, entY-16, 32, 32, 96 + ((entities[( ID << 3 ) + 3]/2)%2)*32, 0);
			break;
			
		case 7:
			if(entities[( ID << 3 ) + 3] == 30)
				drawSprite(11, entX-12, entY-24, 24, 16, 232, (animFrame%3)*16);
			else if(entities[( ID << 3 ) + 3] == 20)
				drawSprite(11, entX-12, entY-24, 24, 16, 208, 32);
			else if(entities[( ID << 3 ) + 3] == 10)
				drawSprite(11, entX-12, entY-24, 24, 16, 208, 16);
			else
				drawSprite(11, entX-12, entY-24, 24, 16, 160 + ((entities[( ID << 3 ) + 3]-1)%2)*24,
						16 + ((entities[( ID << 3 ) + 3]-1)/2)*16);
			break;
			
		case 8:
			drawSprite(19, entX, entY, 16, 16, 144 + (animFrame%2)*16, 144);
			break;
			
		case 9:
			drawSprite(19, entX, entY, 32, 16, 80, 112);
			drawSprite(19, entX, entY+16, 16, 16, 128 - ((2-entities[( ID << 3 ) + 3])/2)*16, 112);
			drawSprite(19, entX+16, entY+16, 16, 16, 128 + (entities[( ID << 3 ) + 3]/2)*16, 112);
			break;
			
		case 10:
			if(entities[( ID << 3 ) + 4]%10 >= 3 && entities[( ID << 3 ) + 4] != 99){
				if(entities[( ID << 3 ) + 4]%10 == 3)
					drawSprite(14, entX, entY, 32, 32, (entities[( ID << 3 ) + 3]%6)*32, (entities[( ID << 3 ) + 3]/6)*32);
			}else{
				drawSprite(14, entX, entY, 32, 32, 224, 32);
			}
			break;
			
		case 14:
			if(entities[( ID << 3 ) + 5] == 14)
				drawSprite(20, entX, entY, 16, 16, 32 + (1-entities[( ID << 3 ) + 3])*16, 0);
			else
				drawSprite(20, entX, entY, 16, 16, (1-entities[( ID << 3 ) + 3])*16, 0);
			if(entities[( ID << 3 ) + 3] == 0)
				drawSprite(20, entX+16, entY, 16, 16, 64, 0);
			break;
			
		case 15:
		{
			int _col_R = 219, _col_G = 43, _col_B = 0;
			if((animFrame%4) == 0){
				_col_R = 255;	_col_G = 119;	_col_B = 99;
			}else if((animFrame%4) == 2){
				_col_R = 167;	_col_G = 0;	_col_B = 0;
			}
			// Rectangle de couleur
			fillRectColor(entX, entY, 32, 32, _col_R, _col_G, _col_B);
			drawSprite(21, entX, entY, 32, 32, 0, 0);
			break;
		}
			
		case 16:
			drawSprite(11, entX-8, entY-8, 16, 16, 0, 32);
			break;
			
		case 17:
		case 61:
			drawSprite(11, entX-8, entY-8, 16, 16, 16, 32);
			break;
			
		case 18:
			if(entities[( ID << 3 ) + 3] <= 10){
				// Tremblement d'un pixel a gauche ou a droite
				drawSprite(20, entX + (((animFrame%2) << 1) - 1), entY, 24, 32, 0,72);
			}else{
				drawSprite(20, entX, entY, 24, 32, 24*(animFrame%2),72);
			}
			break;
			
		case 19:
			drawSprite(20, entX, entY, 16, 16, 32, 104 + ((animFrame/3)%2)*16);
			break;
			
		case 20:
			drawSprite(20, entX, entY, 32, 32, 0, 104);
			break;
			
		case 21:
			drawSprite(12, entX, entY - (entities[( ID << 3 ) + 3]+1)*16, 16, (entities[( ID << 3 ) + 3]+1)*16, 248,
					32 + entities[( ID << 3 ) + 3]*16);
			break;
			
		case 22:
			drawSprite(11, entX-8, entY-8, 16, 16, 48, 32);
			break;
			
		case 23:
			drawSprite(20, entX-8, entY+48, 48, 72, 0,0);
			
			drawSprite(21, entX-32, entY-48, 96, 32, 0,0);
			drawSprite(21, entX-16, entY-16, 64, 32, 0,32);
			
			// (animFrame / 2) % 3 < 2 shows these sparks 4 ticks out of every 6.
			if( (((animFrame/2)%3) < 2) ){	
				drawSprite(21, entX-8, entY-32, 8, 16, 64+(((animFrame/2)%3))*16,72);
				drawSprite(21, entX+32, entY-32, 8, 16, 64+8+(((animFrame/2)%3))*16,72);
			}
			
			if ( entities[( ID << 3 ) + 3] == 40 || entities[( ID << 3 ) + 3] == 79)
				drawSprite(21, entX, entY-16, 32, 40, 64,32);
			else if (entities[( ID << 3 ) + 3] > 40 && entities[( ID << 3 ) + 3] <79){
				drawSprite(21, entX, entY-16, 32, 24, 0,64);
				drawSprite(21, entX, entY+8, 32, 24, 32,64);
			}
			break;
			
		case 24:
			if (entities[( ID << 3 ) + 5] >= (-2 * ( 4 - ( entities[( ID << 3 ) + 3] % 10 ))))
				if((entities[( ID << 3 ) + 3] % 10) == 0)
					drawSprite(20, entX, entY, 16, 16, 32, 152);
				else
					drawSprite(20, entX, entY, 16, 16, 32, 136);
			break;
			
		case 25:
			drawSprite(20, entX, entY, 16, 16, ((animFrame%4)%2)*16,136+((animFrame%4)/2)*16);
			break;
			
		case 26:
			if(entities[( ID << 3 ) + 4] >= 10){
				if (entities[( ID << 3 ) + 5] == 1)
					drawSprite(20, entX, entY, 16, 16, (entities[( ID << 3 ) + 3]/512)*16, 0);
				else for (int i = 0; i < entities[( ID << 3 ) + 5]; i ++){
						if (i == 0){	// Origine
							drawSprite(20, entX, entY, 16, 16, (entities[( ID << 3 ) + 3]/512)*16, 16);	
						}
						else if((entities[( ID << 3 ) + 3]&0x100) != 0){// Vers le bas
							drawSprite(20, entX, entY+16*i, 16, 16, 0,32+(i/(entities[( ID << 3 ) + 5]-1))*16);	
						}
						else if((entities[( ID << 3 ) + 3]&0x200) != 0){// Vers la gauche
							drawSprite(20, entX-16*i, entY, 16, 16, 16,32+(i/(entities[( ID << 3 ) + 5]-1))*16);		
						}
						else if((entities[( ID << 3 ) + 3]&0x400) != 0){// Vers la droite
							drawSprite(20, entX+16*i, entY, 16, 16, 32,32+(i/(entities[( ID << 3 ) + 5]-1))*16);		
						}
					}// end for
			}// endif
			break;
			
		case 27:
			drawSprite(12, entX, entY, 32, 40, 216,entities[( ID << 3 ) + 4] * 40 );
			break;
			
		case 28:
			drawSprite(11, entX+8-16, entY+8-16, 16, 16, 48+(entities[( ID << 3 ) + 4]/2)*16, 32);		
			break;
			
		case 29:
			if(entities[( ID << 3 ) + 3] % 100000/10000 == 0){
				entColorR = 35; entColorG = 59; entColorB = 239;
			}else if(entities[( ID << 3 ) + 3] % 100000/10000 == 1){
				entColorR = 131; entColorG = 0; entColorB = 243;
			}else if(entities[( ID << 3 ) + 3] % 100000/10000 == 2){
				entColorR = 219; entColorG = 43; entColorB = 0;
			}
			
			if (entities[( ID << 3 ) + 4] % 10 == 0){
				fillRectColor(entX-28, entY-64, 56, 64, entColorR, entColorG, entColorB);
				drawSprite(21, entX-28, entY-64,  56, 32, 0,(entities[( ID << 3 ) + 3] % 10)*32 );	// Haut
				drawSprite(21, entX-28, entY-32,  56, 32, 56+(((animFrame/6)%2)*56),(entities[( ID << 3 ) + 3] % 10)*32 );	// Bas
			}else if(entities[( ID << 3 ) + 4] % 10 == 1){
				fillRectColor(entX-28, entY-64, 56, 32, entColorR, entColorG, entColorB);
				fillRectColor(entX-28 - ((entities[( ID << 3 ) + 3] % 10)<<3), entY-32, 64, 32, entColorR, entColorG, entColorB);
				drawSprite(21, entX-28, entY-64,  56, 32, 0,(entities[( ID << 3 ) + 3] % 10)*32 );
				drawSprite(21, entX-28 - ((entities[( ID << 3 ) + 3] % 10)<<3), entY-32,  64, 32, 168,(entities[( ID << 3 ) + 3] % 10)*32 );
			}else if ((entities[( ID << 3 ) + 4] % 10) == 2){
				
				if (entities[( ID << 3 ) + 5] >= 2 && entities[( ID << 3 ) + 5] <= 3){
					fillRectColor(entX-28 - ((entities[( ID << 3 ) + 3] % 10)<<3) + 3*(1 - (2*(entities[( ID << 3 ) + 3]%10))), entY-64, 64, 64, entColorR, entColorG, entColorB);
					drawSprite(21, entX-28 - ((entities[( ID << 3 ) + 3] % 10)<<3) + 3*(1 - (2*(entities[( ID << 3 ) + 3]%10))), entY-64,  64, 64, 232+(entities[( ID << 3 ) + 3] % 10)*64,0);
				}else{
					fillRectColor(entX-28, entY-64, 56, 64, entColorR, entColorG, entColorB);
					drawSprite(21, entX-28, entY-64,  56, 32, 0,(entities[( ID << 3 ) + 3] % 10)*32 );	// Haut
					drawSprite(21, entX-28, entY-32,  56, 32, 56,(entities[( ID << 3 ) + 3] % 10)*32 );	// Bas
				}
			}		
			break;
			
		case 30:
			if(entities[( ID << 3 ) + 5] < 14){
				drawSprite(20, 640-scrollX, 16, 112, 64, 0,0);
				drawSprite(20, 708-scrollX, 80, 16, 16, 240,0);
				if(entities[( ID << 3 ) + 3] < 46)
					drawSprite(20, entX, entY, 64, 32+16*((entities[( ID << 3 ) + 3] % 4)/2), 176 -64*((entities[( ID << 3 ) + 3] % 4)/2), 0);
				else
					drawSprite(20, entX, entY, 64, 48, 112, 0);
			}
			break;
			
		case 31:
			drawSprite(20, entX, entY, 32, 32, 32*((animFrame/2)%2) + ((entities[( ID << 3 ) + 3] >> 8)-1)*64,64);
			break;
			
		case 32:
			drawSprite(20, entX, entY, 32, 32, 176 + 32*((entities[( ID << 3 ) + 3] % 8)/4),32);
			break;
			
		case 33:
			if(((entities[( ID << 3 ) + 4]/2)%4) == 3){
				drawSprite(20, entX, entY, 16, 16, 128,48); // Fermer
			}else{
				drawSprite(20, entX, entY, 16, 16, 112 + ((entities[( ID << 3 ) + 4]/2)%4)*16,48); // Ouverture
			}
			break;
			
		case 34:
			if(entities[( ID << 3 ) + 3] >= 0 && entities[( ID << 3 ) + 3] < entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 0,0);
				drawSprite(21, entX, entY + 32, 64, 32, 0,32);
			}else if(entities[( ID << 3 ) + 3] >= entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 2*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 64,0);
				drawSprite(21, entX, entY + 32, 64, 32, 64,64);
			}else if(entities[( ID << 3 ) + 3] >= 2*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 3*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 0,0);
				drawSprite(21, entX, entY + 32, 64, 32, 0,64);
			}else if(entities[( ID << 3 ) + 3] >= 3*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 4*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 64,0);
				drawSprite(21, entX, entY + 32, 64, 32, 64,32);
			}else if(entities[( ID << 3 ) + 3] >= 4*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 5*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 0,0);
				drawSprite(21, entX, entY + 32, 64, 32, 0,32);
			}else if(entities[( ID << 3 ) + 3] >= 5*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 6*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 64,0);
				drawSprite(21, entX, entY + 32, 64, 32, 64,64);
			}else if(entities[( ID << 3 ) + 3] >= 6*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 7*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 0,0);
				drawSprite(21, entX, entY + 32, 64, 32, 0,64);
			}else{
				drawSprite(21, entX, entY, 64, 32, 64,0);
				drawSprite(21, entX, entY + 32, 64, 32, 64,32);
			}
			break;
			
		case 35:
			if(entities[( ID << 3 ) + 4] < 0)
				drawSprite(21, entX, entY, 32, 16, 128,(entities[( ID << 3 ) + 3] % 100)*16 );	// left
			else
				drawSprite(21, entX, entY, 32, 16, 160 + (32* ((entities[( ID << 3 ) + 4] % 8)/4)),(entities[( ID << 3 ) + 3] % 100)*16 );	// right
			break;
			
		case 36:
			if(entities[( ID << 3 ) + 3] % 100 == 0){
				if(entities[( ID << 3 ) + 5] == -1)
					drawSprite(20, entX+8, entY-5, 16, 16, 240,32);
				else if(entities[( ID << 3 ) + 5] == 0)
					drawSprite(21, entX, entY-5, 32, 32, 128+(((animFrame/2)%4)==3? 1:((animFrame/2)%4))*32, 32);
				else if(entities[( ID << 3 ) + 5] == 1){
					if(entities[( ID << 3 ) + 2] < 160)
						drawSprite(21, entX, entY, 32, 32, 192, 64);
					else
						drawSprite(21, entX, entY+5, 32, 32, 128+(((animFrame/2)%4)==3? 1:((animFrame/2)%4))*32, 64);
				}
			}else if(entities[( ID << 3 ) + 3] % 100 == 1){
				if(entities[( ID << 3 ) + 5] == -1)
					drawSprite(20, entX+8, entY-16+5, 16, 16, 240,48);
				else if(entities[( ID << 3 ) + 5] == 0)
					drawSprite(21, entX, entY-32+5, 32, 32, 128+(((animFrame/2)%4)==3? 1:((animFrame/2)%4))*32, 64);
				else if(entities[( ID << 3 ) + 5] == 1){
					if(entities[( ID << 3 ) + 2] > 80)
						drawSprite(21, entX, entY-32, 32, 32, 192, 64);
					else
						drawSprite(21, entX, entY-32-5, 32, 32, 128+(((animFrame/2)%4)==3? 1:((animFrame/2)%4))*32, 32);
				}
			}
			break;
			
		case 37:
			if(entities[( ID << 3 ) + 4] >= 0 && entities[( ID << 3 ) + 4] <8)
				drawSprite(24, entX, entY-16, 16, 16, 0, 16*((animFrame/2)%2));
			else if(entities[( ID << 3 ) + 4] >= 8 && entities[( ID << 3 ) + 4] <12)
				drawSprite(24, entX, entY-16, 16, 16, 0, 32);
			else if(entities[( ID << 3 ) + 4] >= 12 && entities[( ID << 3 ) + 4] <16)
				drawSprite(24, entX-4, entY-16, 24, 16, 24, 8);
			else if(entities[( ID << 3 ) + 4] >= 16 && entities[( ID << 3 ) + 4] <20)
				drawSprite(24, entX-8, entY-20, 32, 24, 16, 24);
			else if(entities[( ID << 3 ) + 4] >= 20)
				drawSprite(24, entX-16, entY-24, 48, 32, 0, 48+32*((animFrame/2)%3));
			break;
			
		case 38:
			drawSprite(21, entX+8-16, entY+16-24, 16, 16, 56+entities[( ID << 3 ) + 5]*16, 64);
			break;
			
		case 39:
			drawSprite(20, entX, entY, 96, 64, (entities[( ID << 3 ) + 3]/100)*96, 0);
			drawSprite(20, entX, entY+8, 24, 24, (entities[( ID << 3 ) + 3]%100)*24 + (entities[( ID << 3 ) + 3]/100)*72, 64);
			break;
			
		case 40:
			if(entities[( ID << 3 ) + 3] >= 30 && entities[( ID << 3 ) + 3] <39)
				drawSprite(21, entX-28, entY-20, 56, 32, 0,0);
			else if (entities[( ID << 3 ) + 3] == 39)
				drawSprite(21, entX-28, entY-20, 56, 32, 56,32);
			else if (entities[( ID << 3 ) + 3] >= 40)
				drawSprite(21, entX-28, entY-20, 56, 32, 56,0);
			if (entities[( ID << 3 ) + 3] >= 30){
				drawSprite(21, entX-28, entY+12, 56, 16, 0, 32);
				drawSprite(21, entX-28, entY+28, 56, 16, 0, 48+16*((entities[( ID << 3 ) + 3]/2)%2));
			}
			break;
			
		case 42:
			drawSprite(20, entX-12, entY-8, 24, 16, 144+24*((entities[( ID << 3 ) + 5]/2)%2),64);
			break;
			
		case 43:
			for (int i = 1; i <= entities[( ID << 3 ) + 5]+1; i ++)
				drawSprite(20, entX, entY+(i-1)*16, 16, 16, (i/(entities[( ID << 3 ) + 5]+1))*16, 64);
			break;
			
		case 44:
			drawSprite(20, entX-16, entY, 32, 16, 32, 0);
			drawSprite(20, entX-16, entY+16, 32, 8, 32,16 + ((((entities[( ID << 3 ) + 5]/10)*animFrame)%2) << 3));	
			break;
			
		case 45:
			if((entities[( ID << 3 ) + 3]%100)/10 == 0){
				
				for(int i = 1; i < entities[( ID << 3 ) + 4]; i ++){
					if (i == 1 && entities[( ID << 3 ) + 4] > 2)
						drawSprite(20, entX-16, entY+(-i*16), 32, 16, 0,32);
					else if (i == entities[( ID << 3 ) + 4]-1)
						drawSprite(20, entX-16, entY+(-i*16), 32, 16, 0,0);
					else
						drawSprite(20, entX-16, entY+(-i*16), 32, 16, 0,16);
				}
				drawSprite(20, entX-16, entY, 32, 16, 0,48);
			}else if((entities[( ID << 3 ) + 3]%100)/10 == 1){
				
				for(int i = 0; i < entities[( ID << 3 ) + 4]; i ++){
					if (i >= 2)
						drawSprite(20, entX-16, entY-(i*16), 32, 16, 0,16);
					else
						drawSprite(20, entX-16, entY-(i*16), 32, 16, 0,48-(i*16));
				}
				
			}
			break;
			
		case 46:
			drawSprite(21, entX-16, entY-16, 32, 32, entities[( ID << 3 ) + 5]*32, 32);	
			break;
			
		case 47:
			drawSprite(21, entX, entY, 32, 32, ((Math.abs((entities[( ID << 3 ) + 4]%4)-2))*32),0);
			
			drawSprite(20, entX, entY+32, 32, 40, 32,32);
			break;
			
		case 52:
			if(entities[( ID << 3 ) + 3] == -1)	// Chrono 0
				drawSprite(17, entX-8, entY-8, 16, 16, 0, 16);
			else if(scrollX == (16+(areaType/3)*12))
				drawSprite(17, entX-6-6, entY-6-6, 24, 24, 64+((animFrame/2)%2)*24, 8);
			else
				if(entities[( ID << 3 ) + 4] < 30)
					drawSprite(17, entX-8, entY-8, 16, 16, 0, 0);
				else if(entities[( ID << 3 ) + 4] == 30)
					drawSprite(17, entX-8, entY-8, 16, 16, 16, 16);
				else
					drawSprite(17, entX-8, entY-8, 16, 16, 16*2+((animFrame/2)%2)*16, 16);
			break;
			
		case 53:
			if(entities[( ID << 3 ) + 4] == -1)	// Chrono 0
				drawSprite(17, entX-8, entY-8, 16, 16, 0, 16);
			else if(entities[( ID << 3 ) + 4] < 15)
				drawSprite(17, entX-8, entY-8, 16, 16, 0, 0);
			else if (entities[( ID << 3 ) + 4] == 15)
				drawSprite(17, entX-8, entY-8, 16, 16, 16, 0);
			else
				drawSprite(17, entX-8, entY-8, 16, 16, 16*2+((animFrame/2)%2)*16, 0);
			break;
			
		case 54:
		{
			int _col_R = 219, _col_G = 43, _col_B = 0;
			if((animFrame%4) == 0){
				_col_R = 255;	_col_G = 119;	_col_B = 99;
			}else if((animFrame%4) == 2){
				_col_R = 167;	_col_G = 0;	_col_B = 0;
			}
			// Rectangle de couleur
			fillRectColor(entX-16, entY-16, 32, 32, _col_R, _col_G, _col_B);
			
			if(entities[( ID << 3 ) + 4] == 10)
				drawSprite(18, entX-16, entY-16, 32, 32, 32,0);
			else if(entities[( ID << 3 ) + 4] > 10)
				drawSprite(18, entX-16, entY-16, 32, 32, 32,32);
			else
				drawSprite(18, entX-16, entY-16, 32, 32, 0,0);
			break;
		}
			
		case 55:
		{
			int _col_R = 219, _col_G = 43, _col_B = 0;
			if((animFrame%4) == 0){
				_col_R = 255;	_col_G = 119;	_col_B = 99;
			}else if((animFrame%4) == 2){
				_col_R = 167;	_col_G = 0;	_col_B = 0;
			}
			// Rectangle de couleur
			fillRectColor(entX-16, entY-16, 32, 32, _col_R, _col_G, _col_B);
			
			if(entities[( ID << 3 ) + 4] == 19 || entities[( ID << 3 ) + 4] == 35)
				drawSprite(18, entX-16, entY-16, 32, 32, 32,0);
			else if(entities[( ID << 3 ) + 4] > 19 && entities[( ID << 3 ) + 4] < 35)
				drawSprite(18, entX-16, entY-16, 32, 32, 0,32);
			else
				drawSprite(18, entX-16, entY-16, 32, 32, 0,0);
			break;
		}
			
		case 56:
			drawSprite(21, entX-6-6, entY-6-6, 24, 24, ((animFrame/2)%(2+entities[( ID << 3 ) + 4]/11))*24, 0);
			break;
			
		case 57:
			drawSprite(20, entX-16, entY-16, 32, 32, (entities[( ID << 3 ) + 4])*32, 0);
			break;
			
		case 58:
			if(entities[( ID << 3 ) + 4] >= 5)
				drawSprite(15, entX-6-2, entY+16-40, 16, 24, 5*16, 48);
			else
				drawSprite(15, entX-6-6, entY+16-40, 24, 24, 32+(entities[( ID << 3 ) + 3])*24, 48);
			break;
			
		case 59:
			if(entities[( ID << 3 ) + 4] >= 5)
				drawSprite(15, entX-6-2, entY+16-40, 16, 24, 1*16, 48);
			else
				drawSprite(15, entX-6-6, entY+16-40, 24, 24, 3*24, (entities[( ID << 3 ) + 3])*24);
			break;
			
		case 60:
			if(entities[( ID << 3 ) + 4] == 0 && entities[( ID << 3 ) + 5] >=16 && entities[( ID << 3 ) + 5] <=20)
				drawSprite(15, entX-8, entY+16-40, 16, 24, 0, 48);
			else
				drawSprite(15, entX-6-6, entY+16-40, 24, 24, ((animFrame/2)%3)*24, (entities[( ID << 3 ) + 3] % 10)*24);
			break;
			
		case 62:
		{
			int _col_R = 219, _col_G = 43, _col_B = 0;
			if((animFrame%4) == 0){
				_col_R = 255;	_col_G = 119;	_col_B = 99;
			}else if((animFrame%4) == 2){
				_col_R = 167;	_col_G = 0;	_col_B = 0;
			}
			// Rectangle de couleur
			fillRectColor(entX-8, entY-8, 16, 16, _col_R, _col_G, _col_B);
			drawSprite(20, entX-8, entY-8, 16, 16, entities[( ID << 3 ) + 4]*16,0);
			break;
		}
			
		case 63:
			if(entities[( ID << 3 ) + 3] <= 17)
				drawSprite(21, entX-16, entY-16, 32, 32, 16+(((animFrame/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 0);
			else if(entities[( ID << 3 ) + 3] >= 18 && entities[( ID << 3 ) + 3] <= 37){ // Les deux moities s'ecartent
				drawSprite(21, entX-16-2*(entities[( ID << 3 ) + 3]-17), entY-16, 32, 32, 16+(((animFrame/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
				drawSprite(21, entX-16+2*(entities[( ID << 3 ) + 3]-17), entY-16, 32, 32, 16+(((animFrame/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
			}else if(entities[( ID << 3 ) + 3] >= 38 && entities[( ID << 3 ) + 3] <= 55){ // Ecart maximal
				drawSprite(21, entX-16-2*20, entY-16, 32, 32, 16+(((animFrame/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
				drawSprite(21, entX-16+2*20, entY-16, 32, 32, 16+(((animFrame/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
			}else if(entities[( ID << 3 ) + 3] >= 56){ // Les deux moities se rapprochent
				drawSprite(21, entX-16-2*(76-entities[( ID << 3 ) + 3]), entY-16, 32, 32, 16+(((animFrame/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
				drawSprite(21, entX-16+2*(76-entities[( ID << 3 ) + 3]), entY-16, 32, 32, 16+(((animFrame/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
			}
			break;
			
		case 64:
			drawSprite(21, entX-8, entY-8, 16, 16, 0, ((animFrame/2)%4)*16);
			break;

		default:
			break;
		}
		
	}

	// Moves entity ID for one frame, right after drawEntity has drawn it: it walks, fires, is shot
	// and hurts the player. Slots 1 and 2 are in the bullets' coordinates; entX and entY are the
	// screen position.
	public void updateObject(int ID){
		int entX = entities[( ID << 3 ) + 1];
		int entY = entities[( ID << 3 ) + 2];
		
		// The screen position, found as drawEntity finds it
		if(areaType == 2)
			entY -= scrollX;
		else if (areaType != 1 && areaType != 3)
			entX -= scrollX;
		
		// The view never goes back, so what it has left behind, or what has run or fallen out of it, is gone
		if(areaType == 2 && (entY > 304 || entX < -64 || entX > 304) || areaType != 1 && areaType != 2 && areaType != 3 && (entX < -64 || entY > 256)){
			removeEntity(ID);
			return;
		}
		
		// The map cell at x, y while on screen (rows run along y in area 2, columns along x elsewhere);
		// -1 off screen and in the rooms of areas 1 and 3
		int tile = -1;
		if(entX >= 0 && entX < 240 && entY >= 0 && entY < 240){
			if(areaType == 2)
				tile = getTileCollision(entities[( ID << 3 ) + 2], entities[( ID << 3 ) + 1], 3, -1, -1);
			else if (areaType != 1 && areaType != 3)
				tile = getTileCollision(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 3, -1, -1);
		}
		
		switch ( entities[( ID << 3 ) + 0] ){
		
		case 0:
			if(entities[( ID << 3 ) + 3] == 2){
				if(++entities[( ID << 3 ) + 5] >= 8)
					removeEntity(ID);
				break;
			}
			if(entities[( ID << 3 ) + 3] == 0){
				// Slot 4 is the side it came from: 1 runs to +x, 0 runs to -x
				entities[( ID << 3 ) + 1] += 8*entities[( ID << 3 ) + 4] - 4;
				if(tile >= 0 && tile % 2 != 1){
					entities[( ID << 3 ) + 3] = 1;
				}else if(tile >= 0 && Math.abs(random.nextInt()) % 40 == 0){
					entities[( ID << 3 ) + 3] = 4;
					entities[( ID << 3 ) + 5] = 0;
				}
			}else if(entities[( ID << 3 ) + 3] == 1){
				if(tile % 2 == 1){
					entities[( ID << 3 ) + 2] -= entities[( ID << 3 ) + 2] % 16;
					entities[( ID << 3 ) + 3] = 0;
				}else
					entities[( ID << 3 ) + 2] += 8;
			}else if(entities[( ID << 3 ) + 3] == 4){
				// Stops for 8 frames and fires once halfway
				entities[( ID << 3 ) + 5]++;
				if(entities[( ID << 3 ) + 5] == 4)
					addSprite(16, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-24, directionToPlayer(entX, entY-24), 6, 0);
				else if(entities[( ID << 3 ) + 5] >= 8)
					entities[( ID << 3 ) + 3] = 0;
			}
			if(countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-32, 16, 32) >= 0){
				entities[( ID << 3 ) + 3] = 2;
				entities[( ID << 3 ) + 5] = 0;
				score += 100;
			}else
				resolvePlayerCollision(entX-8, entY-32, 16, 32, true);
			break;
			
		case 1:
			if(entities[( ID << 3 ) + 3] == 0){
				// Hidden until on screen, then rises a frame every 4 ticks
				if(entX <= 216){
					entities[( ID << 3 ) + 3] = 4;
					entities[( ID << 3 ) + 5] = 0;
				}
				break;
			}
			entities[( ID << 3 ) + 5]++;
			if(entities[( ID << 3 ) + 3] > 1){
				if(entities[( ID << 3 ) + 5] % 4 == 0)
					entities[( ID << 3 ) + 3]--;
			}else{
				// Nine aim frames share the 64 angles
				entities[( ID << 3 ) + 4] = directionToPlayer(entX+12, entY+12) % 64 * 9 / 64;
				if(entities[( ID << 3 ) + 5] % 40 == 0)
					addSprite(16, entities[( ID << 3 ) + 1]+12, entities[( ID << 3 ) + 2]+12, directionToPlayer(entX+12, entY+12), 6, 0);
				if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 24, 40) >= 0){
					addSprite(5, entities[( ID << 3 ) + 1]+12, entities[( ID << 3 ) + 2]+20, 0, 0, 0);
					score += 300;
					removeEntity(ID);
					break;
				}
			}
			resolvePlayerCollision(entX, entY, 24, 40, true);
			break;
			
		case 2:
			if(entities[( ID << 3 ) + 4] == 99){
				entities[( ID << 3 ) + 2] -= 4;
				if(entY < -32){
					removeEntity(ID);
					break;
				}
			}else if(entities[( ID << 3 ) + 4] <= 4){
				// Hovers until the player comes within 64 px; a player already 64 px past it sends it off
				if(Math.abs(playerX - entX - 16) < 64)
					entities[( ID << 3 ) + 4] = 5;
				else if(playerX - entX - 16 >= 64)
					entities[( ID << 3 ) + 4] = 99;
				else
					entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 5;
			}else if(entities[( ID << 3 ) + 4] <= 8){
				entities[( ID << 3 ) + 2] += 8;
				entities[( ID << 3 ) + 4]++;
			}else if(entities[( ID << 3 ) + 4] <= 20){
				resolvePlayerCollision(entX, entY, 32, 32, true);
				entities[( ID << 3 ) + 4]++;
			}else{
				removeEntity(ID);
				break;
			}
			if((entities[( ID << 3 ) + 4] < 9 || entities[( ID << 3 ) + 4] == 99)
					&& countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 32, 32) >= 0){
				entities[( ID << 3 ) + 4] = 9;
				score += 300;
			}
			break;
			
		case 3:
			if(entities[( ID << 3 ) + 4] == 0){
				// Unseen until the view has passed it, then it crosses the screen from the trailing edge
				if(areaType == 2 ? entY >= 224 : entX <= 0)
					entities[( ID << 3 ) + 4] = 1;
				break;
			}
			entities[( ID << 3 ) + 5] = (entities[( ID << 3 ) + 5] + 1) % 32;
			if(areaType == 2)
				entities[( ID << 3 ) + 2] -= 3;
			else
				entities[( ID << 3 ) + 1] += 3;
			{
				// The sway drawEntity gives it
				int _sway = entities[( ID << 3 ) + 5] < 8 ? entities[( ID << 3 ) + 5] : entities[( ID << 3 ) + 5] < 24 ? 16-entities[( ID << 3 ) + 5] : entities[( ID << 3 ) + 5]-32;
				int _capX = entities[( ID << 3 ) + 1] + (areaType == 2 ? _sway << 2 : 0);
				int _capY = entities[( ID << 3 ) + 2] + (areaType == 2 ? 0 : _sway << 2);
				if(countBulletHits(_capX, _capY, 24, 16) >= 0){
					addSprite(7, _capX+12, _capY+24, entities[( ID << 3 ) + 3], 0, 0);
					addSprite(5, _capX+12, _capY+8, 0, 0, 0);
					score += 500;
					removeEntity(ID);
				}else if(areaType == 2 ? entY < -48 : entX > 240){
					removeEntity(ID);
				}
			}
			break;
			
		case 4:
		case 5:
		case 6:
			// Spark, explosion and big explosion last 4, 10 and 12 frames
			entities[( ID << 3 ) + 3]++;
			if(entities[( ID << 3 ) + 3] >= (entities[( ID << 3 ) + 0] == 4 ? 4 : entities[( ID << 3 ) + 0] == 5 ? 10 : 12))
				removeEntity(ID);
			break;
			
		case 7:
			// Falls onto the ground in flat views, stays put in the perspective rooms
			if(areaType != 1 && areaType != 3){
				if(tile % 2 == 1)
					entities[( ID << 3 ) + 2] -= entities[( ID << 3 ) + 2] % 16;
				else
					entities[( ID << 3 ) + 2] += 4;
			}
			if(checkPlayerCollision(entX-12, entY-24, 24, 16)){
				if(entities[( ID << 3 ) + 3] == 10){
					if(lives < 99)
						lives++;
				}else if(entities[( ID << 3 ) + 3] == 20){
					// The sweep takes a target room's targets too, so it clears the room as they would
					if(areaType == 1 && tileMap[scrollX] == 0)
						eventState = 0;
					else if(areaType == 3 && tileMap[scrollX] == 0)
						frameCounter = 0;
					clearEntities(0);
				}else if(entities[( ID << 3 ) + 3] == 30){
					score += 10000;
				}else if(entities[( ID << 3 ) + 3] == 6){
					// Barrier: resolvePlayerCollision reports contact but never hits while it blinks
					blinkTimer = -270;
					barrier = 1;
				}else if(entities[( ID << 3 ) + 3] == 5){
					if(weaponType < 10)
						weaponType += 10;
				}else{
					// A new kind of weapon keeps the rapid fire
					weaponType = weaponType/10*10 + entities[( ID << 3 ) + 3];
				}
				removeEntity(ID);
			}
			break;
			
		case 9:
			// The front segment goes off when the player comes within 32 px, and each segment sets
			// off the one in slot 5
			if(entities[( ID << 3 ) + 3] == 0 && entities[( ID << 3 ) + 4] == 0 && scrollX + playerX >= entities[( ID << 3 ) + 1] - 32)
				entities[( ID << 3 ) + 4] = 1;
			if(entities[( ID << 3 ) + 4] > 0 && ++entities[( ID << 3 ) + 4] >= 12){
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+8, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+24, 0, 0, 0);
				// Its deck goes, and the player falls into the water
				tileMap[entities[( ID << 3 ) + 1]/16*15 + entities[( ID << 3 ) + 2]/16] = 0;
				tileMap[(entities[( ID << 3 ) + 1]/16 + 1)*15 + entities[( ID << 3 ) + 2]/16] = 0;
				if(entities[( ID << 3 ) + 5] >= 0 && entities[( entities[( ID << 3 ) + 5] << 3 ) + 0] == 9)
					entities[( entities[( ID << 3 ) + 5] << 3 ) + 4] = 1;
				removeEntity(ID);
			}
			break;
			
		case 10:
			if(entities[( ID << 3 ) + 4] == 99)
				break;
			if(entities[( ID << 3 ) + 4] < 3){
				// Opens a step every 8 frames once on screen
				if(entX <= 208 && animFrame % 8 == 0)
					entities[( ID << 3 ) + 4]++;
				break;
			}
			if(playerX - entX - 16 > 96){
				entities[( ID << 3 ) + 4] = 99;
				break;
			}
			// Open: drawEntity reads slot 4 % 10, so its tens count the frames
			entities[( ID << 3 ) + 4] += 10;
			if(entities[( ID << 3 ) + 4]/10 % 8 == 0){
				// Turns one of its 12 steps toward the player
				int _turn = wrapDelta(entities[( ID << 3 ) + 3], directionToPlayer(entX+16, entY+16) % 64 * 12 / 64, 12);
				entities[( ID << 3 ) + 3] = (entities[( ID << 3 ) + 3] + (_turn > 0 ? 1 : _turn < 0 ? 11 : 0)) % 12;
			}
			if(entities[( ID << 3 ) + 4]/10 == 48){
				addSprite(16, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, entities[( ID << 3 ) + 3]*64/12, 6, 0);
				entities[( ID << 3 ) + 4] = 3;
			}
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 32, 32) >= 0 && ++entities[( ID << 3 ) + 5] >= 8){
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, 0, 0, 0);
				score += 500;
				removeEntity(ID);
			}
			break;
			
		case 14:
			// From 14 hits on it is a wreck that neither fires nor takes hits
			if(entities[( ID << 3 ) + 5] < 14){
				entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 64;
				if(entities[( ID << 3 ) + 4] == 0 && entX < 240)
					addSprite(16, entities[( ID << 3 ) + 1]+8, entities[( ID << 3 ) + 2]+8, directionToPlayer(entX+8, entY+8), 6, 0);
				entities[( ID << 3 ) + 3] = entities[( ID << 3 ) + 4] < 4 ? 1 : 0;
				if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 16, 16) >= 0 && ++entities[( ID << 3 ) + 5] == 14){
					addSprite(6, entities[( ID << 3 ) + 1]+4, entities[( ID << 3 ) + 2]+4, 0, 0, 0);
					score += 500;
				}
			}
			break;
			
		case 15:
			if(entX < 240 && countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 32, 32) >= 0 && ++entities[( ID << 3 ) + 3] >= 32){
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+4, entities[( ID << 3 ) + 2]+8, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+28, entities[( ID << 3 ) + 2]+24, 0, 0, 0);
				score += 10000;
				areaCleared = true;
				removeEntity(ID);
			}
			break;
			
		case 16:
		case 22:
		case 28:
		case 61:
		{
			// Shots fly straight along the angle in slot 3, at the speed in slot 4; the fireball's
			// slot 4 is its animation, and it flies at 3
			int _speed = entities[( ID << 3 ) + 0] == 28 ? 3 : entities[( ID << 3 ) + 4];
			int _dx = _speed * sineTable[(entities[( ID << 3 ) + 3]/4) % 16] / 256;
			int _dy = _speed * sineTable[(entities[( ID << 3 ) + 3]/4 + 4) % 16] / 256;
			entities[( ID << 3 ) + 1] += _dx;
			entities[( ID << 3 ) + 2] += _dy;
			entX += _dx;
			entY += _dy;
			if(entities[( ID << 3 ) + 0] == 28)
				entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 8;
			if(entX < -8 || entX > 248 || entY < -8 || entY > 248 || resolvePlayerCollision(entX-2, entY-2, 4, 4, true)){
				removeEntity(ID);
			}else if((entities[( ID << 3 ) + 0] == 22 || entities[( ID << 3 ) + 0] == 28)
					&& countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-8, 16, 16) >= 0){
				if(entities[( ID << 3 ) + 0] == 22){
					addSprite(5, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
					score += 100;
				}else
					addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				removeEntity(ID);
			}
			break;
		}
			
		case 17:
			// Slot 4, the y speed, grows by one a frame
			if(tile % 2 == 1 || resolvePlayerCollision(entX-4, entY-4, 8, 8, true)
					|| countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-8, 16, 16) >= 0){
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				removeEntity(ID);
				break;
			}
			entities[( ID << 3 ) + 1] += entities[( ID << 3 ) + 3];
			entities[( ID << 3 ) + 2] += entities[( ID << 3 ) + 4]++;
			if(entX < -16 || entX > 256)
				removeEntity(ID);
			break;
			
		case 18:
			// It comes in at the top edge, so it is on screen from its first frame: it shakes for 10
			// frames, then falls through everything
			if(++entities[( ID << 3 ) + 3] > 10){
				entities[( ID << 3 ) + 2] += 6;
				entY += 6;
			}
			if(entY >= 240)
				removeEntity(ID);
			else
				resolvePlayerCollision(entX, entY, 24, 32, true);
			break;
			
		case 19:
			resolvePlayerCollision(entX, entY, 16, 16, true);
			break;
			
		case 20:
			// Slot 3 is its left end * 1000 + its range in tiles, slot 4 its way (0 to +x, 1 to -x)
			entities[( ID << 3 ) + 1] += 4 - 8*entities[( ID << 3 ) + 4];
			if(entities[( ID << 3 ) + 1] <= entities[( ID << 3 ) + 3]/1000)
				entities[( ID << 3 ) + 4] = 0;
			else if(entities[( ID << 3 ) + 1] >= entities[( ID << 3 ) + 3]/1000 + 16*(entities[( ID << 3 ) + 3]%1000))
				entities[( ID << 3 ) + 4] = 1;
			// Feet on its top: paint then moves the player 4 px its way and does not let them fall
			if(playerY == entY && playerX >= entities[( ID << 3 ) + 1] && playerX <= entities[( ID << 3 ) + 1] + 32)
				moveInput = entities[( ID << 3 ) + 4];
			break;
			
		case 21:
		{
			// Slot 4 runs a 36-frame cycle: the flame rises a tile each 6 frames to 4 tiles, then sinks
			entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 36;
			entities[( ID << 3 ) + 3] = entities[( ID << 3 ) + 4]/6 < 4 ? entities[( ID << 3 ) + 4]/6 : 6 - entities[( ID << 3 ) + 4]/6;
			// It stands on y and grows upward
			int _height = (entities[( ID << 3 ) + 3] + 1)*16;
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-_height, 16, _height) >= 0 && ++entities[( ID << 3 ) + 5] >= 4){
				addSprite(5, entities[( ID << 3 ) + 1]+8, entities[( ID << 3 ) + 2]-8, 0, 0, 0);
				score += 300;
				removeEntity(ID);
			}else
				resolvePlayerCollision(entX, entY-_height, 16, _height, true);
			break;
		}
			
		case 23:
			// Its two arms come with it, on its first frame
			if(entities[( ID << 3 ) + 4] == 0){
				addFormation();
				entities[( ID << 3 ) + 4] = 1;
			}
			entities[( ID << 3 ) + 3] = (entities[( ID << 3 ) + 3] + 1) % 80;
			// The mouth is open from 41 to 78: it fires and can be hurt
			if(entities[( ID << 3 ) + 3] > 40 && entities[( ID << 3 ) + 3] < 79){
				if(entities[( ID << 3 ) + 3] % 12 == 0)
					addSprite(16, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+4, directionToPlayer(entX+16, entY+4), 6, 0);
				if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-16, 32, 40) >= 0 && ++entities[( ID << 3 ) + 5] >= 40){
					addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+4, 0, 0, 0);
					addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-16, 0, 0, 0);
					addSprite(6, entities[( ID << 3 ) + 1]+32, entities[( ID << 3 ) + 2]+24, 0, 0, 0);
					score += 10000;
					areaCleared = true;
					removeEntity(ID);
				}
			}
			break;
			
		case 24:
		{
			// Slot 3 is arm * 10 + index (0 the hand, 4 next to the shoulder); slot 4 the arm's start
			// angle plus 16 for every frame it has lived
			int _index = entities[( ID << 3 ) + 3] % 10;
			int _step = entities[( ID << 3 ) + 4]/16/8 % 8;
			// It swings 2 steps either side of its start angle, a step each 8 frames
			int _angle = entities[( ID << 3 ) + 4] % 16 + (_step < 3 ? _step : _step < 7 ? 4-_step : _step-8);
			entities[( ID << 3 ) + 1] = (entities[( ID << 3 ) + 3]/10 == 1 ? 56 : 168) + (4-_index)*12*sineTable[(4 + _angle) % 16]/256;
			entities[( ID << 3 ) + 2] = 95 + (4-_index)*12*sineTable[(8 + _angle) % 16]/256;
			entities[( ID << 3 ) + 4] += 16;
			// Slot 5 counts up to 0 while the segments show one by one
			if(entities[( ID << 3 ) + 5] < 0){
				entities[( ID << 3 ) + 5]++;
				break;
			}
			if(_index == 0){
				if(entities[( ID << 3 ) + 4]/16 % 60 == 0)
					addSprite(16, entities[( ID << 3 ) + 1]+8, entities[( ID << 3 ) + 2]+8, directionToPlayer(entities[( ID << 3 ) + 1]+8, entities[( ID << 3 ) + 2]+8-scrollX), 6, 0);
				if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 16, 16) >= 0 && ++entities[( ID << 3 ) + 5] >= 8){
					addSprite(6, entities[( ID << 3 ) + 1]+8, entities[( ID << 3 ) + 2]+8, 0, 0, 0);
					score += 500;
					removeEntity(ID);
					break;
				}
			}
			resolvePlayerCollision(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-scrollX, 16, 16, true);
			break;
		}
			
		case 25:
			// Rolls along the ground toward the player
			entities[( ID << 3 ) + 1] += playerX < entX + 8 ? -3 : 3;
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 16, 16) >= 0){
				score += 100;
				removeEntity(ID);
			}else
				resolvePlayerCollision(entX, entY, 16, 16, true);
			break;
			
		case 26:
		{
			// Dark while slot 4 is below 10, then the jet grows a tile each 4 frames to 4 tiles and
			// shrinks back by the end of the 40-frame cycle
			entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 40;
			int _t = entities[( ID << 3 ) + 4] - 10;
			entities[( ID << 3 ) + 5] = _t < 0 ? 0 : Math.min(4, Math.min(_t, 29 - _t) / 4 + 1);
			if(entities[( ID << 3 ) + 5] > 0){
				// Every tile drawEntity shows burns: down, toward -x or toward +x from the origin
				int _len = entities[( ID << 3 ) + 5] << 4;
				if((entities[( ID << 3 ) + 3] & 0x100) != 0)
					resolvePlayerCollision(entX, entY, 16, _len, true);
				else if((entities[( ID << 3 ) + 3] & 0x200) != 0)
					resolvePlayerCollision(entX + 16 - _len, entY, _len, 16, true);
				else
					resolvePlayerCollision(entX, entY, _len, 16, true);
			}
			break;
		}
			
		case 27:
			// Down and up in turn every 48 frames; coming up it throws a grenade at the player,
			// and only while up can it be shot
			if(++entities[( ID << 3 ) + 5] >= 48){
				entities[( ID << 3 ) + 5] = 0;
				entities[( ID << 3 ) + 4] = 1 - entities[( ID << 3 ) + 4];
				if(entities[( ID << 3 ) + 4] == 1)
					addSprite(17, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+8, (playerX - entX - 16) / 18, -8, 0);
			}
			if(entities[( ID << 3 ) + 4] == 1 && countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 32, 40) >= 0){
				addSprite(5, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+20, 0, 0, 0);
				score += 300;
				removeEntity(ID);
			}
			break;
			
		case 29:
		{
			// Walks 2 px at a time between world x 3136 and 3264. Every 60 frames it stops: it throws
			// a grenade at the player (pose 1, 16 frames), or every third stop it jumps (pose 2, 8
			// frames). The tens of slot 3 count the stops; slot 5 times the pose.
			int _pose = entities[( ID << 3 ) + 4] % 10;
			entities[( ID << 3 ) + 5]++;
			if(_pose == 0){
				if(entities[( ID << 3 ) + 3] % 10 == 1){
					entities[( ID << 3 ) + 1] -= 2;
					if(entities[( ID << 3 ) + 1] <= 3136)
						entities[( ID << 3 ) + 3]--;
				}else{
					entities[( ID << 3 ) + 1] += 2;
					if(entities[( ID << 3 ) + 1] >= 3264)
						entities[( ID << 3 ) + 3]++;
				}
				if(entities[( ID << 3 ) + 5] >= 60){
					entities[( ID << 3 ) + 5] = 0;
					entities[( ID << 3 ) + 3] += 10;
					if(entities[( ID << 3 ) + 3] % 10000 / 10 % 3 == 0)
						entities[( ID << 3 ) + 4] += 2;
					else{
						entities[( ID << 3 ) + 4] += 1;
						addSprite(17, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-48, (playerX - entX) / 17, -6, 0);
					}
				}
			}else if(entities[( ID << 3 ) + 5] >= (_pose == 1 ? 16 : 8)){
				entities[( ID << 3 ) + 5] = 0;
				entities[( ID << 3 ) + 4] -= _pose;
			}
			// Slot 4 counts the hits in its tens; each 20 raise the damage stage, its colour
			if(countBulletHits(entities[( ID << 3 ) + 1]-28, entities[( ID << 3 ) + 2]-64, 56, 64) >= 0){
				entities[( ID << 3 ) + 4] += 10;
				if(entities[( ID << 3 ) + 4] / 10 >= 60){
					addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-32, 0, 0, 0);
					addSprite(6, entities[( ID << 3 ) + 1]-16, entities[( ID << 3 ) + 2]-56, 0, 0, 0);
					addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]-16, 0, 0, 0);
					score += 10000;
					areaCleared = true;
					removeEntity(ID);
					break;
				}
				if(entities[( ID << 3 ) + 4] / 10 % 20 == 0)
					entities[( ID << 3 ) + 3] += 10000;
			}
			resolvePlayerCollision(entX-28, entY-64, 56, 64, true);
			break;
		}
			
		case 30:
			entities[( ID << 3 ) + 3] = (entities[( ID << 3 ) + 3] + 1) % 60;
			if(entities[( ID << 3 ) + 3] == 46){
				// Three shots spread around the line to the player
				int _aim = directionToPlayer(entX+32, entY+40);
				addSprite(16, entities[( ID << 3 ) + 1]+32, entities[( ID << 3 ) + 2]+40, (_aim + 60) % 64, 6, 0);
				addSprite(16, entities[( ID << 3 ) + 1]+32, entities[( ID << 3 ) + 2]+40, _aim, 6, 0);
				addSprite(16, entities[( ID << 3 ) + 1]+32, entities[( ID << 3 ) + 2]+40, (_aim + 4) % 64, 6, 0);
			}
			// Every 4th hit raises the damage in slot 5; drawEntity shows it until 14
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 64, 48) >= 0 && ++entities[( ID << 3 ) + 4] % 4 == 0
					&& ++entities[( ID << 3 ) + 5] >= 14){
				addSprite(6, entities[( ID << 3 ) + 1]+32, entities[( ID << 3 ) + 2]+24, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+8, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+48, entities[( ID << 3 ) + 2]+40, 0, 0, 0);
				score += 10000;
				// The wall cells (2) in the columns under it open the way on
				for(int i = entities[( ID << 3 ) + 1]/16*15; i < (entities[( ID << 3 ) + 1]/16 + 8)*15; i++)
					if(tileMap[i] == 2)
						tileMap[i] = 0;
				removeEntity(ID);
			}
			break;
			
		case 31:
			// A shot at the player on its first frame on screen and every 40 frames on screen after;
			// slot 5 holds its hit points
			if(entX < 240 && (entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 40) == 1)
				addSprite(16, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, directionToPlayer(entX+16, entY+16), 6, 0);
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 32, 32) >= 0 && --entities[( ID << 3 ) + 5] <= 0){
				addSprite(5, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, 0, 0, 0);
				score += 1000;
				removeEntity(ID);
			}
			break;
			
		case 32:
			// From its first frame, every 32 frames a shell along the ground from the side the player is on
			if(entities[( ID << 3 ) + 3]++ % 32 == 0){
				if(playerX < entX + 16)
					addSprite(22, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]+12, 48, 4, 0);
				else
					addSprite(22, entities[( ID << 3 ) + 1]+32, entities[( ID << 3 ) + 2]+12, 16, 4, 0);
			}
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 32, 32) >= 0 && ++entities[( ID << 3 ) + 5] >= 4){
				addSprite(5, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, 0, 0, 0);
				score += 500;
				removeEntity(ID);
			}
			break;
			
		case 33:
			// Lets out a rolling mine once in each 64-frame cycle
			entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 64;
			if(entities[( ID << 3 ) + 4] == 4)
				addSprite(25, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 16, 16) >= 0 && ++entities[( ID << 3 ) + 5] >= 2){
				addSprite(5, entities[( ID << 3 ) + 1]+8, entities[( ID << 3 ) + 2]+8, 0, 0, 0);
				score += 300;
				removeEntity(ID);
			}
			break;
			
		case 34:
			// Slot 5 sets the length of each of the eight beat phases
			entities[( ID << 3 ) + 3] = (entities[( ID << 3 ) + 3] + 1) % (8*entities[( ID << 3 ) + 5]);
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 64, 64) >= 0 && ++entities[( ID << 3 ) + 4] >= 64){
				addSprite(6, entities[( ID << 3 ) + 1]+32, entities[( ID << 3 ) + 2]+32, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+48, entities[( ID << 3 ) + 2]+48, 0, 0, 0);
				score += 10000;
				areaCleared = true;
				removeEntity(ID);
			}else
				resolvePlayerCollision(entX, entY, 64, 64, true);
			break;
			
		case 35:
			// Shut while slot 4 is negative; open, it spits a larva every 48 frames and can be shot,
			// each hit adding 100 to slot 3
			if(++entities[( ID << 3 ) + 4] >= 0){
				if(entities[( ID << 3 ) + 4] % 48 == 0)
					addSprite(46, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+8, 0, 0, 0);
				if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 32, 16) >= 0 && (entities[( ID << 3 ) + 3] += 100) >= 1000){
					addSprite(5, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+8, 0, 0, 0);
					score += 3000;
					removeEntity(ID);
				}
			}
			break;
			
		case 36:
			// In for 40 frames, moving for 8, out for 24, moving for 8; only while not in does it
			// hurt and take hits (counted in the hundreds of slot 3)
			entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 80;
			entities[( ID << 3 ) + 5] = entities[( ID << 3 ) + 4] < 40 ? -1 : entities[( ID << 3 ) + 4] < 48 || entities[( ID << 3 ) + 4] >= 72 ? 0 : 1;
			if(entities[( ID << 3 ) + 5] >= 0){
				// A floor claw is drawn below its y, a ceiling claw above it
				int _top = entities[( ID << 3 ) + 3] % 100 == 0 ? 0 : -32;
				if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]+_top, 32, 32) >= 0 && (entities[( ID << 3 ) + 3] += 100) >= 400){
					// The effect clearEntities leaves for it
					addSprite(5, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2] + (_top == 0 ? 8 + 8*entities[( ID << 3 ) + 5] : -8), 0, 0, 0);
					score += 500;
					removeEntity(ID);
				}else
					resolvePlayerCollision(entX, entY+_top, 32, 32, true);
			}
			break;
			
		case 37:
			if(entities[( ID << 3 ) + 4] < 60)
				entities[( ID << 3 ) + 4]++;
			break;
			
		case 38:
			// Hops above its ground y (slot 4 / 1000), up to 8 px per unit of slot 3 % 1000, once
			// each 24-frame animation cycle
			entities[( ID << 3 ) + 2] = entities[( ID << 3 ) + 4] / 1000 - 8 * (entities[( ID << 3 ) + 3] % 1000) * animFrame * (24 - animFrame) / 144;
			entities[( ID << 3 ) + 5] = animFrame / 4 % 3;
			if(countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-8, 16, 16) >= 0){
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				removeEntity(ID);
			}else
				resolvePlayerCollision(entX-8, entY-8, 16, 16, true);
			break;
			
		case 39:
			// Rolls in until 32 px inside the right edge; its gun looks up, level or down to the
			// player (1, 0, 2) and fires a shell every 40 frames
			if(entX > 208)
				entities[( ID << 3 ) + 1]--;
			entities[( ID << 3 ) + 3] = entities[( ID << 3 ) + 3] / 100 * 100 + (playerY - 12 < entY + 8 ? 1 : playerY - 12 > entY + 32 ? 2 : 0);
			entities[( ID << 3 ) + 5] = (entities[( ID << 3 ) + 5] + 1) % 40;
			if(entities[( ID << 3 ) + 5] == 0)
				addSprite(22, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]+20, directionToPlayer(entX, entY+20), 4, 0);
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 96, 64) >= 0){
				// Hits count in slot 4: damaged look at 10, destroyed at 20
				if(++entities[( ID << 3 ) + 4] == 10)
					entities[( ID << 3 ) + 3] += 100;
				else if(entities[( ID << 3 ) + 4] >= 20){
					addSprite(6, entities[( ID << 3 ) + 1]+24, entities[( ID << 3 ) + 2]+24, 0, 0, 0);
					addSprite(6, entities[( ID << 3 ) + 1]+48, entities[( ID << 3 ) + 2]+40, 0, 0, 0);
					addSprite(6, entities[( ID << 3 ) + 1]+72, entities[( ID << 3 ) + 2]+24, 0, 0, 0);
					score += 3000;
					removeEntity(ID);
					break;
				}
			}
			resolvePlayerCollision(entX, entY, 96, 64, true);
			break;
			
		case 40:
			// Arrives while slot 3 counts to 40, sinking from y 28 to 60, then cycles 40..79 and
			// drops two grenades toward the player at 40 of each cycle
			entities[( ID << 3 ) + 3] = entities[( ID << 3 ) + 3] < 79 ? entities[( ID << 3 ) + 3] + 1 : 40;
			if(entities[( ID << 3 ) + 3] <= 40)
				entities[( ID << 3 ) + 2] = 28 + entities[( ID << 3 ) + 3] * 4 / 5;
			if(entities[( ID << 3 ) + 3] == 40){
				addSprite(17, entities[( ID << 3 ) + 1]-16, entities[( ID << 3 ) + 2]+44, (playerX - entX) / 14 - 1, 0, 0);
				addSprite(17, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+44, (playerX - entX) / 14 + 1, 0, 0);
			}
			if(entities[( ID << 3 ) + 3] >= 30 && countBulletHits(entities[( ID << 3 ) + 1]-28, entities[( ID << 3 ) + 2]-20, 56, 64) >= 0
					&& ++entities[( ID << 3 ) + 5] >= 50){
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]+12, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]-20, entities[( ID << 3 ) + 2], 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+20, entities[( ID << 3 ) + 2]+28, 0, 0, 0);
				score += 10000;
				areaCleared = true;
				removeEntity(ID);
			}
			break;
			
		case 42:
		{
			// Flies toward the player and bobs with its wing beat
			int _aim = directionToPlayer(entX, entY);
			entities[( ID << 3 ) + 1] += 3 * sineTable[(_aim/4) % 16] / 256;
			entities[( ID << 3 ) + 2] += 3 * sineTable[(_aim/4 + 4) % 16] / 256 + sineTable[entities[( ID << 3 ) + 5] % 16] / 128;
			entities[( ID << 3 ) + 5]++;
			if(countBulletHits(entities[( ID << 3 ) + 1]-12, entities[( ID << 3 ) + 2]-8, 24, 16) >= 0){
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				score += 200;
				removeEntity(ID);
			}else
				resolvePlayerCollision(entX-12, entY-8, 24, 16, true);
			break;
		}
			
		case 43:
			// Grows down a tile each 8 frames to 5 tiles, and back
			entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 64;
			entities[( ID << 3 ) + 5] = 4 - Math.abs(4 - entities[( ID << 3 ) + 4]/8);
			resolvePlayerCollision(entX, entY, 16, (entities[( ID << 3 ) + 5]+1)*16, true);
			break;
			
		case 44:
		{
			// Rolls 4 px a frame from x f3 / 100000 over f3 % 100000 tiles and back; slot 4 is the way
			int _from = entities[( ID << 3 ) + 3] / 100000;
			if(entities[( ID << 3 ) + 4] == 0 && entities[( ID << 3 ) + 1] >= _from + 16*(entities[( ID << 3 ) + 3] % 100000))
				entities[( ID << 3 ) + 4] = 1;
			else if(entities[( ID << 3 ) + 4] == 1 && entities[( ID << 3 ) + 1] <= _from)
				entities[( ID << 3 ) + 4] = 0;
			entities[( ID << 3 ) + 1] += 4 - 8*entities[( ID << 3 ) + 4];
			entities[( ID << 3 ) + 5] = 10;
			// Feet on its top: paint carries the player 4 px the same way next frame
			if(phase < 6 && playerY == entY && Math.abs(playerX - entX) < 24)
				moveInput = entities[( ID << 3 ) + 4];
			break;
		}
			
		case 45:
		{
			// Rises from its low height (1 tile, or none for the params 10..19) to f3 % 10 tiles and
			// back, a tile each 8 frames
			int _low = 1 - entities[( ID << 3 ) + 3] % 100 / 10;
			int _span = entities[( ID << 3 ) + 3] % 10 - _low;
			entities[( ID << 3 ) + 5] = (entities[( ID << 3 ) + 5] + 1) % (16*_span);
			entities[( ID << 3 ) + 4] = _low + _span - Math.abs(_span - entities[( ID << 3 ) + 5]/8);
			if(entities[( ID << 3 ) + 4] > 0)
				resolvePlayerCollision(entX-16, entY - (entities[( ID << 3 ) + 4]-1)*16, 32, entities[( ID << 3 ) + 4]*16, true);
			break;
		}
			
		case 46:
			// Drops until its underside (y + 16) is on the ground, then crawls toward the player
			if(entY < 224 && getTileCollision(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]+16, 3, -1, -1) % 2 != 1)
				entities[( ID << 3 ) + 2] += 4;
			else{
				entities[( ID << 3 ) + 2] -= (entities[( ID << 3 ) + 2]+16) % 16;
				entities[( ID << 3 ) + 1] += playerX > entX ? 2 : -2;
			}
			entities[( ID << 3 ) + 5] = animFrame/4 % 2;
			if(countBulletHits(entities[( ID << 3 ) + 1]-16, entities[( ID << 3 ) + 2]-16, 32, 32) >= 0){
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				score += 100;
				removeEntity(ID);
			}else
				resolvePlayerCollision(entX-16, entY-16, 32, 32, true);
			break;
			
		case 47:
			// Slot 3 counts the frames: the bob steps each 4, three fireballs each 50
			entities[( ID << 3 ) + 3] = (entities[( ID << 3 ) + 3] + 1) % 100;
			if(entities[( ID << 3 ) + 3] % 4 == 0)
				entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 4;
			if(entities[( ID << 3 ) + 3] % 50 == 0){
				int _aim = directionToPlayer(entX+16, entY+16);
				addSprite(28, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, (_aim + 60) % 64, 0, 0);
				addSprite(28, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, _aim, 0, 0);
				addSprite(28, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, (_aim + 4) % 64, 0, 0);
			}
			if(countBulletHits(entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 32, 72) >= 0 && ++entities[( ID << 3 ) + 5] >= 40){
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+16, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+40, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+16, entities[( ID << 3 ) + 2]+64, 0, 0, 0);
				score += 10000;
				areaCleared = true;
				removeEntity(ID);
			}
			break;
			
		case 52:
			// Slot 3 is -1 once destroyed: the wreck stays and does nothing
			if(entities[( ID << 3 ) + 3] == -1)
				break;
			entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 60;
			if(entities[( ID << 3 ) + 4] == 45)
				addSprite(16, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], directionToPlayer(entX, entY), 6, 0);
			{
				// Drawn 24 px wide in the last target room, 16 elsewhere
				int _half = scrollX == (16+(areaType/3)*12) ? 12 : 8;
				if(entities[( ID << 3 ) + 4] > 30 && countBulletHits(entities[( ID << 3 ) + 1]-_half, entities[( ID << 3 ) + 2]-_half, _half*2, _half*2) >= 0){
					entities[( ID << 3 ) + 3] = -1;
					score += 1000;
					// Area 1's room clears with its target, area 3's once all its counted targets are gone
					if(areaType == 1)
						eventState = 0;
					else
						frameCounter--;
				}
			}
			break;
			
		case 53:
			// Slot 4 is -1 once destroyed
			if(entities[( ID << 3 ) + 4] == -1)
				break;
			entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 40;
			if(entities[( ID << 3 ) + 4] == 25)
				addSprite(16, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], directionToPlayer(entX, entY), 6, 0);
			if(entities[( ID << 3 ) + 4] > 15 && countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-8, 16, 16) >= 0){
				entities[( ID << 3 ) + 4] = -1;
				score += 500;
			}
			break;
			
		case 54:
			// From 10 hits on it counts for the boss room and stays as a wreck that takes no hits
			if(entities[( ID << 3 ) + 4] < 10 && countBulletHits(entities[( ID << 3 ) + 1]-16, entities[( ID << 3 ) + 2]-16, 32, 32) >= 0
					&& ++entities[( ID << 3 ) + 4] == 10){
				bonusCounter++;
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				score += 1000;
				entities[( ID << 3 ) + 4] = 11;
			}
			break;
			
		case 55:
			// Open from 20 to 34 of its 41-frame cycle: it fires once and can be hit
			entities[( ID << 3 ) + 4] = (entities[( ID << 3 ) + 4] + 1) % 41;
			if(entities[( ID << 3 ) + 4] == 27)
				addSprite(61, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], directionToPlayer(entX, entY), 6, 0);
			if(entities[( ID << 3 ) + 4] >= 20 && entities[( ID << 3 ) + 4] <= 34
					&& countBulletHits(entities[( ID << 3 ) + 1]-16, entities[( ID << 3 ) + 2]-16, 32, 32) >= 0 && ++entities[( ID << 3 ) + 5] >= 6){
				bonusCounter++;
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				score += 1000;
				removeEntity(ID);
			}
			break;
			
		case 56:
			// Bit 0 of slot 3 sends it to -x, bit 1 to -y; it turns at the edges of x 40..200, y 48..120
			entities[( ID << 3 ) + 1] += (entities[( ID << 3 ) + 3] & 1) == 0 ? 2 : -2;
			entities[( ID << 3 ) + 2] += (entities[( ID << 3 ) + 3] & 2) == 0 ? 2 : -2;
			if(entities[( ID << 3 ) + 1] <= 40 || entities[( ID << 3 ) + 1] >= 200)
				entities[( ID << 3 ) + 3] ^= 1;
			if(entities[( ID << 3 ) + 2] <= 48 || entities[( ID << 3 ) + 2] >= 120)
				entities[( ID << 3 ) + 3] ^= 2;
			if(++entities[( ID << 3 ) + 5] % 40 == 0)
				addSprite(16, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], directionToPlayer(entX, entY), 6, 0);
			if(countBulletHits(entities[( ID << 3 ) + 1]-12, entities[( ID << 3 ) + 2]-12, 24, 24) >= 0 && ++entities[( ID << 3 ) + 4] >= 22){
				addSprite(6, entities[( ID << 3 ) + 1]-6, entities[( ID << 3 ) + 2]-6, 0, 0, 0);
				addSprite(6, entities[( ID << 3 ) + 1]+6, entities[( ID << 3 ) + 2]+6, 0, 0, 0);
				score += 10000;
				areaCleared = true;
				removeEntity(ID);
			}
			break;
			
		case 57:
			entities[( ID << 3 ) + 1] += playerX > entX ? 2 : -2;
			entities[( ID << 3 ) + 4] = animFrame/4 % 2;
			if(countBulletHits(entities[( ID << 3 ) + 1]-16, entities[( ID << 3 ) + 2]-16, 32, 32) >= 0 && ++entities[( ID << 3 ) + 5] >= 2){
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				score += 300;
				removeEntity(ID);
			}else
				resolvePlayerCollision(entX-16, entY-16, 32, 32, true);
			break;
			
		case 58:
		case 59:
			// Shot: it falls where it stands, and is gone when slot 4 reaches 12
			if(entities[( ID << 3 ) + 4] >= 5){
				if(++entities[( ID << 3 ) + 4] >= 12)
					removeEntity(ID);
				break;
			}
			if(entities[( ID << 3 ) + 0] == 58){
				// The runner leaves its door, side 0 toward +x, side 1 toward -x
				entities[( ID << 3 ) + 1] += 3 - 6*entities[( ID << 3 ) + 3];
				if(entities[( ID << 3 ) + 1] < 40 || entities[( ID << 3 ) + 1] > 200){
					removeEntity(ID);
					break;
				}
			}else if(++entities[( ID << 3 ) + 5] % 40 == 0){
				// The grenadier stands in its door; slot 5 is its timer
				addSprite(16, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-12, directionToPlayer(entX, entY-12), 6, 0);
			}
			if(countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-24, 16, 24) >= 0){
				// A runner's slot 5 is the item it carries
				if(entities[( ID << 3 ) + 0] == 58 && entities[( ID << 3 ) + 5] > 0)
					addSprite(7, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], entities[( ID << 3 ) + 5], 0, 0);
				entities[( ID << 3 ) + 4] = 5;
				score += 100;
			}
			break;
			
		case 60:
			// Slot 5 counts its frames; unless it is a lone runner (slot 4 is 1) it stops at 16..20
			// and, if slot 3 / 10 is 1, fires at 18
			entities[( ID << 3 ) + 5]++;
			if(entities[( ID << 3 ) + 4] != 0 || entities[( ID << 3 ) + 5] < 16 || entities[( ID << 3 ) + 5] > 20)
				entities[( ID << 3 ) + 1] += 3 - 6*(entities[( ID << 3 ) + 3] % 10);
			else if(entities[( ID << 3 ) + 5] == 18 && entities[( ID << 3 ) + 3]/10 == 1)
				addSprite(16, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-12, directionToPlayer(entX, entY-12), 6, 0);
			if(countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-24, 16, 24) >= 0){
				addSprite(5, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2]-12, 0, 0, 0);
				score += 100;
				removeEntity(ID);
			}else if(entities[( ID << 3 ) + 1] < 40 || entities[( ID << 3 ) + 1] > 200){
				removeEntity(ID);
			}
			break;
			
		case 62:
			if(countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-8, 16, 16) >= 0 && ++entities[( ID << 3 ) + 4] >= 4){
				frameCounter--;
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				score += 1000;
				removeEntity(ID);
			}
			break;
			
		case 63:
			// On its first frame the cycle starts at the phase offset in slot 4, then -1 marks it used
			if(entities[( ID << 3 ) + 4] >= 0){
				entities[( ID << 3 ) + 3] = entities[( ID << 3 ) + 4];
				entities[( ID << 3 ) + 4] = -1;
			}
			entities[( ID << 3 ) + 3] = (entities[( ID << 3 ) + 3] + 1) % 77;
			// Open from 38 to 55: it fires each 6 frames and can be hit
			if(entities[( ID << 3 ) + 3] >= 38 && entities[( ID << 3 ) + 3] <= 55){
				if(entities[( ID << 3 ) + 3] % 6 == 0)
					addSprite(16, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], directionToPlayer(entX, entY), 6, 0);
				if(countBulletHits(entities[( ID << 3 ) + 1]-16, entities[( ID << 3 ) + 2]-16, 32, 32) >= 0 && ++entities[( ID << 3 ) + 5] >= 33){
					// Paint set bonusCounter to 20 when the twins came: the second to go ends the area
					bonusCounter++;
					addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
					score += 5000;
					if(bonusCounter == 22)
						areaCleared = true;
					removeEntity(ID);
				}
			}
			break;
			
		case 64:
			// Drifts toward the point 12 px above the player's feet, as directionToPlayer aims
			entities[( ID << 3 ) + 1] += playerX > entX ? 2 : playerX < entX ? -2 : 0;
			entities[( ID << 3 ) + 2] += playerY - 12 > entY ? 2 : playerY - 12 < entY ? -2 : 0;
			if(countBulletHits(entities[( ID << 3 ) + 1]-8, entities[( ID << 3 ) + 2]-8, 16, 16) >= 0){
				addSprite(6, entities[( ID << 3 ) + 1], entities[( ID << 3 ) + 2], 0, 0, 0);
				score += 100;
				removeEntity(ID);
			}else
				resolvePlayerCollision(entX-8, entY-8, 16, 16, true);
			break;
			
		default:
			break;
		}
	}

		public void queueSound(int id) { queuedSound = id; }

		public void stopIfActive() {
			if (currentSound >= 0) stopSound();
		}

		public void stopSound() {
			try	{
				if (currentSound != -1) { musicPlayer.stop(); musicPlayer.deallocate(); }
				currentSound = -1;
			}catch (Exception ex) {}
		}

	public void playSound(int id) {
		try
		{
			// With musicEnabled at 0, nothing plays, but the queue is still cleared.
			if (musicEnabled > 0)
			{
				if (musicPlayer != null) musicPlayer.close();
				InputStream stream = getClass().getResourceAsStream("/s" + id);
				musicPlayer = Manager.createPlayer(stream, "audio/midi");
				musicPlayer.realize();
				musicPlayer.prefetch();
				stream.close();
				// Ids 11 to 16 get a listener so playerUpdate can queue stage music when they end.
				// Ids 4 to 9 loop forever, and every resumeMusic entry falls in that range. Ids 0
				// and 1 are jingles that are tracked until they end.
				if (id >= 11 && id <= 16) musicPlayer.addPlayerListener(this);
				else if (id >= 4 && id <= 9) musicPlayer.setLoopCount(-1);
				else if (id == 0 || id == 1) musicPlayer.addPlayerListener(this);
				if (id == 0 || id == 1) canAdvance = false;
				musicPlayer.start();
				currentSound = queuedSound;
			}
			queuedSound = -1;
		}catch (Exception ex) {}
	}

	public void playerUpdate(Player aPlayer, String str, Object data) {
		if (aPlayer == musicPlayer && str == PlayerListener.END_OF_MEDIA) {
			// This requeues only when nothing else is queued and play is in state 7. areaType comes
			// from mStage (0 to 7), which matches resumeMusic's 8 entries.
			if (currentSound >= 11 && currentSound <= 16 && queuedSound == -1 && screenState == 7) { queueSound(resumeMusic[areaType]); return; }
			if (currentSound == 0 || currentSound == 1) canAdvance = true;
		}
	}

	public GameCanvas(Contra_I E) {
		midlet = E;
		try {
			if (E.getAppProperty("Media-Price") == null || E.getAppProperty("Media-Price").equals("")
			|| E.getAppProperty("MIDlet-Vendor") == null || E.getAppProperty("MIDlet-Vendor").equals("KONAMI") == false)
			{
				E.notifyDestroyed();
			}
		}catch (Exception ex) {}
		screenWidth = getWidth(); screenHeight = getHeight();

		//sc FullCanvas
		if (screenWidth >= 240) offsetX = (screenWidth - 240) / 2;
		else offsetX = 0;
		if (screenHeight >= 240) offsetY = (screenHeight - 240) / 2;
		else offsetY = 0;

		firstPaint = true;
		resetPending = true;
		random = new Random(currentTime);
	}

	private void resetState() {
		lastFrameTime = System.currentTimeMillis();
		screenState = 10;
		frameCounter = 0;
		animFrame = 0;
		currentSound = -1;
		queuedSound = -1;
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public void run() {	
		while (true) {
			if (exitRequested) {
				midlet.notifyDestroyed();
				break;
			} else {
				if (Contra_I.paused) {
					Contra_I.paused = false;
					resetGame();
				}

				repaint();
				if (!firstPaint && screenState != 9) serviceRepaints();
			}
		}
	}

	public void hideNotify() {
		resetGame();
	}

	protected void keyPressed(int mkey) {
		lastKeyCode = mkey;

		if (mkey == Canvas.KEY_NUM1) mKeys |= 0x02;
		if (mkey == Canvas.KEY_NUM2) mKeys |= 0x04;
		if (mkey == Canvas.KEY_NUM3) mKeys |= 0x08;
		if (mkey == Canvas.KEY_NUM4) mKeys |= 0x10;
		if (mkey == Canvas.KEY_NUM5) mKeys |= 0x20;
		if (mkey == Canvas.KEY_NUM6) mKeys |= 0x40;
		if (mkey == Canvas.KEY_NUM7) mKeys |= 0x80;
		if (mkey == Canvas.KEY_NUM8) mKeys |= 0x100;
		if (mkey == Canvas.KEY_NUM9) mKeys |= 0x200;

		if (getGameAction(mkey) == UP) mKeys |= 0x1000;
		if (getGameAction(mkey) == LEFT) mKeys |= 0x2000;
		if (getGameAction(mkey) == DOWN) mKeys |= 0x8000;
		if (getGameAction(mkey) == RIGHT) mKeys |= 0x4000;
		if (getGameAction(mkey) == FIRE) mKeys |= 0x10000;

		if (screenState == 1 && !enteringScreen)
		{
			if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5)
			{
				actionPressed = true;
			}
			else
			{
				if (!actionPressed)
				{
					if (mkey == Canvas.KEY_NUM2 || getGameAction(mkey) == UP) menuIndex = (menuIndex + 3) % 4;
					else if (mkey == Canvas.KEY_NUM8 || getGameAction(mkey) == DOWN) menuIndex = (menuIndex + 1) % 4;
	
					// cheat code entry: a wrong key restarts the sequence
					if (!cheatUnlocked)
					{
						if (cheatProgress < 10 && !(mkey == cheatCode[cheatProgress] || getGameAction(mkey) == cheatCode[cheatProgress])) cheatProgress = 0;
						if (mkey == cheatCode[cheatProgress] || getGameAction(mkey) == cheatCode[cheatProgress])
						{
							cheatProgress++;
							if (cheatProgress == cheatCode.length)
							{
								cheatProgress = 0;
								cheatUnlocked = true;
							}
						}
					}
				}
			}

			if (mkey == -6) { actionPressed = true; return; }
		}

		if (screenState == 3)
		{
			if (mkey == Canvas.KEY_NUM6 || getGameAction(mkey) == RIGHT)
			{
				showSecondPage = true;
			}
			else if (mkey == Canvas.KEY_NUM4 || getGameAction(mkey) == LEFT)
			{
				showSecondPage = false;
			}

			if (mkey == -7)
			{
				screenState = 1;
				enteringScreen = true;
				actionPressed = false;

				if (images[6] != null) { images[6] = null; return; }
			}
		}
		else if (screenState == 7 && !enteringScreen)
		{
			if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5) actionPressed = true;
			else if (mkey == Canvas.KEY_NUM0) dropPressed = true;

			// The pause key is taken only when lives are non-negative, phase is below 6 and
			// the area is not cleared.
			if (mkey == -6 && lives >= 0 && phase < 6 && !areaCleared)
			{
				paused = true; return;
			}
		}
		else if (screenState == 6 && !enteringScreen)
		{
			if (mkey == Canvas.KEY_NUM2 || getGameAction(mkey) == UP) topOptionSelected = true;
			if (mkey == Canvas.KEY_NUM8 || getGameAction(mkey) == DOWN) topOptionSelected = false;

			if (topOptionSelected)
			{
				if (mkey == -6 ||
					mkey == -7 ||
					getGameAction(mkey) == FIRE ||
					mkey == Canvas.KEY_NUM5)
				{
					pauseShown = false;
					screenState = 7;
					queueSound(resumeMusic[areaType]); return;
				}
			}
			else
			{
				if (mkey == -6 ||
					getGameAction(mkey) == FIRE ||
					mkey == Canvas.KEY_NUM5)
				{
					pauseShown = false;
					screenState = 1;
					enteringScreen = true; return;
				}
				else if (mkey == -7)
				{
					pauseShown = false;
					screenState = 7;
					queueSound(resumeMusic[areaType]); return;
				}
			}
		}
		else if (screenState == 2 && !enteringScreen)
		{
			if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5) actionPressed = true;
			else if (mkey == Canvas.KEY_NUM2 || getGameAction(mkey) == UP) menuIndex = (menuIndex + 2) % 3;
			else if (mkey == Canvas.KEY_NUM8 || getGameAction(mkey) == DOWN) menuIndex = (menuIndex + 1) % 3;


			if (mkey == -6) { actionPressed = true; return; }
			else if (mkey == -7) { actionPressed = false; screenState = 1; enteringScreen = true; return; }
		}
		else if (screenState == 5 && !enteringScreen)
		{
			if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5)
			{
				actionPressed = true; return;
			}
		}
		else if (screenState == 11 && !enteringScreen)
		{
			if (mkey == Canvas.KEY_NUM2 || getGameAction(mkey) == UP)
			{
				actionMask = 0;
				if (mStage > 0) { mStage--;  return; }
			}
			else if (mkey == Canvas.KEY_NUM8 || getGameAction(mkey) == DOWN)
			{
				actionMask = 0;
				if (mStage < 7 && this.mStage < this.unlockedStages - 1) { mStage++;  return; }
			}
			else
			{
				if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5 || mkey == -6)
				{
					actionMask = 0;
					areaType = mStage;
					screenState = 4;
					enteringScreen = true;
				}
			}
		}
	}

	protected void keyReleased(int keyCode)
	{
		if (keyCode == Canvas.KEY_NUM1) mKeys &= ~0x02;
		if (keyCode == Canvas.KEY_NUM2) mKeys &= ~0x04;
		if (keyCode == Canvas.KEY_NUM3) mKeys &= ~0x08;
		if (keyCode == Canvas.KEY_NUM4) mKeys &= ~0x10;
		if (keyCode == Canvas.KEY_NUM5) mKeys &= ~0x20;
		if (keyCode == Canvas.KEY_NUM6) mKeys &= ~0x40;
		if (keyCode == Canvas.KEY_NUM7) mKeys &= ~0x80;
		if (keyCode == Canvas.KEY_NUM8) mKeys &= ~0x100;
		if (keyCode == Canvas.KEY_NUM9) mKeys &= ~0x200;

		if (getGameAction(keyCode) == UP) mKeys &= ~0x1000;
		if (getGameAction(keyCode) == LEFT) mKeys &= ~0x2000;
		if (getGameAction(keyCode) == DOWN) mKeys &= ~0x8000;
		if (getGameAction(keyCode) == RIGHT) mKeys &= ~0x4000;
		if (getGameAction(keyCode) == FIRE) mKeys &= ~0x10000;
	}

	private final boolean saveRecord(String name, byte[] data, int length)
	{
		RecordStore store = null;
		boolean saved;

		try
		{
			RecordStore.listRecordStores();
			store = RecordStore.openRecordStore(name, true);

			if (store.getNumRecords() == 0) store.addRecord(data, 0, length);
			else store.setRecord(1, data, 0, length);
			saved = true;
		}
		catch(Exception ex) { saved = false; }
		finally { try { if (store != null) store.closeRecordStore(); }
		catch(Exception ex){ saved = false; } }
		return saved;
	}

	private final byte[] loadRecord(String name)
	{
		RecordStore rs = null;
		byte[] data = null;

		try
		{
			rs = RecordStore.openRecordStore(name, true);
			data = rs.getRecord(1);
		}
		catch(Exception ex) {}
		finally { try { if (rs != null) rs.closeRecordStore(); }
			catch(Exception ex) {} }
		return data;
	}

   public synchronized void paint(Graphics gfx)
    {
        try
        {
            if (firstPaint) { graphics = gfx; firstPaint = false; }

            // resetPending is consumed as a one-time flag here: resetState runs on the first
            // paint only, and the flag is then cleared.
            if (resetPending) { resetState(); resetPending = false; }

            // A non-negative queuedSound marks a queued sound. Whatever is playing is stopped
            // before the queued one starts.
            if (queuedSound >= 0) { stopIfActive(); playSound(queuedSound); }
            if (screenState == 9 || screenState == 10) graphics.setColor(255, 255, 255);
            else graphics.setColor(0,0,0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(offsetX + (0 - offsetX), offsetY + (0 - offsetY), screenWidth, screenHeight);

            switch (screenState)
            {
                case 1:
                    // enteringScreen works the same way in every state. Whoever switches
                    // screenState sets it, the new state runs its one-time setup, then clears it.
                    // Switching state without setting it skips that setup, so image slots stay
                    // unloaded.
                    if (enteringScreen)
                    {
                        queueSound(0);
                        for (int idx = 6; idx < 26; ++idx)
                        {
                            this.images[idx] = null;
                        }
                        System.gc();
                        for (int idx = 0; idx <= 5; ++idx)
                        {
                            loadFrameImage(idx, 0);
                        }
                        this.menuIndex = 0;
                        this.areasCompleted = 0;
                        this.areaType = 0;
                        this.lives = 10;
                        this.score = 0;
                        this.spawnCostsLife = true;
                        this.levelAdvancing = false;
                        this.cheatUnlocked = false;
                        this.cheatProgress = 0;
                        this.highScore /= 100;
                        accessRecord(false, "CONTRA_I", this.highScore);
                        this.highScore *= 100;
                        this.animFrame = 0;
                        this.frameCounter = 0;
                        this.actionPressed = false;
                        this.enteringScreen = false;
                    }
                    graphics.drawImage(this.images[0], offsetX + 46, offsetY + 41, 20);
                    graphics.drawImage(this.images[1], offsetX + 114, offsetY + 119, 20);
                    graphics.drawImage(this.images[2], offsetX + 26, offsetY + 205, 20);
                    graphics.drawImage(this.images[3], offsetX + 26, offsetY + (120 + 16 * this.menuIndex), 20);
                    // While a press is pending, the first entry blinks. animFrame runs 0..7 here,
                    // so the entry shows on frames 0, 1, 4 and 5.
                    if (!this.actionPressed || this.animFrame / 2 % 2 == 0)
                    {
                        drawSpriteAt(5, 46, 122, 32, 13, 0, 0);
                    }
                    drawSpriteAt(5, 46, 138, 32, 13, 32, 0);
                    drawSpriteAt(5, 46, 154, 32, 13, 64, 0);
                    drawSpriteAt(5, 46, 170, 32, 13, 96, 0);
                    drawSpriteAt(5, 2, 240, 32, 13, 80, 13);
                    if (this.actionPressed)
                    {
                        // Starting needs canAdvance, or more than 100 frames of the press being
                        // held pending. frameCounter counts those frames because actionPressed is
                        // not cleared until the start happens. At 70 ms per frame, 101 frames is
                        // about 7 s.
                        if (this.menuIndex == 0 && (this.canAdvance || this.frameCounter > 100))
                        {
                            for (int idx = 0; idx < 5; ++idx)
                            {
                                this.images[idx] = null;
                            }
                            System.gc();
                            if (this.cheatUnlocked)
                            {
                                this.lives = 30;
                                if (this.playedBefore == 0)
                                {
                                    this.defaultWeapon = 0;
                                }
                                this.cheatProgress = 0;
                                this.cheatUnlocked = false;
                            }
                            this.screenState = 11;
                            this.enteringScreen = true;
                            this.actionPressed = false;
                        }
                        else if (this.menuIndex == 1)
                        {
                            this.screenState = 2;
                            this.enteringScreen = true;
                            this.actionPressed = false;
                        }
                        else if (this.menuIndex == 2)
                        {
                            this.screenState = 3;
                            this.showSecondPage = false;
                            this.introTimer = 0;
                            this.enteringScreen = true;
                            this.actionPressed = false;
                            if (this.images[6] == null)
                            {
                                this.images[6] = Image.createImage("/p46");
                            }
                        }
                        else if (this.menuIndex == 3)
                        {
                            stopIfActive();
                            this.exitRequested = true;
                            this.actionPressed = false;
                        }
                        this.frameCounter++;
                    }
                    this.animFrame = (this.animFrame + 1) % 8;
                    break;
                case 2:
                    if (this.enteringScreen)
                    {
                        this.menuIndex = 0;
                        this.enteringScreen = false;
                    }
                    graphics.drawImage(this.images[3], offsetX + 42, offsetY + (62 + 43 * this.menuIndex), 20);
                    drawSpriteAt(5, 105, 16, 32, 13, 32, 0);
                    drawSpriteAt(5, 62, 64, 32, 13, 48, 13);
                    drawSpriteAt(5, 161, 64, 16, 13, 0, 13 * (1 - this.musicEnabled));
                    if (this.playedBefore == 0)
                    {
                        drawSpriteAt(5, 62, 110, 16, 13, 96, 26);
                        drawSpriteAt(5, 78, 110, 16, 13, 96, 26);
                        drawSpriteAt(5, 94, 110, 16, 13, 96, 26);
                        drawSpriteAt(5, 110, 110, 16, 13, 96, 26);
                    }
                    else
                    {
                        drawSpriteAt(5, 62, 110, 64, 13, 0, 26);
                        if (this.optionValue == 0)
                        {
                            drawSpriteAt(5, 160, 108, 32, 13, 64, 26);
                        }
                        else
                        {
                            drawSpriteAt(5, 160, 108, 25, 15, 25 * (this.optionValue - 1), 39);
                        }
                    }
                    drawSpriteAt(5, 62, 150, 32, 13, 16, 13);
                    drawSpriteAt(5, 2, 240, 32, 13, 80, 13);
                    drawSpriteAt(5, 204, 240, 32, 13, 16, 13);
                    if (this.actionPressed)
                    {
                        this.lastKeyCode = 0;
                        if (this.menuIndex == 0)
                        {
                            this.musicEnabled = (this.musicEnabled + 1) % 2;
                            if (this.musicEnabled == 0)
                            {
                                stopIfActive();
                                this.canAdvance = true;
                            }
                        }
                        else if (this.menuIndex == 1)
                        {
                            if (this.playedBefore == 1)
                            {
                                // optionValue cycles 0..4 and is copied into weaponType.
                                this.optionValue = (this.optionValue + 1) % 5;
                                this.weaponType = this.optionValue;
                            }
                        }
                        else
                        {
                            this.screenState = 1;
                            this.enteringScreen = true;
                        }
                        this.actionPressed = false;
                    }
                    break;
                case 3:
                    if (this.enteringScreen)
                    {
                        this.frameCounter = 0;
                        this.menuIndex = 0;
                        this.enteringScreen = false;
                    }
                    if (this.actionPressed)
                    {
                        this.lastKeyCode = 0;
                        this.screenState = 1;
                        this.enteringScreen = true;
                        this.actionPressed = false;
                    }
                    if (!this.showSecondPage)
                    {
                        // frameCounter is reset to 0 on entry, so the first page starts 10 pixels
                        // above the top.
                        graphics.drawImage(this.images[4], offsetX + 0, offsetY + (this.frameCounter - 10), 20);
                    }
                    else
                    {
                        graphics.drawImage(this.images[6], offsetX + 0, offsetY + 0, 20);
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight + 40);
                    graphics.fillRect(offsetX + (0 - offsetX), offsetY + 224, screenWidth, offsetY + 40);
                    drawSpriteAt(5, 204, 240, 32, 13, 16, 13);
                    break;
                case 4:
                    if (this.enteringScreen)
                    {
                        this.frameCounter = 0;
                        if (this.images[5] != null)
                        {
                            this.images[5] = null;
                        }
                        for (int idx = 9; idx < 26; ++idx)
                        {
                            this.images[idx] = null;
                        }
                        System.gc();
                        for (int idx = 6; idx <= 8; ++idx)
                        {
                            loadFrameImage(idx, 0);
                        }
                        this.enteringScreen = false;
                    }
                    this.frameCounter++;
                    // The intro lasts 32 frames, about 2.2 s at 70 ms, and then hands over to
                    // state 8 with enteringScreen set, so the area data loads once.
                    if (this.frameCounter >= 32)
                    {
                        this.screenState = 8;
                        this.enteringScreen = true;
                    }
                    graphics.drawImage(this.images[8], offsetX + 60, offsetY + 80, 20);
                    drawSpriteAt(7, 76, 85, 8, 8, 80, 0);
                    drawNumber(this.lives, 92, 85, 2);
                    drawSpriteAt(6, 60, 57, 32, 13, 160, 0);
                    drawSpriteAt(6, 60, 105, 48, 13, 128, 0);
                    drawSpriteAt(6, 60, 129, 16, 13, 256, 0);
                    drawSpriteAt(6, 76, 129, 16, 13, this.areaType * 16, 0);
                    drawSpriteAt(6, 92, 129, 16, 13, 256, 13);
                    drawSpriteAt(6, 60, 152, 64, 13, this.areaType % 4 * 64, 13 + this.areaType / 4 * 13);
                    if (this.frameCounter / 4 % 2 == 0)
                    {
                        drawNumber(this.score, 128, 59, 7);
                        drawNumber(this.highScore, 128, 107, 7);
                    }
                    break;
                case 5:
                    if (this.enteringScreen)
                    {
                        this.animFrame = 0;
                        for (int idx = 8; idx < 26; ++idx)
                        {
                            this.images[idx] = null;
                        }
                        System.gc();
                        for (int idx = 6; idx <= 7; ++idx)
                        {
                            loadFrameImage(idx, 0);
                        }
                        queueSound(1);
                        this.frameCounter = 0;
                        this.actionPressed = false;
                        this.enteringScreen = false;
                    }
                    drawSpriteAt(6, 60, 57, 32, 13, 160, 0);
                    drawSpriteAt(6, 60, 105, 48, 13, 128, 0);
                    drawSpriteAt(6, 60, 152, 64, 13, 192, 0);
                    drawSpriteAt(6, 60, 200, 48, 13, 256, 26);
                    drawSpriteAt(6, 108, 200, 32, 13, 272, 13);
                    if (this.animFrame / 4 % 2 == 0)
                    {
                        drawNumber(this.score, 128, 59, 7);
                        drawNumber(this.highScore, 128, 107, 7);
                    }
                    if (this.actionPressed)
                    {
                        if (this.canAdvance || this.frameCounter > 100)
                        {
                            this.screenState = 1;
                            this.enteringScreen = true;
                            this.actionPressed = false;
                        }
                        this.frameCounter++;
                    }
                    this.animFrame = (this.animFrame + 1) % 8;
                    break;
                case 6:
                    if (this.topOptionSelected)
                    {
                        graphics.drawImage(this.images[8], offsetX + 80, offsetY + 100, 20);
                    }
                    else
                    {
                        graphics.drawImage(this.images[8], offsetX + 80, offsetY + 120, 20);
                    }
                    drawSpriteAt(9, 100, 100, 64, 13, 0, 0);
                    drawSpriteAt(9, 100, 120, 80, 13, 96, 0);
                    drawSpriteAt(9, 2, 240, 32, 13, 64, 0);
                    drawSpriteAt(9, 204, 240, 32, 13, 96, 0);
                    if (this.paused)
                    {
                        queueSound(this.resumeMusic[this.areaType]);
                        this.screenState = 7;
                        this.pauseShown = false;
                        this.paused = false;
                        this.mKeys = 0;
                        this.resumeRequested = false;
                    }
                    break;
                case 7:
                    // translate raw key bits into movement and fire flags
                    this.actionMask = 0;
                    this.keyState = this.mKeys;
                    if ((this.keyState & 4) != 0 || (this.keyState & 0x1000) != 0)
                    {
                        this.actionMask |= 2;
                    }
                    if ((this.keyState & 16) != 0 || (this.keyState & 0x2000) != 0)
                    {
                        this.actionMask |= 1;
                    }
                    if ((this.keyState & 64) != 0 || (this.keyState & 0x4000) != 0)
                    {
                        this.actionMask |= 4;
                    }
                    if ((this.keyState & 256) != 0 || (this.keyState & 0x8000) != 0)
                    {
                        this.actionMask |= 8;
                    }

                    if ((this.keyState & 2) != 0)
                    {
                        this.actionMask |= 2;
                        this.actionMask |= 1;
                    }
                    if ((this.keyState & 8) != 0)
                    {
                        this.actionMask |= 2;
                        this.actionMask |= 4;
                    }
                    if ((this.keyState & 128) != 0)
                    {
                        this.actionMask |= 8;
                        this.actionMask |= 1;
                    }
                    if ((this.keyState & 512) != 0)
                    {
                        this.actionMask |= 8;
                        this.actionMask |= 4;
                    }
                    if ((this.keyState & 32) != 0 || (this.keyState & 0x10000) != 0)
                    {
                        this.actionMask |= 16;
                    }
                    // opposite directions cancel each other
                    if ((this.actionMask & 2) != 0 && (this.actionMask & 8) != 0)
                    {
                        this.actionMask &= -3;
                        this.actionMask &= -9;
                    }
                    if ((this.actionMask & 1) != 0 && (this.actionMask & 4) != 0)
                    {
                        this.actionMask &= -2;
                        this.actionMask &= -5;
                    }
                    int jumpStep = 0;
                    if (this.phase == 2)
                    {
                        int hit;
                        if (this.areaType == 2)
                        {
                            hit = getTileCollision(this.scrollX + this.playerY, this.playerX, 1, -1, -1);
                        }
                        else
                        {
                            hit = getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 1, -1, -1);
                        }
                        if (hit < 0 && this.moveInput <= -1)
                        {
                            this.playerY += 8;
                            if (this.playerY >= 240)
                            {
                                this.phase = 6;
                                this.actionTimer = 1;
                            }
                        }
                        else if (hit % 2 != 1 && this.moveInput <= -1)
                        {
                            if (hit == 4)
                            {
                                this.phase = 4;
                                jumpStep = 2;
                            }
                        }
                        else
                        {
                            this.phase = 0;
                        }
                    }
                    else if (this.phase == 3)
                    {
                        if (this.actionTimer <= 9)
                        {
                            if (this.actionTimer < 8)
                            {
                                if (this.areaType == 2)
                                {
                                    if (this.playerY >= 120)
                                    {
                                        this.playerY -= 8;
                                    }
                                    else if (this.scrollX > this.scrollLimit[this.areaType])
                                    {
                                        this.scrollX -= 8;
                                    }
                                }
                                else if (this.areaType != 5 && this.areaType != 6)
                                {
                                    this.playerY -= 8;
                                }
                                else if (getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 4, -1, -1) != 2)
                                {
                                    this.playerY -= 8;
                                }
                            }
                            this.actionTimer++;
                        }
                        else if (this.areaType != 1 && this.areaType != 3)
                        {
                            int hit;
                            if (this.areaType == 2)
                            {
                                hit = getTileCollision(this.scrollX + this.playerY, this.playerX, 1, -1, -1);
                            }
                            else
                            {
                                hit = getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 1, -1, -1);
                            }
                            if (hit < 0 && this.moveInput <= -1)
                            {
                                this.playerY += 8;
                                if (this.playerY >= 240)
                                {
                                    this.phase = 6;
                                    this.actionTimer = 1;
                                }
                            }
                            else if (hit % 2 != 1 && this.moveInput <= -1)
                            {
                                if (hit == 4)
                                {
                                    this.phase = 4;
                                    jumpStep = 2;
                                }
                            }
                            else
                            {
                                this.phase = 0;
                            }
                        }
                        else if (this.playerY >= 176 + this.tileMap[this.scrollX] / 4 * 40)
                        {
                            this.phase = 0;
                            this.actionTimer = 0;
                        }
                        else
                        {
                            this.playerY += 8;
                        }
                    }
                    else if (this.phase == 6)
                    {
                        if (this.areaType != 1 && this.areaType != 3)
                        {
                            int hit;
                            if (this.areaType == 2)
                            {
                                hit = getTileCollision(this.scrollX + this.playerY, this.playerX, 1, this.facing, -1);
                            }
                            else
                            {
                                hit = getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 1, this.facing, -1);
                            }
                            if (hit != 30)
                            {
                                if (this.facing == 0)
                                {
                                    if (this.playerX > 16)
                                    {
                                        this.playerX -= 4;
                                    }
                                }
                                else if (this.areaType == 2)
                                {
                                    if (this.playerX < 224)
                                    {
                                        this.playerX += 4;
                                    }
                                }
                                else if (this.playerX < 120)
                                {
                                    this.playerX += 4;
                                }
                                else if (this.scrollX < this.scrollLimit[this.areaType])
                                {
                                    this.scrollX += 4;
                                }
                                else if (this.playerX < 208)
                                {
                                    this.playerX += 4;
                                }
                            }
                        }
                        if (this.actionTimer == 1 && this.lives == 0)
                        {
                            this.paused = false;
                        }
                        if (this.areaType != 1 && this.areaType != 3)
                        {
                            if (this.actionTimer <= 4)
                            {
                                if (this.actionTimer < 3)
                                {
                                    this.playerY -= 8;
                                }
                                this.actionTimer++;
                            }
                            else
                            {
                                int hit;
                                if (this.areaType == 2)
                                {
                                    hit = getTileCollision(this.scrollX + this.playerY, this.playerX, 1, -1, -1);
                                }
                                else
                                {
                                    hit = getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 1, -1, -1);
                                }
                                if (hit % 2 == 1)
                                {
                                    this.phase = 7;
                                    this.actionTimer = 0;
                                }
                                else
                                {
                                    this.playerY += 8;
                                    if (this.playerY > 264)
                                    {
                                        this.spawnCostsLife = true;
                                        resetPlayer();
                                    }
                                }
                            }
                        }
                        else if (this.actionTimer <= 6)
                        {
                            if (this.actionTimer < 5)
                            {
                                this.playerY -= 8;
                            }
                            this.actionTimer++;
                        }
                        else if (this.playerY >= 176 + this.tileMap[this.scrollX] / 4 * 40)
                        {
                            this.phase = 7;
                            this.actionTimer = 0;
                        }
                        else
                        {
                            this.playerY += 8;
                        }
                    }
                    else if (this.phase == 7)
                    {
                        // phase 7 holds for 21 frames and then resets the player with
                        // spawnCostsLife set.
                        this.actionTimer++;
                        if (this.actionTimer > 20)
                        {
                            this.spawnCostsLife = true;
                            resetPlayer();
                        }
                    }
                    else if (this.phase == 8)
                    {
                        this.actionTimer++;
                        if (this.actionTimer > 12)
                        {
                            this.phase = 0;
                            this.actionTimer = 0;
                        }
                    }
                    else if (this.phase == 9)
                    {
                        if (this.actionTimer < 12)
                        {
                            this.playerX = this.bonusCounter + (67 - this.bonusCounter * 9 / 16) * this.actionTimer / 35;
                            this.playerY -= 2;
                            this.actionTimer++;
                        }
                        else
                        {
                            this.scrollX++;
                            this.playerX = this.bonusCounter;
                            this.bonusCounter = 0;
                            if (this.tileMap[this.scrollX] % 4 == 0)
                            {
                                this.phase = 3;
                                this.actionTimer = 3;
                                this.screenCleared = false;
                                this.eventState = -1;
                                this.frameCounter = -1;
                                this.groupSpawnAllowed = true;
                            }
                            else
                            {
                                this.phase = 0;
                                this.actionTimer = 0;
                                this.playerY = 176;
                                this.screenCleared = true;
                                clearEntities(1);
                            }
                        }
                    }
                    // walking becomes 1 when a horizontal move is taken, and that advances the
                    // walk cycle when the sprite is chosen.
                    int walking = 0;
                    if (this.areaType != 1 && this.areaType != 3)
                    {
                        // aimDirection starts as 0 for facing 0 and 4 for facing 1. The direction
                        // branches then refine it: 1, 3, 5 and 7 are the aimed variants, 2 is the
                        // plain upward aim and 6 is the jump with down held.
                        this.aimDirection = this.facing << 2;
                    }
                    else
                    {
                        this.aimDirection = 2;
                    }
                    if (this.phase <= 5 && !this.areaCleared)
                    {
                        boolean straightAim = true;
                        if (this.actionPressed && this.actionTimer == 0)
                        {
                            if (this.phase == 0)
                            {
                                this.phase = 3;
                                if (this.areaType == 2)
                                {
                                    this.actionTimer = 2;
                                }
                                else
                                {
                                    this.actionTimer = 1;
                                }
                            }
                            else if (this.phase == 1 && this.areaType != 1 && this.areaType != 3)
                            {
                                int hit;
                                if (this.areaType == 2)
                                {
                                    hit = getTileCollision(this.scrollX + this.playerY, this.playerX, 2, -1, -1);
                                }
                                else
                                {
                                    hit = getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 2, -1, -1);
                                }
                                if (hit == 3)
                                {
                                    this.phase = 2;
                                    this.playerY += 8;
                                }
                            }
                        }
                        if (this.dropPressed && this.actionTimer == 0 && this.phase == 0 && this.areaType != 1 && this.areaType != 3)
                        {
                            int hit;
                            if (this.areaType == 2)
                            {
                                hit = getTileCollision(this.scrollX + this.playerY, this.playerX, 2, -1, -1);
                            }
                            else
                            {
                                hit = getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 2, -1, -1);
                            }
                            if (hit == 3)
                            {
                                this.phase = 2;
                                this.playerY += 8;
                            }
                        }
                        // actionPressed and dropPressed are one-shot and are consumed every frame.
                        // phase 1 is dropped here and set again further down only if down is still
                        // held, so crouching lasts only as long as the key does.
                        this.actionPressed = false;
                        this.dropPressed = false;
                        if (this.phase == 1)
                        {
                            this.phase = 0;
                        }
                        if ((this.actionMask & 1) != 0)
                        {
                            this.facing = 1;
                            walking = 1;
                            if ((this.actionMask & 8) == 0 || this.phase != 4 && (this.areaType != 1 && this.areaType != 3 || this.tileMap[this.scrollX] == 4))
                            {
                                if (this.areaType != 1 && this.areaType != 3)
                                {
                                    int hit;
                                    if (this.areaType == 2)
                                    {
                                        hit = getTileCollision(this.scrollX + this.playerY, this.playerX, 0, this.facing, this.phase);
                                    }
                                    else
                                    {
                                        hit = getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 0, this.facing, this.phase);
                                    }
                                    if (hit == 100 && this.phase == 0 && this.moveInput == -1)
                                    {
                                        this.phase = 2;
                                    }
                                    if (hit >= 0 && hit != 20)
                                    {
                                        if (hit == 4 && this.phase == 0)
                                        {
                                            this.phase = 4;
                                            jumpStep = 2;
                                        }
                                        else if (hit == 1 && this.phase == 4)
                                        {
                                            this.phase = 0;
                                            jumpStep = 1;
                                        }
                                        if (this.playerX > 12)
                                        {
                                            this.playerX -= 4;
                                        }
                                    }
                                }
                                else if (this.playerX > 44 - this.tileMap[this.scrollX] / 4 * 12)
                                {
                                    this.playerX -= 4;
                                }
                                this.aimDirection = 4;
                                if ((this.actionMask & 2) != 0 && (this.areaType != 1 && this.areaType != 3 || this.tileMap[this.scrollX] == 4))
                                {
                                    this.aimDirection = 3;
                                    straightAim = false;
                                }
                                else if ((this.actionMask & 8) != 0 && this.phase != 4 && this.areaType != 1 && this.areaType != 3)
                                {
                                    this.aimDirection = 5;
                                    straightAim = false;
                                }
                            }
                        }
                        else if ((this.actionMask & 4) != 0)
                        {
                            this.facing = 0;
                            walking = 1;
                            if ((this.actionMask & 8) == 0 || this.phase != 4 && (this.areaType != 1 && this.areaType != 3 || this.tileMap[this.scrollX] == 4))
                            {
                                if (this.areaType != 1 && this.areaType != 3)
                                {
                                    int hit;
                                    if (this.areaType == 2)
                                    {
                                        hit = getTileCollision(this.scrollX + this.playerY, this.playerX, 0, this.facing, this.phase);
                                    }
                                    else
                                    {
                                        hit = getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 0, this.facing, this.phase);
                                    }
                                    if (hit == 100 && this.phase == 0 && this.moveInput == -1)
                                    {
                                        this.phase = 2;
                                    }
                                    if (hit >= 0 && hit != 20)
                                    {
                                        if (hit == 4 && this.phase == 0)
                                        {
                                            this.phase = 4;
                                            jumpStep = 2;
                                        }
                                        else if (hit == 1 && this.phase == 4)
                                        {
                                            this.phase = 0;
                                            jumpStep = 1;
                                        }
                                        if (this.areaType == 2)
                                        {
                                            if (this.playerX < 228)
                                            {
                                                this.playerX += 4;
                                            }
                                        }
                                        else if (this.playerX < 120)
                                        {
                                            this.playerX += 4;
                                        }
                                        else if (this.scrollX < this.scrollLimit[this.areaType])
                                        {
                                            this.scrollX += 4;
                                        }
                                        else if (this.playerX < 208)
                                        {
                                            this.playerX += 4;
                                        }
                                    }
                                }
                                else if (this.playerX < 196 + this.tileMap[this.scrollX] / 4 * 12)
                                {
                                    this.playerX += 4;
                                }
                                this.aimDirection = 0;
                                if ((this.actionMask & 2) != 0 && (this.areaType != 1 && this.areaType != 3 || this.tileMap[this.scrollX] == 4))
                                {
                                    this.aimDirection = 1;
                                    straightAim = false;
                                }
                                else if ((this.actionMask & 8) != 0 && this.phase != 4 && this.areaType != 1 && this.areaType != 3)
                                {
                                    this.aimDirection = 7;
                                    straightAim = false;
                                }
                            }
                        }
                        if ((this.actionMask & 8) != 0 && straightAim && (this.areaType != 1 && this.areaType != 3 || (this.areaType == 1 || this.areaType == 3) && this.tileMap[this.scrollX] < 4))
                        {
                            if (this.phase == 0)
                            {
                                this.phase = 1;
                            }
                            else if (this.phase == 4)
                            {
                                this.phase = 5;
                            }
                            else if (this.phase == 3 && this.areaType != 1 && this.areaType != 3)
                            {
                                this.aimDirection = 6;
                            }
                        }
                        else if ((this.actionMask & 2) != 0 && straightAim)
                        {
                            if (this.areaType != 1 && this.areaType != 3)
                            {
                                this.aimDirection = 2;
                            }
                            else if (this.phase == 0 && this.tileMap[this.scrollX] == 0 && !this.screenCleared)
                            {
                                this.phase = 8;
                                this.actionTimer = 1;
                            }
                            else if (this.phase == 0 && this.screenCleared)
                            {
                                this.phase = 9;
                                this.actionTimer = 1;
                                this.bonusCounter = this.playerX;
                                this.screenCleared = false;
                            }
                        }
                    }
                    if (this.areaType == 2 || this.areaType == 6)
                    {
                        if (this.moveInput == 1)
                        {
                            if (this.areaType == 2)
                            {
                                this.playerX -= 4;
                            }
                            else if ((getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 4, -1, -1) != 2 || this.phase == 1) && this.playerX > 8)
                            {
                                this.playerX -= 4;
                            }
                        }
                        else if (this.moveInput == 0)
                        {
                            if (this.areaType == 2)
                            {
                                this.playerX += 4;
                            }
                            else if (getTileCollision(this.scrollX - this.scrollX % 8 + this.playerX, this.playerY, 4, -1, -1) != 2 || this.phase == 1)
                            {
                                if (this.playerX < 120)
                                {
                                    this.playerX += 4;
                                }
                                else if (this.scrollX < this.scrollLimit[this.areaType])
                                {
                                    this.scrollX += 4;
                                }
                                else if (this.playerX < 208)
                                {
                                    this.playerX += 4;
                                }
                            }
                        }
                        this.moveInput = -1;
                    }
                    if (!this.areaCleared || this.cutsceneStep <= 131)
                    {
                        if (this.areaType == 0 && this.scrollX < 1728)
                        {
                            fillRectColor(0, 180, 240, 60, 0, 115, 239);
                        }
                        else if (this.areaType == 5 && this.scrollX >= 3024)
                        {
                            int red, green, blue;
                            if (this.animFrame % 4 == 0)
                            {
                                red = 255;
                                green = 119;
                                blue = 99;
                            }
                            else if (this.animFrame % 4 == 2)
                            {
                                red = 167;
                                green = 0;
                                blue = 0;
                            }
                            else
                            {
                                red = 219;
                                green = 43;
                                blue = 0;
                            }
                            // The rectangle starts at 3264 - scrollX and is scrollX + 240 - 3264
                            // wide, so it always ends at x 240. At scrollX 3100 it spans x
                            // 164..240. The colour cycles with animFrame % 4, with 1 and 3
                            // sharing the middle colour.
                            fillRectColor(3264 - this.scrollX, 64, this.scrollX + 240 - 3264, 144, red, green, blue);
                        }
                        else if (this.areaType == 7 && this.scrollX >= 2448)
                        {
                            int red, green, blue;
                            if (this.bonusCounter == 1)
                            {
                                red = 71;
                                green = 0;
                                blue = 159;
                            }
                            else
                            {
                                red = 0;
                                green = 131;
                                blue = 139;
                            }
                            fillRectColor(2688 - this.scrollX, 48, this.scrollX + 240 - 2688, 144, red, green, blue);
                            fillRectColor(2688 - this.scrollX, 80, 16, 80, 0, 0, 0);
                            fillRectColor(2704 - this.scrollX, 96, 16, 48, 0, 0, 0);
                            fillRectColor(2736 - this.scrollX, 96, 32, 32, 0, 0, 0);
                        }
                        if (this.areaType == 2)
                        {
                            // vertically scrolling stage: tiles laid out row by row
                            int rowCount = 16;
                            if (this.scrollX == this.scrollLimit[this.areaType] || this.scrollX == 1936)
                            {
                                rowCount = 15;
                            }
                            for (int row = 0; row < rowCount; ++row)
                            {
                                for (int col = 0; col < 15; ++col)
                                {
                                    if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) != 0)
                                    {
                                        drawSprite(19, col * 16, row * 16 - this.scrollX % 16, 16, 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) % 15 * 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) / 15 * 16);
                                    }
                                }
                            }
                            if (this.eventState < 0 && this.scrollX <= 224)
                            {
                                fillRectColor(0, 0, 240, 224 - this.scrollX, 0, 0, 0);
                            }
                        }
                        else if (this.areaType != 1 && this.areaType != 3)
                        {
                            for (int row = 0; row < 16 - this.scrollX / this.scrollLimit[this.areaType]; ++row)
                            {
                                for (int col = 0; col < 15; ++col)
                                {
                                    if (this.areaType == 5)
                                    {
                                        if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) != 0)
                                        {
                                            // Tiles 86, 112 and 128 flicker. When animFrame / 2 %
                                            // 2 is 0, the multiplier makes the source cell (0, 0)
                                            // instead of the tile's own cell.
                                            if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) == 86 || (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) == 112 || (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) == 128)
                                            {
                                                drawSprite(19, row * 16 - this.scrollX % 16, col * 16, 16, 16, this.animFrame / 2 % 2 * (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) % 15 * 16, this.animFrame / 2 % 2 * (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) / 15 * 16);
                                            }
                                            else
                                            {
                                                drawSprite(19, row * 16 - this.scrollX % 16, col * 16, 16, 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) % 15 * 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) / 15 * 16);
                                            }
                                        }
                                    }
                                    else if (this.areaType == 7)
                                    {
                                        if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) == 20)
                                        {
                                            int color;
                                            if (this.animFrame % 4 == 0)
                                            {
                                                color = 5830808;
                                            }
                                            else if (this.animFrame % 4 == 1)
                                            {
                                                color = 12517567;
                                            }
                                            else if (this.animFrame % 4 == 2)
                                            {
                                                color = 9138944;
                                            }
                                            else
                                            {
                                                color = 16742243;
                                            }
                                            fillRectColor(row * 16 - this.scrollX % 16, col * 16, 16, 16, color >> 16 & 255, color >> 8 & 255, color & 255);
                                        }
                                        if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) != 0)
                                        {
                                            drawSprite(19, row * 16 - this.scrollX % 16, col * 16, 16, 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) % 15 * 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) / 15 * 16);
                                        }
                                    }
                                    else if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) != 0)
                                    {
                                        drawSprite(19, row * 16 - this.scrollX % 16, col * 16, 16, 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) % 15 * 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) / 15 * 16);
                                    }
                                }
                            }
                        }
                        else
                        {
                            for (int row = 0; row < 15; ++row)
                            {
                                for (int col = 0; col < 15; ++col)
                                {
                                    if (this.tileMap[this.scrollX] != 0 || col < 4 || col > 6 || (row < 1 || row > 4) && (row < 10 || row > 13))
                                    {
                                        drawSprite(19, row * 16, col * 16, 16, 16, (this.bgTiles[row * 15 + col + this.tileMap[this.scrollX] * 225] & 255) % 15 * 16, (this.bgTiles[row * 15 + col + this.tileMap[this.scrollX] * 225] & 255) / 15 * 16);
                                    }
                                }
                            }
                            if (this.tileMap[this.scrollX] == 0)
                            {
                                graphics.setClip(0, 0, screenWidth, screenHeight + 40);
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(offsetX + 82, offsetY + 118, offsetX + 158, offsetY + 118);
                                graphics.drawLine(offsetX + 71, offsetY + 129, offsetX + 169, offsetY + 129);
                                graphics.drawLine(offsetX + 53, offsetY + 147, offsetX + 187, offsetY + 147);
                                // In area 1 the panel stays while eventState is -1. In area 3 it
                                // is hidden only on frames where frameCounter % 100 is 0.
                                if (this.areaType == 1 && this.eventState == -1 || this.areaType == 3 && this.frameCounter % 100 != 0)
                                {
                                    int red, green, blue;
                                    if (this.areaType == 1)
                                    {
                                        red = 167;
                                        green = 0;
                                        blue = 0;
                                    }
                                    else
                                    {
                                        red = 0;
                                        green = 71;
                                        blue = 0;
                                    }
                                    fillRectColor(89, 64, 62, 47, red, green, blue);
                                    if (this.scrollX < 16 + this.areaType / 3 * 12)
                                    {
                                        drawSprite(17, 104, 72, 16, 8, 64, 0);
                                        drawSprite(17, 120, 72, 16, 8, 72, 0);
                                        for (int step = 0; step < 4; ++step)
                                        {
                                            drawSprite(17, 104, 80 + (step << 3), 8, 8, 88 + step / 3 * 16, 0);
                                            drawSprite(17, 128, 80 + (step << 3), 8, 8, 96 + step / 3 * 16, 0);
                                        }
                                    }
                                    for (int step = 0; step < 18; ++step)
                                    {
                                        drawSprite(17, 48 + (step << 3), 136, 8, 8, 112, 8 + (this.animFrame % 2 << 3));
                                        drawSprite(17, 48 + (step << 3), 152, 8, 8, 112, 8 + (this.animFrame % 2 << 3));
                                    }
                                }
                            }
                            else if (this.tileMap[this.scrollX] == 1)
                            {
                                graphics.setClip(0, 0, screenWidth, screenHeight + 40);
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(offsetX + 77, offsetY + 123, offsetX + 163, offsetY + 123);
                                graphics.drawLine(offsetX + 63, offsetY + 137, offsetX + 177, offsetY + 137);
                                graphics.drawLine(offsetX + 24, offsetY + 177, offsetX + 216, offsetY + 177);
                            }
                            else if (this.tileMap[this.scrollX] == 2)
                            {
                                graphics.setClip(0, 0, screenWidth, screenHeight + 40);
                                graphics.setColor(0, 0, 0);
                                graphics.drawLine(offsetX + 72, offsetY + 128, offsetX + 168, offsetY + 128);
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(offsetX + 53, offsetY + 147, offsetX + 187, offsetY + 147);
                            }
                        }
                    }

                    // In area 3, entering a room of value 0 moves frameCounter from -1 to 0,
                    // which triggers the one-time spawn further down.
                    if (this.areaType == 3)
                    {
                        if (this.frameCounter == -1 && this.tileMap[this.scrollX] == 0)
                        {
                            this.frameCounter = 0;
                        }
                    }
                    else if (this.areaType == 4 || this.areaType == 7)
                    {
                        // In areas 4 and 7, bonusCounter reaching 30 triggers clearEntities(0)
                        // once and then resets the counter.
                        if (this.bonusCounter == 30)
                        {
                            this.bonusCounter = 0;
                            this.clearEntities(0);
                        }
                    }
                    else if (this.areaType == 5 && this.eventState >= 0 && (!this.areaCleared || this.cutsceneStep < 1))
                    {
                        drawSprite(19, this.scrollLimit[this.areaType] - this.scrollX + 224, 96, 16, 16, 80, 144);
                        int seg;
                        for (seg = 0; seg < 4; ++seg)
                        {
                            drawSprite(19, this.scrollLimit[this.areaType] - this.scrollX + 224, 112 + seg * 16, 16, 16, 96, 144);
                        }
                        drawSprite(19, this.scrollLimit[this.areaType] - this.scrollX + 224, 112 + seg * 16, 16, 16, 112, 144);
                    }
                    // While areaCleared is set, cutsceneStep counts the frames of the closing
                    // sequence: step 0 sets it up, step 24 returns control, and past step 131 the
                    // game moves to the next area.
                    if (this.areaCleared)
                    {
                        if (this.areaType == 0)
                        {
                            if (this.cutsceneStep < 8)
                            {
                                fillRectColor(128, 160, 48, 64, 0, 0, 0);
                            }
                            else if (this.cutsceneStep >= 8 && this.cutsceneStep < 17)
                            {
                                fillRectColor(128, 160, 80, 64, 0, 0, 0);
                            }
                            else if (this.cutsceneStep >= 17)
                            {
                                fillRectColor(128, 160, 112, 64, 0, 0, 0);
                            }
                            if (this.cutsceneStep >= 0 && this.screenState == 7)
                            {
                                drawSprite(20, 128, 160, 48, 64, 0, 16);
                            }
                            if (this.cutsceneStep >= 8 && this.screenState == 7)
                            {
                                drawSprite(20, 176, 160, 32, 64, 48, 16);
                            }
                            if (this.cutsceneStep >= 17 && this.screenState == 7)
                            {
                                drawSprite(20, 208, 160, 16, 64, 64, 16);
                                drawSprite(20, 224, 160, 16, 64, 64, 16);
                            }
                            for (int seg = 0; seg < 14; ++seg)
                            {
                                this.tileMap[this.scrollX / 16 + 9 + seg] = 0;
                            }
                            this.tileMap[this.scrollX / 16 + 9 + 14] = 1;
                        }
                        if (this.cutsceneStep == 0)
                        {
                            this.paused = false;
                            queueSound(3);
                            if (this.areaType != 7)
                            {
                                this.clearEntities(0);
                            }
                            if (this.areaType == 0)
                            {
                                this.addSprite(6, this.scrollX + 160, 176, 0, 0, 0);
                                this.addSprite(6, this.scrollX + 160, 208, 0, 0, 0);
                            }
                            else if (this.areaType == 2)
                            {
                                for (int seg = 0; seg < 4; ++seg)
                                {
                                    this.addSprite(6, 56 + seg * 32 + 16, 32, 0, 0, 0);
                                }
                                for (int seg = 0; seg < 5; ++seg)
                                {
                                    for (int sub = 0; sub < 2; ++sub)
                                    {
                                        this.addSprite(6, 88 + sub * 32 + 16, 64 + seg * 32, 0, 0, 0);
                                    }
                                }
                            }
                        }
                        else if (this.cutsceneStep <= 4)
                        {
                            if (this.areaType == 5)
                            {
                                drawSprite(19, 224, 96, 16, 16, 80, 144);
                                int seg;
                                for (seg = 0; seg < 4 - this.cutsceneStep; ++seg)
                                {
                                    drawSprite(19, 224, 112 + seg * 16, 16, 16, 96, 144);
                                }
                                drawSprite(19, 224, 112 + seg * 16, 16, 16, 112, 144);
                            }
                            else if (this.cutsceneStep == 2)
                            {
                                if (this.areaType == 7)
                                {
                                    this.addSprite(6, this.scrollX + 160, 96, 0, 0, 0);
                                    this.addSprite(6, this.scrollX + 192, 96, 0, 0, 0);
                                }
                            }
                            else if (this.cutsceneStep == 4 && this.areaType == 7)
                            {
                                this.addSprite(6, this.scrollX + 160, 128, 0, 0, 0);
                                this.addSprite(6, this.scrollX + 208, 80, 0, 0, 0);
                                this.addSprite(6, this.scrollX + 208, 144, 0, 0, 0);
                            }
                        }
                        else if (this.cutsceneStep == 5)
                        {
                            if (this.areaType == 5)
                            {
                                drawSprite(19, 224, 102, 16, 16, 128, 144);
                            }
                        }
                        else if (this.cutsceneStep == 6)
                        {
                            if (this.areaType == 7)
                            {
                                this.addSprite(6, this.scrollX + 176, 112, 0, 0, 0);
                                this.addSprite(6, this.scrollX + 144, 80, 0, 0, 0);
                                this.addSprite(6, this.scrollX + 144, 144, 0, 0, 0);
                            }
                        }
                        else if (this.cutsceneStep == 8)
                        {
                            if (this.areaType == 0)
                            {
                                this.addSprite(6, this.scrollX + 192, 176, 0, 0, 0);
                                this.addSprite(6, this.scrollX + 192, 208, 0, 0, 0);
                            }
                            else if (this.areaType == 7)
                            {
                                this.addSprite(6, this.scrollX + 112, 48, 0, 0, 0);
                                this.addSprite(6, this.scrollX + 176, 192, 0, 0, 0);
                                this.clearEntities(0);
                            }
                        }
                        else if (this.cutsceneStep == 17)
                        {
                            if (this.areaType == 0)
                            {
                                this.addSprite(6, this.scrollX + 224, 176, 0, 0, 0);
                                this.addSprite(6, this.scrollX + 224, 208, 0, 0, 0);
                            }
                        }
                        else if (this.cutsceneStep == 24)
                        {
                            if (this.phase <= 5)
                            {
                                this.phase = 0;
                            }
                            queueSound(2);
                        }
                        else if (this.cutsceneStep > 24 && this.phase < 6)
                        {
                            if (this.areaType == 2 && this.playerX > 120 || this.areaType == 1 || this.areaType == 3)
                            {
                                this.facing = 1;
                                this.aimDirection = 4;
                            }
                            else
                            {
                                this.facing = 0;
                                this.aimDirection = 0;
                            }
                            if (this.areaType == 7)
                            {
                                if (this.cutsceneStep == 120)
                                {
                                    this.playerVisible = false;
                                }
                                else if (this.cutsceneStep > 120 && this.cutsceneStep <= 131)
                                {
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    graphics.setColor(0, 0, 0);
                                    for (int seg = 0; seg < 24; ++seg)
                                    {
                                        graphics.fillRect(offsetX + 0, offsetY + seg * 10, 240, this.cutsceneStep - 121);
                                    }
                                }
                            }
                            else
                            {
                                walking = 1;
                                if (this.areaType == 2 && this.phase == 0 && this.playerX > 104 && this.playerX < 136)
                                {
                                    this.phase = 3;
                                    this.actionTimer = 1;
                                }
                                else if (this.areaType != 1 && this.areaType != 3 || this.bonusCounter != 10 || this.phase != 0)
                                {
                                    if (this.areaType != 2 || this.phase != 3)
                                    {
                                        this.playerX += 4 * (1 - (this.facing << 1));
                                    }
                                }
                                else
                                {
                                    walking = 0;
                                    this.playerY -= 4;
                                    this.facing = 0;
                                    this.aimDirection = 0;
                                    for (int seg = 0; seg < 3; ++seg)
                                    {
                                        drawSprite(16, seg << 3, this.playerY + 8, 8, 8, 72, 184);
                                    }
                                }
                                if (this.areaType == 0)
                                {
                                    if (this.playerX < 144)
                                    {
                                        if (getTileCollision(this.scrollX + this.playerX, this.playerY, 0, -1, -1) == 100)
                                        {
                                            this.phase = 2;
                                        }
                                    }
                                    else if (this.playerX == 144)
                                    {
                                        this.phase = 3;
                                        this.actionTimer = 4;
                                    }
                                }
                                else if (this.areaType == 2)
                                {
                                    if (this.playerY >= 172 && this.actionTimer > 9)
                                    {
                                        this.playerVisible = false;
                                    }
                                }
                                else if (this.areaType == 1 || this.areaType == 3)
                                {
                                    if (this.playerX <= 16)
                                    {
                                        this.playerX = 16;
                                        this.bonusCounter = 10;
                                    }
                                    if (this.playerY < -16)
                                    {
                                        this.playerY = -16;
                                    }
                                }
                                if (this.playerX > 256)
                                {
                                    this.playerX = 256;
                                }
                            }
                            if (this.areaType == 7)
                            {
                                if (this.cutsceneStep > 131)
                                {
                                    fillRectColor(0, 152, 240, 88, 0, 115, 239);
                                    if (this.cutsceneStep <= 148)
                                    {
                                        drawSprite(22, 56, 128, 128, 32, 0, this.animFrame / 2 % 3 * 32);
                                    }
                                    else
                                    {
                                        drawSprite(23, 56, 136, 128, 24, 0, this.animFrame / 2 % 3 * 24);
                                    }
                                    if (this.cutsceneStep == 132)
                                    {
                                        this.addSprite(37, this.scrollX + 112, 144, 6, 0, 0);
                                    }
                                    else if (this.cutsceneStep == 142)
                                    {
                                        queueSound(10);
                                        this.addSprite(6, this.scrollX + 80, 128, 0, 0, 0);
                                    }
                                    else if (this.cutsceneStep == 144)
                                    {
                                        this.addSprite(6, this.scrollX + 144, 128, 0, 0, 0);
                                        this.addSprite(6, this.scrollX + 96, 144, 0, 0, 0);
                                    }
                                    else if (this.cutsceneStep == 146)
                                    {
                                        this.addSprite(6, this.scrollX + 64, 144, 0, 0, 0);
                                    }
                                    else if (this.cutsceneStep == 147)
                                    {
                                        this.addSprite(6, this.scrollX + 96, 144, 0, 0, 0);
                                        this.addSprite(6, this.scrollX + 176, 144, 0, 0, 0);
                                    }
                                    else if (this.cutsceneStep == 149)
                                    {
                                        this.addSprite(6, this.scrollX + 112, 128, 0, 0, 0);
                                        this.addSprite(6, this.scrollX + 128, 144, 0, 0, 0);
                                        this.addSprite(6, this.scrollX + 144, 128, 0, 0, 0);
                                    }
                                    else if (this.cutsceneStep == 151)
                                    {
                                        this.addSprite(6, this.scrollX + 160, 144, 0, 0, 0);
                                        this.addSprite(6, this.scrollX + 112, 144, 0, 0, 0);
                                    }
                                    else if (this.cutsceneStep == 152)
                                    {
                                        this.addSprite(6, this.scrollX + 144, 144, 0, 0, 0);
                                        this.addSprite(6, this.scrollX + 64, 144, 0, 0, 0);
                                        this.addSprite(6, this.scrollX + 96, 144, 0, 0, 0);
                                    }
                                    else if (this.cutsceneStep > 210 && this.playedBefore == 0)
                                    {
                                        graphics.setClip(0, 0, screenWidth, screenHeight);
                                        graphics.drawImage(this.images[25], offsetX + 0, offsetY + 0, 20);
                                    }
                                    // Past step 210 a press returns to the main menu. playedBefore
                                    // set to 1 unlocks the second option. areaType wraps from 7 to
                                    // 0, and areasCompleted counts completed areas.
                                    if (this.cutsceneStep > 210 && this.actionPressed)
                                    {
                                        this.screenState = 1;
                                        this.images[25] = null;
                                        this.playedBefore = 1;
                                        this.levelAdvancing = true;
                                        this.enteringScreen = true;
                                        this.spawnCostsLife = false;
                                        this.lives++;
                                        if (this.lives > 99)
                                        {
                                            this.lives = 99;
                                        }
                                        this.areaType = (this.areaType + 1) % 8;
                                        this.areasCompleted++;
                                    }
                                }
                                this.unlockedStages = 8;
                            }
                            else if (this.cutsceneStep > 131)
                            {
                                this.screenState = 4;
                                this.levelAdvancing = true;
                                this.enteringScreen = true;
                                this.spawnCostsLife = false;
                                this.lives++;
                                if (this.lives > 99)
                                {
                                    this.lives = 99;
                                }
                                this.areaType = (this.areaType + 1) % 8;
                                this.areasCompleted++;
                                if (this.unlockedStages < this.areaType + 1)
                                {
                                    this.unlockedStages = this.areaType + 1;
                                }
                            }
                        }
                        this.cutsceneStep++;
                    }
                    // The order matters: scripts and spawns run first, then entities, then
                    // bullets, and the player is drawn over all of them.
                    this.spawnEntities();
                    this.spawnEnemies();
                    if ((this.areaType == 1 || this.areaType == 3) && this.tileMap[this.scrollX] == 0 && this.screenState == 7)
                    {
                        this.drawNormalEntities();
                        if (this.areaType == 1 && this.eventState == 0 || this.areaType == 3 && this.frameCounter == 0)
                        {
                            this.eventState = 1;
                            this.frameCounter = 100;
                            this.screenCleared = true;
                            this.clearEntities(0);
                            this.addSprite(6, 104, 72, 0, 0, 0);
                            this.addSprite(6, 104, 96, 0, 0, 0);
                            this.addSprite(6, 136, 96, 0, 0, 0);
                            this.addSprite(6, 136, 76, 0, 0, 0);
                        }
                        for (int row = 4; row <= 6; ++row)
                        {
                            for (int col = 1; col <= 4; ++col)
                            {
                                drawSprite(19, col * 16, row * 16, 16, 16, (this.bgTiles[col * 15 + row + this.tileMap[this.scrollX] * 225] & 255) % 15 * 16, (this.bgTiles[col * 15 + row + this.tileMap[this.scrollX] * 225] & 255) / 15 * 16);
                            }
                            for (int col = 10; col <= 13; ++col)
                            {
                                drawSprite(19, col * 16, row * 16, 16, 16, (this.bgTiles[col * 15 + row + this.tileMap[this.scrollX] * 225] & 255) % 15 * 16, (this.bgTiles[col * 15 + row + this.tileMap[this.scrollX] * 225] & 255) / 15 * 16);
                            }
                            if (this.areaType == 1)
                            {
                                drawSprite(19, 80, row * 16, 16, 16, (246 + row - 4) % 15 * 16, (246 + row - 4) / 15 * 16);
                                drawSprite(19, 144, row * 16, 16, 16, (249 + row - 4) % 15 * 16, (249 + row - 4) / 15 * 16);
                            }
                            else if (this.areaType == 3)
                            {
                                drawSprite(19, 80, row * 16, 16, 16, (216 + row - 4) % 15 * 16, (216 + row - 4) / 15 * 16);
                                drawSprite(19, 144, row * 16, 16, 16, (219 + row - 4) % 15 * 16, (219 + row - 4) / 15 * 16);
                            }
                        }
                    }
                    else
                    {
                        this.updateEntities();
                    }
                    this.updateBullets();
                    // pick the player frame from the sprite sheet
                    int sprite = 10;
                    int offX = 0;
                    int offY = 0;
                    int sprW = 32;
                    int sprH = 40;
                    int srcX = 0;
                    int srcY = 0;
                    boolean flip = true;
                    if (this.areaType != 1 && this.areaType != 3 && (this.phase == 0 || this.phase == 2))
                    {
                        if (this.facing == 0)
                        {
                            offX = 4;
                        }
                        else if (this.facing == 1)
                        {
                            offX = -4;
                        }
                    }
                    if (jumpStep == 1)
                    {
                        sprite = 13;
                        offX = 8;
                        offY = 24;
                        sprW = 16;
                        sprH = 16;
                        srcX = 144;
                        srcY = 48;
                    }
                    else if (jumpStep == 2)
                    {
                        sprite = 13;
                        flip = false;
                        offX = 8;
                        offY = 24;
                        sprW = 16;
                        sprH = 16;
                        srcX = 144;
                        srcY = 80;
                    }
                    else if (this.phase == 0)
                    {
                        if (this.aimDirection == 5 || this.aimDirection == 7)
                        {
                            sprite = 13;
                            srcY = 48;
                        }
                        else if (this.aimDirection == 1 || this.aimDirection == 3)
                        {
                            srcY = 80;
                        }
                        else if (this.aimDirection == 2)
                        {
                            if (this.areaType != 1 && this.areaType != 3)
                            {
                                sprite = 13;
                                sprW = 16;
                                srcX = 160;
                                offX = 8;
                            }
                            else
                            {
                                sprite = 16;
                                sprW = 24;
                                srcX = 72;
                                offX = 4;
                                flip = false;
                            }
                            sprH = 48;
                            offY = -8;
                        }
                        if (walking != 0)
                        {
                            if ((this.areaType == 1 || this.areaType == 3) && this.tileMap[this.scrollX] == 0)
                            {
                                sprite = 16;
                                sprW = 24;
                                sprH = 48;
                                offX = 4;
                                offY = -8;
                            }
                            // The walk cycle steps every 2 frames over 3 cells. At animFrame 10,
                            // 10 / 2 % 3 = 2, so srcX moves 2 cells right.
                            srcX += this.animFrame / 2 % 3 * sprW;
                        }
                    }
                    else if (this.phase == 1)
                    {
                        if (this.areaType != 1 && this.areaType != 3)
                        {
                            sprite = 13;
                            sprH = 16;
                            srcX = 144;
                            srcY = 96;
                            offY = 24;
                        }
                        else
                        {
                            sprite = 16;
                            sprW = 24;
                            sprH = 32;
                            srcX = 72;
                            srcY = 128;
                            offX = 4;
                            offY = 8;
                            flip = false;
                        }
                    }
                    else if (this.phase == 2)
                    {
                        srcX = 32;
                    }
                    else if (this.phase == 3)
                    {
                        sprW = 24;
                        sprH = 24;
                        srcX = this.animFrame / 2 % 4 * sprW;
                        srcY = 160;
                        offX = 4;
                        offY = 8;
                    }
                    else if (this.phase == 4)
                    {
                        sprite = 13;
                        int yOffset = 24;
                        sprH = 16;
                        srcX = 96;
                        srcY = 96;
                        if (this.aimDirection == 1 || this.aimDirection == 3)
                        {
                            yOffset = 16;
                            sprH = 24;
                            srcY = 48;
                        }
                        else if (this.aimDirection == 2)
                        {
                            offX = 8;
                            yOffset = 8;
                            sprW = 16;
                            sprH = 32;
                            srcX = 128;
                            srcY = 48;
                        }
                        offY = yOffset + (this.animFrame / 2 % 2 << 1);
                    }
                    else if (this.phase == 5)
                    {
                        sprite = 13;
                        flip = false;
                        offX = 8;
                        offY = 32 + (this.animFrame / 4 % 2 << 1);
                        sprW = 16;
                        sprH = 8;
                        srcX = 128;
                        srcY = 112;
                    }
                    else if (this.phase == 6)
                    {
                        if (this.areaType != 1 && this.areaType != 3)
                        {
                            sprite = 13;
                            sprH = 24;
                            srcX = this.animFrame / 2 % 4 * sprW;
                            offY = 16;
                        }
                        else
                        {
                            sprite = 16;
                            sprW = 24;
                            sprH = 48;
                            srcY = 96;
                            offX = 4;
                            offY = -8;
                        }
                    }
                    else if (this.phase == 7)
                    {
                        if (this.areaType != 1 && this.areaType != 3)
                        {
                            sprite = 13;
                            srcX = 128;
                        }
                        else
                        {
                            sprite = 16;
                            sprW = 24;
                            srcX = 72;
                            srcY = 160;
                            offX = 4;
                            flip = false;
                        }
                        sprH = 24;
                        offY = 16;
                    }
                    else if (this.phase == 8)
                    {
                        sprite = 16;
                        sprW = 24;
                        sprH = 48;
                        srcX = this.animFrame % 3 * sprW;
                        srcY = 96;
                        offX = 4;
                        offY = -8;
                    }
                    else if (this.phase == 9)
                    {
                        sprite = 16;
                        sprW = 24;
                        sprH = 40;
                        srcX = 72;
                        srcY = 48 + this.animFrame / 3 % 2 * sprH;
                        offX = 4;
                        flip = false;
                    }
                    if (flip && this.facing == 1)
                    {
                        srcY += sprH;
                    }
                    // While blinkTimer is below 30 the player flickers, drawn only on frames where
                    // animFrame / 2 is even.
                    if ((this.blinkTimer == 30 || this.animFrame / 2 % 2 == 0) && this.playerVisible)
                    {
                        // The frame's top-left is at (playerX - 16 + offX, playerY - 32 + offY).
                        drawSprite(sprite, this.playerX - 16 + offX, this.playerY - 32 + offY, sprW, sprH, srcX, srcY);
                    }
                    if ((this.areaType == 1 || this.areaType == 3) && this.tileMap[this.scrollX] == 0)
                    {
                        this.drawSpecialEntities();
                    }
                    if (this.phase == 5)
                    {
                        this.phase = 4;
                    }
                    if (this.phase != 3 && this.actionTimer != 0 && this.phase <= 5)
                    {
                        this.actionTimer = 0;
                    }
                    int lifeIcons = 4;
                    if (this.lives < 4)
                    {
                        lifeIcons = this.lives;
                    }
                    if (this.playerVisible || this.areaType == 2)
                    {
                        for (int icon = 0; icon < lifeIcons; ++icon)
                        {
                            drawSpriteAt(8, 16 + icon * 16, 6, 8, 16, 0, 0);
                        }
                    }
                    if (this.blinkTimer < 30)
                    {
                        this.blinkTimer++;
                        if (this.blinkTimer == 30)
                        {
                            this.barrier = 1;
                        }
                    }
                    if (this.score > 9999900)
                    {
                        this.score = 9999900;
                    }
                    if (this.score > this.highScore)
                    {
                        this.highScore = this.score;
                    }

                    if (this.areaType == 0)
                    {
                        if (this.scrollX >= 2976 && this.scrollX < this.scrollLimit[this.areaType])
                        {
                            this.scrollX += 4;
                            if (this.playerX > 12)
                            {
                                this.playerX -= 4;
                            }
                        }
                        if (this.scrollX == this.scrollLimit[this.areaType])
                        {
                            this.eventState = 0;
                        }
                        if (this.areaCleared && this.cutsceneStep > 24 && this.cutsceneStep <= 131 && this.screenState == 7)
                        {
                            drawSprite(20, 128, 160, 32, 32, 0, 16);
                            drawSprite(20, 160, 160, 48, 64, 32, 16);
                            drawSprite(20, 208, 160, 16, 64, 64, 16);
                            drawSprite(20, 224, 160, 16, 64, 64, 16);
                        }
                    }
                    else if (this.areaType == 1)
                    {
                        if (this.bonusCounter == 4 && this.tileMap[this.scrollX] == 4)
                        {
                            this.addSprite(56, 76, 64, 0, 0, 0);
                            this.bonusCounter = 5;
                        }
                    }
                    else if (this.areaType == 2)
                    {
                        if (this.scrollX <= 96 && this.scrollX > this.scrollLimit[this.areaType])
                        {
                            this.scrollX -= 8;
                            if (this.actionTimer < 8)
                            {
                                this.playerY += 8;
                            }
                        }
                        if (this.scrollX == this.scrollLimit[this.areaType] && this.eventState == -1)
                        {
                            this.eventState = 0;
                            this.addSprite(23, 104, 80, 0, 0, 0);
                        }
                    }
                    else if (this.areaType == 3)
                    {
                        if (this.bonusCounter == 3 && this.tileMap[this.scrollX] == 4)
                        {
                            this.addSprite(63, 96, 48, 0, 0, 0);
                            this.addSprite(63, 144, 48, 0, 40, 0);
                            this.bonusCounter = 20;
                        }
                    }
                    else if (this.areaType == 4)
                    {
                        if (this.scrollX >= 4480 && this.scrollX < this.scrollLimit[this.areaType])
                        {
                            this.scrollX += 4;
                            if (this.playerX > 12)
                            {
                                this.playerX -= 4;
                            }
                        }
                        if (this.scrollX == this.scrollLimit[this.areaType] && this.eventState == -1)
                        {
                            this.eventState = 0;
                            this.addSprite(40, 4592, 28, 0, 0, 0);
                        }
                    }
                    else if (this.areaType == 5)
                    {
                        if (this.scrollX >= 2960 && this.scrollX < this.scrollLimit[this.areaType])
                        {
                            this.scrollX += 4;
                            if (this.playerX > 12)
                            {
                                this.playerX -= 4;
                            }
                        }
                        if (this.scrollX == 2816)
                        {
                            this.eventState = 0;
                        }
                        if (this.eventState == 0 && this.scrollX == 2992)
                        {
                            this.eventState = 1;
                            this.addSprite(29, 3232, 176, 1, 0, 0);
                        }
                    }
                    else if (this.areaType == 6)
                    {
                        if (this.scrollX >= 3504 && this.scrollX < this.scrollLimit[this.areaType])
                        {
                            this.scrollX += 4;
                            if (this.playerX > 12)
                            {
                                this.playerX -= 4;
                            }
                        }
                        if (this.scrollX == this.scrollLimit[this.areaType])
                        {
                            this.eventState = 1;
                        }
                        if (this.eventState == -1 && this.scrollX == 3536)
                        {
                            this.eventState = 0;
                            this.addSprite(47, 3776, 112, 0, 0, 0);
                        }
                    }
                    else if (this.areaType == 7)
                    {
                        if (this.eventState == -1 && this.scrollX == 384)
                        {
                            this.eventState = 0;
                            this.addSprite(30, 644, 80, 0, 0, 0);
                        }
                        else if (this.scrollX >= 432 && this.scrollX < 512)
                        {
                            this.scrollX += 4;
                            if (this.playerX > 36)
                            {
                                this.playerX -= 4;
                            }
                            if (this.scrollX == 512)
                            {
                                this.eventState = 1;
                            }
                        }
                        else if (this.scrollX == 2448 && this.eventState < 3)
                        {
                            this.eventState = 3;
                        }
                        else if (this.scrollX >= 2464 && this.scrollX < this.scrollLimit[this.areaType])
                        {
                            this.scrollX += 4;
                            if (this.playerX > 12)
                            {
                                this.playerX -= 4;
                            }
                            if (this.scrollX == this.scrollLimit[this.areaType])
                            {
                                this.eventState = 5;
                            }
                        }
                        if (this.eventState == 3)
                        {
                            this.eventState = 4;
                            this.addSprite(34, 2720, 80, 0, 0, 5);
                            this.addSprite(35, 2720, 48, 0, -40, 0);
                            this.addSprite(35, 2752, 48, 0, -44, 0);
                            this.addSprite(35, 2720, 176, 1, -40, 0);
                            this.addSprite(35, 2752, 176, 1, -44, 0);
                        }
                    }
                    // spawnTimer wraps at spawnPeriod, which state 8 always sets before play
                    // begins. The period is 72 - areasCompleted / 4 * 8 with a floor of 24, so
                    // areasCompleted 8 gives 56 and areasCompleted 30 gives 24.
                    this.spawnTimer = (this.spawnTimer + 1) % this.spawnPeriod;
                    // 24 is a multiple of every cycle drawn from animFrame (/2%3, /2%4, /3%2,
                    // /4%2), so they all wrap cleanly.
                    this.animFrame = (this.animFrame + 1) % 24;
                    // A pause request stops the sound and opens the pause screen. topOptionSelected
                    // moves its cursor to the upper row.
                    if (this.paused)
                    {
                        stopIfActive();
                        this.screenState = 6;
                        this.pauseShown = true;
                        this.paused = false;
                        this.topOptionSelected = true;
                    }
                    break;
                case 8:
                    if (this.enteringScreen)
                    {
                        try
                        {
                            for (int i = 0; i <= 7; i++)
                            {
                                this.images[i] = null;
                            }
                            this.bgTiles = null;
                            this.tileMap = null;
                            this.spawnData = null;
                            System.gc();

                            this.bgTiles = new byte[this.mapSizes[this.areaType]];
                            loadResource(new StringBuffer().append("/bg").append(this.areaType + 1).toString(), 0);

                            if (this.areaType != 1 && this.areaType != 3)
                            {
                                this.tileMap = new byte[this.mapSizes[this.areaType]];
                            }
                            else
                            {
                                this.tileMap = new byte[this.scrollLimit[this.areaType]];
                            }
                            loadResource(new StringBuffer().append("/pz").append(this.areaType + 1).toString(), 1);
                            this.spawnData = new int[this.spawnCounts[this.areaType]];
                            loadResource(new StringBuffer().append("/be").append(this.areaType + 1).toString(), 2);

                            if (this.areaType != 1 && this.areaType != 3)
                            {
                                for (int idx = 8; idx <= 14; ++idx)
                                {
                                    loadFrameImage(idx, 0);
                                }
                            }
                            else
                            {
                                for (int idx = 8; idx <= 11; ++idx)
                                {
                                    loadFrameImage(idx, 0);
                                }
                                for (int idx = 15; idx <= 18; ++idx)
                                {
                                    loadFrameImage(idx, 0);
                                }
                            }
                            for (int idx = 19; idx <= 21; ++idx)
                            {
                                loadFrameImage(idx, this.areaType * 3);
                            }
                            if (this.areaType == 7)
                            {
                                for (int idx = 22; idx <= 24; ++idx)
                                {
                                    loadFrameImage(idx, this.areaType * 3);
                                }
                                if (this.images[25] == null)
                                {
                                    this.images[25] = Image.createImage("/p47");
                                }
                            }
                        }
                        catch (Exception e1)
                        {
                        }
                        this.facing = 0;
                        this.aimDirection = 0;
                        this.eventState = -1;
                        this.bonusCounter = 0;
                        this.frameCounter = -1;
                        this.menuIndex = 0;
                        this.groupSpawnAllowed = true;
                        this.resumeRequested = false;
                        this.playerVisible = true;
                        if (this.areaType == 2)
                        {
                            this.scrollX = 1936;
                            this.checkpointX = 1936;
                            this.scrollBase = 240;
                        }
                        else
                        {
                            this.scrollX = 0;
                            this.checkpointX = 0;
                            this.scrollBase = 0;
                        }
                        this.spawnIndex = 0;
                        this.screenCleared = false;
                        this.resetPlayer();
                        this.bulletCount = 0;
                        for (int idx = 0; idx < 15; ++idx)
                        {
                            this.bullets[idx * 5] = 0;
                        }
                        for (int idx = 0; idx < 60; ++idx)
                        {
                            this.entities[(idx << 3) + 6] = -1;
                        }
                        this.entityCount = 0;
                        this.listHead = -1;
                        this.listTail = -1;
                        this.spawnTimer = 0;
                        this.spawnPeriod = 72 - (this.areasCompleted / 4 << 3);
                        if (this.spawnPeriod < 24)
                        {
                            this.spawnPeriod = 24;
                        }
                        this.areaCleared = false;
                        this.cutsceneStep = 0;
                        queueSound(this.stageMusic[this.areaType]);
                        this.animFrame = 0;
                        this.actionPressed = false;
                        this.dropPressed = false;
                        this.paused = false;
                        this.pauseShown = false;
                        this.enteringScreen = false;
                    }
                    this.screenState = 7;
                    break;
                case 9:
                    try
                    {
                        if (this.images[6] == null)
                        {
                            this.images[6] = Image.createImage("/l0");
                        }
                        if (this.images[7] == null)
                        {
                            this.images[7] = Image.createImage("/l1");
                        }
                        if (this.images[8] == null)
                        {
                            this.images[8] = Image.createImage("/l2");
                        }
                        if (this.images[9] == null)
                        {
                            this.images[9] = Image.createImage("/l3");
                        }
                        // Frames 2, 4, 6 and 8 switch the drawn image to slots 6..9, with
                        // animFrame used as the slot index.
                        if (this.frameCounter == 2)
                        {
                            this.animFrame = 6;
                        }
                        else if (this.frameCounter == 4)
                        {
                            this.animFrame = 7;
                        }
                        else if (this.frameCounter == 6)
                        {
                            this.animFrame = 8;
                        }
                        else if (this.frameCounter == 8)
                        {
                            this.animFrame = 9;
                        }
                        if (this.frameCounter >= 2)
                        {
                            graphics.drawImage(this.images[this.animFrame], offsetX + 36, offsetY + 103, 20);
                        }
                        this.frameCounter++;
                        if (this.frameCounter == 17)
                        {
                            try
                            {
                                InputStream is;
                                this.musicPlayer = Manager.createPlayer(is = this.getClass().getResourceAsStream(new StringBuffer().append("/s").append(0).toString()), "audio/midi");
                                this.musicPlayer.deallocate();
                                this.musicPlayer.addPlayerListener(this);
                                this.currentSound = 0;
                                is.close();
                            }
                            catch (Exception e1)
                            {
                            }
                        }
                        else if (this.frameCounter == 18)
                        {
                            this.highScore = 0;
                            this.highScore = accessRecord(true, "CONTRA_I", 0);
                            this.highScore *= 100;
                            if (this.highScore < 20000)
                            {
                                this.highScore = 20000;
                            }
                            this.screenState = 1;
                            this.images[9] = null;
                            this.enteringScreen = true;
                        }
                        break;
                    }
                    catch (Exception e1)
                    {
                        break;
                    }
                case 10:
                    try
                    {
                        if (this.images[6] == null)
                        {
                            this.images[6] = Image.createImage("/m0");
                        }
                        if (this.images[7] == null)
                        {
                            this.images[7] = Image.createImage("/m1");
                        }
                        if (this.frameCounter == 0)
                        {
                            this.animFrame = 6;
                        }
                        else if (this.frameCounter == 18)
                        {
                            this.animFrame = 7;
                        }
                        graphics.drawImage(this.images[this.animFrame], offsetX + 32, offsetY + 16, 20);
                        this.frameCounter++;
                        if (this.frameCounter == 36)
                        {
                            this.screenState = 9;
                            this.images[6] = null;
                            this.images[7] = null;
                            this.frameCounter = 0;
                        }
                        break;
                    }
                    catch (Exception e6)
                    {
                        break;
                    }
                case 11:
                    if (this.enteringScreen)
                    {
                        this.mStage = 0;
                        for (int idx = 9; idx < 26; ++idx)
                        {
                            this.images[idx] = null;
                        }
                        System.gc();
                        for (int idx = 6; idx <= 8; ++idx)
                        {
                            loadFrameImage(idx, 0);
                        }
                        this.enteringScreen = false;
                    }
                    // The cursor rows sit at y 65 + 20 * mStage, next to the list rows at 64
                    // + 20 * idx.
                    graphics.drawImage(this.images[8], offsetX + 80, offsetY + (65 + this.mStage * 20), 20);

                    drawSpriteAt(6, 110, 32, 16, 13, 272, 0);
                    drawSpriteAt(6, 130, 32, 16, 13, 256, 13);
                    // This lists areas 1 up to unlockedStages, and never more than 8.
                    for (int idx = 0; idx < 8 && idx < this.unlockedStages; ++idx)
                    {
                        drawSpriteAt(6, 100, 90 + idx * 20 - 26, 16, 13, 256, 0);
                        drawSpriteAt(6, 120, 90 + idx * 20 - 26, 16, 13, idx * 16, 0);
                        drawSpriteAt(6, 140, 90 + idx * 20 - 26, 16, 13, 256, 13);
                    }
                    drawSpriteAt(5, 2, 240, 32, 13, 80, 13);
                    break;
                default:
                    break;
            }
            if (screenState < 9 && (screenState != 1 || !enteringScreen) && screenState == 7)
            {
                // black out the area outside the 240x240 play field
                graphics.setColor(0, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(offsetX + (0 - offsetX), offsetY + (0 - offsetY), offsetX, screenHeight + 1);
                graphics.fillRect(offsetX + 240, offsetY + (0 - offsetY), offsetX, screenHeight + 1);
                graphics.fillRect(offsetX + (0 - offsetX), offsetY + (0 - offsetY), screenWidth, offsetY);
                graphics.fillRect(offsetX + (0 - offsetX), offsetY + 240, screenWidth, offsetY + 1);
            }
            // frame pacing: wait until 70 ms have passed since the previous frame
            do
            {
                currentTime = System.currentTimeMillis();
            }
            while (currentTime < lastFrameTime + 70L && currentTime >= lastFrameTime);

            lastFrameTime = System.currentTimeMillis();
        }
        catch (Exception e)
        {
        }
        if (this.screenState == 7 && this.phase != 6 && this.phase != 7 && this.cutsceneStep < 1)
        {
            drawSpriteAt(9, 2, 240, 32, 13, 144, 0);
        }
    }
}
