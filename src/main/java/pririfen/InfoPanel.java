/*
 * Shows a logo image with a block of text lines beneath it and scrolls that block one line at a
 * time on its own thread. The lines are the given content with one fixed line before it and one
 * after it. start() runs run(), which advances lineIndex every 12 ticks of about 100 ms and
 * repaints the supplied canvas, while paint(Graphics) draws the current window of lines. handleKey
 * returns 1 for the right soft key so the caller can close the panel. release() nulls thread,
 * which ends the run loop at its next check.
 */
package pririfen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InfoPanel implements Runnable {
    /**
     * The content plus the two fixed lines; run cycles lineIndex through all of them.
     */
    private String[] lines = null;
    private int width;
    private int height;
    private Image image = null;
    private int tick = 0;
    private Font font = null;
    /**
     * Index of the first line drawn; run advances it and wraps it to 0 after the last line.
     */
    private int lineIndex = 0;
    private Canvas canvas = null;
    /**
     * The loop in run keeps going only while this field still refers to the thread that is running
     * it.
     */
    private Thread thread = null;

    public InfoPanel(String[] content, int screenWidth, int screenHeight, Canvas canvas) {
        if (content.length > 0)
            this.lines = new String[content.length + 2];
        this.lines[0] = "监制:张三";
        for (int i = 0; i < content.length; i++) {
            this.lines[i + 1] = content[i];
        }
        this.lines[this.lines.length - 1] = "基类设计:李四";
        this.width = screenWidth;
        this.height = screenHeight;
        this.canvas = canvas;
        try {
            this.image = Image.createImage("/ly.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.width, this.height);
        int x = (this.width - this.image.getWidth()) / 2;
        // Centres a 120-pixel tall block vertically; the text starts 14 pixels plus the image
        // height below this point.
        int y = (this.height - 120) / 2;
        if (this.image != null)
            g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
        x += 22;
        y += 10;
        g.setClip(0, 0, this.width, this.height);
        g.setFont(this.font);
        y += this.image.getHeight() + 4;
        g.setColor(0);
        // Draws from lineIndex onward while each line's bottom stays above height - 20. With a
        // 12-pixel font, y at 80 and a 128-pixel screen, line k is drawn only if (k+1)*12 + 80 <
        // 108, so two lines fit.
        for (int i = this.lineIndex; (i < this.lines.length && ((i - this.lineIndex + 1) * this.font.getHeight() + y) < (this.height - 20)); i++) {
            int lineWidth = this.font.stringWidth(this.lines[i]);
            // The anchor is TOP|LEFT, so each line is centred by subtracting its measured width.
            g.drawString(this.lines[i], (this.width - lineWidth) / 2, y + (i - this.lineIndex) * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xff0000);
        g.drawString("继续", this.width - 4, this.height - 3, Graphics.BOTTOM | Graphics.RIGHT);
        // Underlines the bottom-right label along the last 55 pixels of the second-to-last pixel
        // row.
        g.drawLine(this.width - 55, this.height - 2, this.width, this.height - 2);
    }

    public void release() {
        this.canvas = null;
        this.lines = null;
        this.thread = null;
        this.image = null;
        this.font = null;
        System.gc();
    }

    public int handleKey(int key) {
        // -7: right soft key
        if (key == -7)
            return 1;
        return 0;
    }

    public void run() {
        Thread current = Thread.currentThread();
        int counter = 0;
        // release() nulls thread, so the loop exits at its next check; an exception from a
        // released canvas is swallowed by the catch below and cannot end the loop first.
        while (current == this.thread) {
            try {
                long startTime = System.currentTimeMillis();
                // Advance one line every 12 frames
                if (++this.tick >= 6) {
                    this.tick = 0;
                    // counter lets only every second rollover of tick through, which at the 100 ms
                    // pace moves the text about once every 1.2 seconds.
                    if (++counter > 1) {
                        counter = 0;
                        if (++this.lineIndex >= this.lines.length)
                            this.lineIndex = 0;
                    }
                }
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                long elapsed = System.currentTimeMillis() - startTime;
                // Pads each iteration to 100 ms: a frame that took 30 ms waits 70 ms, and one that
                // took 100 ms or more only yields. wait needs this object's monitor, hence the
                // synchronized block.
                if (elapsed < 100L) {
                    synchronized (this) {
                        wait(100L - elapsed);
                    }
                } else {
                    this.thread.yield();
                }
            } catch (Exception exception) {
            }
        }
    }

    public void start() {
        if (this.thread == null)
            this.thread = new Thread(this);
        this.thread.start();
    }
}
