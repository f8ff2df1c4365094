/*
 * Runs the start-up sequence and the main menu. The constructor either starts a SplashAnimation or
 * builds the menu at once. When the splash reaches state 2, paint hands over to the intro
 * CreditsScroller and the menu. The menu calls back through MenuListener, and onSelect dispatches
 * the chosen label to PririFen.instance to start, load, open help or credits, or quit. keyPressed
 * sends each key to the same sub-screen that drawContent draws. When that screen's handleKey
 * returns 1, keyPressed closes it and shows the menu again.
 */
package pririfen;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Top-level FullCanvas. Drawing and key handling pick the first screen present in this order:
 * help, credits, storyScreen, then the menu.
 */
public class MainCanvas extends FullCanvas implements MenuListener {
    /**
     * Background of the menu screen; drawContent draws it before the menu or the notice.
     */
    public Image logoImage;
    public Image noFileImage;
    /**
     * Strip image for MenuList.setIcon, holding every item in normal and highlighted form.
     */
    public Image navigationImage;
    private SplashAnimation splash;
    /**
     * The size is fixed at 128 by 128 rather than read from the canvas; the splash and the notice
     * position use it.
     */
    private int screenWidth = 128;
    private int screenHeight = 128;
    public MenuList menu;
    /**
     * One-shot flag: drawContent draws the notice once and clears it, so the next repaint shows
     * the menu again.
     */
    private boolean showNoFile = false;
    /**
     * Stays false through the splash and the intro text after it. keyPressed sets it when that
     * storyScreen closes, and onSelect ignores picks until then.
     */
    private boolean menuActive;

    /**
     * With skipSplash the menu is built at once and accepts picks; otherwise paint builds it after
     * the splash.
     */
    public MainCanvas(boolean skipSplash) {
        if (!skipSplash) {
            this.splash = new SplashAnimation(this, this.screenWidth, this.screenHeight);
            this.splash.start();
            this.menuActive = false;
        } else {
            loadResources();
            this.menuActive = true;
        }
    }

    private void loadResources() {
        try {
            this.navigationImage = Image.createImage("/Image/navigation.png");
            this.logoImage = Image.createImage("/Image/logo.png");
            this.noFileImage = Image.createImage("/Image/nofile.png");
        } catch (IOException ior) {
            ior.printStackTrace();
        }
        // setItems must come before setIcon, which divides the icon height by the item count.
        this.menu = new MenuList(this, this);
        String[] menuItems = { "新游戏", "继续", "帮助", "关于", "退出游戏" };
        this.menu.setItems(menuItems);
        this.menu.setIcon(this.navigationImage);
        this.menu.setSpacing(1);
        this.menu.setOrigin(56, 25);
        this.menu.visible = true;
    }

    /**
     * MenuList hides itself before calling this, so this only shows the menu again.
     */
    public void onCancel() {
        this.menu.visible = true;
    }

    public void drawContent(Graphics g) {
        if (PririFen.instance.helpScreen != null) {
            PririFen.instance.helpScreen.paint(g);
        } else if (PririFen.instance.creditsScreen != null) {
            PririFen.instance.creditsScreen.paint(g);
        } else if (PririFen.instance.storyScreen != null) {
            PririFen.instance.storyScreen.paint(g);
        } else {
            g.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (this.showNoFile) {
                g.setColor(0xf7b655);
                g.drawImage(this.noFileImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                g.drawString("继续", this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                this.showNoFile = false;
            } else {
                this.menu.paint(g);
            }
        }
    }

    public void onSelect() {
        if (!this.menuActive)
            return;
        // MenuList has already hidden itself, so each branch either makes it visible again or
        // leaves that to keyPressed closing the screen it opens.
        String selected = this.menu.getSelected();
        if (selected.equals("新游戏")) {
            PririFen.instance.showGame();
            System.out.println("new");
        } else if (selected.equals("继续")) {
            try {
                // Opening with createIfNecessary false throws when no save exists, which lands in
                // the catch below, as does a missing record 1.
                RecordStore rs = RecordStore.openRecordStore("hellcity", false);
                byte[] record;
                try {
                    record = rs.getRecord(1);
                } finally {
                    rs.closeRecordStore();
                }
                rs = null;
                System.gc();
                System.out.println("load");
                // loadGame is called on PririFen.instance.gameScreen, so showGame has to run
                // first.
                PririFen.instance.showGame();
                PririFen.instance.gameScreen.loadGame(record);
            } catch (Exception exception) {
                // No saved game: drop the half-started game and show the "no file" notice
                if (PririFen.instance.gameScreen != null) {
                    PririFen.instance.gameScreen.release();
                    PririFen.instance.gameScreen = null;
                    System.gc();
                }
                this.showNoFile = true;
                this.menu.visible = true;
            }
        } else if (selected.equals("帮助")) {
            PririFen.instance.showHelp(this);
            repaint();
        } else {
            if (selected.equals("关于")) {
                PririFen.instance.showCredits();
            } else if (selected.equals("退出游戏")) {
                PririFen.quit();
            }
        }
    }

    /**
     * splash is non-null only until paint sees state 2, so it is released here only when the
     * canvas is dropped during the splash.
     */
    public void release() {
        this.navigationImage = null;
        this.logoImage = null;
        this.noFileImage = null;
        if (this.menu != null)
            this.menu.release();
        this.menu = null;
        if (this.splash != null) {
            this.splash.release();
            this.splash = null;
        }
        System.gc();
    }

    protected void hideNotify() {
        // Setting suspended pauses CreditsScroller while the canvas is hidden; the next key press
        // clears it.
        if (PririFen.instance.storyScreen != null)
            PririFen.instance.suspended = true;
    }

    protected void keyPressed(int keyCode) {
        if (PririFen.instance.helpScreen != null) {
            // When handleKey returns 1, the screen is closed and its reference dropped, and the
            // menu is shown again; the menu itself gets no key this time.
            if (PririFen.instance.helpScreen.handleKey(keyCode) == 1) {
                PririFen.instance.helpScreen.close();
                PririFen.instance.helpScreen = null;
                this.menu.visible = true;
                System.gc();
            }
        } else if (PririFen.instance.creditsScreen != null) {
            if (PririFen.instance.creditsScreen.handleKey(keyCode) == 1) {
                PririFen.instance.creditsScreen.release();
                PririFen.instance.creditsScreen = null;
                this.menu.visible = true;
                System.gc();
            }
        } else if (PririFen.instance.storyScreen != null) {
            // Any key first clears suspended so that scrolling resumes, then the key is handled.
            if (PririFen.instance.suspended)
                PririFen.instance.suspended = false;
            if (PririFen.instance.storyScreen.handleKey(keyCode) == 1) {
                PririFen.instance.storyScreen.release();
                PririFen.instance.storyScreen = null;
                this.menu.visible = true;
                // Closing the intro text is what first lets onSelect act after the splash.
                this.menuActive = true;
                System.gc();
            }
        } else if (this.menu != null && this.menu.visible) {
            this.menu.handleKey(keyCode);
        }
        // Repaints after every key, whichever screen took it.
        repaint();
    }

    public void paint(Graphics g) {
        // splash is null once it has finished or when the constructor skipped it.
        if (this.splash == null) {
            drawContent(g);
        } else if (this.splash.state == 2) {
            // Splash finished: switch to the menu and start the intro text
            this.splash.release();
            this.splash = null;
            System.gc();
            // Runs inside the paint that first sees state 2, and that paint draws nothing. The
            // repaint below goes through drawContent, where the new storyScreen takes priority over
            // the menu.
            loadResources();
            PririFen.instance.storyScreen = new CreditsScroller(this, 0);
            PririFen.instance.storyScreen.start();
            repaint();
        } else {
            // States 0 and 1 are drawn by the splash itself.
            this.splash.paint(g);
        }
    }
}
