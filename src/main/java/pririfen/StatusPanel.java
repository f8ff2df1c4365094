/*
 * Holds the hero's stats, position, key counts and screen flags, and draws the stats page and the
 * monster list on a 128 by 128 panel. moveByKey passes arrow keys to gameScreen.moveTo and then
 * stamps a facing tile onto the map. useItem applies an item's effect and fills descriptions with
 * its name and effect text. Both drawing methods read gameScreen's font, and drawMonsters also
 * reads its board and sprite image, so gameScreen must exist when they run.
 */
package pririfen;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StatusPanel {
    private int panelWidth = 128;
    private int panelHeight = 128;
    /**
     * Hero stats are plain public ints that useItem changes and drawStats prints.
     */
    public int life;
    public int attack;
    public int defense;
    public int gold;
    public int experience;
    /**
     * Grid position used as map[playerY][playerX]; it starts at column 4, row 8.
     */
    public int playerX;
    public int playerY;
    /**
     * The last facing tile stamped by moveByKey: 60, 58, 54 or 56.
     */
    public int moveDirection;
    /**
     * One count per key kind, in the order drawStats prints them on its key rows.
     */
    public int[] keyCounts = { 0, 0, 0 };
    public boolean awaitingChoice;
    public boolean showingItem;
    public boolean showingMessage;
    public boolean canRescue;
    public boolean wizardBeaten;
    public boolean metFairy;
    public boolean fighting;
    public boolean canViewMonsters;
    public boolean showingStats;
    public boolean showingMonsters;
    /**
     * Name and effect text of the last item passed to useItem.
     */
    public String[] descriptions = new String[2];

    public StatusPanel(int life, int attack, int defense, int gold) {
        this.life = life;
        this.attack = attack;
        this.defense = defense;
        this.gold = gold;
        this.experience = 0;
        this.playerX = 4;
        this.playerY = 8;
        this.showingMessage = false;
        this.canRescue = false;
        this.fighting = false;
        this.canViewMonsters = false;
        this.showingItem = false;
        this.awaitingChoice = false;
        this.metFairy = false;
        this.wizardBeaten = false;
        this.showingStats = false;
        this.showingMonsters = false;
    }

    public void release() {
        this.keyCounts = null;
        this.descriptions = null;
        System.gc();
    }

    public void moveByKey(int key, int[][] map) {
        // Tiles 65 and 66 keep their own graphic when the player stands on them
        switch (key) {
        // Each case asks gameScreen.moveTo for a neighbour cell: -4 is column +1, -3 column -1, -2
        // row +1, -1 row -1. Any other key changes nothing.
        case -4:
            PririFen.instance.gameScreen.moveTo(map, this.playerX + 1, this.playerY);
            // The facing tile goes wherever playerX and playerY point after moveTo, so it lands on
            // the old cell if the move left them unchanged.
            if (map[this.playerY][this.playerX] != 65 && map[this.playerY][this.playerX] != 66)
                map[this.playerY][this.playerX] = 60;
            this.moveDirection = 60;
            break;
        case -3:
            PririFen.instance.gameScreen.moveTo(map, this.playerX - 1, this.playerY);
            if (map[this.playerY][this.playerX] != 65 && map[this.playerY][this.playerX] != 66)
                map[this.playerY][this.playerX] = 58;
            this.moveDirection = 58;
            break;
        case -2:
            PririFen.instance.gameScreen.moveTo(map, this.playerX, this.playerY + 1);
            if (map[this.playerY][this.playerX] != 65 && map[this.playerY][this.playerX] != 66)
                map[this.playerY][this.playerX] = 54;
            this.moveDirection = 54;
            break;
        case -1:
            PririFen.instance.gameScreen.moveTo(map, this.playerX, this.playerY - 1);
            if (map[this.playerY][this.playerX] != 65 && map[this.playerY][this.playerX] != 66)
                map[this.playerY][this.playerX] = 56;
            this.moveDirection = 56;
            break;
        }
    }

    public void useItem(int itemType) {
        // itemType - 43 indexes itemNames, so types 43 to 53 map to entries 0 to 10. The name is
        // set before the switch, so an unmatched type keeps the previous effect line.
        this.descriptions[0] = GameData.itemNames[itemType - 43];
        switch (itemType) {
        case 43:
            this.life += 200;
            this.descriptions[1] = "生命 + 200";
            break;
        case 44:
            this.life += 400;
            this.descriptions[1] = "生命 + 400";
            break;
        case 45:
            this.attack += 5;
            this.descriptions[1] = "攻击 + 5";
            break;
        case 46:
            this.defense += 5;
            this.descriptions[1] = "防御 + 5";
            break;
        case 47:
            this.attack += 40;
            this.descriptions[1] = "攻击 + 40";
            break;
        case 48:
            this.defense += 25;
            this.descriptions[1] = "防御 + 25";
            break;
        case 49:
            this.attack += 100;
            this.descriptions[1] = "攻击 + 100";
            break;
        case 50:
            this.defense += 95;
            this.descriptions[1] = "防御 + 95";
            break;
        // 51 and 52 set flags instead of stats; 51 turns on drawMonsters' table.
        case 51:
            this.canViewMonsters = true;
            this.descriptions[1] = "可以查看怪物属性";
            break;
        case 52:
            this.canRescue = true;
            this.descriptions[1] = "去救精灵吧";
            break;
        case 53:
            this.gold += 200;
            this.descriptions[1] = "金钱 + 200";
            break;
        default:
            break;
        }
    }

    public void drawStats(Graphics g) {
        // Rows are 15 pixels apart starting at y 7, with labels at x 15 and values 40 pixels
        // further right, on a panel that is first filled black.
        int startX = 15;
        int lineHeight = 15;
        g.setFont(PririFen.instance.gameScreen.textFont);
        g.setColor(0);
        g.fillRect(0, 0, this.panelWidth, this.panelHeight);
        g.setColor(0xf7b655);
        g.drawString("英雄", startX, 7 + lineHeight * 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("生命:", startX, 7 + lineHeight * 1, Graphics.TOP | Graphics.LEFT);
        g.drawString("攻击:", startX, 7 + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("防御:", startX, 7 + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
        g.drawString("经验:", startX, 7 + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("金钱:", startX, 7 + lineHeight * 5, Graphics.TOP | Graphics.LEFT);
        g.drawString("钥匙:", startX, 7 + lineHeight * 6, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.life), startX + 40, 7 + lineHeight * 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.attack), startX + 40, 7 + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.defense), startX + 40, 7 + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.experience), startX + 40, 7 + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.gold), startX + 40, 7 + lineHeight * 5, Graphics.TOP | Graphics.LEFT);
        // keyCounts[0] follows its own label on row 6 at x 43. keyCounts[1] and [2] share the next
        // line at y 107, which is 5 pixels higher than the 15-pixel step would give.
        g.drawString(new StringBuffer().append("金 :").append(this.keyCounts[0]).toString(), startX + 28, 7 + lineHeight * 6, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append("银:").append(this.keyCounts[1]).append("  铁:").append(this.keyCounts[2]).toString(), startX, 2 + lineHeight * 7, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xff0000);
        // Placed at the fixed bottom-right corner of the 128 by 128 panel.
        g.drawString("继续", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Lists each distinct monster tile on gameScreen.board once, in row-by-row scan order. Without
     * canViewMonsters, which item 51 sets, only a notice is drawn.
     */
    public void drawMonsters(Graphics g) {
        g.setFont(PririFen.instance.gameScreen.textFont);
        Vector monsterTypes;
        if (canViewMonsters) {
            g.setColor(0);
            g.fillRect(0, 0, this.panelWidth, this.panelHeight);
            g.setColor(0xf7b655);
            int colWidth = 30;
            int rowHeight = 12;
            monsterTypes = new Vector();
            g.drawString("怪物", 5 + colWidth * 0, rowHeight - 10, Graphics.TOP | Graphics.LEFT);
            g.drawString("生命", 10 + colWidth * 1, rowHeight - 10, Graphics.TOP | Graphics.LEFT);
            g.drawString("攻击", 13 + colWidth * 2, rowHeight - 10, Graphics.TOP | Graphics.LEFT);
            g.drawString("防御", 10 + colWidth * 3, rowHeight - 10, Graphics.TOP | Graphics.LEFT);
            // This holds the board array itself, not a copy; it is only read here.
            int[][] mapCopy = PririFen.instance.gameScreen.board;
            boolean found;
            // Collect the distinct monster tiles (24..42) on the current map
            for (int y = 0; y < mapCopy.length; y++) {
                for (int x = 0; x < mapCopy[y].length; x++) {
                    found = false;
                    // Only tiles 24 to 42 count as monsters.
                    if (mapCopy[y][x] >= 24 && mapCopy[y][x] <= 42) {
                        // Linear search over the types found so far, each parsed back from its
                        // string for the comparison. Types keep scan order, so the first monster
                        // met on the top row is listed first.
                        for (int j = 0; j < monsterTypes.size(); j++) {
                            if (Integer.parseInt(monsterTypes.elementAt(j).toString()) == mapCopy[y][x]) {
                                found = true;
                            }
                        }
                        if (!found)
                            monsterTypes.addElement(String.valueOf(mapCopy[y][x]));
                    }
                }
            }
            for (int i = 0; i < monsterTypes.size(); i++) {
                // Tile 24 becomes index 0 into the monster tables and the sprite strip.
                int monsterIndex = Integer.parseInt(monsterTypes.elementAt(i).toString()) - 24;
                g.setClip(5 + colWidth * 0, 18 + rowHeight * i, 12, 12);
                // The sheet is drawn 12 pixels further left per index, so the 12 by 12 clip shows
                // cell monsterIndex; for example, tile 30 is index 6 and is drawn at x 5 - 72 =
                // -67.
                g.drawImage(PririFen.instance.gameScreen.spriteImage, 5 + colWidth * 0 - 12 * monsterIndex, 18 + rowHeight * i, Graphics.TOP | Graphics.LEFT);
                // Restores the full-panel clip so the numbers are not cut down to the 12-pixel
                // sprite box.
                g.setClip(0, 0, this.panelWidth, this.panelHeight);
                // Row i sits at y 19 + 12*i, one pixel below its sprite.
                g.drawString(String.valueOf(GameData.monsterLife[monsterIndex]), 10 + colWidth * 1, 19 + rowHeight * i, Graphics.TOP | Graphics.LEFT);
                g.drawString(String.valueOf(GameData.monsterAttack[monsterIndex]), 15 + colWidth * 2, 19 + rowHeight * i, Graphics.TOP | Graphics.LEFT);
                g.drawString(String.valueOf(GameData.monsterDefense[monsterIndex]), 15 + colWidth * 3, 19 + rowHeight * i, Graphics.TOP | Graphics.LEFT);
            }
            monsterTypes.removeAllElements();
            monsterTypes = null;
            // Resets the font after the table; the notice branch leaves textFont set.
            g.setFont(Font.getDefaultFont());
            System.gc();
        } else {
            g.setFont(PririFen.instance.gameScreen.textFont);
            g.drawString("没有透视眼", 5, this.panelHeight / 2 - 20, Graphics.TOP | Graphics.LEFT);
            g.drawString("不能查看怪物属性", 5, this.panelHeight / 2, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xff0000);
        g.drawString("继续", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
