/*
 * MIDlet entry point that builds one shared canvas, shows it, and runs it on one game thread. Both
 * startApp and startAppBackupAds start that thread on the first call and only re-show the canvas
 * on later calls.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Contra_I extends MIDlet {
    public static Display display;
    public static GameCanvas canvas;
    /**
     * Guards the single start of gameThread, since a Thread may be started only once; whichever
     * start path runs first clears it.
     */
    public static boolean isFirstStart = true;
    
    public static Thread gameThread;
    public static boolean paused = false;

    public Contra_I() {
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
        display.setCurrent(canvas);
        // The canvas is the thread's Runnable; the thread is not started here.
        gameThread = new Thread(canvas);
    }

    public void startApp() {
        // A new instance is built on every startApp call, resumes included.
        new KichHoatMobileAds(this);
        if (isFirstStart) {
            isFirstStart = false;
            gameThread.start();
        } else {
            // On a later start the thread is not started again; only the canvas is made current.
            display.setCurrent(canvas);
        }
    }

    public void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean unconditional) {
    }
    
    /**
     * Uses the same start-or-show logic as startApp, without building another KichHoatMobileAds.
     */
    public void startAppBackupAds(KichHoatMobileAds ads) {
        if (isFirstStart) {
            isFirstStart = false;
            gameThread.start();
        } else {
            display.setCurrent(canvas);
        }
    }
}
