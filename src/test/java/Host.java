import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * One start of the game in MicroEmulator, headless: a 240x320 resizable device with a memory
 * record store that lasts as long as the JVM. Each Host loads the game's classes anew, so its
 * static state is that of a fresh start, while the record store carries over to the next start.
 * The host's MicroEmulator is wrapped so that notifyDestroyed is counted instead of acted on.
 */
class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Counted across all Hosts, since one emulator serves the whole JVM.
     */
    private static int destroyCalls;

    final Class<?> game;
    final Class<?> midletClass;
    final Object midlet;
    final Object canvas;
    final boolean refused;
    private final Graphics screen;

    Host() throws Exception {
        bootEmulator();
        ClassLoader loader = new GameLoader();
        // Set before the MIDlet is built, since its constructor runs in this thread and may open
        // its record store.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        int before = destroyCalls;
        midletClass = loader.loadClass("Contra_I");
        midlet = midletClass.newInstance();
        // A notifyDestroyed during construction means the MIDlet refused to start.
        refused = destroyCalls > before;
        game = loader.loadClass("GameCanvas");
        // A static field, filled in by the MIDlet once it is built.
        canvas = midletClass.getField("canvas").get(null);
        // An off-screen target for paint, at the device's 240x320.
        screen = Image.createImage(240, 320).getGraphics();
    }

    static int destroyCalls() {
        return destroyCalls;
    }

    /** A start on a phone where the game has saved nothing yet. */
    static Host firstStart() throws Exception {
        bootEmulator();
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores gives null rather than an empty array when there is no store.
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        return new Host();
    }

    /**
     * A start after the game has saved, through its own accessRecord, that it lists the given
     * number of areas and whether it was finished once.
     */
    static Host savedStart(int areas, boolean finished) throws Exception {
        Host before = firstStart();
        // Screen 1 is the menu; by then the game has its store.
        before.until(1, 100);
        before.set("unlockedStages", areas);
        before.set("playedBefore", finished ? 1 : 0);
        // Writes the values through the game's own code, so the next Host reads them as a real
        // save.
        before.call("accessRecord", false, RecordStore.listRecordStores()[0], 200);
        return new Host();
    }

    /** Through the start screens into the menu, one frame after it opened, so that it takes keys. */
    Host atMenu() throws Exception {
        until(1, 100);
        frame();
        return this;
    }

    /** From the start screens through the menu and the area list into play in the given area. */
    void enterArea(int area) throws Exception {
        atMenu();
        tap(FIRE);
        // Screen 11 is the area list. The extra frame lets it take keys, as with the menu.
        until(11, 200);
        frame();
        for (int i = 0; i < area; i++) {
            // One DOWN per area; the list offers only unlocked areas.
            tap(DOWN);
        }
        tap(FIRE);
        // Screen 7 is play.
        until(7, 100);
    }

    private static synchronized void bootEmulator() throws Exception {
        // One emulator per JVM: later calls reuse it, which keeps the memory record store alive
        // between Hosts.
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        Headless headless = new Headless();
        // Headless keeps its Common in a private field. It is taken out so the proxy can forward
        // to it.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        final Common common = (Common) field.get(headless);
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")), null,
                J2SEDevice.class);
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Host.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Not forwarded, so the emulator keeps running for the next Host and
                        // refusals can be counted.
                        if (method.getName().equals("notifyDestroyed")) {
                            destroyCalls++;
                            return null;
                        }
                        return method.invoke(common, args);
                    }
                }));
    }

    /** Paints one frame without the 70 ms wait. */
    void frame() throws Exception {
        set("lastFrameTime", System.currentTimeMillis() + 100000L);
        // The Graphics is reused, so each frame draws over the last one.
        call("paint", screen);
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Paints frames until the screen state is the one given, at most limit frames. */
    void until(int state, int limit) throws Exception {
        for (int i = 0; i < limit && getInt("screenState") != state; i++) {
            frame();
        }
        if (getInt("screenState") != state) {
            throw new AssertionError("screen " + getInt("screenState") + " instead of " + state);
        }
    }

    void press(int key) throws Exception {
        call("keyPressed", key);
    }

    void release(int key) throws Exception {
        call("keyReleased", key);
    }

    void tap(int key) throws Exception {
        press(key);
        release(key);
    }

    Object call(String name, Object... args) throws Exception {
        // Walks up from GameCanvas so inherited methods are found too. It matches by name and
        // argument count only, and the first match wins.
        for (Class<?> c = game; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // Boxed arguments are unboxed by invoke. Exceptions from the game arrive
                    // wrapped in InvocationTargetException.
                    return m.invoke(canvas, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    int getInt(String name) throws Exception {
        // Goes through Number, so byte, short and long fields read as well.
        return ((Number) get(name)).intValue();
    }

    boolean is(String name) throws Exception {
        return (Boolean) get(name);
    }

    void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    int[] entities() throws Exception {
        return (int[]) get("entities");
    }

    /** How many live entities of the type there are. */
    int count(int type) throws Exception {
        int[] e = entities();
        int n = 0;
        for (int i = 0; i < 60; i++) {
            if (e[(i << 3) + 6] != -1 && e[i << 3] == type) {
                n++;
            }
        }
        return n;
    }

    /** The player's world x in the side-scrolling areas. */
    int worldX() throws Exception {
        return getInt("scrollX") + getInt("playerX");
    }

    private Field field(String name) throws Exception {
        // Only fields declared in GameCanvas itself are found, not inherited ones.
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Loads the game's own classes itself and leaves everything else to the test's loader. */
    private static class GameLoader extends URLClassLoader {
        GameLoader() {
            super(new URL[] {classesDir()}, Host.class.getClassLoader());
        }

        private static URL classesDir() {
            try {
                // The folder holding Contra_I.class, as found through the test's loader.
                return new URL(Host.class.getResource("/Contra_I.class").toString().replace("Contra_I.class", ""));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.equals("Contra_I") && !name.equals("GameCanvas") && !name.equals("KichHoatMobileAds")) {
                return super.loadClass(name, resolve);
            }
            // Defining a class twice in one loader throws LinkageError.
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
