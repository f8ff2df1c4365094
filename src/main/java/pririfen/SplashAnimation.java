/*
 * Plays the start-up logo reveal on its own thread and signals its end through state, which the
 * canvas checks in paint. state goes from 0 to 1 during the 35-step reveal, then to 2, and paint
 * draws the logo only in state 1.
 */
package pririfen;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashAnimation implements Runnable {
    public Image image;
    private Canvas canvas;
    private Thread thread;
    /**
     * 0 before run starts, 1 while the logo is revealed, 2 once done; MainCanvas.paint polls it.
     */
    public int state = 0;
    private int width;
    private int height;
    private int imageX;
    private int imageY;
    /**
     * Left edge of the reveal clip; the clip is width - 2*clipX wide, so it stays centred.
     */
    public int clipX = 0;

    public SplashAnimation(Canvas canvas, int screenWidth, int screenHeight) {
        try {
            this.image = Image.createImage("/Image/ly.png");
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        this.width = screenWidth;
        this.height = screenHeight;
        this.canvas = canvas;
        this.clipX = this.width / 2;
        this.imageX = (this.width - this.image.getWidth()) / 2;
        // Logo centred horizontally and placed 15 pixels below the vertical centre.
        this.imageY = ((this.height - this.image.getHeight()) / 2) + 15;
    }

    public void release() {
        this.image = null;
        this.canvas = null;
        this.thread = null;
        System.gc();
    }

    public void start() {
        if (this.thread == null)
            this.thread = new Thread(this);
        this.thread.start();
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.width, this.height);
        switch (this.state) {
        case 1:
            // The clip widens from the centre outwards to reveal the logo
            g.setClip(this.clipX, 0, this.width - this.clipX * 2, this.height);
            g.drawImage(this.image, this.imageX, this.imageY, Graphics.TOP | Graphics.LEFT);
            break;
        }
    }

    public void run() {
        this.state++;
        // On a 128-pixel screen clipX goes 64, 59, and so on, so the clip covers the full width
        // once clipX reaches -1 at step 13; the later steps only extend the pause.
        for (int i = 0; i < 35; i++) {
            this.clipX -= 5;
            canvas.repaint();
            canvas.serviceRepaints();
            TimeUtil.busyWait(100L);
        }
        // State 2 plus a repaint hands control back to the canvas, which releases this object in
        // its paint.
        this.state++;
        canvas.repaint();
    }
}
