package pririfen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertTrue;

/**
 * Runs PririFen in MicroEmulator without a window, as the phone would, presses keys through the
 * host and keeps the text that the host's paints draw.
 */
public abstract class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Every string drawn since the last clearShown(). */
    private static final List<String> shown = new ArrayList<String>();
    private static final List<String> drawing = new ArrayList<String>();
    private static volatile List<String> frame = new ArrayList<String>();

    PririFen game;
    DisplayAccess display;
    /** Tiles that continueAt writes over the new game's floors, keyed by floor * 81 + cell. */
    final Map<Integer, Integer> tiles = new HashMap<Integer, Integer>();

    /** Starts the MIDlet in the host and waits for its first screen. */
    void start() {
        PririFen before = PririFen.instance;
        Headless.main(new String[] {"--appclassloader", "system", "pririfen.PririFen"});
        await("the MIDlet starts", () -> PririFen.instance != null && PririFen.instance != before
                && MIDletBridge.getMIDletAccess(PririFen.instance) != null
                && MIDletBridge.getMIDletAccess(PririFen.instance).getDisplayAccess() != null);
        game = PririFen.instance;
        record(MIDletBridge.getMIDletAccess(game));
        display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    /** Starts the MIDlet and ends the intro story with the right soft key. */
    void startAtTitle() {
        start();
        await("the intro story", () -> game.storyScreen != null);
        key(RIGHT_SOFT);
        await("the title menu", () -> game.storyScreen == null && game.titleScreen.menu.visible);
    }

    /** Picks the title menu entry with that label. */
    void title(String label) {
        while (!game.titleScreen.menu.getSelected().equals(label))
            key(DOWN);
        key(SELECT);
    }

    /** From the title, a new game on floor 1 once its loading screen has passed. */
    void newGame() {
        startAtTitle();
        clearShown();
        title("新游戏");
        loaded();
    }

    /** Waits through a loading screen, until the floor is painted again. */
    void loaded() {
        await("the loading screen", () -> shown("欢迎进入第"));
        await("the floor", () -> !frame().contains("欢迎进入第"));
    }

    @After
    public void stop() throws Exception {
        if (game != null && PririFen.instance == game)
            MIDletBridge.getMIDletAccess(game).destroyApp(true);
    }

    /** Presses and releases a key, as the phone's keypad does, and lets the screen catch up. */
    void key(int code) {
        display.keyPressed(code);
        display.keyReleased(code);
        settle();
    }

    void keys(int... codes) {
        for (int code : codes)
            key(code);
    }

    /** Hides the game's screen behind another one and shows it again, as a call would. */
    void interrupt() {
        Displayable screen = display.getCurrent();
        display.setCurrent(new Form("call"));
        settle();
        display.setCurrent(screen);
        settle();
    }

    /** Waits until the events and repaints queued so far have run. */
    void settle() {
        for (int i = 0; i < 2 && MIDletBridge.getMIDletContext(game) != null; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(done::countDown);
            try {
                done.await(2, TimeUnit.SECONDS);
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text of the last whole paint. */
    static List<String> frame() {
        return frame;
    }

    static boolean shown(String text) {
        synchronized (shown) {
            return shown.contains(text);
        }
    }

    static void clearShown() {
        synchronized (shown) {
            shown.clear();
        }
    }

    /** Lets the host paint into a graphics that also keeps the strings drawn. */
    private static void record(MIDletAccess access) {
        DisplayAccess real = access.getDisplayAccess();
        J2SEMutableImage image = new J2SEMutableImage(176, 220);
        java.awt.Graphics2D screen = (java.awt.Graphics2D) image.getImage().getGraphics();
        screen.setClip(0, 0, 176, 220);
        Graphics text = new J2SEDisplayGraphics(screen, image) {
            public void drawString(String s, int x, int y, int anchor) {
                drawn(s);
                super.drawString(s, x, y, anchor);
            }

            public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
                drawn(new String(data, offset, length).trim());
                super.drawChars(data, offset, length, x, y, anchor);
            }
        };
        access.setDisplayAccess((DisplayAccess) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] {DisplayAccess.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("paint"))
                        return method.invoke(real, args);
                    synchronized (drawing) {
                        drawing.clear();
                        text.setClip(0, 0, 176, 220);
                        try {
                            real.paint(text);
                        } finally {
                            frame = new ArrayList<String>(drawing);
                        }
                    }
                    return null;
                }));
    }

    private static void drawn(String s) {
        drawing.add(s);
        synchronized (shown) {
            shown.add(s);
        }
    }

    /**
     * From the title, continues a game saved as GameCanvas.saveGame writes it: the new game's
     * floors with the hero moved to that floor and cell, and life, attack, defense, experience and
     * gold as given (a new game's where none are).
     */
    void continueAt(int level, int col, int row, int... stats) throws Exception {
        startAtTitle();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int stat : stats.length > 0 ? stats : new int[] {1000, 15, 10, 0, 100})
            out.writeInt(stat);
        for (int key = 0; key < 3; key++)
            out.writeInt(0);
        out.writeInt(level);
        out.writeInt(col);
        out.writeInt(row);
        for (int flag = 0; flag < 4; flag++)
            out.writeBoolean(false);
        for (int floor = 0; floor < 9; floor++) {
            for (int cell = 0; cell < 81; cell++) {
                int tile = tiles.containsKey(floor * 81 + cell) ? tiles.get(floor * 81 + cell) : GameData.mapLayouts[floor][cell];
                if (floor == 0 && cell == 8 * 9 + 4)
                    tile = 0;
                out.writeInt(floor == level - 1 && cell == row * 9 + col ? 54 : tile);
            }
        }
        byte[] record = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore("hellcity", true);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        clearShown();
        title("继续");
        loaded();
    }

    StatusPanel player() {
        return game.gameScreen.player;
    }

    /** Advances the open dialog a line a key until its numbered answers show. */
    void untilAnswers() {
        for (int i = 0; i < 30 && !player().awaitingChoice; i++)
            key(SELECT);
        assertTrue("the answers show", player().awaitingChoice);
    }

    /** Advances the open dialog a line a key until it closes. */
    void untilClosed() {
        for (int i = 0; i < 30 && player().showingMessage; i++)
            key(SELECT);
        assertTrue("the dialog closes", !player().showingMessage);
    }
}
