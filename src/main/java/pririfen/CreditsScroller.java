package pririfen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolls one page of GameData.storyLines upward by 5 pixels per 100 ms tick. It stops scrolling
 * and counting while PririFen.instance.suspended is set.
 */
public class CreditsScroller implements Runnable {
    private Canvas canvas;
    private Thread thread;
    private int width;
    private int height;
    int frame = 0;
    private Font font;
    private int scrollOffset;
    private int pageIndex;
    private int textX;
    private volatile boolean running;

    public CreditsScroller(Canvas canvas, int pageIndex) {
        this.canvas = canvas;
        this.pageIndex = pageIndex;
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();
        this.running = false;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.textX = this.width / 2;
    }

    public void release() {
        this.running = false;
        this.canvas = null;
        this.thread = null;
        System.gc();
    }

    public void start() {
        if (this.thread == null)
            this.thread = new Thread(this);
        this.running = true;
        this.thread.start();
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0xf7b655);
        g.setFont(this.font);
        // The text clip leaves out the bottom 10 pixels, where the label is drawn.
        g.setClip(0, 0, this.width, this.height - 10);
        for (int i = 0; i < GameData.storyLines[this.pageIndex].length; i++) {
            // Line i sits at height - scrollOffset + i * 15, so each line enters from the bottom
            // edge 15 pixels behind the previous one.
            g.drawString(GameData.storyLines[this.pageIndex][i], this.textX, this.height - this.scrollOffset + i * 15, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, this.width, this.height);
        g.setColor(255, 0, 0);
        g.drawString("继续", this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public int handleKey(int key) {
        // -7: right soft key
        if (key == -7)
            return 1;
        return 0;
    }

    public void run() {
        // While suspended is set, this loop only yields, without scrolling or counting frames.
        while (this.running) {
            if (!PririFen.instance.suspended) {
                this.scrollOffset += 5;
                try {
                    this.thread.sleep(100L);
                    if (this.running) {
                        this.canvas.repaint();
                        this.canvas.serviceRepaints();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                this.frame++;
                // Once all lines have scrolled past, close the screen as if the soft key was pressed:
                // the last line starts 15 pixels per line below the bottom edge and leaves the top.
                if (this.frame == (this.height + GameData.storyLines[this.pageIndex].length * 15) / 5) {
                    if (PririFen.instance.titleScreen != null) {
                        PririFen.instance.titleScreen.keyPressed(-7);
                    } else if (PririFen.instance.gameScreen != null) {
                        PririFen.instance.gameScreen.keyReleased(-7);
                    } else {
                        // With neither screen present, the page restarts at offset 10.
                        this.scrollOffset = 10;
                        this.frame = 0;
                    }
                }
            } else {
                Thread.yield();
            }
        }
    }
}
