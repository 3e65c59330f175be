package com.fenvinix.title;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Boots the MIDlet suite in MicroEmulator's headless mode on the stand-in phone, as the README's
 * start command does, presses its keys and reads what the game did through the MIDlet's own class
 * loader. Each boot wants a JVM of its own, since the emulator keeps static state.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The key that enters each token index of an order: the index is what StageCanvas stacks. */
    public static final int[] TOKEN_KEY = { 0, 42, 48, 35, 55, 56, 57, 52, 53, 54, 49, 50, 51 };

    /** URLs the game handed to the device through platformRequest. */
    public final List<String> requests = new Vector<String>();
    public MIDlet midlet;
    private ClassLoader loader;
    private final Map<Object, Thread> loops = new HashMap<Object, Thread>();

    private static Phone start(String... midlet) throws Exception {
        final Phone phone = new Phone();
        Message.addListener((level, title, text, throwable) -> {
            String prefix = "following URL: ";
            if (text.contains(prefix)) {
                phone.requests.add(text.substring(text.indexOf(prefix) + prefix.length()));
            }
        });
        String[] device = { "--classpath", new File("stubs").toURI().toString(), "--device", "phone/device.xml" };
        String[] args = new String[device.length + midlet.length];
        System.arraycopy(device, 0, args, 0, device.length);
        System.arraycopy(midlet, 0, args, device.length, midlet.length);
        Headless.main(args);
        phone.midlet = MIDletBridge.getCurrentMIDlet();
        phone.loader = phone.midlet.getClass().getClassLoader();
        waitFor(() -> MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().getCurrent() != null, 20000, "a screen");
        return phone;
    }

    /** Starts the suite; returns while the splash is up, before the game's canvas is built. */
    public static Phone boot() throws Exception {
        return start("com.fenvinix.title.GameMidlet", "--propertiesjad", "src/main/jad/suite.jad");
    }

    /** Boots and waits until the game's scene loop runs the given scene. */
    public static Phone bootTo(int scene) throws Exception {
        Phone phone = boot();
        phone.waitScene(scene);
        return phone;
    }

    /** Boots and turns the sound on in the sound menu, for the confirm dialog. */
    public static Phone bootToConfirm() throws Exception {
        Phone phone = bootTo(0);
        phone.press(SELECT);
        phone.waitScene(2);
        return phone;
    }

    /** Boots, passes the sound menu and the confirm dialog, and waits for the title's menu. */
    public static Phone bootToMenu() throws Exception {
        Phone phone = bootToConfirm();
        phone.press(SELECT);
        phone.waitScene(8);
        phone.press(35);
        waitPixel(90, 267, colour("title/cover_button0.png", 0, 0), "the title menu");
        return phone;
    }

    /** Boots and starts stage 1 from the stage map, as a first player does. */
    public static Phone bootToStageOne() throws Exception {
        Phone phone = bootToMenu();
        phone.press(SELECT);
        phone.waitScene(9);
        phone.press(SELECT);
        phone.waitScene(4);
        return phone;
    }

    /** Boots with the scene loop idle on a scene it has no case for, so a test can run a scene itself. */
    public static Phone bootIdle() throws Exception {
        Phone phone = boot();
        phone.set("com.fenvinix.title.GameState", "sceneId", 1);
        waitFor(() -> phone.canvas() != null, 20000, "the game canvas");
        return phone;
    }

    /** Starts the emulator's phone with no MIDlet of the suite, for the parts that need only a device. */
    public static void bootDevice() throws Exception {
        start();
    }

    public Object get(String className, String field) throws Exception {
        return field(loader.loadClass(className), field).get(null);
    }

    public void set(String className, String field, Object value) throws Exception {
        field(loader.loadClass(className), field).set(null, value);
    }

    public static Object read(Object target, String field) throws Exception {
        return field(target.getClass(), field).get(target);
    }

    public static int readInt(Object target, String field) throws Exception {
        return ((Number) read(target, field)).intValue();
    }

    public static void write(Object target, String field, Object value) throws Exception {
        field(target.getClass(), field).set(target, value);
    }

    public static Object call(Object target, String method, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public int scene() throws Exception {
        return (Integer) get("com.fenvinix.title.GameState", "sceneId");
    }

    public void waitScene(int scene) throws Exception {
        waitFor(() -> scene() == scene && canvas() != null, 20000, "scene " + scene);
    }

    public int volume() throws Exception {
        return (Integer) get("com.fenvinix.title.MainCanvas", "volume");
    }

    public Displayable canvas() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable current = display == null ? null : display.getCurrent();
        return current != null && current.getClass().getName().equals("com.fenvinix.title.MainCanvas") ? current : null;
    }

    public boolean destroyed() throws Exception {
        return (Boolean) field(MIDlet.class, "destroyed").get(midlet);
    }

    /** Presses and releases a key as the phone does, then waits until the game has read it. */
    public void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        // the phone hands keys on through its event queue: wait until they have been delivered
        CountDownLatch delivered = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(delivered::countDown);
        delivered.await(10, TimeUnit.SECONDS);
        Displayable canvas = canvas();
        if (canvas != null) {
            waitFor(() -> readInt(canvas, "keyCode") == 0, 10000, "key " + key + " read");
        }
        Thread.sleep(150);
    }

    public void press(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    /** Presses the key until the check holds, for screens that take keys only after a while. */
    public void pressUntil(int key, Check check, String what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            press(key);
            Thread.sleep(100);
        }
    }

    /** The pixel at (x, y) of the phone's screen, as RGB. */
    public static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        if (screen == null) {
            return -1;
        }
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** The colour of a resource image at (x, y), read from the suite's own file. */
    public static int colour(String image, int x, int y) throws Exception {
        return ImageIO.read(new File("src/main/resources/images/" + image)).getRGB(x, y) & 0xFFFFFF;
    }

    public static void waitPixel(int x, int y, int rgb, String what) throws Exception {
        waitFor(() -> pixel(x, y) == rgb, 20000, what);
    }

    /** Waits until the colour shows anywhere in the screen's top rows. */
    public static void waitColour(int rows, int rgb, long millis, String what) throws Exception {
        waitFor(() -> {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < 240; x++) {
                    if (pixel(x, y) == rgb) {
                        return true;
                    }
                }
            }
            return false;
        }, millis, what);
    }

    public static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Gives the next stage the stage map's states: each stage in the given state, the one named open. */
    public void stageStates(int state, int open) throws Exception {
        int[] states = new int[31];
        Arrays.fill(states, state);
        states[open] = 4;
        set("com.fenvinix.title.MainCanvas", "stageScores", states);
    }

    /** Builds one of the game's screens on its canvas, as the scene loop does. */
    public Object screen(String className) throws Exception {
        Displayable canvas = canvas();
        return loader.loadClass(className).getConstructor(canvas.getClass(), Graphics.class)
                .newInstance(canvas, read(canvas, "graphics"));
    }

    /** Builds a StageCanvas on the game's canvas, as the scene loop does, and runs it on a thread. */
    public Object stage(int level) throws Exception {
        Displayable canvas = canvas();
        Object stage = loader.loadClass("unnamed.StageCanvas")
                .getConstructor(canvas.getClass(), Graphics.class, int.class)
                .newInstance(canvas, read(canvas, "graphics"), level);
        loops.put(stage, inBackground(() -> call(stage, "runLoop")));
        return stage;
    }

    /** A stage of the given level, the only one open, whose play has begun, its how-to note and hint passed. */
    public Object playing(int level) throws Exception {
        stageStates(-1, level);
        Object stage = stage(level);
        write(stage, "state", (short) 2);
        return stage;
    }

    public static int state(Object stage) throws Exception {
        return readInt(stage, "state");
    }

    public static void waitState(Object stage, int state) throws Exception {
        waitFor(() -> state(stage) == state, 20000, "stage state " + state);
    }

    /** Ends the stage's clock now with the given score; the next tick wins or loses the stage. */
    public static void endClock(Object stage, int score) throws Exception {
        write(stage, "score", score);
        write(stage, "timeLeft", 0);
    }

    /** Waits for the next order and enters it on the keypad. */
    public void enterOrder(Object stage) throws Exception {
        waitFor(() -> (Boolean) read(stage, "tokenRound"), 20000, "an order");
        int[] answers = (int[]) read(stage, "answers");
        for (int j = 0; j <= readInt(stage, "answerIdx"); j++) {
            press(TOKEN_KEY[answers[j]]);
        }
        waitFor(() -> !(Boolean) read(stage, "tokenRound"), 20000, "the order served");
    }

    /** Stops a stage the test built, then its music. */
    public void stop(Object stage) throws Exception {
        write(stage, "exitRequested", true);
        loops.get(stage).join(20000);
        call(stage, "stopMusic");
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action on a thread of its own, as the game runs its loops. */
    public static Thread inBackground(Action action) {
        Thread thread = new Thread(() -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        return thread;
    }

    public static void waitFor(Check check, long millis, String what) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
