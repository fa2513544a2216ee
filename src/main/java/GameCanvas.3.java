import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class GameCanvas extends FullCanvas implements Runnable, PlayerListener {

    private static Contra_I midlet;

    private static boolean firstPaint = true;

    private static Random random;

    private static int auxState;

    private static int screenState;

    private static int spawnIndex;

    private static int frameCounter2;

    private static int animFrame2;

    private static boolean gameOver;
    private static int keyMask;

    private static int areaType;

    private static int bonusCounter;

    private static int auxCounter;

    private static int lives;

    private static int playerX;

    private static int playerY;

    private static int phase;

    private static int actionTimer;

    private static int digitPos;

    private static int blinkTimer;
    /**
     * Sine scaled by 256 over 16 steps per turn. Index 4 is the peak, so adding 4 to an index
     * turns it into cosine.
     */
    private static short[] sineTable = {
        0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237,
        -181, -98
    };

    private static boolean paused;
    private static int stateTimer = 0;

    private static int cameraY;

    private static byte[] tileMap;
    // 15 enemy records of 5 values: active flag, x, y, kind, progress
    private static short[] enemies = new short[75];

    private static int enemyCount;

    // 60 entity records of 8 values: [0] type, [1] x, [2] y, ..., [6] previous, [7] next
    private static int[] entities = new int[480];
    private static int removedPrev = 0;

    private static int removedNext = 0;

    private static int entityCount;

    private static int listHead;

    private static int listTail;

    private static int bgScrollIndex;

    private static boolean groupSpawnAllowed;

    private static Player music;

    private static boolean canAdvance = true;

    /**
     * A prev of -1 marks a record already out of the list, so removing it again does nothing. Only
     * a negative prev other than -1 counts as having no predecessor.
     */
    public void removeEntity(int index) {
        int index2;
        try {
            if ((index2 = entities[(index << 3) + 6]) != -1) {
                if (listHead == index) {
                    listHead = entities[(index << 3) + 7];
                }
                if (listTail == index) {
                    listTail = entities[(index << 3) + 6];
                }
                if (entities[(index << 3) + 6] >= 0) {
                    entities[(index2 << 3) + 7] = entities[(index << 3) + 7];
                }
                if (entities[(index << 3) + 7] >= 0) {
                    entities[(entities[(index << 3) + 7] << 3) + 6] = entities[(index << 3) + 6];
                }
                // Kept so a loop that has just removed its current record can resume at
                // removedNext, since that record's own next is now -1.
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
        // The pass runs as many steps as entityCount held before it started.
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
            // Types 16 and 4 to 7 are drawn in drawSpecialEntities, which runs as a second pass.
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

            // Every record is updated here, drawn or not.
            updateObject(i);
            i = entities[(i << 3) + 7];
            if (i == -1) {
                i = removedNext;
            }
        }
    }

    public int countEnemiesHit(int spawnX, int spawnY, int width, int height) {
        return killEnemiesInRect(spawnX, spawnY, width, height, false);
    }

    public int killEnemiesInRect(int spawnX, int spawnY, int width, int height, boolean killWithEffect) {
        // Starts at -1, so the result is hits minus one: -1 when nothing was hit, 0 for a single
        // kill.
        int killCount = -1;
        for (int i = 0; i < 15; i++) {
            if (enemies[i * 5 + 0] == 1) {
                if (areaType != 1 && areaType != 3 || tileMap[cameraY] >= 4) {
                    int enemyX = enemies[i * 5 + 1];
                    int enemyY = enemies[i * 5 + 2];
                    if (enemies[i * 5 + 3] % 10 == 3) {
                        // Enemies of kind x3 orbit their stored point at radius 16. Shift binds
                        // looser than +, so the index is (24 - animFrame2 + i) * 4, which gives
                        // neighbouring enemies a quarter-turn phase gap. Example: with animFrame2
                        // 0 and i 0, the x index is 100 % 16 = 4 (256, so x + 16) and the y index
                        // is 8 (0, so y is unchanged).
                        enemyX += 16 * sineTable[(4 + (24 - animFrame2 + i << 2)) % 16] / 256;
                        enemyY += 16 * sineTable[(8 + (24 - animFrame2 + i << 2)) % 16] / 256;
                        // Widens the test box by one pixel on each side for the orbiting enemy.
                        spawnX--;
                        spawnY--;
                        width += 2;
                        height += 2;
                    }
                    if (enemyX >= spawnX
                            && enemyX <= spawnX + width
                            && enemyY >= spawnY
                            && enemyY <= spawnY + height) {

                        if (killWithEffect) {
                            addSprite(4, enemyX, enemyY, 0, 0, 0);
                        }

                        enemies[i * 5 + 0] = 0;

                        enemyCount--;

                        killCount++;

                    }
                } else {
                    // In areas 1 and 3 while tileMap[cameraY] is below 4, an enemy can only be hit
                    // on the step where progress % 100 equals spawnDepth + 2. spawnDepth is 8,
                    // plus 2 for kind x3 and minus 2 for kinds 10 and up.
                    int spawnDepth = 8;
                    if (enemies[i * 5 + 3] % 10 == 3) {
                        spawnDepth += 2;
                    }

                    if (enemies[i * 5 + 3] >= 10) {
                        spawnDepth -= 2;
                    }

                    if (enemies[i * 5 + 4] % 100 == spawnDepth + 2) {
                        // Moves the stored x toward 67 as progress grows. Example: x 100, progress
                        // 10, spawnDepth 8 gives (67 - 56) * 10 / 8 = 13, so x is 113; y drops by
                        // 38 * 10 / 8 = 47.
                        int enemyX = enemies[i * 5 + 1]
                                + (67 - enemies[i * 5 + 1] * 9 / 16) * enemies[i * 5 + 4] / spawnDepth;

                        int enemyY = enemies[i * 5 + 2]
                                - 38 * (enemies[i * 5 + 4] % 100) / spawnDepth;

                        if (enemies[i * 5 + 3] % 10 == 3) {
                            enemyX = enemies[i * 5 + 1]
                                    + 16 * sineTable[(4 + (24 - animFrame2 + i << 2)) % 16] / 256
                                    + (67 - (enemies[i * 5 + 1] + 16 * sineTable[(4 + (24 - animFrame2 + i << 2)) % 16] / 256) * 9 / 16) * enemies[i * 5 + 4] / spawnDepth;
                        } else if (enemies[i * 5 + 3] % 10 == 4) {
                            // Kind x4 shifts the target by 6 pixels per lane, where lane is
                            // progress / 100 minus 2.
                            enemyX = enemies[i * 5 + 1]
                                    + (67 + 6 * (enemies[i * 5 + 4] / 100 - 2) - enemies[i * 5 + 1] * 9 / 16) * (enemies[i * 5 + 4] % 100) / spawnDepth;
                        }

                        if (enemyX >= spawnX
                                && enemyX <= spawnX + width
                                && enemyY >= spawnY
                                && enemyY <= spawnY + height) {

                            if (killWithEffect) {
                                addSprite(4, enemyX, enemyY, 0, 0, 0);
                            }

                            enemies[i * 5 + 0] = 0;

                            enemyCount--;

                            killCount++;
                        }
                    }
                }
            }
        }
        return killCount;
    }

    public boolean checkPlayerCollision(int spawnX, int spawnY, int width, int height) {
        return resolvePlayerCollision(spawnX, spawnY, width, height, false);
    }

    public boolean resolvePlayerCollision(int spawnX, int spawnY, int width, int height, boolean doHit) {
        int playerWidth = 16;
        int playerHeight = 0;
        // The hitbox is 16 wide and centred on playerX; its height and top depend on phase.
        int playerX2 = this.playerX - 8;
        int playerY2 = this.playerY;
        if (phase == 0 || phase == 8) {
            playerHeight = 32;
            playerY2 = this.playerY - 32 + 8;
        } else if (phase == 2) {
            playerHeight = 24;
            playerY2 = this.playerY - 32 + 8;
        } else if (phase == 1) {
            if (areaType != 1 && areaType != 3) {
                playerHeight = 16;
                playerY2 = this.playerY - 16 + 8;
            }
        } else if (phase == 3) {
            playerHeight = 16;
            playerY2 = this.playerY - 32 + 8 + 8;
        } else if (phase == 4) {
            playerHeight = 16;
            playerY2 = this.playerY - 16 + 8;
        }

        // Phases 5 and up, except 8, never collide, and neither does phase 1 in areas 1 and 3,
        // whose height stays 0. With doHit, a blinkTimer other than 30 returns false unless
        // blinkTimer is below 30 and digitPos is 1; in that case overlap is reported but no hit is
        // applied.
        if (phase >= 5 && phase != 8 || ((blinkTimer != 30 && doHit) && (blinkTimer >= 30 || digitPos != 1)) || gameOver || playerHeight <= 0) {
            return false;
        }
        boolean intersects = false;
        // rectsOverlap only tests whether the second rectangle's edges fall inside the first, so
        // the wider rectangle goes first. A narrow box passed first would be missed when the other
        // box reaches past it on both sides.
        if (width >= playerWidth) {
            intersects = rectsOverlap(spawnX, spawnY, width, height, playerX2, playerY2, playerWidth, playerHeight);
        } else {
            intersects = rectsOverlap(playerX2, playerY2, playerWidth, playerHeight, spawnX, spawnY, width, height);
        }
        // Only at blinkTimer 30 does a hit switch the player to phase 6.
        if (intersects && doHit && blinkTimer == 30) {
            phase = 6;
            actionTimer = 1;
        }
        return intersects;
    }

    /**
     * True when a vertical edge of r2 lies within r1's x span (edges inclusive) and either a
     * horizontal edge of r2 lies within r1's y span or r2 covers r1's full height. An r2 wider
     * than r1 on both sides is not detected, so callers pass the wider box as r1.
     */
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

    public int directionToPlayer(int spawnX, int spawnY) {
        return computeDirection(spawnX, spawnY, this.playerX, this.playerY - 12);
    }

    /**
     * The vector used is (spawnX - targetX, spawnY - targetY), so directionToPlayer gets the
     * vector from the source to a point 12 pixels above playerY.
     */
    public int computeDirection(int targetX, int targetY, int spawnX, int spawnY) {
        int const1 = spawnX - targetX;
        int const2 = spawnY - targetY;
        // Halving, which truncates toward zero, shrinks the vector until both parts fit in -7..7,
        // so the table is read at |dx| + |dy| * 8. The other quadrants are mirrored as 32 - v, 32
        // + v and 64 - v. Example: (20, -3) becomes (10, -1), then (5, 0), which reads
        // jumpTable[5]. A zero vector reads jumpTable[0].
        while (8 <= const2 || const2 <= -8) {
            const1 /= 2;
            const2 /= 2;
        }
        if (0 <= const1) {
            while (8 <= const1) {
                const1 /= 2;
                const2 /= 2;
            }
            if (0 <= const2) {
                return jumpTable[const1 + (const2 << 3)];
            } else {
                return 32 - jumpTable[const1 - (const2 << 3)];
            }
        } else {
            while (-8 >= const1) {
                const1 /= 2;
                const2 /= 2;
            }
            if (0 <= const2) {
                return 64 - jumpTable[-const1 + (const2 << 3)];
            } else {
                return 32 + jumpTable[-const1 - (const2 << 3)];
            }
        }
    }

    /**
     * Signed shortest step from fromVal to toVal on a ring of the given size, within (-size/2,
     * size/2]. Example with size 16: 14 to 2 gives 4, and 2 to 14 gives -4.
     */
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
     * This sweep empties the list. Types 3 to 8 stay, except 7 when drawEnabled is 1, and type 0
     * stays with fields 3 and 5 reset. Every other record is removed, most leaving effect sprite 5
     * or 6 at an offset that depends on the type.
     */
    public void drawAllEntities(int drawEnabled) {
        int i = listHead;
        int limit = entityCount;
        for (int count = 0; count < limit; count++) {
            int screenX = entities[(i << 3) + 1];
            int screenY = entities[(i << 3) + 2];
            if (entities[i << 3] >= 3 && entities[i << 3] <= 8) {
                if (drawEnabled == 1 && entities[i << 3] == 7) {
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
                // Type 36 takes its offset from field 3 % 100 (0 or 1) and field 5 (-1, 0 or 1);
                // other combinations are removed without an effect.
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
                        addSprite(5, screenX + 16, screenY - 8, 0, 0, 0);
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
     * only happens while bgScrollIndex is 0.
     */
    public void spawnEnemies() {
        if (areaType == 0) {
            if (cameraY <= 32 || cameraY > 2800) {
                return;
            }
        } else if (areaType == 1) {
            if (tileMap[cameraY] > 0 || keyMask > -1) {
                return;
            }
        } else if (areaType == 2) {
            if (cameraY <= 368 || cameraY >= 1920) {
                return;
            }
        } else if (areaType == 3) {
            if (tileMap[cameraY] > 0 || frameCounter2 % 100 == 0) {
                return;
            }
        } else if (areaType == 4) {
            if (cameraY < 80
                    || (cameraY > 2000 && cameraY < 2672)
                    || (cameraY > 2800 && cameraY < 3408)
                    || cameraY > 4032) {
                return;
            }
        } else if (areaType == 5) {
            if (cameraY < 48
                    || (cameraY > 1264 && cameraY < 1664)
                    || cameraY > 2672) {
                return;
            }
        } else if (areaType == 6) {
            if (cameraY < 112
                    || (cameraY > 576 && cameraY < 1792)
                    || (cameraY > 2112 && cameraY < 2832)
                    || cameraY > 3344) {
                return;
            }
        } else if (areaType == 7) {
            return;
        }
        if (bgScrollIndex == 0) {
            if (areaType != 1 && areaType != 3) {
                short spawnRows[] = new short[15];
                short spawnSides[] = new short[15];
                int count = 0;
                for (short i = 0; i < 15; i++) {
                    if (areaType == 2) {
                        // tileMap rows are 15 tiles wide, read as row * 15 + column. Area 2 checks
                        // columns 0 and 14 of each row for tile 3; other areas look for two
                        // stacked odd tiles at the camera row and 240 pixels further on.
                        if (tileMap[(cameraY / 16 + i) * 15] == 3) {
                            spawnSides[count] = 1;
                            spawnRows[count++] = i;
                        }
                    } else if ((areaType != 5 || (cameraY <= 1264 || cameraY > 1872) && cameraY < 1952)
                            && (areaType != 6 || cameraY <= 480 || cameraY > 576)
                            && tileMap[cameraY / 16 * 15 + i] % 2 == 1
                            && tileMap[(cameraY / 16 + 1) * 15 + i] % 2 == 1) {
                        spawnSides[count] = 1;
                        spawnRows[count++] = i;
                    }
                    if (areaType == 2) {
                        if (tileMap[(cameraY / 16 + i) * 15 + 14] == 3) {
                            spawnSides[count] = 0;
                            spawnRows[count++] = i;
                        }
                    } else if ((areaType != 5 || (cameraY < 1168 || cameraY > 1664))
                            && tileMap[(cameraY + 240) / 16 * 15 + i] % 2 == 1
                            && tileMap[((cameraY + 240) / 16 - 1) * 15 + i] % 2 == 1) {
                        spawnSides[count] = 0;
                        spawnRows[count++] = i;
                    }
                }
                if (count > 0) {
                    // A group of three comes with a one-in-six chance, never in area 5 and never
                    // twice in a row: a single spawn re-enables groups and a group disables them.
                    if (areaType == 5 || Math.abs(random.nextInt()) % 6 != 0 || !groupSpawnAllowed) {
                        int idx = Math.abs(random.nextInt()) % count;
                        int spawnX = spawnSides[idx] == 0 ? 192 + 64 - 4 : -12;
                        int spawnY = spawnRows[idx] * 16;
                        // The spawn is dropped only when it is both within 16 pixels of playerY
                        // and within 80 of playerX.
                        if (Math.abs(spawnY - playerY) > 16 || Math.abs(playerX - spawnX) > 80) {
                            if (areaType == 2) {
                                // Outside area 2 the tile-aligned camera offset goes into x and
                                // the row into y; area 2 swaps them. cameraY - cameraY % 16 aligns
                                // down to a tile, so 1000 becomes 992.
                                addSprite(0, spawnX, cameraY - cameraY % 16 + spawnY, 0, spawnSides[idx], 0);
                            } else {
                                addSprite(0, cameraY - cameraY % 16 + spawnX, spawnRows[idx] * 16, 0, spawnSides[idx], 0);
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
                            addSprite(0, spawnX, cameraY - cameraY % 16 + spawnY, 0, spawnSides[idx], 0);
                            // (side * 2 - 1) is -1 for side 0 and +1 for side 1, so the group
                            // members are 16 pixels apart in that direction.
                            addSprite(0, spawnX + ((spawnSides[idx] << 1) - 1) * 16, cameraY - cameraY % 16 + spawnY, 0, spawnSides[idx], 0);
                            addSprite(0, spawnX + ((spawnSides[idx] << 1) - 1) * 32, cameraY - cameraY % 16 + spawnY, 0, spawnSides[idx], 0);
                        } else {
                            addSprite(0, cameraY - cameraY % 16 + spawnX, spawnRows[idx] * 16, 0, spawnSides[idx], 0);
                            addSprite(0, cameraY - cameraY % 16 + spawnX + ((spawnSides[idx] << 1) - 1) * 16, spawnRows[idx] * 16, 0, spawnSides[idx], 0);
                            addSprite(0, cameraY - cameraY % 16 + spawnX + ((spawnSides[idx] << 1) - 1) * 32, spawnRows[idx] * 16, 0, spawnSides[idx], 0);
                        }
                        groupSpawnAllowed = false;
                        return;
                    }
                }
            } else if (tileMap[cameraY] == 0) {
                int side = Math.abs(random.nextInt()) % 2;
                int spawnX = side == 0 ? 68 : 172;
                int spawnY = 112;
                // bonusCounter cycles 0 to 4. Landing on 4 without group permission rerolls it to
                // 0..3 for this spawn.
                if (bonusCounter == 4 && !groupSpawnAllowed) {
                    bonusCounter = Math.abs(random.nextInt()) % 4;
                }
                if (bonusCounter == 4 && groupSpawnAllowed) {
                    if (cameraY == 8) {
                        addSprite(58, spawnX, spawnY, side, 0, 10);
                    } else if (cameraY == 20) {
                        addSprite(58, spawnX, spawnY, side, 0, 20);
                    } else {
                        // The last argument is 10 at cameraY 8, 20 at cameraY 20, and otherwise
                        // cycles 1 to 4.
                        addSprite(58, spawnX, spawnY, side, 0, spawnIndex + 1);
                        spawnIndex = (++spawnIndex) % 4;
                    }
                    groupSpawnAllowed = false;
                } else if (bonusCounter == 1) {
                    addSprite(59, spawnX, spawnY, side, 0, 0);
                } else if (bonusCounter == 3) {
                    // A row of four spaced 8 pixels apart. The fourth argument runs 0, 0, 10, 10
                    // for side 0 and 11, 11, 1, 1 for side 1.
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
        // and only if the game is not over.
        if (screenState == 9) {
            midlet.notifyDestroyed();
        } else if (screenState == 7) {
            if (lives > 0 || phase < 6) {
                if (!gameOver) {
                    paused = true;
                }
            }
        }

        // These resets run in every case, including after notifyDestroyed.
        canAdvance = true;
        firstPaint = true;
        stateTimer = 0;
    }
}
