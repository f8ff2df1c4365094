/*
 * A vertical menu of string items, all drawn from one icon image, with a wrapping selection that
 * keys move and that is reported to a MenuListener. setItems must run before setIcon, because
 * setIcon divides the image height by the item count to get each item's height. paint then crops
 * one strip of the image per item. handleKey hides the menu before calling onSelect or onCancel,
 * so the listener decides when it shows again.
 */
package pririfen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuList {
    /**
     * Labels stored as strings; getSelected returns the one at selectedIndex.
     */
    public Vector items = new Vector();
    private Canvas canvas;
    private MenuListener listener;
    public int spacing;
    /**
     * handleKey's wrapping keeps this within 0 to items.size()-1.
     */
    public int selectedIndex = 0;
    public int offset;
    public boolean visible;
    public Image iconImage;
    public int anchor;
    public int originX;
    public int originY;
    /**
     * Set by setIcon: half the image width, and the image height divided by the item count.
     */
    public int itemWidth;
    public int itemHeight;

    public MenuList() {
        this(null, null, 0, 0);
    }

    public MenuList(Canvas canvas, MenuListener listener) {
        this(canvas, listener, 0, 0);
    }

    public MenuList(Canvas canvas, MenuListener listener, int originX, int originY) {
        this.canvas = canvas;
        this.listener = listener;
        this.originX = originX;
        this.originY = originY;
        this.anchor = 0;
        this.offset = 0;
        this.visible = true;
        this.iconImage = null;
        this.itemWidth = 0;
        this.itemHeight = 0;
        this.spacing = 5;
    }

    public String getSelected() {
        return this.items.elementAt(this.selectedIndex).toString();
    }

    public void release() {
        this.items = null;
        this.iconImage = null;
        this.canvas = null;
        this.listener = null;
        System.gc();
    }

    public void paint(Graphics g) {
        if (this.visible) {
            int x = this.originX;
            int y = this.originY;
            // The icon image holds the normal items in its left half and the highlighted ones in its right half
            for (int i = 0; i < this.items.size(); i++) {
                g.setClip(x, y, this.itemWidth, this.itemHeight);
                // Shifting the image up by i item heights puts the i-th strip of the left half
                // inside this item's clip.
                g.drawImage(this.iconImage, x, y - i * this.itemHeight, Graphics.TOP | Graphics.LEFT);
                y += this.itemHeight + this.spacing;
            }
            // Redraws the selected slot from the right half by moving the image left by itemWidth.
            // With itemHeight 12, spacing 1 and selectedIndex 2, the slot starts at originY+26 and
            // the image top at originY+2, which shows image rows 24 to 35.
            g.setClip(x, this.originY + this.selectedIndex * (this.spacing + this.itemHeight), this.itemWidth, this.itemHeight);
            g.drawImage(this.iconImage, x - this.itemWidth, (this.originY + this.selectedIndex * (this.spacing + this.itemHeight)) - this.selectedIndex * this.itemHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void handleKey(int key) {
        switch (key) {
        // 1, 6 and 8 equal Canvas.UP, DOWN and FIRE, and the negative codes are accepted next to
        // them.
        case -1:
        case 1:
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            } else {
                // Up from the first item wraps to the last, and down from the last wraps to the
                // first.
                this.selectedIndex = this.items.size() - 1;
            }
            this.canvas.repaint();
            break;
        case -2:
        case 6:
            if (this.selectedIndex < this.items.size() - 1) {
                this.selectedIndex++;
            } else {
                this.selectedIndex = 0;
            }
            this.canvas.repaint();
            break;
        case -6:
        case -5:
        case 8:
            // The menu hides before the listener runs, so onSelect sees it hidden.
            this.visible = false;
            this.listener.onSelect();
            break;
        case -7:
            this.visible = false;
            this.listener.onCancel();
            this.canvas.repaint();
            break;
        }
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public void setIcon(Image image) {
        this.iconImage = image;
        this.itemWidth = this.iconImage.getWidth() / 2;
        // Needs setItems first; with 5 items and a 60-pixel tall image, each item is 12 pixels
        // high.
        this.itemHeight = this.iconImage.getHeight() / this.items.size();
    }

    /**
     * Appends to any items already present; null is ignored.
     */
    public void setItems(String[] items) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                this.items.addElement(items[i]);
            }
        } else {
            return;
        }
    }

    public void setSpacing(int space) {
        this.spacing = space;
    }
}
