import com.nokia.mid.ui.FullCanvas;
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
 * Main game canvas - handles input, sound and save/load.
 */
class GameCanvas extends FullCanvas implements Runnable, PlayerListener 
{
	//core
	private static int lastKeyCode = 0;
	private static Contra_I midlet;
	private static long randomSeed;	
	private static long elapsedMillis = 0L;	
	private static boolean firstPaint = true;
	private static boolean redrawAll = true;
	private static Graphics graphics;
	private static int _w;
	private static int _h;
	//sc offset for FullCanvas
	private static int screenOffsetX;
	private static int screenOffsetY;
	private static boolean dialogOpen = false;
	private static boolean quitRequested = false;
	private static Image[] images = new Image[26];
	private static Random random;
	private static int mState;
	private static int mSel;
	private static boolean mReady;
	private static int mTick;
	private static int mTick2;
	private static boolean mPause;
	private static int mIntro;
	private static int mPlayerCnt = 1;
	private static int mLife;
	private static int credits;
	private static int currentLevel;
	private static int mCode;
	private static boolean actionPressed;
	private static boolean zeroKeyPressed;
	private static boolean mUseCode;
	private static int mKeys = 0;
	private static int mIdle;
	private static int mFrame;

	// each entry matches either a key code or a game action
	private static int[] cheatCode = {
		Canvas.UP, Canvas.UP, Canvas.DOWN, Canvas.DOWN,
		Canvas.LEFT, Canvas.RIGHT, Canvas.LEFT, Canvas.RIGHT,
		Canvas.KEY_STAR, Canvas.KEY_POUND
	};

	private static int cheatProgress;
	private static boolean cheatEnabled;
	private static int mTimer;

	//smf
		private static Player musicPlayer;
		private static int currentSound;
		private static int queuedSound;
		private static boolean jingleFinished = true;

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

	private static short[] stageMusic = {4, 5, 6, 5, 7, 8, 4, 9};
	private static boolean topOptionSelected = false;
	private static boolean mReleased = false;

	int unlockedStages = 1;
	byte mStage;

	public void playSound(int id) {
		try
		{
			// With mPlayerCnt at 0, nothing plays, but the queue is still cleared.
			if (mPlayerCnt > 0)
			{
				// The previous player is closed first so only one player holds resources.
				if (musicPlayer != null) musicPlayer.close();
				int effectiveId = id;
				InputStream stream = getClass().getResourceAsStream("/s" + effectiveId);
				musicPlayer = Manager.createPlayer(stream, "audio/midi");
				musicPlayer.realize();
				musicPlayer.prefetch();
				stream.close();
				// Ids 11 to 16 get a listener so playerUpdate can queue stage music when they end.
				// Ids 4 to 9 loop forever, and every stageMusic entry falls in that range. Ids 0
				// and 1 are jingles that are tracked until they end.
				if (effectiveId >= 11 && effectiveId <= 16) musicPlayer.addPlayerListener(this);
				else if (effectiveId >= 4 && effectiveId <= 9) musicPlayer.setLoopCount(-1);
				else if (effectiveId == 0 || effectiveId == 1) musicPlayer.addPlayerListener(this);
				if (id == 0 || id == 1) jingleFinished = false;
				musicPlayer.start();
				// currentSound takes queuedSound, not id. stopSound and playerUpdate both test
				// currentSound.
				currentSound = queuedSound;
			}
			queuedSound = -1;
		}catch (Exception ex) {}
	}

	public void playerUpdate(Player aPlayer, String str, Object data) {
		if (aPlayer == musicPlayer && str == PlayerListener.END_OF_MEDIA) {
			// This requeues only when nothing else is queued and play is in state 7. mLife comes
			// from mStage (0 to 7), which matches stageMusic's 8 entries.
			if (currentSound >= 11 && currentSound <= 16 && queuedSound == -1 && mState == 7) { queueSound(stageMusic[mLife]); return; }
			if (currentSound == 0 || currentSound == 1) jingleFinished = true;
		}
	}

	public GameCanvas(Contra_I E) {
		midlet = E;
		try {
			// The app shuts itself down unless Media-Price is non-empty and MIDlet-Vendor equals
			// the expected string.
			if (E.getAppProperty("Media-Price") == null || E.getAppProperty("Media-Price").equals("")
			|| E.getAppProperty("MIDlet-Vendor") == null || E.getAppProperty("MIDlet-Vendor").equals("KONAMI") == false)
			{
				E.notifyDestroyed();
			}
		}catch (Exception ex) {}
		_w = getWidth(); _h = getHeight();

		//sc FullCanvas
		if (_w >= 240) screenOffsetX = (_w - 240) / 2;
		else screenOffsetX = 0;
		// Centers a 240-pixel area. A height of 320 gives (320-240)/2 = 40, and anything under 240
		// gives 0.
		if (_h >= 240) screenOffsetY = (_h - 240) / 2;
		else screenOffsetY = 0;

		firstPaint = true;
		redrawAll = true;
		random = new Random(randomSeed);
	}

	private void resetState() {
		elapsedMillis = System.currentTimeMillis();
		mState = 10;
		mTick = 0;
		mTick2 = 0;
		currentSound = -1;
		queuedSound = -1;
		// Requires graphics to be assigned already.
		graphics.setClip(0, 0, _w, _h);
	}

	public void run() {	
		while (true) {
			if (quitRequested) {
				midlet.notifyDestroyed();
				break;
			} else {
				if (Contra_I.d) {
					// The flag is cleared before resetGame so the reset runs once per setting.
					Contra_I.d = false;
					resetGame();
				}

				repaint();
				// serviceRepaints is skipped on the first paint and in state 9.
				if (!firstPaint && mState != 9) serviceRepaints();
			}
		}
	}

	public void hideNotify() {
		resetGame();
	}

	protected void keyPressed(int mkey) {
		lastKeyCode = mkey;

		// Digit keys use bits 0x02 to 0x200 and game actions use 0x1000 to 0x10000. One key can
		// set both a digit bit and an action bit.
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

		if (mState == 1 && !mReady)
		{
			if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5)
			{
				actionPressed = true;
			}
			else
			{
				if (!actionPressed)
				{
					// Adding 3 modulo 4 steps up with wraparound, so 0 goes to 3.
					if (mkey == Canvas.KEY_NUM2 || getGameAction(mkey) == UP) mSel = (mSel + 3) % 4;
					else if (mkey == Canvas.KEY_NUM8 || getGameAction(mkey) == DOWN) mSel = (mSel + 1) % 4;
	
					// cheat code entry: a wrong key restarts the sequence
					if (!cheatEnabled)
					{
						// A wrong key resets progress to 0, and the next line then tests the same
						// key against the first entry, so a stray UP still starts a new sequence.
						if (cheatProgress < 10 && !(mkey == cheatCode[cheatProgress] || getGameAction(mkey) == cheatCode[cheatProgress])) cheatProgress = 0;
						if (mkey == cheatCode[cheatProgress] || getGameAction(mkey) == cheatCode[cheatProgress])
						{
							cheatProgress++;
							if (cheatProgress == cheatCode.length)
							{
								// Progress wraps to 0 when the sequence completes, which keeps the
								// cheatCode index below its length of 10.
								cheatProgress = 0;
								cheatEnabled = true;
							}
						}
					}
				}
			}

			if (mkey == -6) { actionPressed = true; return; }
		}

		if (mState == 3)
		{
			if (mkey == Canvas.KEY_NUM6 || getGameAction(mkey) == RIGHT)
			{
				mReleased = true;
			}
			else if (mkey == Canvas.KEY_NUM4 || getGameAction(mkey) == LEFT)
			{
				mReleased = false;
			}

			if (mkey == -7)
			{
				mState = 1;
				mReady = true;
				actionPressed = false;

				// The early return happens only when images[6] was still loaded.
				if (images[6] != null) { images[6] = null; return; }
			}
		}
		else if (mState == 7 && !mReady)
		{
			if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5) actionPressed = true;
			else if (mkey == 48) zeroKeyPressed = true;

			// The code is accepted only when credits are non-negative, the level is below 6 and
			// the game is not paused.
			if (mkey == -6 && credits >= 0 && currentLevel < 6 && !mPause)
			{
				mUseCode = true; return;
			}
		}
		else if (mState == 6 && !mReady)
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
					// Choosing the top option, or -7 on either option, resumes state 7 with the
					// stage's music.
					dialogOpen = false;
					mState = 7;
					queueSound(stageMusic[mLife]); return;
				}
			}
			else
			{
				if (mkey == -6 ||
					getGameAction(mkey) == FIRE ||
					mkey == Canvas.KEY_NUM5)
				{
					dialogOpen = false;
					mState = 1;
					mReady = true; return;
				}
				else if (mkey == -7)
				{
					dialogOpen = false;
					mState = 7;
					queueSound(stageMusic[mLife]); return;
				}
			}
		}
		else if (mState == 2 && !mReady)
		{
			if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5) actionPressed = true;
			else if (mkey == Canvas.KEY_NUM2 || getGameAction(mkey) == UP) mSel = (mSel + 2) % 3;
			else if (mkey == Canvas.KEY_NUM8 || getGameAction(mkey) == DOWN) mSel = (mSel + 1) % 3;


			if (mkey == -6) { actionPressed = true; return; }
			else if (mkey == -7) { actionPressed = false; mState = 1; mReady = true; return; }
		}
		else if (mState == 5 && !mReady)
		{
			if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5)
			{
				actionPressed = true; return;
			}
		}
		else if (mState == 11 && !mReady)
		{
			if (mkey == Canvas.KEY_NUM2 || getGameAction(mkey) == UP)
			{
				mIdle = 0;
				if (mStage > 0) { mStage--;  return; }
			}
			else if (mkey == Canvas.KEY_NUM8 || getGameAction(mkey) == DOWN)
			{
				mIdle = 0;
				// mStage stays below both 8 and unlockedStages, so with 1 unlocked stage only
				// stage 0 can be picked.
				if (mStage < 7 && this.mStage < this.unlockedStages - 1) { mStage++;  return; }
			}
			else
			{
				if (getGameAction(mkey) == FIRE || mkey == Canvas.KEY_NUM5 || mkey == -6)
				{
					mIdle = 0;
					mLife = mStage;
					mState = 4;
					mReady = true;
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

			// Each store holds one record. Record ids start at 1, so the first addRecord creates
			// record 1.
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
			// The store is created if it is missing, so getRecord(1) throws on an empty store and
			// null is returned.
			rs = RecordStore.openRecordStore(name, true);
			data = rs.getRecord(1);
		}
		catch(Exception ex) {}
		finally { try { if (rs != null) rs.closeRecordStore(); }
			catch(Exception ex) {} }
		return data;
	}
}
