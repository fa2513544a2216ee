import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Canvas fields, drawing helpers, record and resource loading, level setup and tile collision checks.
class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static int menuSelection = 0;
    private static Contra_I midlet;
    private static long frameTime;
    private static long elapsedTime = 0L;
    private static boolean firstPaint = true;
    private static boolean soundEnabled = true;
    private static Graphics graphics;
    private static int screenWidth;
    private static int screenHeight;
    private static int offsetX;
    private static int offsetY;
    private static boolean paused = false;
    private static boolean exitRequested = false;
    private static Image[] images = new Image[26];
    private static Random random;
    private static int keyState;
    private static int keyPressed;
    private static int gameState;
    private static int nextState;
    private static boolean stateChanged;
    private static int frameCount;
    private static int tick;
    private static boolean inputLocked;
    private static boolean menuActive;
    private static int menuIndex;
    private static boolean resumeAtPosition;
    private static int difficulty;
    private static int continues = 1;
    private static int stage;
    private static boolean infiniteLives;
    private static int weaponLevel;
    private static int bombCount;
    private static int lives;
    private static int playerX;
    private static int playerY;
    private static int playerState;
    private static int enemyCount;
    private static int bossHealth;
    private static int playerAnim;
    private static int shotTimer;
    private static int respawnPoint;
    private static int verticalSpeed;
    private static boolean bossActive;
    private static int moveDirection;
    private static int startPoint = 0;
    // Sine values scaled by 256, 16 steps around the circle
    private static short[] sineTable = {0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98};
    private static int[] directionSigns = {1, -1, 1, -1, -1, -1, -1, 1};
    private static boolean firePressed;
    private static boolean jumpPressed;
    private static boolean upPressed;
    private static int bulletCount = 0;
    private static int explosionTimer;
    private static int flashTimer;
    private static int[] stageStartScroll = {3088, 21, 0, 33, 4528, 3056, 3568, 2576};
    private static int[] stageEndScroll = {3120, 1125, 2040, 1125, 4470, 3090, 3570, 2640};
    /**
     * Number of spawn-table entries for each stage, indexed by stage like the two scroll tables
     * above.
     */
    private static int[] spawnCounts = {108, 72, 112, 108, 140, 144, 272, 124};
    private static int spawnIndex;
    private static int scrollSpeed;
    private static int scrollPos;
    private static boolean scrolling;
    private static byte[] layoutData;
    private static byte[] collisionMap;
    private static int mapRows;
    private static int[] spawnTable;
    private static short[] objects = new short[75];
    private static int objectCount;
    private static int[] bulletData = new int[480];
    private static int bulletHead = 0;
    private static int bulletTail = 0;
    private static int shakeTimer;
    private static int bossTimer;
    private static int score;
    private static int[] angleTable = {0, 16, 16, 16, 16, 16, 16, 16, 0, 8, 11, 12, 13, 13, 14, 14, 0, 4, 8, 10, 11, 12, 12, 13,
            0, 3, 5, 8, 9, 10, 11, 11, 0, 2, 4, 6, 8, 9, 10, 10, 0, 2, 3, 5, 6, 8, 8, 9, 0, 1, 3, 4, 5, 7, 8, 8, 0, 1,
            2, 4, 5, 6, 7, 8};
    private static int[] itemValues = {1, 1, 6, 6, 2, 5, 2, 5, 42, 35};
    private static int itemIndex;
    private static boolean itemVisible;
    private static int menuStep;
    private static int soundIndex;
    private static boolean soundPlaying;
    private static Player musicPlayer;
    private static int loopCount;
    private static int currentTrack;
    private static boolean musicEnabled = true;
    private static short[] noteTable = {4, 5, 6, 5, 7, 8, 4, 9};
    private static short[] noteTable2 = {11, 12, 13, 12, 14, 15, 11, 16};
    private static boolean vibrating = false;
    private static boolean lightOn = false;
    private static int checkpoint = 0;
    private static int checkpointReached = 0;
    int savedOption = 1;
    byte keyCode;
    int frameIndex = 0;

    // Draws a number right-aligned with 8x8 digit glyphs, skipping leading zeros
    private void drawNumber(int value, int x, int y, int digits) {
        int[] powers = {0, 10, 100, 1000, 10000, 100000, 1000000, 10000000};
        try {
            if (value < 0) {
                value = 0;
            }
            int started = 0;
            for (int pos = digits - 1; pos >= 0; pos--) {
                int digit;
                // A digit is drawn if nonzero, if it is the last, once drawing has started, or if
                // a two-digit field has a zero, so two-digit fields always show both digits.
                // Example: 345 with 4 digits gives 0 (skipped), 3, 4, 5.
                if ((digit = pos == 0 ? value % 10 : value % powers[pos + 1] / powers[pos]) == 0 && digits == 2 || digit != 0 || pos == 0 || started == 1) {
                    graphics.setClip(offsetX + x + 8 * (digits - 1) - 8 * pos, offsetY + y, 8, 8);
                    // images[7] is a strip of 8-pixel glyphs in digit order. Shifting it left by 8
                    // * digit inside the 8x8 clip shows one glyph.
                    graphics.drawImage(images[7], offsetX + x + 8 * (digits - 1) - 8 * pos - 8 * digit, offsetY + y, 20);
                    started = 1;
                }
            }
        } catch (Exception e) {
        }
    }

    public void drawSprite(int image, int x, int y, int width, int height, int srcX, int srcY) {
        graphics.setClip(x + offsetX, y + offsetY, width, height);
        // Anchor 20 is TOP | LEFT. Offsetting by srcX and srcY inside the clip shows only that
        // part of the image.
        graphics.drawImage(images[image], x + offsetX - srcX, y + offsetY - srcY, 20);
    }

    public void drawTile(int image, int x, int y, int width, int height, int srcX, int srcY) {
        graphics.setClip(x + offsetX, y + offsetY, width, height);
        graphics.drawImage(images[image], x + offsetX - srcX, y + offsetY - srcY, 20);
    }

    public void fillClippedRect(int x, int y, int width, int height, int red, int green, int blue) {
        graphics.setColor(red, green, blue);
        graphics.setClip(x + offsetX, y + offsetY, width, height);
        // The clip is left set to this rectangle after the fill.
        graphics.fillRect(x + offsetX, y + offsetY, width, height);
    }

    // Loads (load == true) or stores the saved value, checkpoint flag and option in a record
    public int syncRecord(boolean load, String name, int value) {
        // If the record is missing or fails to load, the caller's value is returned unchanged. A
        // record shorter than 6 bytes may still return a decoded value, but the checkpoint flag
        // and option are left as they were.
        try {
            if (load) {
                byte[] data;
                // The value is stored little-endian in bytes 0 to 3. The top byte keeps its sign
                // bit, so negative values come back unchanged.
                value = (data = loadRecord(name))[0] & 0xff | data[1] << 8 & 0xff00 | data[2] << 16 & 0xff0000 | data[3] << 24 & ~0xffffff;
                if (data[4] == 1) {
                    checkpointReached = 1;
                } else {
                    checkpointReached = 0;
                }
                savedOption = data[5];
            } else {
                byte[] data;
                (data = new byte[6])[0] = (byte) (value & 0xff);
                data[1] = (byte) (value >> 8 & 0xff);
                data[2] = (byte) (value >> 16 & 0xff);
                data[3] = (byte) (value >> 24 & 0xff);
                if (checkpointReached == 1) {
                    data[4] = 1;
                } else {
                    data[4] = 0;
                }
                data[5] = (byte) savedOption;
                saveRecord(name, data, 6);
            }
        } catch (Exception e) {}
        return value;
    }

    public void loadImage(int index, int offset) {
        try {
            int number = index + offset;
            // An image is loaded only into an empty slot. If loading fails, the slot stays null.
            if (images[index] == null) {
                // Numbers below 10 get a leading zero. Index 3 with offset 10 loads "/p13".
                String path = number < 10 ? new StringBuffer().append("/p0").append(number).toString()
                        : new StringBuffer().append("/p").append(number).toString();
                images[index] = Image.createImage(path);
            }
        } catch (Exception e) {
        }
    }

    // type 0 reads the layout, 1 the collision map, 2 the 16-bit spawn table of the current stage
    public void loadResource(String path, int type) {
        try {
            // The spawn table stores two bytes per entry, so the buffer holds twice this stage's
            // spawn count.
            byte[] buffer = new byte[spawnCounts[stage] << 1];
            DataInputStream stream = new DataInputStream(((Object) this).getClass().getResourceAsStream(path));
            switch (type) {
                case 0:
                    {
                        stream.read(layoutData);
                        break;
                    }
                case 1:
                    {
                        stream.read(collisionMap);
                        break;
                    }
                case 2:
                    {
                        stream.read(buffer);
                        for (int i = 0; i < spawnCounts[stage]; i++) {
                            // Entries are big-endian 16-bit values: bytes 0x01, 0x02 give 258.
                            spawnTable[i] = ((buffer[i << 1] & 0xff) << 8) + (buffer[(i << 1) + 1] & 0xff);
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

    public void startLife() {
        // With infiniteLives, each call adds one life before the game-over test.
        if (infiniteLives) {
            lives++;
        }
        // A negative count ends the game and switches to state 5 without placing the player.
        if (lives < 0) {
            onGameOver();
            gameState = 5;
            stateChanged = true;
            return;
        }
        if (stage >= 1 && stage <= 3) {
            // Stages 1 and 3 start at y 120, and stage 2 at y 96.
            playerY = 96 + stage % 2 * 24;
        } else {
            playerY = 0;
        }
        playerState = 3;
        playerAnim = 8;
        verticalSpeed = -30;
        moveDirection = -1;
        // When resumeAtPosition is set, the current respawnPoint is kept. The flag only lasts for
        // one call.
        if (!resumeAtPosition) {
            if (checkpointReached == 0) {
                respawnPoint = startPoint;
            } else {
                respawnPoint = checkpoint;
            }
        }
        resumeAtPosition = false;
        shotTimer = 0;
        placePlayer();
    }

    public void placePlayer() {
        // Stages 1 and 3 always start at a fixed x of 120.
        if (stage != 1 && stage != 3) {
            if (scrollPos > 0) {
                playerX = 16;
                // Searches rightward one tile at a time for the first line with footing.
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
        if (stage == 2) {
            for (int row = 6; row < 15; row++) {
                if (collisionMap[(scrollPos / 16 + row) * 15 + line] == 3 && collisionMap[(scrollPos / 16 + row) * 15 + line - 1] == 3) {
                    return true;
                }
            }
        } else {
            for (int column = 0; column < 15; column++) {
                if (collisionMap[(scrollPos / 16 + line) * 15 + column] % 2 == 1 && collisionMap[(scrollPos / 16 + line) * 15] != 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * collisionMap has 15 cells per row with 16-pixel tiles. pos / 16 picks the row and x / 16 the
     * column. Mode 0 returns 20 for a blocking 2 tile, 100 for an empty cell, or the raw cell.
     * Mode 1 returns 30 when blocked, the cell if it is odd or 4, and -1 otherwise. Mode 2 returns
     * 3 or 0, mode 3 the raw cell, and mode 4 the cell two columns to the left.
     */
    public int tileAt(int pos, int x, int mode, int direction, int type) {
        if (mode == 0) {
            if (scrollPos == 0) {
                if (direction == 0 && collisionMap[(pos / 16 + 1) * 15 + x / 16] == 2) {
                    return 20;
                }
                if (collisionMap[pos / 16 * 15 + x / 16] == 0) {
                    return 100;
                }
                return collisionMap[pos / 16 * 15 + x / 16];
            }
            if (x < 0) {
                return 0;
            }
            // Types 2 and 3 test two adjacent columns, x / 16 and x / 16 + 1, against tile 2
            // instead of one.
            if (type != 3 && type != 2) {
                if (stage == 2) {
                    // Stage 2 uses the screen edges at 16 and 224 pixels as its bounds instead of
                    // tile 2 cells.
                    if (direction == 0 && x >= 224 || direction == 1 && x <= 16) {
                        return 20;
                    }
                    if (collisionMap[pos / 16 * 15 + x / 16] == 0) {
                        return 100;
                    }
                    return collisionMap[pos / 16 * 15 + x / 16];
                }
                // In mode 0, direction 0 looks one row ahead (+1) and direction 1 one row back
                // (-1). Mode 1 uses the opposite rows.
                if (direction == 0 && collisionMap[(pos / 16 + 1) * 15 + x / 16] == 2 || direction == 1 && collisionMap[(pos / 16 - 1) * 15 + x / 16] == 2) {
                    return 20;
                }
                if (collisionMap[pos / 16 * 15 + x / 16] == 0) {
                    return 100;
                }
                return collisionMap[pos / 16 * 15 + x / 16];
            }
            if (stage == 2) {
                if (direction == 0 && x >= 224) {
                    return 20;
                }
                if (direction == 1 && x <= 16) {
                    return 20;
                }
            } else if (direction == 0) {
                if (collisionMap[(pos / 16 + 1) * 15 + x / 16] == 2 || collisionMap[(pos / 16 + 1) * 15 + x / 16 + 1] == 2) {
                    return 20;
                }
            } else if (direction == 1 && (collisionMap[(pos / 16 - 1) * 15 + x / 16] == 2 || collisionMap[(pos / 16 - 1) * 15 + x / 16 + 1] == 2)) {
                return 20;
            }
        } else {
            if (mode == 1) {
                if (x < 0) {
                    return -1;
                }
                if (stage == 2) {
                    // At scroll 1936, anything 240 pixels (15 tiles) or more past the scroll
                    // position counts as nothing.
                    if (scrollPos == 1936 && pos - scrollPos >= 240) {
                        return -1;
                    }
                    if (pos % 16 == 0) {
                        if (direction == 0 && x <= 16 || direction == 1 && x >= 224) {
                            return 30;
                        }
                        if (collisionMap[pos / 16 * 15 + x / 16] == 3) {
                            return 3;
                        }
                    } else if (direction == 0 && x <= 16 || direction == 1 && x >= 224) {
                        return 30;
                    }
                } else if (x % 16 == 0) {
                    if (direction == 0 && collisionMap[(pos / 16 - 1) * 15 + x / 16] == 2
                            || direction == 1 && collisionMap[(pos / 16 + 1) * 15 + x / 16] == 2) {
                        return 30;
                    }
                    if (collisionMap[pos / 16 * 15 + x / 16] % 2 == 1 || collisionMap[pos / 16 * 15 + x / 16] == 4) {
                        return collisionMap[pos / 16 * 15 + x / 16];
                    }
                } else if (direction == 0 && collisionMap[(pos / 16 - 1) * 15 + x / 16] == 2
                        || direction == 1 && collisionMap[(pos / 16 + 1) * 15 + x / 16] == 2) {
                    return 30;
                }
                return -1;
            }
            if (mode == 2) {
                if (collisionMap[pos / 16 * 15 + x / 16] == 3) {
                    return 3;
                }
            } else {
                if (mode == 3) {
                    return collisionMap[pos / 16 * 15 + x / 16];
                }
                if (mode == 4) {
                    return collisionMap[pos / 16 * 15 + x / 16 - 2];
                }
            }
        }
        return 0;
    }
}
