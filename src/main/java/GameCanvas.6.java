import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * This full-screen canvas runs the whole game as a state machine inside paint(). screenState
 * selects the screen. States 10 and 9 show the start-up images and then open the menu (1). State 2
 * is the options screen and 3 is the info screen. State 11 is the area list, 4 the area intro and
 * 8 loads the area. State 7 is play, 6 is the pause screen and 5 shows the final score.
 */
class GameCanvas extends FullCanvas implements Runnable, PlayerListener
 {
   private static int frameCounter = 0;
   private static long currentTime;
   private static long lastFrameTime = 0L;
   private static boolean firstPaint = true;
   private static boolean musicOn = true;
   private static Graphics graphics;
   private static int screenWidth;
   private static int screenHeight;
   private static int offsetX;
   private static int offsetY;
   private static boolean fireHeld = false;
   private static boolean exitRequested = false;
   private static Image[] images = new Image[26];
   private static int score;
   private static int highScore;
   private static int screenState;
   private static int menuIndex;
   private static boolean levelComplete;
   private static int frameCounter2;
   private static int animFrame2;
   private static boolean resumeRequested;
   private static boolean dead;
   private static int cutsceneStep;
   private static boolean levelAdvancing;
   private static int eventState;
   private static int musicEnabled = 1;
   private static int areaType;
   private static boolean exitReached;
   private static int bonusCounter;
   private static int cameraY;
   private static int lives;
   private static int playerX;
   private static int playerY;
   private static int phase;
   private static int facing;
   private static int animFrame;
   private static int actionTimer;
   private static int digitPos;
   private static int selectedOption;
   private static int lane;
   private static boolean playerVisible;
   private static int moveInput;
   private static int cheatState = 0;
   private static boolean actionPressed;
   private static boolean downHeld;
   private static boolean paused;
   private static int keyMask = 0;
   private static int actionMask;
   private static int keyState;
   /**
    * This array has a different meaning per area. In areas 1 and 3 it is the number of rooms and
    * the length of tileMap (21 and 33). In area 2 it is the lowest scrollX the vertical scroll may
    * reach. Elsewhere it is the largest horizontal scrollX.
    */
   private static int[] scrollLimit = { 3088, 21, 0, 33, 4528, 3056, 3568, 2576 };
   /**
    * This is the byte length of bgTiles for each area, and of tileMap in areas other than 1 and 3.
    * For example, 3120 bytes is 208 columns of 15 tiles.
    */
   private static int[] mapSizes = { 3120, 1125, 2040, 1125, 4470, 3090, 3570, 2640 };
   private static int[] enemyDataSizes = { 108, 72, 112, 108, 140, 144, 272, 124 };
   private static int scrollBase;
   private static int checkpointX;
   private static int scrollX;
   private static boolean screenCleared;
   private static byte[] bgTiles;
   private static byte[] tileMap;
   private static int checkpointFlag;
   private static int[] enemyData;
   /**
    * This holds 15 records of 5 shorts each. Stage setup clears the first short of each record.
    */
   private static short[] enemies = new short[75];
   private static int enemyCount;
   /**
    * This holds 60 records of 8 ints each. Stage setup sets field 6 of each record to -1.
    */
   private static int[] entities = new int[480];
   private static int entityCount;
   private static int listHead;
   private static int targetIndex;
   private static int cheatProgress;
   private static boolean cheatUnlocked;
   private static int frame;
   private static int bgScrollPeriod;
   private static boolean areaStarted;
   private static Player music;
   private static int currentSound;
   private static int pendingSound;
   private static boolean canAdvance = true;
   /**
    * This is the sound queued per area when play resumes from the pause screen, indexed by
    * areaType.
    */
   private static short[] noteTable = { 4, 5, 6, 5, 7, 8, 4, 9 };
   /**
    * This is the sound queued per area when the stage finishes loading in state 8, indexed by
    * areaType.
    */
   private static short[] stageMusic = { 11, 12, 13, 12, 14, 15, 11, 16 };
   private static boolean altAnimFlag = false;
   private static boolean showSecondPage = false;
   private static int optionValue = 0;
   private static int playedBefore = 0;

   /**
    * This is how many areas the state-11 list shows, at least 1 and at most 8. Finishing an area
    * raises it to areaType + 1, and finishing area 7 sets it to 8.
    */
   int recordCount = 1;
   byte cursorIndex;
   int introTimer = 0;

   /**
    * Each call draws and advances one frame of the current screen, then busy-waits so that frames
    * are at least 70 ms apart. Any exception aborts the rest of that frame without leaving paint.
    */
   public synchronized void paint(Graphics gfx)
    {
        try
        {
            // The first Graphics is kept in a static field, and all later drawing, including the
            // helpers, goes through it.
            if (firstPaint) { graphics = gfx; firstPaint = false; }

            // musicOn is consumed as a one-time flag here: resetState runs on the first paint
            // only, and the flag is then cleared.
            if (musicOn) { resetState(); musicOn = false; }

            // A non-negative pendingSound marks a queued sound. Whatever is playing is stopped
            // before the queued one starts.
            if (pendingSound >= 0) { stopIfActive(); playSound(pendingSound); }
            // The start-up screens 9 and 10 sit on white, and every other screen sits on black.
            if (screenState == 9 || screenState == 10) graphics.setColor(255, 255, 255);
            else graphics.setColor(0,0,0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // offsetX + (0 - offsetX) is 0, so this clears the whole screen from its origin.
            // offsetX and offsetY only position the 240x240 play field.
            graphics.fillRect(offsetX + (0 - offsetX), offsetY + (0 - offsetY), screenWidth, screenHeight);

            switch (screenState)
            {
                case 1:
                    // levelComplete works as an "entering this screen" flag in every state.
                    // Whoever switches screenState sets it, the new state runs its one-time setup,
                    // then clears it. Switching state without setting it skips that setup, so
                    // image slots stay unloaded.
                    if (levelComplete)
                    {
                        queueSound(0);
                        // Slots 6..25 are released and collected before slots 0..5 are reloaded.
                        // That way the menu images are never held at the same time as the area
                        // images.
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
                        this.cameraY = 0;
                        this.areaType = 0;
                        // A new game starts with 10 lives. Using the unlock sequence raises this
                        // to 30 when the game is started.
                        this.lives = 10;
                        this.score = 0;
                        this.exitReached = true;
                        this.levelAdvancing = false;
                        this.cheatUnlocked = false;
                        this.cheatProgress = 0;
                        // The high score is saved in hundreds and restored afterwards. For
                        // example, 123400 is saved as 1234 and comes back as 123400. Any digits
                        // below 100 are dropped.
                        this.highScore /= 100;
                        accessRecord(false, "CONTRA_I", this.highScore);
                        this.highScore *= 100;
                        this.animFrame2 = 0;
                        this.frameCounter2 = 0;
                        this.actionPressed = false;
                        this.levelComplete = false;
                    }
                    graphics.drawImage(this.images[0], offsetX + 46, offsetY + 41, 20);
                    graphics.drawImage(this.images[1], offsetX + 114, offsetY + 119, 20);
                    graphics.drawImage(this.images[2], offsetX + 26, offsetY + 205, 20);
                    // The cursor rows sit at y = 120 + 16 * menuIndex, so 120, 136, 152 and 168
                    // for entries 0..3, next to the entry sprites at 122..170.
                    graphics.drawImage(this.images[3], offsetX + 26, offsetY + (120 + 16 * this.menuIndex), 20);
                    // While a press is pending, the first entry blinks. animFrame2 runs 0..7 here,
                    // so the entry shows on frames 0, 1, 4 and 5.
                    if (!this.actionPressed || this.animFrame2 / 2 % 2 == 0)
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
                        // held pending. frameCounter2 counts those frames because actionPressed is
                        // not cleared until the start happens. At 70 ms per frame, 101 frames is
                        // about 7 s.
                        if (this.menuIndex == 0 && (this.canAdvance || this.frameCounter2 > 100))
                        {
                            // Slots 0..4 are dropped, but slot 5 stays, because the area list in
                            // state 11 still draws from sheet 5.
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
                                    this.cheatState = 0;
                                }
                                this.cheatProgress = 0;
                                this.cheatUnlocked = false;
                            }
                            this.screenState = 11;
                            this.levelComplete = true;
                            this.actionPressed = false;
                        }
                        else if (this.menuIndex == 1)
                        {
                            this.screenState = 2;
                            this.levelComplete = true;
                            this.actionPressed = false;
                        }
                        else if (this.menuIndex == 2)
                        {
                            this.screenState = 3;
                            this.showSecondPage = false;
                            this.introTimer = 0;
                            this.levelComplete = true;
                            this.actionPressed = false;
                            // The info screen loads its second page image into slot 6 only on
                            // demand.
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
                        this.frameCounter2++;
                    }
                    this.animFrame2 = (this.animFrame2 + 1) % 8;
                    break;
                case 2:
                    if (this.levelComplete)
                    {
                        this.menuIndex = 0;
                        this.levelComplete = false;
                    }
                    graphics.drawImage(this.images[3], offsetX + 42, offsetY + (62 + 43 * this.menuIndex), 20);
                    drawSpriteAt(5, 105, 16, 32, 13, 32, 0);
                    drawSpriteAt(5, 62, 64, 32, 13, 48, 13);
                    // The music sprite uses row 0 when musicEnabled is 1 and row 13 when it is 0.
                    drawSpriteAt(5, 161, 64, 16, 13, 0, 13 * (1 - this.musicEnabled));
                    // Until playedBefore is 1, this option shows four placeholder cells and cannot
                    // be changed.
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
                            // optionValue 1..4 selects a 25-pixel cell, so a value of 3 reads srcX
                            // 50 in the 15-pixel-high row at y 39.
                            drawSpriteAt(5, 160, 108, 25, 15, 25 * (this.optionValue - 1), 39);
                        }
                    }
                    drawSpriteAt(5, 62, 150, 32, 13, 16, 13);
                    drawSpriteAt(5, 2, 240, 32, 13, 80, 13);
                    drawSpriteAt(5, 204, 240, 32, 13, 16, 13);
                    if (this.actionPressed)
                    {
                        this.frameCounter = 0;
                        if (this.menuIndex == 0)
                        {
                            // musicEnabled toggles between 1 and 0. Turning it off stops the
                            // player and sets canAdvance, so the menus no longer hold back the
                            // next screen.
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
                                // optionValue cycles 0..4 and is copied into selectedOption.
                                this.optionValue = (this.optionValue + 1) % 5;
                                this.selectedOption = this.optionValue;
                            }
                        }
                        else
                        {
                            // Any entry after the first two is the back row, at y 62 + 43 * 2 =
                            // 148. The cursor rows are 62, 105 and 148.
                            this.screenState = 1;
                            this.levelComplete = true;
                        }
                        this.actionPressed = false;
                    }
                    break;
                case 3:
                    if (this.levelComplete)
                    {
                        this.frameCounter2 = 0;
                        this.menuIndex = 0;
                        this.levelComplete = false;
                    }
                    if (this.actionPressed)
                    {
                        this.frameCounter = 0;
                        this.screenState = 1;
                        this.levelComplete = true;
                        this.actionPressed = false;
                    }
                    if (!this.showSecondPage)
                    {
                        // frameCounter2 is reset to 0 on entry, so the first page starts 10 pixels
                        // above the top.
                        graphics.drawImage(this.images[4], offsetX + 0, offsetY + (this.frameCounter2 - 10), 20);
                    }
                    else
                    {
                        graphics.drawImage(this.images[6], offsetX + 0, offsetY + 0, 20);
                    }
                    graphics.setColor(0, 0, 0);
                    // The clip is opened 40 pixels below the screen height so that the black band
                    // from y 224 and the key label at y 240 can be drawn.
                    graphics.setClip(0, 0, screenWidth, screenHeight + 40);
                    graphics.fillRect(offsetX + (0 - offsetX), offsetY + 224, screenWidth, offsetY + 40);
                    drawSpriteAt(5, 204, 240, 32, 13, 16, 13);
                    break;
                case 4:
                    if (this.levelComplete)
                    {
                        this.frameCounter2 = 0;
                        // The intro keeps only slots 6..8. Slot 5 and 9..25 are freed first so the
                        // loads below fit.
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
                        this.levelComplete = false;
                    }
                    this.frameCounter2++;
                    // The intro lasts 32 frames, about 2.2 s at 70 ms, and then hands over to
                    // state 8 with levelComplete set, so the area data loads once.
                    if (this.frameCounter2 >= 32)
                    {
                        this.screenState = 8;
                        this.levelComplete = true;
                    }
                    graphics.drawImage(this.images[8], offsetX + 60, offsetY + 80, 20);
                    drawSpriteAt(7, 76, 85, 8, 8, 80, 0);
                    drawNumber(this.lives, 92, 85, 2);
                    drawSpriteAt(6, 60, 57, 32, 13, 160, 0);
                    drawSpriteAt(6, 60, 105, 48, 13, 128, 0);
                    drawSpriteAt(6, 60, 129, 16, 13, 256, 0);
                    drawSpriteAt(6, 76, 129, 16, 13, this.areaType * 16, 0);
                    drawSpriteAt(6, 92, 129, 16, 13, 256, 13);
                    // The area name comes from a 4-wide grid of 64x13 cells. Area 5 reads srcX 64,
                    // srcY 26.
                    drawSpriteAt(6, 60, 152, 64, 13, this.areaType % 4 * 64, 13 + this.areaType / 4 * 13);
                    // Both scores blink, showing for 4 frames out of every 8.
                    if (this.frameCounter2 / 4 % 2 == 0)
                    {
                        drawNumber(this.score, 128, 59, 7);
                        drawNumber(this.highScore, 128, 107, 7);
                    }
                    break;
                case 5:
                    if (this.levelComplete)
                    {
                        this.animFrame2 = 0;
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
                        this.frameCounter2 = 0;
                        this.actionPressed = false;
                        this.levelComplete = false;
                    }
                    drawSpriteAt(6, 60, 57, 32, 13, 160, 0);
                    drawSpriteAt(6, 60, 105, 48, 13, 128, 0);
                    drawSpriteAt(6, 60, 152, 64, 13, 192, 0);
                    drawSpriteAt(6, 60, 200, 48, 13, 256, 26);
                    drawSpriteAt(6, 108, 200, 32, 13, 272, 13);
                    if (this.animFrame2 / 4 % 2 == 0)
                    {
                        drawNumber(this.score, 128, 59, 7);
                        drawNumber(this.highScore, 128, 107, 7);
                    }
                    if (this.actionPressed)
                    {
                        // This is the same gate as the main menu: leave at once when canAdvance is
                        // set, otherwise only after more than 100 frames of a pending press.
                        if (this.canAdvance || this.frameCounter2 > 100)
                        {
                            this.screenState = 1;
                            this.levelComplete = true;
                            this.actionPressed = false;
                        }
                        this.frameCounter2++;
                    }
                    this.animFrame2 = (this.animFrame2 + 1) % 8;
                    break;
                case 6:
                    if (this.altAnimFlag)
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
                    // paused is a one-frame request flag that each state consumes. Here it resumes
                    // play: the area's sound is queued, key state is cleared so no held key
                    // carries over, and state 7 takes over.
                    if (this.paused)
                    {
                        queueSound(this.noteTable[this.areaType]);
                        this.screenState = 7;
                        this.fireHeld = false;
                        this.paused = false;
                        this.keyMask = 0;
                        this.resumeRequested = false;
                    }
                    break;
                case 7:
                    // translate raw key bits into movement and fire flags
                    this.actionMask = 0;
                    this.keyState = this.keyMask;
                    // Key bits are folded into actionMask. Bits 4/0x1000 give 2, 16/0x2000 give 1,
                    // 64/0x4000 give 4 and 256/0x8000 give 8. Bits 2, 8, 128 and 512 each set two
                    // directions at once, and 32/0x10000 give 16. In the movement code, bit 1
                    // lowers playerX, bit 4 raises it, 2 is the upward aim and 8 is down.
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
                        // -3 is ~2 and -9 is ~8, so both vertical bits are cleared when both are
                        // held.
                        this.actionMask &= -3;
                        this.actionMask &= -9;
                    }
                    if ((this.actionMask & 1) != 0 && (this.actionMask & 4) != 0)
                    {
                        // -2 is ~1 and -5 is ~4, so both horizontal bits are cleared when both are
                        // held.
                        this.actionMask &= -2;
                        this.actionMask &= -5;
                    }
                    // jumpStep is 0 normally. It is 1 or 2 only on the frame the player leaves or
                    // enters phase 4, and it selects the one-frame transition sprite below.
                    int jumpStep = 0;
                    // phase 2 drops 8 pixels per frame while there is no ground (negative hit) and
                    // moveInput is -1 or lower. Reaching y 240 switches to phase 6. An odd hit
                    // value, or a pending moveInput, lands the player in phase 0. Hit 4 enters
                    // phase 4.
                    if (this.phase == 2)
                    {
                        int hit;
                        if (this.areaType == 2)
                        {
                            // Area 2 scrolls vertically, so the scroll is added to playerY and the
                            // two axes are swapped in the call. In the other areas the scroll is
                            // rounded down to a multiple of 8 first, so 1234 becomes 1232.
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
                        // phase 3 rises 8 pixels per frame while actionTimer is below 8, then
                        // falls once the timer passes 9. Starting at 1 that is 7 frames, or 56
                        // pixels. Area 2 starts at 2 for 48 pixels. Areas 5 and 6 stop rising
                        // where collision mode 4 returns 2.
                        if (this.actionTimer <= 9)
                        {
                            if (this.actionTimer < 8)
                            {
                                if (this.areaType == 2)
                                {
                                    // In area 2 the player climbs on screen down to y 120. Above
                                    // that, scrollX moves instead, down to the area's scrollLimit.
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
                        // phase 6 pushes the player away from the facing direction by 4 pixels per
                        // frame, unless collision returns 30. The push is clamped at x 16 on one
                        // side and follows the usual 120/scroll/208 rule on the other.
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
                        // A pending pause request is dropped on the first frame of phase 6 when no
                        // lives are left.
                        if (this.actionTimer == 1 && this.lives == 0)
                        {
                            this.paused = false;
                        }
                        if (this.areaType != 1 && this.areaType != 3)
                        {
                            // The player rises 8 pixels on timer values 1 and 2, holds for timer
                            // values 3 and 4, then falls. Landing on an odd hit gives phase 7, and
                            // passing y 264 resets the player at once.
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
                                        this.exitReached = true;
                                        resetPlayer();
                                    }
                                }
                            }
                        }
                        else if (this.actionTimer <= 6)
                        {
                            // In areas 1 and 3 the rise is 4 frames of 8 pixels, and the fall then
                            // ends at that room's floor.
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
                        // phase 7 holds for 21 frames and then resets the player with exitReached
                        // set.
                        this.actionTimer++;
                        if (this.actionTimer > 20)
                        {
                            this.exitReached = true;
                            resetPlayer();
                        }
                    }
                    else if (this.phase == 8)
                    {
                        // phase 8 lasts 13 frames and then returns control with the timer cleared.
                        this.actionTimer++;
                        if (this.actionTimer > 12)
                        {
                            this.phase = 0;
                            this.actionTimer = 0;
                        }
                    }
                    else if (this.phase == 9)
                    {
                        // phase 9 moves the player for 11 frames starting from the x that was
                        // stashed in bonusCounter. Taking bonusCounter 40: 40 * 9 / 16 = 22, 67 -
                        // 22 = 45, and on frame 11 the x is 40 + 45 * 11 / 35 = 54. The player
                        // also rises 2 pixels per frame.
                        if (this.actionTimer < 12)
                        {
                            this.playerX = this.bonusCounter + (67 - this.bonusCounter * 9 / 16) * this.actionTimer / 35;
                            this.playerY -= 2;
                            this.actionTimer++;
                        }
                        else
                        {
                            // scrollX is the room index in areas 1 and 3, so this steps to the
                            // next room. Then bonusCounter hands back the x it was holding. A room
                            // whose tileMap value is a multiple of 4 restarts with a drop-in, as
                            // at area start. Any other room puts the player at y 176 with
                            // screenCleared set.
                            this.scrollX++;
                            this.playerX = this.bonusCounter;
                            this.bonusCounter = 0;
                            if (this.tileMap[this.scrollX] % 4 == 0)
                            {
                                this.phase = 3;
                                this.actionTimer = 3;
                                this.screenCleared = false;
                                this.eventState = -1;
                                this.frameCounter2 = -1;
                                this.areaStarted = true;
                            }
                            else
                            {
                                this.phase = 0;
                                this.actionTimer = 0;
                                this.playerY = 176;
                                this.screenCleared = true;
                                drawAllEntities(1);
                            }
                        }
                    }
                    // animSel becomes 1 when a horizontal move is taken, and that advances the
                    // walk cycle when the sprite is chosen.
                    int animSel = 0;
                    if (this.areaType != 1 && this.areaType != 3)
                    {
                        // animFrame starts as 0 for facing 0 and 4 for facing 1. The direction
                        // branches then refine it: 1, 3, 5 and 7 are the aimed variants, 2 is the
                        // plain upward aim and 6 is the jump with down held.
                        this.animFrame = this.facing << 2;
                    }
                    else
                    {
                        this.animFrame = 2;
                    }
                    // Input is only applied in phases 0..5 and while the area is not in its
                    // closing sequence.
                    if (this.phase <= 5 && !this.dead)
                    {
                        boolean drawFlag = true;
                        // A jump can only start when actionTimer is 0, so it cannot be retriggered
                        // while in the air.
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
                        if (this.downHeld && this.actionTimer == 0 && this.phase == 0 && this.areaType != 1 && this.areaType != 3)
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
                        // actionPressed and downHeld are one-shot and are consumed every frame.
                        // phase 1 is dropped here and set again further down only if down is still
                        // held, so crouching lasts only as long as the key does.
                        this.actionPressed = false;
                        this.downHeld = false;
                        if (this.phase == 1)
                        {
                            this.phase = 0;
                        }
                        if ((this.actionMask & 1) != 0)
                        {
                            this.facing = 1;
                            animSel = 1;
                            // Holding down blocks horizontal movement only in phase 4. In areas 1
                            // and 3 it also blocks it in rooms whose value is not 4.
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
                                    // A hit of 100 while standing with no pending moveInput starts
                                    // a fall. A negative hit or a hit of 20 blocks the step. A hit
                                    // of 4 enters phase 4, and a hit of 1 leaves it.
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
                                this.animFrame = 4;
                                if ((this.actionMask & 2) != 0 && (this.areaType != 1 && this.areaType != 3 || this.tileMap[this.scrollX] == 4))
                                {
                                    this.animFrame = 3;
                                    drawFlag = false;
                                }
                                else if ((this.actionMask & 8) != 0 && this.phase != 4 && this.areaType != 1 && this.areaType != 3)
                                {
                                    this.animFrame = 5;
                                    drawFlag = false;
                                }
                            }
                        }
                        else if ((this.actionMask & 4) != 0)
                        {
                            this.facing = 0;
                            animSel = 1;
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
                                        // Area 2 lets the player walk to x 228. Elsewhere the
                                        // player walks to x 120, then the view scrolls until
                                        // scrollLimit, then the player walks on to x 208.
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
                                this.animFrame = 0;
                                if ((this.actionMask & 2) != 0 && (this.areaType != 1 && this.areaType != 3 || this.tileMap[this.scrollX] == 4))
                                {
                                    this.animFrame = 1;
                                    drawFlag = false;
                                }
                                else if ((this.actionMask & 8) != 0 && this.phase != 4 && this.areaType != 1 && this.areaType != 3)
                                {
                                    this.animFrame = 7;
                                    drawFlag = false;
                                }
                            }
                        }
                        // Down crouches from phase 0 and dives from phase 4. In areas 1 and 3 it
                        // works only in rooms whose value is below 4.
                        if ((this.actionMask & 8) != 0 && drawFlag && (this.areaType != 1 && this.areaType != 3 || (this.areaType == 1 || this.areaType == 3) && this.tileMap[this.scrollX] < 4))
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
                                this.animFrame = 6;
                            }
                        }
                        else if ((this.actionMask & 2) != 0 && drawFlag)
                        {
                            if (this.areaType != 1 && this.areaType != 3)
                            {
                                this.animFrame = 2;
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
                    // In areas 2 and 6, moveInput 1 lowers playerX and 0 raises it by 4. It is
                    // reset to -1 every frame, so each value acts for one frame only.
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
                    // The background is not drawn once the closing sequence passes step 131.
                    if (!this.dead || this.cutsceneStep <= 131)
                    {
                        if (this.areaType == 0 && this.scrollX < 1728)
                        {
                            fillRectColor(0, 180, 240, 60, 0, 115, 239);
                        }
                        else if (this.areaType == 5 && this.scrollX >= 3024)
                        {
                            int red, green, blue;
                            if (this.animFrame2 % 4 == 0)
                            {
                                red = 255;
                                green = 119;
                                blue = 99;
                            }
                            else if (this.animFrame2 % 4 == 2)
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
                            // 164..240. The colour cycles with animFrame2 % 4, with 1 and 3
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
                            // This is the same right-anchored fill, starting at 2688 - scrollX.
                            // Its colour depends on whether bonusCounter is 1.
                            fillRectColor(2688 - this.scrollX, 48, this.scrollX + 240 - 2688, 144, red, green, blue);
                            fillRectColor(2688 - this.scrollX, 80, 16, 80, 0, 0, 0);
                            fillRectColor(2704 - this.scrollX, 96, 16, 48, 0, 0, 0);
                            fillRectColor(2736 - this.scrollX, 96, 32, 32, 0, 0, 0);
                        }
                        if (this.areaType == 2)
                        {
                            // vertically scrolling stage: tiles laid out row by row
                            int rowCount = 16;
                            // Area 2 scrolls vertically and stores bgTiles row by row, 15 bytes
                            // per row. scrollX / 16 picks the first row and scrollX % 16 is the
                            // sub-row offset. At 1936, 1936 / 16 * 15 = 1815, and 15 rows end at
                            // byte 2039, the last of the 2040-byte map, so one row fewer is drawn
                            // there.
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
                                        // A tile value t maps to the 16x16 cell (t % 15 * 16, t /
                                        // 15 * 16) of sheet 19. For example t = 37 takes the cell
                                        // at (112, 32), and 0 means an empty cell that is not
                                        // drawn.
                                        drawSprite(19, col * 16, row * 16 - this.scrollX % 16, 16, 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) % 15 * 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) / 15 * 16);
                                    }
                                }
                            }
                            // Until eventState is set, the top 224 - scrollX rows are covered in
                            // black while scrollX is 224 or less.
                            if (this.eventState < 0 && this.scrollX <= 224)
                            {
                                fillRectColor(0, 0, 240, 224 - this.scrollX, 0, 0, 0);
                            }
                        }
                        else if (this.areaType != 1 && this.areaType != 3)
                        {
                            // Outside areas 1, 2 and 3, bgTiles is stored column by column, 15
                            // bytes per 16-pixel column, and the outer index is the horizontal
                            // column. Sixteen columns are drawn until scrollX reaches scrollLimit,
                            // then fifteen. In area 0 at 3088, 3088 / 16 * 15 = 2895, and 15 more
                            // columns end at 3120, the full mapSizes entry. A sixteenth column
                            // would read past the array.
                            for (int row = 0; row < 16 - this.scrollX / this.scrollLimit[this.areaType]; ++row)
                            {
                                for (int col = 0; col < 15; ++col)
                                {
                                    if (this.areaType == 5)
                                    {
                                        if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) != 0)
                                        {
                                            // Tiles 86, 112 and 128 flicker. When animFrame2 / 2 %
                                            // 2 is 0, the multiplier makes the source cell (0, 0)
                                            // instead of the tile's own cell.
                                            if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) == 86 || (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) == 112 || (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) == 128)
                                            {
                                                drawSprite(19, row * 16 - this.scrollX % 16, col * 16, 16, 16, this.animFrame2 / 2 % 2 * (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) % 15 * 16, this.animFrame2 / 2 % 2 * (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) / 15 * 16);
                                            }
                                            else
                                            {
                                                drawSprite(19, row * 16 - this.scrollX % 16, col * 16, 16, 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) % 15 * 16, (this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) / 15 * 16);
                                            }
                                        }
                                    }
                                    else if (this.areaType == 7)
                                    {
                                        // Tile 20 gets a fill behind it that changes colour every
                                        // frame. The colours are packed as 0xRRGGBB and split with
                                        // shifts.
                                        if ((this.bgTiles[row * 15 + col + this.scrollX / 16 * 15] & 255) == 20)
                                        {
                                            int color;
                                            if (this.animFrame2 % 4 == 0)
                                            {
                                                color = 5830808;
                                            }
                                            else if (this.animFrame2 % 4 == 1)
                                            {
                                                color = 12517567;
                                            }
                                            else if (this.animFrame2 % 4 == 2)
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
                            // In areas 1 and 3, each tileMap entry selects a whole 15x15 room of
                            // 225 bytes in bgTiles. The bytes are again column-major, so the loop
                            // index row is the x column. In room 0, the cells with col 4..6 in
                            // columns 1..4 and 10..13 are skipped here and drawn later, after the
                            // entities, by the loop that follows drawNormalEntities.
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
                                // is hidden only on frames where frameCounter2 % 100 is 0.
                                if (this.areaType == 1 && this.eventState == -1 || this.areaType == 3 && this.frameCounter2 % 100 != 0)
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
                                    // The extra sprites show only in the first rooms: those below
                                    // 16 in area 1 and below 28 in area 3, since 3 / 3 * 12 adds
                                    // 12.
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
                                    // This draws 18 tiles of 8 pixels from x 48 to 184. The source
                                    // row alternates each frame.
                                    for (int step = 0; step < 18; ++step)
                                    {
                                        drawSprite(17, 48 + (step << 3), 136, 8, 8, 112, 8 + (this.animFrame2 % 2 << 3));
                                        drawSprite(17, 48 + (step << 3), 152, 8, 8, 112, 8 + (this.animFrame2 % 2 << 3));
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

                    // In area 3, entering a room of value 0 moves frameCounter2 from -1 to 0,
                    // which triggers the one-time spawn further down.
                    if (this.areaType == 3)
                    {
                        if (this.frameCounter2 == -1 && this.tileMap[this.scrollX] == 0)
                        {
                            this.frameCounter2 = 0;
                        }
                    }
                    else if (this.areaType == 4 || this.areaType == 7)
                    {
                        // In areas 4 and 7, bonusCounter reaching 30 triggers drawAllEntities(0)
                        // once and then resets the counter.
                        if (this.bonusCounter == 30)
                        {
                            this.bonusCounter = 0;
                            this.drawAllEntities(0);
                        }
                    }
                    else if (this.areaType == 5 && this.eventState >= 0 && (!this.dead || this.cutsceneStep < 1))
                    {
                        // The column is drawn at world x scrollLimit + 224, so it sits at screen x
                        // 224 when scrollX is 3056.
                        drawSprite(19, this.scrollLimit[this.areaType] - this.scrollX + 224, 96, 16, 16, 80, 144);
                        int seg;
                        for (seg = 0; seg < 4; ++seg)
                        {
                            drawSprite(19, this.scrollLimit[this.areaType] - this.scrollX + 224, 112 + seg * 16, 16, 16, 96, 144);
                        }
                        drawSprite(19, this.scrollLimit[this.areaType] - this.scrollX + 224, 112 + seg * 16, 16, 16, 112, 144);
                    }
                    // While dead is set, cutsceneStep counts the frames of the closing sequence:
                    // step 0 sets it up, step 24 returns control, and past step 131 the game moves
                    // to the next area.
                    if (this.dead)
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
                            // In area 0, every frame of the sequence rewrites tileMap at scrollX /
                            // 16 + 9 onward: 14 zeros followed by a 1.
                            for (int seg = 0; seg < 14; ++seg)
                            {
                                this.tileMap[this.scrollX / 16 + 9 + seg] = 0;
                            }
                            this.tileMap[this.scrollX / 16 + 9 + 14] = 1;
                        }
                        // Step 0 runs once. It cancels a pause request, queues sound 3 and spawns
                        // the area's opening sprites.
                        if (this.cutsceneStep == 0)
                        {
                            this.paused = false;
                            queueSound(3);
                            if (this.areaType != 7)
                            {
                                this.drawAllEntities(0);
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
                                // Steps 1..4 shorten the column by one tile each, from 4 tiles
                                // down to 0.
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
                                this.drawAllEntities(0);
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
                            // At step 24 control returns to phase 0 and sound 2 is queued.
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
                                this.animFrame = 4;
                            }
                            else
                            {
                                this.facing = 0;
                                this.animFrame = 0;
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
                                    // The screen closes with 24 bars spaced 10 pixels apart, each
                                    // step - 121 pixels high. Step 126 draws 5-pixel bars, and
                                    // step 131 covers the screen.
                                    for (int seg = 0; seg < 24; ++seg)
                                    {
                                        graphics.fillRect(offsetX + 0, offsetY + seg * 10, 240, this.cutsceneStep - 121);
                                    }
                                }
                            }
                            else
                            {
                                animSel = 1;
                                if (this.areaType == 2 && this.phase == 0 && this.playerX > 104 && this.playerX < 136)
                                {
                                    this.phase = 3;
                                    this.actionTimer = 1;
                                }
                                else if (this.areaType != 1 && this.areaType != 3 || this.bonusCounter != 10 || this.phase != 0)
                                {
                                    if (this.areaType != 2 || this.phase != 3)
                                    {
                                        // facing 0 walks +4 and facing 1 walks -4 per frame.
                                        this.playerX += 4 * (1 - (this.facing << 1));
                                    }
                                }
                                else
                                {
                                    animSel = 0;
                                    this.playerY -= 4;
                                    this.facing = 0;
                                    this.animFrame = 0;
                                    for (int seg = 0; seg < 3; ++seg)
                                    {
                                        drawSprite(16, seg << 3, this.playerY + 8, 8, 8, 72, 184);
                                    }
                                }
                                // Area 0 lets the player walk off an edge before x 144 and jumps
                                // on exactly x 144, rising for 4 frames, because actionTimer
                                // starts at 4. playerX moves in steps of 4 here.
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
                                        drawSprite(22, 56, 128, 128, 32, 0, this.animFrame2 / 2 % 3 * 32);
                                    }
                                    else
                                    {
                                        drawSprite(23, 56, 136, 128, 24, 0, this.animFrame2 / 2 % 3 * 24);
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
                                    // 0, and cameraY counts completed areas.
                                    if (this.cutsceneStep > 210 && this.actionPressed)
                                    {
                                        this.screenState = 1;
                                        this.images[25] = null;
                                        this.playedBefore = 1;
                                        this.levelAdvancing = true;
                                        this.levelComplete = true;
                                        this.exitReached = false;
                                        this.lives++;
                                        if (this.lives > 99)
                                        {
                                            this.lives = 99;
                                        }
                                        this.areaType = (this.areaType + 1) % 8;
                                        this.cameraY++;
                                    }
                                }
                                // After area 7 every area is listed.
                                this.recordCount = 8;
                            }
                            else if (this.cutsceneStep > 131)
                            {
                                this.screenState = 4;
                                this.levelAdvancing = true;
                                this.levelComplete = true;
                                this.exitReached = false;
                                this.lives++;
                                if (this.lives > 99)
                                {
                                    this.lives = 99;
                                }
                                this.areaType = (this.areaType + 1) % 8;
                                this.cameraY++;
                                if (this.recordCount < this.areaType + 1)
                                {
                                    this.recordCount = this.areaType + 1;
                                }
                            }
                        }
                        this.cutsceneStep++;
                    }
                    // The order matters: scripts and spawns run first, then entities, then
                    // enemies, and the player is drawn over all of them.
                    this.dispatchScript();
                    this.spawnEnemies();
                    if ((this.areaType == 1 || this.areaType == 3) && this.tileMap[this.scrollX] == 0 && this.screenState == 7)
                    {
                        this.drawNormalEntities();
                        if (this.areaType == 1 && this.eventState == 0 || this.areaType == 3 && this.frameCounter2 == 0)
                        {
                            this.eventState = 1;
                            this.frameCounter2 = 100;
                            this.screenCleared = true;
                            this.drawAllEntities(0);
                            this.addSprite(6, 104, 72, 0, 0, 0);
                            this.addSprite(6, 104, 96, 0, 0, 0);
                            this.addSprite(6, 136, 96, 0, 0, 0);
                            this.addSprite(6, 136, 76, 0, 0, 0);
                        }
                        // This redraws exactly the room-0 cells skipped by the room loop: columns
                        // 1..4 and 10..13, rows 4..6. It runs after drawNormalEntities, so these
                        // tiles cover the sprites. The index here is col * 15 + row, matching the
                        // column-major layout of the room.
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
                    this.updateEnemies();
                    // pick the player frame from the sprite sheet
                    int sprite = 10;
                    int offX = 0;
                    int offY = 0;
                    int sprW = 32;
                    int sprH = 40;
                    int srcX = 0;
                    int srcY = 0;
                    boolean flip = true;
                    // Standing or dropping frames are shifted 4 pixels sideways according to the
                    // facing direction.
                    if (this.areaType != 1 && this.areaType != 3 && (this.phase == 0 || this.phase == 2))
                    {
                        if (this.facing == 0)
                        {
                            offY = 4;
                        }
                        else if (this.facing == 1)
                        {
                            offY = -4;
                        }
                    }
                    if (jumpStep == 1)
                    {
                        sprite = 13;
                        offY = 8;
                        offX = 24;
                        sprW = 16;
                        sprH = 16;
                        srcX = 144;
                        srcY = 48;
                    }
                    else if (jumpStep == 2)
                    {
                        sprite = 13;
                        flip = false;
                        offY = 8;
                        offX = 24;
                        sprW = 16;
                        sprH = 16;
                        srcX = 144;
                        srcY = 80;
                    }
                    else if (this.phase == 0)
                    {
                        if (this.animFrame == 5 || this.animFrame == 7)
                        {
                            sprite = 13;
                            srcY = 48;
                        }
                        else if (this.animFrame == 1 || this.animFrame == 3)
                        {
                            srcY = 80;
                        }
                        else if (this.animFrame == 2)
                        {
                            if (this.areaType != 1 && this.areaType != 3)
                            {
                                sprite = 13;
                                sprW = 16;
                                srcX = 160;
                                offY = 8;
                            }
                            else
                            {
                                sprite = 16;
                                sprW = 24;
                                srcX = 72;
                                offY = 4;
                                flip = false;
                            }
                            sprH = 48;
                            offX = -8;
                        }
                        if (animSel != 0)
                        {
                            if ((this.areaType == 1 || this.areaType == 3) && this.tileMap[this.scrollX] == 0)
                            {
                                sprite = 16;
                                sprW = 24;
                                sprH = 48;
                                offY = 4;
                                offX = -8;
                            }
                            // The walk cycle steps every 2 frames over 3 cells. At animFrame2 10,
                            // 10 / 2 % 3 = 2, so srcX moves 2 cells right.
                            srcX += this.animFrame2 / 2 % 3 * sprW;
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
                            offX = 24;
                        }
                        else
                        {
                            sprite = 16;
                            sprW = 24;
                            sprH = 32;
                            srcX = 72;
                            srcY = 128;
                            offY = 4;
                            offX = 8;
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
                        srcX = this.animFrame2 / 2 % 4 * sprW;
                        srcY = 160;
                        offY = 4;
                        offX = 8;
                    }
                    else if (this.phase == 4)
                    {
                        sprite = 13;
                        int yOffset = 24;
                        sprH = 16;
                        srcX = 96;
                        srcY = 96;
                        if (this.animFrame == 1 || this.animFrame == 3)
                        {
                            yOffset = 16;
                            sprH = 24;
                            srcY = 48;
                        }
                        else if (this.animFrame == 2)
                        {
                            offY = 8;
                            yOffset = 8;
                            sprW = 16;
                            sprH = 32;
                            srcX = 128;
                            srcY = 48;
                        }
                        // In phase 4 the sprite bobs 2 pixels vertically every 2 frames.
                        offX = yOffset + (this.animFrame2 / 2 % 2 << 1);
                    }
                    else if (this.phase == 5)
                    {
                        sprite = 13;
                        flip = false;
                        offY = 8;
                        offX = 32 + (this.animFrame2 / 4 % 2 << 1);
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
                            srcX = this.animFrame2 / 2 % 4 * sprW;
                            offX = 16;
                        }
                        else
                        {
                            sprite = 16;
                            sprW = 24;
                            sprH = 48;
                            srcY = 96;
                            offY = 4;
                            offX = -8;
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
                            offY = 4;
                            flip = false;
                        }
                        sprH = 24;
                        offX = 16;
                    }
                    else if (this.phase == 8)
                    {
                        sprite = 16;
                        sprW = 24;
                        sprH = 48;
                        srcX = this.animFrame2 % 3 * sprW;
                        srcY = 96;
                        offY = 4;
                        offX = -8;
                    }
                    else if (this.phase == 9)
                    {
                        sprite = 16;
                        sprW = 24;
                        sprH = 40;
                        srcX = 72;
                        srcY = 48 + this.animFrame2 / 3 % 2 * sprH;
                        offY = 4;
                        flip = false;
                    }
                    // Frames that can be mirrored keep the facing-1 version one row below, sprH
                    // pixels further down. Frames with flip cleared have a single version.
                    if (flip && this.facing == 1)
                    {
                        srcY += sprH;
                    }
                    // While lane is below 30 the player flickers, drawn only on frames where
                    // animFrame2 / 2 is even.
                    if ((this.lane == 30 || this.animFrame2 / 2 % 2 == 0) && this.playerVisible)
                    {
                        // offY is added to the x coordinate and offX to the y coordinate. Every
                        // branch above sets them that way round: offY shifts the frame sideways
                        // and offX shifts it vertically. The frame's top-left is at (playerX - 16
                        // + offY, playerY - 32 + offX).
                        drawSprite(sprite, this.playerX - 16 + offY, this.playerY - 32 + offX, sprW, sprH, srcX, srcY);
                    }
                    if ((this.areaType == 1 || this.areaType == 3) && this.tileMap[this.scrollX] == 0)
                    {
                        this.spawnEnemy();
                    }
                    // phase 5 lasts one frame and is set again each frame that down stays held.
                    if (this.phase == 5)
                    {
                        this.phase = 4;
                    }
                    // actionTimer is kept only for the jump and for phases above 5.
                    if (this.phase != 3 && this.actionTimer != 0 && this.phase <= 5)
                    {
                        this.actionTimer = 0;
                    }
                    // At most 4 life icons are drawn.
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
                    if (this.lane < 30)
                    {
                        this.lane++;
                        if (this.lane == 30)
                        {
                            this.digitPos = 1;
                        }
                    }
                    // The score is capped at 9999900, which still fits the 7-digit display and the
                    // high score saved in hundreds.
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
                        // From 2976 the view scrolls on by itself, 4 pixels per frame, to 3088.
                        // The player is moved back by the same amount so that they keep their
                        // place in the world.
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
                        if (this.dead && this.cutsceneStep > 24 && this.cutsceneStep <= 131 && this.screenState == 7)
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
                        // Reaching the scroll limit with eventState -1 spawns the area's sprite
                        // once and sets eventState to 0, so it is not spawned again.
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
                        else if (this.scrollX == 2448)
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
                        // eventState 3 spawns this group once and then moves on to 4.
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
                    // frame wraps at bgScrollPeriod, which state 8 always sets before play begins.
                    // The period is 72 - cameraY / 4 * 8 with a floor of 24, so cameraY 8 gives 56
                    // and cameraY 30 gives 24.
                    this.frame = (this.frame + 1) % this.bgScrollPeriod;
                    // 24 is a multiple of every cycle drawn from animFrame2 (/2%3, /2%4, /3%2,
                    // /4%2), so they all wrap cleanly.
                    this.animFrame2 = (this.animFrame2 + 1) % 24;
                    // A pause request stops the sound and opens the pause screen. altAnimFlag
                    // moves its cursor to the upper row.
                    if (this.paused)
                    {
                        stopIfActive();
                        this.screenState = 6;
                        this.fireHeld = true;
                        this.paused = false;
                        this.altAnimFlag = true;
                    }
                    break;
                case 8:
                    // The old area data is dropped and collected before the new arrays are
                    // allocated at their exact per-area sizes. The resource names use areaType +
                    // 1, so the numbers run from 1 to 8. A load error leaves the rest of the area
                    // unloaded, but the setup below still runs.
                    if (this.levelComplete)
                    {
                        try
                        {
                            for (int i = 0; i <= 7; i++)
                            {
                                this.images[i] = null;
                            }
                            this.bgTiles = null;
                            this.tileMap = null;
                            this.enemyData = null;
                            System.gc();

                            this.bgTiles = new byte[this.mapSizes[this.areaType]];
                            loadResource(new StringBuffer().append("/bg").append(this.areaType + 1).toString(), 0);

                            if (this.areaType != 1 && this.areaType != 3)
                            {
                                this.tileMap = new byte[this.mapSizes[this.areaType]];
                            }
                            else
                            {
                                // Areas 1 and 3 hold one tileMap byte per room, so their length is
                                // the room count.
                                this.tileMap = new byte[this.scrollLimit[this.areaType]];
                            }
                            loadResource(new StringBuffer().append("/pz").append(this.areaType + 1).toString(), 1);
                            this.enemyData = new int[this.enemyDataSizes[this.areaType]];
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
                        this.animFrame = 0;
                        this.eventState = -1;
                        this.bonusCounter = 0;
                        this.frameCounter2 = -1;
                        this.menuIndex = 0;
                        this.areaStarted = true;
                        this.resumeRequested = false;
                        this.playerVisible = true;
                        // Area 2 starts at scrollX 1936 and scrolls toward smaller values.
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
                        this.checkpointFlag = 0;
                        this.screenCleared = false;
                        this.resetPlayer();
                        this.enemyCount = 0;
                        for (int idx = 0; idx < 15; ++idx)
                        {
                            this.enemies[idx * 5] = 0;
                        }
                        // Field 6 of each of the 60 entity records is set to -1, and listHead -1
                        // marks an empty list.
                        for (int idx = 0; idx < 60; ++idx)
                        {
                            this.entities[(idx << 3) + 6] = -1;
                        }
                        this.entityCount = 0;
                        this.listHead = -1;
                        this.targetIndex = -1;
                        this.frame = 0;
                        this.bgScrollPeriod = 72 - (this.cameraY / 4 << 3);
                        if (this.bgScrollPeriod < 24)
                        {
                            this.bgScrollPeriod = 24;
                        }
                        this.dead = false;
                        this.cutsceneStep = 0;
                        queueSound(this.stageMusic[this.areaType]);
                        this.animFrame2 = 0;
                        this.actionPressed = false;
                        this.downHeld = false;
                        this.paused = false;
                        this.fireHeld = false;
                        this.levelComplete = false;
                    }
                    // Play starts the next frame, whether or not the setup above ran.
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
                        // animFrame2 used as the slot index.
                        if (this.frameCounter2 == 2)
                        {
                            this.animFrame2 = 6;
                        }
                        else if (this.frameCounter2 == 4)
                        {
                            this.animFrame2 = 7;
                        }
                        else if (this.frameCounter2 == 6)
                        {
                            this.animFrame2 = 8;
                        }
                        else if (this.frameCounter2 == 8)
                        {
                            this.animFrame2 = 9;
                        }
                        if (this.frameCounter2 >= 2)
                        {
                            graphics.drawImage(this.images[this.animFrame2], offsetX + 36, offsetY + 103, 20);
                        }
                        this.frameCounter2++;
                        // Frame 17 creates the MIDI player from resource "/s0" once, registers
                        // this canvas as its listener and records sound 0 as current.
                        if (this.frameCounter2 == 17)
                        {
                            try
                            {
                                InputStream is;
                                this.music = Manager.createPlayer(is = this.getClass().getResourceAsStream(new StringBuffer().append("/s").append(0).toString()), "audio/midi");
                                this.music.deallocate();
                                this.music.addPlayerListener(this);
                                this.currentSound = 0;
                                is.close();
                            }
                            catch (Exception e1)
                            {
                            }
                        }
                        else if (this.frameCounter2 == 18)
                        {
                            // The saved high score is in hundreds and is scaled back up. Anything
                            // below 20000 is raised to 20000.
                            this.highScore = 0;
                            this.highScore = accessRecord(true, "CONTRA_I", 0);
                            this.highScore *= 100;
                            if (this.highScore < 20000)
                            {
                                this.highScore = 20000;
                            }
                            this.screenState = 1;
                            this.images[9] = null;
                            this.levelComplete = true;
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
                        // Slot 6 shows for frames 0..17 and slot 7 for frames 18..35. Frame 36
                        // moves on to state 9 with its counter reset.
                        if (this.frameCounter2 == 0)
                        {
                            this.animFrame2 = 6;
                        }
                        else if (this.frameCounter2 == 18)
                        {
                            this.animFrame2 = 7;
                        }
                        graphics.drawImage(this.images[this.animFrame2], offsetX + 32, offsetY + 16, 20);
                        this.frameCounter2++;
                        if (this.frameCounter2 == 36)
                        {
                            this.screenState = 9;
                            this.images[6] = null;
                            this.images[7] = null;
                            this.frameCounter2 = 0;
                        }
                        break;
                    }
                    catch (Exception e6)
                    {
                        break;
                    }
                case 11:
                    if (this.levelComplete)
                    {
                        this.cursorIndex = 0;
                        for (int idx = 9; idx < 26; ++idx)
                        {
                            this.images[idx] = null;
                        }
                        System.gc();
                        for (int idx = 6; idx <= 8; ++idx)
                        {
                            loadFrameImage(idx, 0);
                        }
                        this.levelComplete = false;
                    }
                    // The cursor rows sit at y 65 + 20 * cursorIndex, next to the list rows at 64
                    // + 20 * idx.
                    graphics.drawImage(this.images[8], offsetX + 80, offsetY + (65 + this.cursorIndex * 20), 20);

                    drawSpriteAt(6, 110, 32, 16, 13, 272, 0);
                    drawSpriteAt(6, 130, 32, 16, 13, 256, 13);
                    // This lists areas 1 up to recordCount, and never more than 8.
                    for (int idx = 0; idx < 8 && idx < this.recordCount; ++idx)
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
            // The condition only holds when screenState is 7. The four fills black out everything
            // outside the 240x240 play field.
            if (screenState < 9 && (screenState != 1 || !levelComplete) && screenState == 7)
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
        // This runs outside the try, so the label is drawn even when the frame aborted. It shows
        // only while the player is not in phase 6 or 7 and the closing sequence has not started.
        if (this.screenState == 7 && this.phase != 6 && this.phase != 7 && this.cutsceneStep < 1)
        {
            drawSpriteAt(9, 2, 240, 32, 13, 144, 0);
        }
    }
}
