import com.nokia.mid.ui.FullCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Runs as a thread body and listens to media players. All game state is static, so every instance
 * shares it.
 */
class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static int specialEntityCount;
    private static int frameCounter;
    private static boolean fireLocked;
    private static int gameMode;
    private static int areaType;
    private static int stageIndex;
    private static int lives;
    private static int playerX;
    private static int playerY;
    private static int playerState;
    private static int facing;
    private static int aimDirection;
    private static int weaponType;
    // Sine table scaled by 256, 16 steps per full turn
    private static short[] sineTable = {0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98};
    /**
     * Indexed by areaType and compared with scrollPos.
     */
    private static int[] levelLengths = {3088, 21, 0, 33, 4528, 3056, 3568, 2576};
    private static int scrollPos;
    private static boolean fireSuppressed;
    private static byte[] tileMap;
    private static int spawnIndex;
    private static int[] spawnData;
    // 15 bullets, 5 values each: active, x, y, type, direction/timer
    private static short[] bullets = new short[75];
    private static int bulletCount;
    // 60 entities, 8 values each; values 6 and 7 link them as a list (-1 free, -2 end)
    private static int[] entities = new int[480];
    private static int entityCount;
    private static int entityHead;
    private static int entityTail;

    public void updateBullets() {
        int processed = 0;
        // Areas 1 and 3 use the perspective branch while tileMap[scrollPos] is below 4. All other
        // cases use flat scrolling.
        if (areaType != 1 && areaType != 3 || tileMap[scrollPos] >= 4) {
            for (int slot = 0; slot < 15 && processed < bulletCount; slot++) {
                if (bullets[slot * 5] == 1) {
                    int drawX = bullets[slot * 5 + 1];
                    int drawY = bullets[slot * 5 + 2];
                    // Bullets are kept in world coordinates. Area 2 scrolls vertically, and every
                    // area except 1 and 3 scrolls horizontally.
                    if (areaType == 2) {
                        drawY = bullets[slot * 5 + 2] - scrollPos;
                    } else if (areaType != 1 && areaType != 3) {
                        drawX = bullets[slot * 5 + 1] - scrollPos;
                    }
                    if (bullets[slot * 5 + 3] % 10 == 3) {
                        // (24 - frameCounter + slot) << 2 moves the index 4 entries per frame, a
                        // quarter turn. Kind 3 bullets therefore circle at radius 16, with
                        // neighbouring slots a quarter turn apart.
                        drawX += 16 * sineTable[(4 + (24 - frameCounter + slot << 2)) % 16] / 256;
                        drawY += 16 * sineTable[(8 + (24 - frameCounter + slot << 2)) % 16] / 256;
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
                    // Field 4 is one of 16 directions, and index + 4 reads the cosine. Direction 0
                    // adds speed to x and direction 4 adds it to y. Speed is 12 pixels, 16 for
                    // types 10 and above, and 4 less for kind 3.
                    bullets[slot * 5 + 1] += speed * sineTable[(4 + bullets[slot * 5 + 4]) % 16] / 256;
                    bullets[slot * 5 + 2] += speed * sineTable[(8 + bullets[slot * 5 + 4]) % 16] / 256;
                    int newX = bullets[slot * 5 + 1];
                    int newY = bullets[slot * 5 + 2];
                    if (areaType == 2) {
                        newY = bullets[slot * 5 + 2] - scrollPos;
                    } else if (areaType != 1 && areaType != 3) {
                        newX = bullets[slot * 5 + 1] - scrollPos;
                    }
                    // A bullet whose screen position falls outside -8 to 248 on either axis is
                    // freed.
                    if (newX > -8 && newX < 248 && newY > -8 && newY < 248) {
                        // In areas 5 and 6, while scrollPos is below levelLengths[areaType], a
                        // bullet over a tile of value 2 becomes a type 4 entity. The map holds 15
                        // tiles per column, so world x 48, y 40 reads index 3 * 15 + 2 = 47.
                        if ((areaType == 5 || areaType == 6) && scrollPos < levelLengths[areaType]
                                && tileMap[(scrollPos + newX) / 16 * 15 + newY / 16] == 2) {
                            addEntity(4, scrollPos + newX, newY, 0, 0, 0);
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
            if (frameCounter % fireInterval == 0) {
                int maxBullets = 4;
                if (weaponType % 10 == 1) {
                    maxBullets = 6;
                } else if (weaponType % 10 == 2) {
                    // Kind 2 fires three bullets per volley, so with a cap of 1 the next volley
                    // waits until bulletCount is back to 0.
                    maxBullets = 1;
                } else if (weaponType % 10 == 3) {
                    maxBullets = 3;
                }
                int activeBullets = bulletCount;
                if (weaponType % 10 == 4) {
                    // A kind 4 volley takes up to five slots, so the cap counts volleys.
                    activeBullets = bulletCount / 5;
                }
                if (activeBullets < maxBullets && playerState < 5 && !fireLocked) {
                    int kind = weaponType % 10;
                    int muzzleX = playerX;
                    int muzzleY = playerY - 12;
                    // States 0 and 2 aim by aimDirection, state 1 by facing, and state 4 by its
                    // own offsets. Any other state keeps the muzzle 12 pixels above the player.
                    if (playerState != 0 && playerState != 2) {
                        if (playerState == 1) {
                            if (facing == 0) {
                                muzzleX = playerX + 20;
                                muzzleY = playerY - 1;
                            } else {
                                muzzleX = playerX - 20;
                                muzzleY = playerY - 1;
                            }
                        } else if (playerState == 4) {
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
                    // The muzzle was found in screen space. Adding scrollPos on the scrolling axis
                    // stores the bullet in world coordinates, reversing the subtraction made when
                    // drawing.
                    if (areaType == 2) {
                        muzzleY += scrollPos;
                    } else if (areaType != 1 && areaType != 3) {
                        muzzleX += scrollPos;
                    }
                    if (kind == 0 || kind == 1) {
                        // Shifting left by one maps the eight aim directions onto every other
                        // entry of the 16-step table.
                        spawnBullet(muzzleX, muzzleY, aimDirection << 1, weaponType);
                        return;
                    }
                    // Kind 4 fans out the centre shot plus pairs 1 and 2 table steps either side.
                    // Each pair needs bulletCount below 14, which leaves two free slots. Adding 15
                    // or 14 stands for -1 or -2 and keeps the remainder non-negative. For aim 0
                    // the directions are 0, 1, 15, 2, 14.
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
                        // Bullets go 8 pixels ahead of the muzzle, at it, and 8 pixels behind it,
                        // all along the line of flight.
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
                    // Field 4 is progress from 0 to steps. At the end the bullet has risen 38
                    // pixels and x has become 67 + 7x/16, so paths close in on x near 119. For
                    // example, x 40 at progress 4 of 8 gives 40 + (67 - 22) * 4 / 8 = 62.
                    int drawX = bullets[slot * 5 + 1] + (67 - bullets[slot * 5 + 1] * 9 / 16) * bullets[slot * 5 + 4] / steps;
                    int drawY = bullets[slot * 5 + 2] - 38 * bullets[slot * 5 + 4] / steps;
                    if (bullets[slot * 5 + 3] % 10 == 3) {
                        drawX = bullets[slot * 5 + 1] + 16 * sineTable[(4 + (24 - frameCounter + slot << 2)) % 16] / 256 + (67
                                - (bullets[slot * 5 + 1] + 16 * sineTable[(4 + (24 - frameCounter + slot << 2)) % 16] / 256) * 9 / 16)
                                * bullets[slot * 5 + 4] / steps;
                        drawY = bullets[slot * 5 + 2] + 8 * sineTable[(8 + (24 - frameCounter + slot << 2)) % 16] / 256
                                - 38 * bullets[slot * 5 + 4] / steps;
                    } else if (bullets[slot * 5 + 3] % 10 == 4) {
                        // For kind 4, the hundreds of field 4 pick a lane and the last two digits
                        // are progress. Lanes 0 to 4 shift the target by -12, -6, 0, 6 and 12
                        // pixels, so 305 means lane 3, progress 5.
                        drawX = bullets[slot * 5 + 1] + (67 + 6 * (bullets[slot * 5 + 4] / 100 - 2) - bullets[slot * 5 + 1] * 9 / 16)
                                * (bullets[slot * 5 + 4] % 100) / steps;
                        drawY = bullets[slot * 5 + 2] - 38 * (bullets[slot * 5 + 4] % 100) / steps;
                    }
                    bullets[slot * 5 + 4]++;
                    // The check follows the increment, so a bullet starting at progress 0 lasts
                    // steps + 3 frames. The new entity takes the x drawn this frame and the
                    // plain-path y for the progress before the increment.
                    if (bullets[slot * 5 + 4] % 100 > steps + 2) {
                        bullets[slot * 5] = 0;
                        bulletCount--;
                        addEntity(4, drawX, bullets[slot * 5 + 2] - 38 * ((bullets[slot * 5 + 4] - 1) % 100) / steps, 0, 0, 0);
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
                                // The kind 2 sprite depends on the starting x, which this branch
                                // never changes. Above 200 nothing is drawn.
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
            // In perspective, kind 3 fires every second frame, kind 4 every sixth and the rest
            // every third.
            int fireInterval = 3;
            if (weaponType % 10 == 3) {
                fireInterval = 2;
            } else if (weaponType % 10 == 4) {
                fireInterval = 6;
            }
            if (frameCounter % fireInterval == 0) {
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
                // In perspective, firing also needs a 0 tile at scrollPos and fireSuppressed
                // clear.
                if (activeBullets < maxBullets && playerState < 5 && !fireLocked && tileMap[scrollPos] == 0 && !fireSuppressed) {
                    int kind = weaponType % 10;
                    int muzzleX = playerX;
                    int muzzleY = playerY - 35;
                    if (playerState == 3) {
                        muzzleY = playerY - 12;
                    } else if (playerState == 1) {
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
                            // Starting progress 1, 0 and -1 puts the three bullets one frame apart
                            // on the same path.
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

    /**
     * Uses the lowest free slot. When all 15 slots are taken the bullet is dropped silently. All
     * values are cut to short.
     */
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

    /**
     * spawnData holds four ints per record: x, y, type and param. spawnIndex only moves forward,
     * and each loop stops at the first record not yet due, so records after it wait.
     */
    public void spawnEntities() {
        if (areaType == 2) {
            // A record is due once scrollPos is at or below its y.
            while (spawnIndex < spawnData.length / 4 && spawnData[(spawnIndex << 2) + 1] >= scrollPos) {
                if (spawnData[(spawnIndex << 2) + 2] == 20) {
                    // Types 20, 38 and 44 pack the spawn x together with param in data1. For x 320
                    // and param 7 this gives 320007, or 32000007 for type 44.
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[spawnIndex << 2] * 1000 + spawnData[(spawnIndex << 2) + 3], 0, 0);
                } else {
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 0, 0);
                }
                spawnIndex++;
            }
        } else if (areaType != 1 && areaType != 3) {
            // A record is due once its x is at most scrollPos + 240.
            while (spawnIndex < spawnData.length / 4 && spawnData[spawnIndex << 2] <= scrollPos + 240) {
                if (spawnData[(spawnIndex << 2) + 2] == 9) {
                    // Four linked segments, each pointing to the one spawned before it
                    int rearSegment = addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2] + 96,
                            spawnData[(spawnIndex << 2) + 1], 2, 0, -1);
                    int middleRear = addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2] + 64,
                            spawnData[(spawnIndex << 2) + 1], 1, 0, rearSegment);
                    int middleFront = addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2] + 32,
                            spawnData[(spawnIndex << 2) + 1], 1, 0, middleRear);
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1], 0, 0,
                            middleFront);
                } else if (spawnData[(spawnIndex << 2) + 2] == 38) {
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[spawnIndex << 2] * 1000 + spawnData[(spawnIndex << 2) + 3],
                            spawnData[(spawnIndex << 2) + 1] * 1000, 0);
                } else if (spawnData[(spawnIndex << 2) + 2] == 45) {
                    // Shifted 16 pixels right. data2 is 1 for param 0 to 9 and 0 for param 10 to
                    // 19.
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2] + 16, spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 1 - spawnData[(spawnIndex << 2) + 3] / 10,
                            0);
                } else if (spawnData[(spawnIndex << 2) + 2] == 44) {
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[spawnIndex << 2] * 100000 + spawnData[(spawnIndex << 2) + 3], 0, 0);
                } else if (spawnData[(spawnIndex << 2) + 2] == 31) {
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 0, 8);
                } else if (spawnData[(spawnIndex << 2) + 2] == 36) {
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 0, 0);
                } else {
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1],
                            spawnData[(spawnIndex << 2) + 3], 0, 0);
                }
                spawnIndex++;
            }
        } else {
            // Param must equal scrollPos exactly. If scrollPos passes a value without matching it,
            // that record and every later one stay unspawned unless scrollPos returns to it.
            while (spawnIndex < spawnData.length / 4 && spawnData[(spawnIndex << 2) + 3] == scrollPos) {
                // At scrollPos 4 in area 3, entities sit at y 104 and carry their record y minus
                // 30 in data2.
                if (areaType == 3 && scrollPos == 4) {
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], 104, 0,
                            spawnData[(spawnIndex << 2) + 1] - 30, 0);
                } else {
                    addEntity(spawnData[(spawnIndex << 2) + 2], spawnData[spawnIndex << 2], spawnData[(spawnIndex << 2) + 1], 0, 0, 0);
                }
                // Types 52 and 62 in area 3 are counted in specialEntityCount.
                if (areaType == 3 && (spawnData[(spawnIndex << 2) + 2] == 52 || spawnData[(spawnIndex << 2) + 2] == 62)) {
                    specialEntityCount++;
                }
                spawnIndex++;
            }
        }
    }

    /**
     * Places ten type 24 entities in two groups of five, at x 56 and x 168 with y 95. data1 is 10
     * to 14 and 20 to 24, data2 is 6 or 2, and data3 is -8.
     */
    public void addFormation() {
        try {
            int freeRun = 0;
            int start = 0;
            // Look for ten free slots close together
            for (int slot = 0; slot < 60; slot++) {
                if (entities[(slot << 3) + 6] == -1) {
                    start = slot;
                    freeRun++;
                } else if (freeRun > 0) {
                    freeRun--;
                }
                if (freeRun == 10) {
                    start -= 9;
                    break;
                }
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
                        entityHead = slot;
                        entityTail = slot;
                        entities[(slot << 3) + 6] = -2;
                        entities[(slot << 3) + 7] = -2;
                    } else {
                        entities[(entityTail << 3) + 7] = slot;
                        entities[(slot << 3) + 6] = entityTail;
                        entities[(slot << 3) + 7] = -2;
                        entityTail = slot;
                    }
                    entityCount++;
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Takes the lowest slot whose value 6 is -1 and appends it at the list tail. Returns the slot,
     * or -1 when all 60 are taken.
     */
    public int addEntity(int type, int x, int y, int data1, int data2, int data3) {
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
                // In an empty list the slot becomes both head and tail, with -2 in both links.
                if (entityCount == 0) {
                    entityHead = slot;
                    entityTail = slot;
                    entities[(slot << 3) + 6] = -2;
                    entities[(slot << 3) + 7] = -2;
                } else {
                    // The old tail's next link must be written before entityTail moves.
                    entities[(entityTail << 3) + 7] = slot;
                    entities[(slot << 3) + 6] = entityTail;
                    entities[(slot << 3) + 7] = -2;
                    entityTail = slot;
                }
                entityCount++;
                return slot;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
