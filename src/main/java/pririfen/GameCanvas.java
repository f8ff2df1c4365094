/*
 * Runs a tile-based dungeon game on a 9 by 9 board. moveTo reacts to the tile the hero steps
 * toward: it queues dialog lines into messageQueue and answers into optionList, or it loads an
 * enemy and sets fighting. A single game thread in run plays the floor loading bar, carries out
 * fights and their outcomes, and flips the hero animation when nothing modal is open. Painting
 * uses up one dialog line per repaint, and once the queue is empty it sets awaitingChoice, so the
 * next key press goes to applyChoice, which reads cellType to know which question is open. Floors
 * live in levelData as nine 81-cell arrays; board holds the current one, copied in by loadLevel
 * and back out by storeBoard before a floor change or a save, and saveGame and loadGame keep
 * stats, flags and every floor in one record.
 */
package pririfen;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game screen and its game thread. The mode flags on player (fighting, showingMessage,
 * awaitingChoice, showingItem, showingStats and showingMonsters) select what is showing.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    
    /**
     * Loop flag for run. startThread sets it and release clears it, which lets the game thread
     * leave its loop after the pass it is in.
     */
    private boolean running;
    /**
     * Tile code of the cell most recently targeted by moveTo. It is kept after the move so
     * applyChoice can tell which dialog an answer belongs to, for example 14 for the shop, or 24
     * to 41 for the reward dialog after a monster fight.
     */
    private int cellType;
    public int screenHeight;
    public StatusPanel player;
    public Image dialogImage;
    public Image groundImage;
    public Image heroImage;
    public Image keyImage;
    public Image menuBackImage;
    public Image otherImage;
    public Image spriteImage;
    public Image tileImage0;
    public Image tileImage1;
    public Image treasureImage;
    /**
     * Frame widths used by paintBoard: 13 here for hero frames, and below 6 for keys, 14 as the
     * cell step and map tile width, 12 for monsters and 11 for treasure items.
     */
    public final int sideA = 13;
    /**
     * Either 0 or 1. The idle branch of run flips it every 200 ms, and paintBoard adds it to the
     * hero frame index, so the hero alternates between two neighbouring frames.
     */
    private int animFrame;
    public final int sideC = 6;
    /**
     * Index into menuItems of the entry currently shown. resumeFromMenu acts on it, and the two
     * step keys in keyReleased keep it within 0 to 6 by wrapping.
     */
    private int menuIndex;
    public final int sideE = 14;
    public final int sideB = 12;
    /**
     * One-based floor number. loadLevel and storeBoard subtract 1 to pick the levelData row, so it
     * must stay within 1 to 9.
     */
    public int currentLevel;
    public final int sideD = 11;
    /**
     * While false, paint draws the trial notice over everything else. moveTo clears it on a stair
     * at level 3 or above, and key code -7 sets it again.
     */
    public boolean fullVersion;
    /**
     * Set after a floor change, a load or a new game. While it is set, run plays the loading bar,
     * paint overlays paintLoading, and key presses do not move the hero.
     */
    private boolean transitioning;
    /**
     * When true, hideNotify leaves the game as it is. This class only sets it to false.
     */
    public boolean paused;
    /**
     * Width in pixels of the loading bar. run adds 7 per step and puts it back to 10 once the bar
     * is finished.
     */
    private int loadProgress;
    /**
     * Current floor as board[row][column], holding tile codes. The hero's own cell holds a code
     * from 54 to 61, or 65 or 66 while standing on stairs.
     */
    public int[][] board;
    /**
     * All nine floors, each flattened row by row into 81 ints. board is a working copy of row
     * currentLevel - 1, so changes to board reach levelData only through storeBoard.
     */
    public int[][] levelData;
    public Font menuFont;
    private boolean menuOpen;
    /**
     * Column and row of the last moveTo target. applyChoice uses them to clear the tile that asked
     * a question, and run uses them to move the hero onto a beaten monster's cell.
     */
    private int targetCol;
    private int targetRow;
    /**
     * Dialog lines waiting to be painted, oldest first. An empty string at the end keeps the last
     * real line on screen for one more key release, because the dialog closes on the repaint that
     * removes the final entry.
     */
    private Vector messageQueue;
    /**
     * Answer lines for the open question. While it is non-empty, a message dialog cannot close on
     * its own; applyChoice empties it to let the dialog end.
     */
    private Vector optionList;
    /**
     * Current enemy stats, copied from the GameData monster tables by moveTo or applyChoice. fight
     * lowers enemyHealth, run reads the rewards, and paintBattle shows them all.
     */
    private int enemyIndex;
    private int enemyAttack;
    private int enemyDefense;
    private int enemyExpReward;
    private int enemyGoldReward;
    private int enemyHealth;
    private String enemyName = null;
    /**
     * Menu entries in the order that resumeFromMenu's index checks expect, so reordering this
     * array means changing those checks too.
     */
    private String[] menuItems = {"英雄", "查看", "保存游戏", "继续游戏", "主菜单", "帮助", "退出游戏"};
    /**
     * Game thread created by startThread; run and fight sleep through this reference.
     */
    private Thread thread;
    public Font textFont;
    public int screenWidth;

    /**
     * Sets the starting flags, loads images and fonts, reads the screen size and then calls
     * newGame, which builds floor 1 and starts the game thread. The queues are created before that
     * call because painting on the new thread reads them.
     */
    public GameCanvas() {
        this.running = false;
        this.transitioning = false;
        this.menuOpen = false;
        this.paused = false;
        this.fullVersion = true;
        this.loadProgress = 10;
        this.menuIndex = 0;
        this.animFrame = 1;
        // All images load in one try block. If one file fails, the ones after it are skipped and
        // stay null, and only the stack trace is printed.
        try {
            this.groundImage = Image.createImage("/Image/ground.png");
            this.spriteImage = Image.createImage("/Image/sprite.png");
            this.heroImage = Image.createImage("/Image/hero.png");
            this.keyImage = Image.createImage("/Image/key.png");
            this.treasureImage = Image.createImage("/Image/treasure.png");
            this.otherImage = Image.createImage("/Image/other.png");
            // dialogImage is the frame behind messages, fights, item notices and the trial notice;
            // its size drives the centering in each of those painters.
            this.dialogImage = Image.createImage("/Image/aa.png");
            this.tileImage0 = Image.createImage("/Image/t0.png");
            this.tileImage1 = Image.createImage("/Image/t1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // textFont serves dialogs, the battle panel and the loading screen; menuFont serves only
        // the menu entry.
        this.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Screen size is read once here. paint and the other painters center and clip with these
        // stored values.
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.messageQueue = new Vector();
        this.optionList = new Vector();
        newGame();
    }

    /**
     * Applies the answer to an open dialog. keyCode 49 to 52 are the MIDP digit keys 1 to 4.
     * Clearing awaitingChoice leaves choice mode, and emptying optionList lets the dialog close once
     * the queued lines have been shown. Any unlisted key returns with nothing changed, so the
     * question stays open.
     */
    public void applyChoice(int cellType, int keyCode) {
        // cellType is the tile code saved by moveTo, so each case answers the question that tile
        // asked. Cases 6 and 7 remove the tile after any listed answer by writing 0 at targetRow
        // and targetCol.
        switch (cellType) {
            case 6:
                if (keyCode == 49) {
                    this.messageQueue.addElement("你心地善良");
                    this.messageQueue.addElement("做事有原则");
                    this.messageQueue.addElement("全身充满了正气");
                    this.messageQueue.addElement("此城险恶万分");
                    this.messageQueue.addElement("处处都是怪物");
                    this.messageQueue.addElement("该出手时当出手");
                    this.messageQueue.addElement("否则难达目的地");
                    this.messageQueue.addElement("善自珍重!");
                    this.messageQueue.addElement("生命+300");
                    this.messageQueue.addElement("经验+50");
                    this.messageQueue.addElement("");
                    // Stats change and the tile is removed during the key press itself, before any
                    // of the queued lines are painted.
                    this.player.life += 300;
                    this.player.experience += 50;
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    this.board[this.targetRow][this.targetCol] = 0;
                    return;
                } else if (keyCode == 50) {
                    this.messageQueue.addElement("心理承受能力超强");
                    this.messageQueue.addElement("治世之英雄");
                    this.messageQueue.addElement("乱世之枭雄");
                    this.messageQueue.addElement("用在正道万民之幸");
                    this.messageQueue.addElement("否则便是此城悲哀");
                    this.messageQueue.addElement("如何选择请三思!");
                    this.messageQueue.addElement("生命+100");
                    this.messageQueue.addElement("经验+100");
                    this.messageQueue.addElement("");
                    this.player.life += 100;
                    this.player.experience += 100;
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    this.board[this.targetRow][this.targetCol] = 0;
                    return;
                } else if (keyCode == 51) {
                    this.messageQueue.addElement("你冷酷无情");
                    this.messageQueue.addElement("以杀人为乐");
                    this.messageQueue.addElement("略施薄惩");
                    this.messageQueue.addElement("希痛改前非");
                    this.messageQueue.addElement("生命值减半");
                    this.messageQueue.addElement("");
                    // Integer halving, so a life of 1001 becomes 500.
                    this.player.life /= 2;
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    this.board[this.targetRow][this.targetCol] = 0;
                    return;
                } else {
                    return;
                }
            case 7:
                if (keyCode == 49) {
                    this.messageQueue.addElement("邪恶精灵也相信?");
                    this.messageQueue.addElement("欲速则不达...");
                    this.messageQueue.addElement("攻击-10");
                    this.messageQueue.addElement("");
                    this.player.attack -= 10;
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    this.board[this.targetRow][this.targetCol] = 0;
                    return;
                } else if (keyCode == 50) {
                    this.messageQueue.addElement("邪恶精灵也相信?");
                    this.messageQueue.addElement("欲速则不达...");
                    this.messageQueue.addElement("防御-10");
                    this.messageQueue.addElement("");
                    this.player.defense -= 10;
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    this.board[this.targetRow][this.targetCol] = 0;
                    return;
                } else if (keyCode == 51) {
                    this.messageQueue.addElement("邪恶精灵也相信?");
                    this.messageQueue.addElement("欲速则不达...");
                    this.messageQueue.addElement("生命减了原来的三分之一");
                    this.messageQueue.addElement("");
                    // Loses a third, rounded down: a life of 1000 loses 333 and keeps 667.
                    this.player.life -= this.player.life / 3;
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    this.board[this.targetRow][this.targetCol] = 0;
                    return;
                } else if (keyCode == 52) {
                    this.messageQueue.addElement("你是位谦谦君子");
                    this.messageQueue.addElement("不奢求飞来之福");
                    this.messageQueue.addElement("让我赐福于你吧");
                    this.messageQueue.addElement("得到精灵的奖励");
                    this.messageQueue.addElement("生命+1000");
                    this.messageQueue.addElement("经验+150");
                    this.messageQueue.addElement("");
                    this.player.life += 1000;
                    this.player.experience += 150;
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    this.board[this.targetRow][this.targetCol] = 0;
                    return;
                } else {
                    return;
                }
            case 8:
                if (keyCode == 49) {
                    // Setting fighting hands the fight to run. A win against entry 19 sets
                    // wizardBeaten, which the fire tile needs.
                    this.enemyIndex = 19;
                    // Entry 19 is loaded only here, from tile 8; moveTo maps monster tiles only to
                    // entries 0 to 17.
                    this.enemyHealth = GameData.monsterLife[19];
                    this.enemyAttack = GameData.monsterAttack[19];
                    this.enemyDefense = GameData.monsterDefense[19];
                    this.enemyExpReward = GameData.monsterExperience[19];
                    this.enemyGoldReward = GameData.monsterGold[19];
                    this.enemyName = GameData.monsterNames[19];
                    this.player.fighting = true;
                    this.player.awaitingChoice = false;
                    this.player.showingMessage = false;
                    this.optionList.removeAllElements();
                } else if (keyCode == 50) {
                    this.messageQueue.addElement("这东西看来不好惹");
                    this.messageQueue.addElement("还是先走为妙:(");
                    this.messageQueue.addElement("");
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                }
                // This check runs after either answer and after any other key. When wizardBeaten
                // is set, it closes the dialog outright, so lines just queued by key 2 are not
                // shown.
                if (this.player.wizardBeaten) {
                    this.player.awaitingChoice = false;
                    this.player.showingMessage = false;
                    this.optionList.removeAllElements();
                    return;
                }
                return;
            case 9:
            case 10:
            case 11:
                // Tiles 9, 10, 11 and 13 ask no question, so an answer here only clears the
                // options and choice mode.
                this.optionList.removeAllElements();
                this.player.awaitingChoice = false;
                return;
            case 12:
                // Any key accepts the gift, but only once metFairy and canRescue are both set;
                // otherwise nothing changes and the question stays open.
                if (this.player.metFairy && this.player.canRescue) {
                    this.board[this.targetRow][this.targetCol] = 0;
                    this.messageQueue.addElement("接受仙女的礼物");
                    this.messageQueue.addElement("获得魔法指环!");
                    this.messageQueue.addElement("生命+1000");
                    this.messageQueue.addElement("攻击+100");
                    this.messageQueue.addElement("防御+100");
                    this.messageQueue.addElement("");
                    this.player.life += 1000;
                    this.player.attack += 100;
                    this.player.defense += 100;
                    this.player.awaitingChoice = false;
                    // Writes tile 5 at row 0, column 4; moveTo treats 5 as a stair that raises
                    // currentLevel by one.
                    this.board[0][4] = 5;
                    this.optionList.removeAllElements();
                    return;
                }
                return;
            case 13:
                this.optionList.removeAllElements();
                this.player.awaitingChoice = false;
                return;
            case 14:
                if (keyCode == 49) {
                    // Purchases keep optionList filled. After the result line is shown,
                    // paintMessage finds the queue empty, sets awaitingChoice again and redraws the
                    // same options. The player can keep buying until key 4 closes the dialog.
                    if (this.player.gold >= 25) {
                        this.messageQueue.addElement("生命值增加750");
                        this.player.life += 750;
                        this.player.gold -= 25;
                    } else {
                        this.messageQueue.addElement("你的钱可不够哦");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 50) {
                    if (this.player.gold >= 25) {
                        this.messageQueue.addElement("攻击力增加5");
                        this.player.attack += 5;
                        this.player.gold -= 25;
                    } else {
                        this.messageQueue.addElement("你的钱可不够哦");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 51) {
                    if (this.player.gold >= 25) {
                        this.messageQueue.addElement("防御力增加5");
                        this.player.defense += 5;
                        this.player.gold -= 25;
                    } else {
                        this.messageQueue.addElement("你的钱可不够哦");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 52) {
                    // Key 4 queues a farewell and an empty string and clears the options, so the
                    // shop dialog ends after those lines.
                    this.messageQueue.addElement("祝你好运!");
                    this.messageQueue.addElement("");
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    return;
                } else {
                    return;
                }
            case 15:
                if (keyCode == 49) {
                    // A level-up costs 100 experience. With 99 or less, only the refusal line is
                    // queued and no stat changes, and the options come back for another try.
                    if (this.player.experience >= 100) {
                        this.messageQueue.addElement("恭喜你升级了");
                        this.messageQueue.addElement("生命+800");
                        this.messageQueue.addElement("攻击+5");
                        this.messageQueue.addElement("防御+5");
                        this.player.attack += 5;
                        this.player.defense += 5;
                        this.player.life += 800;
                        this.player.experience -= 100;
                    } else {
                        this.messageQueue.addElement("你还是去赚点经验吧");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 50) {
                    if (this.player.experience >= 30) {
                        this.messageQueue.addElement("攻击+4");
                        this.player.attack += 4;
                        this.player.experience -= 30;
                    } else {
                        this.messageQueue.addElement("你还是去赚点经验吧");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 51) {
                    if (this.player.experience >= 30) {
                        this.messageQueue.addElement("防御+4");
                        this.player.defense += 4;
                        this.player.experience -= 30;
                    } else {
                        this.messageQueue.addElement("你还是去赚点经验吧");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 52) {
                    this.messageQueue.addElement("祝你好运");
                    this.messageQueue.addElement("");
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    return;
                } else {
                    return;
                }
            case 16:
                if (keyCode == 49) {
                    if (this.player.gold >= 80) {
                        this.messageQueue.addElement("获得一把金钥匙");
                        // keyCounts indices 0 to 2 are the same counters that doors 1 to 3 use up
                        // and key tiles 62 to 64 fill. Here they cost 80, 40 and 10 gold.
                        this.player.keyCounts[0]++;
                        this.player.gold -= 80;
                    } else {
                        this.messageQueue.addElement("你的钱不够哦");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 50) {
                    if (this.player.gold >= 40) {
                        this.messageQueue.addElement("获得一把银钥匙");
                        this.player.keyCounts[1]++;
                        this.player.gold -= 40;
                    } else {
                        this.messageQueue.addElement("你的钱不够哦");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 51) {
                    if (this.player.gold >= 10) {
                        this.messageQueue.addElement("获得一把铁钥匙");
                        this.player.keyCounts[2]++;
                        this.player.gold -= 10;
                    } else {
                        this.messageQueue.addElement("你的钱不够哦");
                    }
                    this.player.awaitingChoice = false;
                    return;
                } else if (keyCode == 52) {
                    this.messageQueue.addElement("祝你好运");
                    this.messageQueue.addElement("");
                    this.player.awaitingChoice = false;
                    this.optionList.removeAllElements();
                    return;
                } else {
                    return;
                }
            default:
                // Second switch for the remaining codes. Monster codes 24 to 41 arrive here after
                // a won fight, because moveTo left cellType at the monster tile and run's victory
                // lines are shown as options.
                switch (cellType) {
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                        // Any key closes the victory dialog. Both flags and the options are
                        // cleared together, so paintMessage is not called again for it.
                        this.player.awaitingChoice = false;
                        this.player.showingMessage = false;
                        this.optionList.removeAllElements();
                        return;
                    case 42:
                        if (keyCode == 49) {
                            // Key 1 starts the fight with entry 18. In run, a win there starts
                            // CreditsScroller with 2 and a loss starts it with 1.
                            this.enemyIndex = 18;
                            this.enemyHealth = GameData.monsterLife[18];
                            this.enemyAttack = GameData.monsterAttack[18];
                            this.enemyDefense = GameData.monsterDefense[18];
                            this.enemyExpReward = GameData.monsterExperience[18];
                            this.enemyGoldReward = GameData.monsterGold[18];
                            this.enemyName = GameData.monsterNames[18];
                            this.player.fighting = true;
                            this.player.awaitingChoice = false;
                            this.player.showingMessage = false;
                            return;
                        } else if (keyCode == 50 && PririFen.instance.storyScreen == null) {
                            // Key 2 starts CreditsScroller with 3 and closes the dialog; ending
                            // that story later returns to the title through keyReleased.
                            PririFen.instance.storyScreen = new CreditsScroller(this, 3);
                            PririFen.instance.storyScreen.start();
                            this.player.showingMessage = false;
                            this.player.awaitingChoice = false;
                            this.optionList.removeAllElements();
                            return;
                        } else {
                            return;
                        }
                    default:
                        switch (cellType) {
                            case 67:
                                // Only with wizardBeaten, which comes from beating entry 19, is the
                                // fire tile removed. Without it the key just leaves the dialog
                                // open.
                                if (this.player.wizardBeaten) {
                                    this.messageQueue.addElement("仙女,等我吧");
                                    this.messageQueue.addElement("");
                                    this.board[this.targetRow][this.targetCol] = 0;
                                    this.player.awaitingChoice = false;
                                    this.optionList.removeAllElements();
                                    return;
                                }
                                return;
                            case 68:
                                if (keyCode == 49) {
                                    this.messageQueue.addElement("哇~~~~~");
                                    this.messageQueue.addElement("");
                                    // The hero's current cell becomes 0, the hero is placed at
                                    // column 3, row 4 as tile 54, and tile 18 is written at row 3,
                                    // column 3.
                                    this.board[this.player.playerY][this.player.playerX] = 0;
                                    this.player.playerY = 4;
                                    this.player.playerX = 3;
                                    this.board[this.player.playerY][this.player.playerX] = 54;
                                    this.board[3][3] = 18;
                                    this.player.awaitingChoice = false;
                                    this.optionList.removeAllElements();
                                    return;
                                } else if (keyCode == 50) {
                                    // No empty string follows, so the repaint from this key's
                                    // release draws the line and closes the dialog at once. The
                                    // idle loop's next repaint, within about 200 ms, then removes
                                    // it.
                                    this.messageQueue.addElement("我跑~");
                                    this.player.awaitingChoice = false;
                                    this.optionList.removeAllElements();
                                    return;
                                } else {
                                    return;
                                }
                            default:
                                return;
                        }
                }
        }
    }

    /**
     * Stops the game loop and drops images, queues, floors, fonts and the player so that their
     * memory can be reclaimed. paint and the key handlers read these fields, so they should not
     * run after this.
     */
    public void release() {
        // Clearing running first lets run end after the pass it is in.
        this.running = false;
        this.dialogImage = null;
        this.groundImage = null;
        this.heroImage = null;
        this.keyImage = null;
        this.otherImage = null;
        this.spriteImage = null;
        this.treasureImage = null;
        this.menuBackImage = null;
        this.tileImage0 = null;
        this.tileImage1 = null;
        this.thread = null;
        this.messageQueue = null;
        this.optionList = null;
        this.board = null;
        this.levelData = null;
        this.textFont = null;
        this.menuFont = null;
        // player.release is called before the reference is dropped, so player must not be null
        // when release is called.
        this.player.release();
        this.player = null;
        System.gc();
    }

    /**
     * Runs on the game thread from run. The hero and the enemy strike in turn, hero first. A blow
     * does attacker's attack minus target's defense, never less than 1, and life is clamped at 0.
     * Returns true on a win and adds the enemy's exp and gold rewards. fighting is cleared either
     * way.
     */
    public boolean fight(int monsterId) {
    	// turn starts at 0, so the hero always strikes first, and a hero who kills in one blow
    	// takes no damage.
    	int turn = 0;
        this.player.fighting = true;
        this.player.showingMessage = false;
        // hero and enemy strike in turns until one of them has no life left
        while (this.player.life > 0 && this.enemyHealth > 0) {
            // While suspended is set, which hideNotify does when the screen is hidden, the fight
            // waits in 2-second sleeps and no blow is struck.
            if (PririFen.instance.suspended) {
                try {
                    this.thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int temp;
                // turn 0 means the hero strikes and 1 means the enemy strikes.
                if (turn != 0) {
                	// Example: an enemy attack of 30 against a defense of 10 takes 20 life;
                	// against a defense of 40 the difference is negative and the blow does 1.
                	temp = this.enemyAttack - this.player.defense;
                    this.player.life -= temp > 0 ? temp : 1;
                    this.player.life = this.player.life < 0 ? 0 : this.player.life;
                } else {
                    temp = this.player.attack - this.enemyDefense;
                    this.enemyHealth -= temp > 0 ? temp : 1;
                    this.enemyHealth = this.enemyHealth < 0 ? 0 : this.enemyHealth;
                }
                turn = turn == 0 ? 1 : 0;
                // Each blow is painted at once through serviceRepaints, and busyWait then spaces
                // blows about 200 ms apart, so a fight of n blows lasts roughly n * 200 ms.
                repaint();
                serviceRepaints();
                TimeUtil.busyWait(200);
            }
        }
        // Clearing fighting stops paint from drawing the battle panel; run picks the next dialog
        // from the return value.
        this.player.fighting = false;
        if (this.player.life <= 0) {
            return false;
        }
        // Rewards are added only on a win. A loss returns before this line, so experience and gold
        // stay as they were.
        this.player.experience += this.enemyExpReward;
        this.player.gold += this.enemyGoldReward;
        return true;
    }

    /**
     * Carries out the selected menu entry, then closes the menu. Index 0 opens the hero stats page
     * and index 1 the monster page. Leaving for the title or quitting saves first.
     */
    public void resumeFromMenu() {
        // Clearing suspended lets the fight and loading loops run again.
        if (PririFen.instance.suspended) {
            PririFen.instance.suspended = false;
        }
        // Each index is the position in menuItems of the entry acted on; entries 2, 4 and 6 all
        // call saveGame first.
        if (this.menuIndex == 0) {
            this.player.showingStats = true;
        } else if (this.menuIndex == 1) {
            this.player.showingMonsters = true;
        } else if (this.menuIndex == 2) {
            saveGame();
        } else if (this.menuIndex == 3) {
            // continue: only closes the menu
        } else if (this.menuIndex == 4) {
            // Saving before showTitle or quit keeps the current floor and stats. saveGame also
            // queues a result line and sets showingMessage.
            saveGame();
            PririFen.instance.showTitle(true);
        } else if (this.menuIndex == 5) {
            PririFen.instance.showHelp(this);
        } else if (this.menuIndex == 6) {
            saveGame();
            PririFen.quit();
        }
        // The menu closes after every entry, including index 3, which does nothing else.
        this.menuOpen = false;
        try {
            // Opening the menu freed the tile images to load the menu image. This reverses that,
            // and paintLoading needs both tile images again.
            this.menuBackImage = null;
            System.gc();
            if (this.tileImage0 == null) {
                this.tileImage0 = Image.createImage("/Image/t0.png");
            }
            if (this.tileImage1 == null) {
                this.tileImage1 = Image.createImage("/Image/t1.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to the hero trying to enter column targetX, row targetY. Empty cells, doors with a
     * matching key, stairs, items and keys move the hero; people start dialogs; monsters start a
     * fight that run carries out. Before playerX and playerY change, the hero's old cell is
     * cleared, or set back from 65 or 66 to the stair under it. With the 9 by 9 board, any
     * coordinate outside 0 to 8 does nothing.
     */
    public void moveTo(int[][] board, int targetX, int targetY) {
        if (targetX >= 0 && targetX <= board.length - 1) {
            if (targetY >= 0 && targetY <= board[targetX].length - 1) {
                this.targetCol = targetX;
                this.targetRow = targetY;
                // cellType and the target are stored before the switch, so applyChoice and run can
                // find this tile later. This happens even for moves that fail, such as a locked
                // door.
                this.cellType = board[targetY][targetX];
                switch (board[targetY][targetX]) {
                    case 0:
                        // 65 and 66 are stairs with the hero standing on them
                        if (board[this.player.playerY][this.player.playerX] != 65 && board[this.player.playerY][this.player.playerX] != 66) {
                            board[this.player.playerY][this.player.playerX] = 0;
                        } else {
                            // Subtracting 61 puts the stair back: 65 becomes 4 and 66 becomes 5.
                            board[this.player.playerY][this.player.playerX] -= 61;
                        }
                        this.player.playerX = targetX;
                        this.player.playerY = targetY;
                        return;
                    // Door tiles 1 to 3 need at least one of keyCounts[0] to [2] respectively. One
                    // key is used up, and without a key the hero stays put.
                    case 1:
                    case 2:
                    case 3:
                        // doors open only with a key of the matching kind
                        if (this.player.keyCounts[board[targetY][targetX] - 1] - 1 >= 0) {
                            if (board[this.player.playerY][this.player.playerX] != 65 && board[this.player.playerY][this.player.playerX] != 66) {
                                board[this.player.playerY][this.player.playerX] = 0;
                            } else {
                                board[this.player.playerY][this.player.playerX] -= 61;
                            }
                            this.player.playerX = targetX;
                            this.player.playerY = targetY;
                            // The target cell still holds the door code here, since only playerX
                            // and playerY changed, so this lowers the same counter checked above;
                            // door 2 uses keyCounts[1].
                            this.player.keyCounts[board[targetY][targetX] - 1]--;
                        }
                        return;
                    case 4:
                    case 5:
                        // stairs; beyond level 3 the trial notice is shown instead
                        if (this.currentLevel < 3) {
                            if (board[this.player.playerY][this.player.playerX] != 65 && board[this.player.playerY][this.player.playerX] != 66) {
                                board[this.player.playerY][this.player.playerX] = 0;
                            } else {
                                board[this.player.playerY][this.player.playerX] -= 61;
                            }
                            this.player.playerX = targetX;
                            this.player.playerY = targetY;
                            // storeBoard must run while currentLevel still names the floor being
                            // left, or that floor would be written into the wrong levelData row.
                            storeBoard();
                            // Read before loadLevel replaces board: tile 4 gives 4 * 2 - 9 = -1,
                            // one floor down, and tile 5 gives +1.
                            this.currentLevel += (board[targetY][targetX] * 2) - 9;
                            loadLevel(this.currentLevel);
                            // On the new floor the hero's cell gains 61, so a stair 4 or 5 there
                            // becomes 65 or 66, which paintBoard draws as the stair with the hero
                            // on top.
                            board[this.player.playerY][this.player.playerX] += 61;
                            // transitioning makes run play the loading bar and blocks movement
                            // until it finishes.
                            this.transitioning = true;
                            return;
                        }
                        // At level 3 or above, either stair only raises the trial notice, and the
                        // hero stays put.
                        this.fullVersion = false;
                        return;
                    case 6:
                        // Dialog cases set showingMessage and queue lines. A case that also fills
                        // optionList asks a question; one that ends with an empty string simply
                        // closes after its last line.
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("我是帝国预备骑士");
                        this.messageQueue.addElement("来试炼城接受考验");
                        this.messageQueue.addElement("被一群怪物围攻");
                        this.messageQueue.addElement("身受重伤");
                        this.messageQueue.addElement("已经没有重返希望");
                        this.messageQueue.addElement("请结束我的生命");
                        this.messageQueue.addElement("帮我从痛苦中解脱");
                        this.optionList.addElement("1:不能杀害老人");
                        this.optionList.addElement("2:含泪答应请求");
                        this.optionList.addElement("3:求之不得");
                        return;
                    case 7:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("嗨，年轻人!");
                        this.messageQueue.addElement("您是谁?");
                        this.messageQueue.addElement("我是伟大的精灵");
                        this.messageQueue.addElement("可以满足你的愿望");
                        this.messageQueue.addElement("嗯，考虑一下...");
                        this.optionList.addElement("1:赐我最强攻击!");
                        this.optionList.addElement("2:赐我最强防御!");
                        this.optionList.addElement("3:赐我不死生命!");
                        this.optionList.addElement("4:邪恶精灵，走开!");
                        return;
                    case 8:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("不知死活的人");
                        this.messageQueue.addElement("敢打扰我的美梦");
                        this.messageQueue.addElement("哼，你是什么东西？");
                        this.messageQueue.addElement("在这里装神弄鬼");
                        this.messageQueue.addElement("我是迷城大巫师");
                        this.messageQueue.addElement("现在救取你的小命");
                        this.optionList.addElement("1:为民除害!");
                        this.optionList.addElement("2:转身逃跑!");
                        return;
                    case 9:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("小家伙,找我有事?");
                        this.messageQueue.addElement("我想向您打听一下");
                        this.messageQueue.addElement("有话快说,我没空");
                        this.messageQueue.addElement("这层的火怎么回事?");
                        this.messageQueue.addElement("不知道!");
                        this.messageQueue.addElement("不知道还这么拽!");
                        this.messageQueue.addElement("");
                        return;
                    case 10:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("老人家,您好!");
                        this.messageQueue.addElement("小伙子,什么事?");
                        this.messageQueue.addElement("要不要我给你钱?");
                        this.messageQueue.addElement("哦,你真是个好人");
                        this.messageQueue.addElement("我这么大年纪了");
                        this.messageQueue.addElement("正要点钱养老!");
                        this.messageQueue.addElement("很高兴我能帮助您");
                        this.messageQueue.addElement("钱我也不能白拿");
                        this.messageQueue.addElement("算收你的信息费吧");
                        this.messageQueue.addElement("城里有一个魔王");
                        this.messageQueue.addElement("2楼的火是他放的");
                        this.messageQueue.addElement("仙女被关在8楼");
                        this.messageQueue.addElement("还有,7楼有机关");
                        this.messageQueue.addElement("绿衣老头卖钥匙");
                        this.messageQueue.addElement("多买几把钥匙吧");
                        this.messageQueue.addElement("一定要买吗?");
                        this.messageQueue.addElement("你怎么这么多话?");
                        // Takes a quarter of the gold, rounded down, only when gold is above 4: 10
                        // gold gives 2 and leaves 8, while 4 gold gives nothing.
                        if (this.player.gold > 4) {
                            int gift = this.player.gold / 4;
                            this.messageQueue.addElement(new StringBuffer().append("给了老人 ").append(gift).append(" 金币").toString());
                            this.player.gold -= gift;
                        }
                        this.messageQueue.addElement("");
                        return;
                    case 11:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("小家伙,你可来了!");
                        this.messageQueue.addElement("我认识你吗?");
                        this.messageQueue.addElement("听说你很有钱");
                        this.messageQueue.addElement("关你什么事?");
                        this.messageQueue.addElement("5楼的老头说的");
                        this.messageQueue.addElement("无聊,懒得理你");
                        this.messageQueue.addElement("");
                        return;
                    case 12:
                        // Three visits: the first sets metFairy. Later visits without canRescue
                        // only repeat the request. With both flags set, the single option leads to
                        // the gift in applyChoice.
                        if (this.player.metFairy) {
                            if (this.player.canRescue) {
                                this.player.showingMessage = true;
                                this.messageQueue.addElement("勇敢的骑士");
                                this.messageQueue.addElement("找到魔法权杖了吗?");
                                this.messageQueue.addElement("找到了");
                                this.messageQueue.addElement("让我来救你出去");
                                this.messageQueue.addElement("摩尼波波罗~^#$");
                                this.messageQueue.addElement("魔咒解除,快走吧");
                                this.messageQueue.addElement("太感谢你了!");
                                this.messageQueue.addElement("请接受我的祝福吧");
                                this.messageQueue.addElement("试炼之城的魔王");
                                this.messageQueue.addElement("躲藏在地狱深处");
                                this.messageQueue.addElement("请你消灭了它");
                                this.messageQueue.addElement("好的,我这就去找它");
                                this.messageQueue.addElement("这礼物能给你力量");
                                this.optionList.addElement("请收下吧!");
                                return;
                            }
                            this.player.showingMessage = true;
                            this.messageQueue.addElement("勇敢的骑士");
                            this.messageQueue.addElement("找到魔法权杖了吗?");
                            this.messageQueue.addElement("对不起，还没有.");
                            this.messageQueue.addElement("你不打算救我了?");
                            this.messageQueue.addElement("惭愧ing...");
                            this.messageQueue.addElement("我再去找找看");
                            this.messageQueue.addElement("这次一定可以救你.");
                            this.messageQueue.addElement("");
                            return;
                        }
                        this.player.showingMessage = true;
                        // metFairy is set on the first visit, so any later visit takes one of the
                        // branches above.
                        this.player.metFairy = true;
                        this.messageQueue.addElement("嗨，你是谁？");
                        this.messageQueue.addElement("我是莫格丽娜");
                        this.messageQueue.addElement("太阳宫的仙女");
                        this.messageQueue.addElement("你好像受了很多苦");
                        this.messageQueue.addElement("是的");
                        this.messageQueue.addElement("魔王诅咒了我");
                        this.messageQueue.addElement("把我关在这里");
                        this.messageQueue.addElement("不要怕，我来救你");
                        this.messageQueue.addElement("恩人，先谢谢你。");
                        this.messageQueue.addElement("你要得到魔法权杖");
                        this.messageQueue.addElement("才可以解开魔咒");
                        this.messageQueue.addElement("原来是这样");
                        this.messageQueue.addElement("那我到哪里拿它?");
                        this.messageQueue.addElement("暗黑神守护者它");
                        this.messageQueue.addElement("2层也许可以找到");
                        this.messageQueue.addElement("好的,等我吧");
                        this.messageQueue.addElement("");
                        return;
                    case 13:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("请问钱有什么用");
                        this.messageQueue.addElement("到白老头那买东西");
                        this.messageQueue.addElement("买什么东西?");
                        this.messageQueue.addElement("去买不就知道了?");
                        this.messageQueue.addElement("现在的孩子啊~");
                        this.messageQueue.addElement("唉!");
                        this.messageQueue.addElement("");
                        return;
                    case 14:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("尊敬的老人");
                        this.messageQueue.addElement("我请求您的帮助");
                        this.messageQueue.addElement("年轻人,你很勇敢");
                        this.messageQueue.addElement("但帮助是有代价的");
                        this.messageQueue.addElement("你需要哪些帮助?");
                        this.optionList.addElement("1:生命+750(25金)!");
                        this.optionList.addElement("2:攻击+5(25金)!");
                        this.optionList.addElement("3:防御+5(25金)!");
                        this.optionList.addElement("4:谢谢您的帮助!");
                        return;
                    case 15:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("经验商人,您好");
                        this.messageQueue.addElement("我请求您的帮助");
                        this.messageQueue.addElement("年轻人,你很勇敢");
                        this.messageQueue.addElement("但帮助是有代价的");
                        this.messageQueue.addElement("你需要哪些帮助?");
                        this.optionList.addElement("1:级别+1(100经验)");
                        this.optionList.addElement("2:攻击+4(30经验)");
                        this.optionList.addElement("3:防御+4(30经验)");
                        this.optionList.addElement("4:谢谢您的帮助");
                        return;
                    case 16:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("钥匙商人,您好");
                        this.messageQueue.addElement("我请求您的帮助");
                        this.messageQueue.addElement("年轻人,你很勇敢");
                        this.messageQueue.addElement("但帮助是有代价的");
                        this.messageQueue.addElement("你需要哪些帮助?");
                        this.optionList.addElement("1:购买金钥匙(80金)");
                        this.optionList.addElement("2:购买银钥匙(40金)");
                        this.optionList.addElement("3:购买铁钥匙(10金)");
                        this.optionList.addElement("4:谢谢您的帮助");
                        return;
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                        // monsters: load the enemy's stats and start a fight
                        this.enemyIndex = board[targetY][targetX] - 24;
                        this.enemyHealth = GameData.monsterLife[this.enemyIndex];
                        this.enemyAttack = GameData.monsterAttack[this.enemyIndex];
                        this.enemyDefense = GameData.monsterDefense[this.enemyIndex];
                        this.enemyExpReward = GameData.monsterExperience[this.enemyIndex];
                        this.enemyGoldReward = GameData.monsterGold[this.enemyIndex];
                        this.enemyName = GameData.monsterNames[this.enemyIndex];
                        // The hero stays put for now. run calls fight, and only a win moves the
                        // hero onto this cell.
                        this.player.fighting = true;
                        return;
                    case 42:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("魔王");
                        this.messageQueue.addElement("魔王，快滚出来!");
                        this.messageQueue.addElement("谁在大喊大叫?");
                        this.messageQueue.addElement("活腻了吗?");
                        this.messageQueue.addElement("你这个可恶的家伙");
                        this.messageQueue.addElement("今天我要为民除害");
                        this.messageQueue.addElement("伸张正义铲除你");
                        this.messageQueue.addElement("吹吹吹");
                        this.messageQueue.addElement("吹个大气球");
                        this.messageQueue.addElement("最讨厌人讲大话");
                        this.messageQueue.addElement("先撒泡尿照照吧");
                        this.messageQueue.addElement("可怜虫");
                        this.messageQueue.addElement("看我把你撕成碎片");
                        this.messageQueue.addElement("哼!");
                        this.optionList.addElement("1:决一死战!");
                        this.optionList.addElement("2:俯首称臣!");
                        return;
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                        // showingItem opens the item dialog. useItem receives the raw tile code.
                        this.player.showingItem = true;
                        // useItem receives the tile code before the hero's position moves onto the
                        // item's cell.
                        this.player.useItem(board[targetY][targetX]);
                        if (board[this.player.playerY][this.player.playerX] != 65 && board[this.player.playerY][this.player.playerX] != 66) {
                            board[this.player.playerY][this.player.playerX] = 0;
                        } else {
                            board[this.player.playerY][this.player.playerX] -= 61;
                        }
                        this.player.playerX = targetX;
                        this.player.playerY = targetY;
                        return;
                    case 62:
                    case 63:
                    case 64:
                        // Tile 62 to 64 maps to index 0 to 2, both for the key name shown and for
                        // the key count raised.
                        this.player.descriptions[0] = GameData.keyNames[board[targetY][targetX] - 62];
                        // showingItem blocks movement until any key press clears the notice in
                        // keyPressed.
                        this.player.showingItem = true;
                        if (board[this.player.playerY][this.player.playerX] != 65 && board[this.player.playerY][this.player.playerX] != 66) {
                            board[this.player.playerY][this.player.playerX] = 0;
                        } else {
                            board[this.player.playerY][this.player.playerX] -= 61;
                        }
                        this.player.playerX = targetX;
                        this.player.playerY = targetY;
                        // Counted after the move, while the target cell still holds the key code,
                        // so the tile minus 62 still gives 0 to 2.
                        this.player.keyCounts[board[targetY][targetX] - 62]++;
                        return;
                    case 67:
                        this.player.showingMessage = true;
                        // Without wizardBeaten the lines end with an empty string and the dialog
                        // just closes. With it, the single option lets applyChoice remove the fire
                        // tile.
                        if (!this.player.wizardBeaten) {
                            this.messageQueue.addElement("咦,怎么会有一堆火");
                            this.messageQueue.addElement("难道是宝藏的入口?");
                            this.messageQueue.addElement("...");
                            this.messageQueue.addElement("不过好像进不去耶");
                            this.messageQueue.addElement("看来要找人问一下");
                            this.messageQueue.addElement("");
                            return;
                        }
                        this.messageQueue.addElement("迷城巫师已被打败");
                        this.messageQueue.addElement("他的诅咒已经消失");
                        this.messageQueue.addElement("...");
                        this.messageQueue.addElement("咦,火灭了");
                        this.optionList.addElement("真幸运~");
                        return;
                    case 68:
                        this.player.showingMessage = true;
                        this.messageQueue.addElement("咦~");
                        this.messageQueue.addElement("怎么这墙有点特别");
                        this.messageQueue.addElement("难道是什么机关吗?");
                        this.optionList.addElement("1.查看究竟");
                        this.optionList.addElement("2.还是算了");
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen. Unless paused or the help screen
     * is up, it sets suspended, which holds fights and loading. It then frees the tile images,
     * loads the menu image and opens the menu on entry 3.
     */
    public void hideNotify() {
        try {
            // With a help screen in front, none of this happens and the game state is left alone.
            if (!this.paused && PririFen.instance.helpScreen == null) {
                PririFen.instance.suspended = true;
                this.tileImage0 = null;
                this.tileImage1 = null;
                System.gc();
                if (this.menuBackImage == null) {
                	this.menuBackImage = Image.createImage("/Image/menuBack.png");
                }
                // Entry 3 is the one whose action only closes the menu. While suspended is set,
                // the step keys are ignored, so a confirm key acts on this entry and
                // resumeFromMenu clears suspended.
                this.menuIndex = 3;
                this.menuOpen = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Movement happens only when no mode flag is set. In choice mode the key goes to applyChoice.
     * In the item dialog any key clears both descriptions and closes it. Every other mode reacts
     * on key release instead. Nothing happens while a help screen or storyScreen is active.
     */
    protected void keyPressed(int keyCode) {
        if (this.player != null && PririFen.instance.helpScreen == null && PririFen.instance.storyScreen == null) {
            // transitioning and menuOpen are part of this check, so keys during the loading bar or
            // with the menu open never move the hero; the menu itself is driven from keyReleased.
            if (this.player.fighting || this.player.showingMessage || this.player.showingItem || this.player.awaitingChoice || this.player.showingStats || this.player.showingMonsters || this.menuOpen || this.transitioning) {
                if (this.player.awaitingChoice) {
                    applyChoice(this.cellType, keyCode);
                } else if (this.player.showingItem) {
                    // Both description slots are cleared, so the next item or key notice starts
                    // empty; paintItemDialog skips null slots.
                    this.player.descriptions[0] = null;
                    this.player.descriptions[1] = null;
                    this.player.showingItem = false;
                }
            } else {
                this.player.moveByKey(keyCode, this.board);
            }
        }
    }

    /**
     * Release handling goes in priority order: help screen, then the story, then the back key, then
     * the open menu, then opening the menu. handleKey returning 1 ends the help screen or the
     * story. The repaint at the end is what advances message dialogs one line per key.
     */
    protected void keyReleased(int keyCode) {
        if (PririFen.instance.helpScreen != null) {
            if (PririFen.instance.helpScreen.handleKey(keyCode) == 1) {
                PririFen.instance.helpScreen.close();
                PririFen.instance.helpScreen = null;
                System.gc();
            }
        } else if (PririFen.instance.storyScreen != null) {
            // suspended is cleared first, so a key release here also lets the fight and loading
            // loops that wait on it go on.
            if (PririFen.instance.suspended) {
                PririFen.instance.suspended = false;
            }
            if (PririFen.instance.storyScreen.handleKey(keyCode) == 1) {
                PririFen.instance.storyScreen.release();
                PririFen.instance.storyScreen = null;
                System.gc();
                // Ending a story always goes back to the title. In this class, stories start after
                // a lost fight, after the entry 18 win, or from key 2 at tile 42.
                PririFen.instance.showTitle(true);
            }
        } else if (keyCode == -7) {
            if (this.player != null) {
                if (this.player.showingStats) {
                    this.player.showingStats = false;
                } else if (this.player.showingMonsters) {
                    this.player.showingMonsters = false;
                }
            }
            // One release of this key closes a stats or monster page, dismisses the trial notice
            // and closes the menu, whichever of these are showing.
            if (!this.fullVersion) {
                this.fullVersion = true;
            }
            // Closing the menu here does the same image swap and suspended reset as
            // resumeFromMenu, but without acting on menuIndex.
            if (this.menuOpen) {
                try {
                    this.menuBackImage = null;
                    System.gc();
                    if (this.tileImage0 == null) {
                        this.tileImage0 = Image.createImage("/Image/t0.png");
                    }
                    if (this.tileImage1 == null) {
                        this.tileImage1 = Image.createImage("/Image/t1.png");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.menuOpen = false;
                if (PririFen.instance.suspended) {
                    PririFen.instance.suspended = false;
                }
            }
        } else if (this.menuOpen) {
            // Keys -3 and -4 step through menuItems with wraparound, so stepping back from 0 lands
            // on 6. Both are ignored while suspended is set.
            if (keyCode == -3) {
                if (!PririFen.instance.suspended) {
                    if (this.menuIndex > 0) {
                        this.menuIndex--;
                    } else {
                        this.menuIndex = this.menuItems.length - 1;
                    }
                }
            } else if (keyCode == -4) {
                if (!PririFen.instance.suspended) {
                    if (this.menuIndex < this.menuItems.length - 1) {
                        this.menuIndex++;
                    } else {
                        this.menuIndex = 0;
                    }
                }
            } else if (keyCode == -6 || keyCode == -5) {
                // A confirm key acts on menuIndex through resumeFromMenu, and it works even while
                // suspended is set.
                resumeFromMenu();
            }
        } else if (keyCode == -6 && (this.player != null && !this.player.showingStats && !this.player.showingMonsters && !this.player.awaitingChoice && !this.player.fighting && !this.player.showingMessage && !this.transitioning && PririFen.instance.storyScreen == null)) {
            try {
                // The tile images are freed before the menu image loads, so both are not held
                // together.
                this.tileImage0 = null;
                this.tileImage1 = null;
                System.gc();
                if (this.menuBackImage == null) {
                    this.menuBackImage = Image.createImage("/Image/menuBack.png");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.menuOpen = true;
        }
        // Every release repaints. That is how one key moves a message dialog on by one line and
        // how menu changes appear.
        repaint();
    }

    /**
     * Reads exactly the order saveGame writes. That is five ints, one int per keyCounts entry,
     * level, column, row, four booleans, then every levelData cell (9*81 = 729 ints). The saved
     * floor is then rebuilt from levelData, and the loading screen is shown.
     */
    public void loadGame(byte[] record) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream din = new DataInputStream(bais);
            // Values are read straight into the live player, so the player and its arrays must
            // exist before this call.
            this.player.life = din.readInt();
            this.player.attack = din.readInt();
            this.player.defense = din.readInt();
            this.player.experience = din.readInt();
            this.player.gold = din.readInt();
            // keyCounts must have the same length as when the game was saved, or every later field
            // is read shifted.
            for (int i = 0; i < this.player.keyCounts.length; i++) {
                this.player.keyCounts[i] = din.readInt();
            }
            this.currentLevel = din.readInt();
            this.player.playerX = din.readInt();
            this.player.playerY = din.readInt();
            // The four flags follow the position, in the same order saveGame writes them.
            this.player.canViewMonsters = din.readBoolean();
            this.player.metFairy = din.readBoolean();
            this.player.canRescue = din.readBoolean();
            this.player.wizardBeaten = din.readBoolean();
            // This fills the existing levelData arrays in place, so newGame must have allocated
            // them first.
            for (int i2 = 0; i2 < this.levelData.length; i2++) {
                for (int j = 0; j < this.levelData[i2].length; j++) {
                    this.levelData[i2][j] = din.readInt();
                }
            }
            din.close();
            bais.close();
            din = null;
            bais = null;
            System.gc();
        } catch (Exception e) {
            // If the record is short, readInt throws and the trace is printed. Fields read so far
            // keep their new values and the rest keep their old ones.
            e.printStackTrace();
        }
        // board is rebuilt from the saved floor. storeBoard ran before saving, so the hero's tile
        // is part of that floor.
        loadLevel(this.currentLevel);
        this.transitioning = true;
        System.out.println("load");
    }

    /**
     * Copies floor levelNumber, counted from 1, from levelData into board row by row, so cell
     * index = row * 9 + column on the 9 by 9 board, and index 10 is row 1, column 1. Nothing is
     * written back, so storeBoard must run first to keep changes to the floor being left.
     */
    public void loadLevel(int levelNumber) {
        // levelNumber 0, or a value above 9, puts level outside levelData and the access throws.
        int level = levelNumber - 1;
        int index = 0;
        for (int i = 0; i < this.board.length; i++) {
            for (int j = 0; j < this.board[i].length; j++) {
                this.board[i][j] = this.levelData[level][index];
                index++;
            }
        }
    }

    /**
     * Draws one base layer by priority (help, story, stats page, monster page, battle, board),
     * then at most one overlay (menu, loading bar, item notice or message), then the trial notice
     * when fullVersion is false. paintMessage removes a queued line each time it runs, so every
     * call while a message is up moves the dialog on.
     */
    public void paint(Graphics g) {
        if (PririFen.instance.helpScreen != null) {
            PririFen.instance.helpScreen.paint(g);
        } else if (PririFen.instance.storyScreen != null) {
            PririFen.instance.storyScreen.paint(g);
        } else if (this.player != null && this.player.showingStats) {
            // Stats and monster pages replace the board entirely; the key handled in keyReleased
            // closes them.
            g.drawImage(this.groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.player.drawStats(g);
        } else if (this.player != null && this.player.showingMonsters) {
            g.drawImage(this.groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.player.drawMonsters(g);
        } else if (this.player != null && this.player.fighting) {
            paintBattle(g);
        } else if (this.player != null && (!this.player.showingStats && !this.player.showingMonsters)) {
            // The clip is reset because paintBoard narrows it per cell, and a black fill under the
            // ground image forms the backdrop.
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            paintBoard(g);
        }
        // The menu takes precedence over every other overlay, but a stats or monster page hides
        // it.
        if (this.menuOpen && PririFen.instance.helpScreen == null && !this.player.showingStats && !this.player.showingMonsters && PririFen.instance.storyScreen == null) {
            paintMenu(g);
        } else if (this.transitioning) {
            paintLoading(g);
        } else if (this.player != null && this.player.showingItem) {
            paintItemDialog(g);
        } else if (this.player != null && this.player.showingMessage) {
            paintMessage(g);
        }
        if (!this.fullVersion) {
            // Centering example: a 176-pixel-wide screen and a 130-pixel-wide image give dx = 23.
            int dx = (this.screenWidth - this.dialogImage.getWidth()) / 2;
            int dy = (this.screenHeight - this.dialogImage.getHeight()) / 2;
            g.drawImage(this.dialogImage, dx, dy, Graphics.TOP | Graphics.LEFT);
            g.setFont(this.textFont);
            g.drawString("此游戏为试玩版本", dx + 7, dy + 25, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Resets to floor 1 with a new player and copies every floor layout from GameData.mapLayouts
     * into levelData, so play changes only that copy. It then starts the game thread and raises
     * the loading bar.
     */
    public void newGame() {
        this.board = null;
        this.levelData = null;
        this.player = null;
        // The old arrays and player are dropped and collected before the new ones are allocated,
        // so both sets never need to fit in memory together.
        System.gc();
        this.board = new int[9][9];
        this.levelData = new int[9][81];
        this.currentLevel = 1;
        this.player = new StatusPanel(1000, 15, 10, 100);
        for (int i = 0; i < this.levelData.length; i++) {
            for (int j = 0; j < this.levelData[i].length; j++) {
                this.levelData[i][j] = GameData.mapLayouts[i][j];
            }
        }
        loadLevel(this.currentLevel);
        startThread();
        this.transitioning = true;
    }

    /**
     * Game loop. Each pass takes one of three branches: the loading bar while transitioning; the
     * modal branch while any dialog, page, menu, item notice or fight flag is set; and otherwise
     * the idle animation. Fights run on this thread inside fight, so the key handlers only set
     * flags.
     */
    public void run() {
        while (this.running) {
            try {
                if (this.transitioning) {
                    int i = 0;
                    // Ten steps of 100 ms take the bar from 10 to 80 pixels. While suspended is set
                    // it sleeps 2 seconds per pass without counting a step.
                    while (i < 10) {
                        if (PririFen.instance.suspended) {
                            this.thread.sleep(2000);
                        } else {
                            this.loadProgress += 7;
                            try {
                                this.thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            repaint();
                            serviceRepaints();
                            i++;
                        }
                    }
                    // After ten steps the bar is reset for the next transition, and the repaint
                    // removes the loading overlay.
                    this.transitioning = false;
                    this.loadProgress = 10;
                    repaint();
                } else if (this.player == null || this.player.showingMessage || this.player.fighting || this.player.awaitingChoice || this.menuOpen || this.player.showingStats || this.player.showingMonsters || this.player.showingItem) {
                    if (this.player != null && this.player.fighting) {
                        // fight holds this thread until one side reaches 0 life; the loop inside
                        // waits only while suspended is set.
                        if (fight(this.enemyIndex)) {
                            // On a win the hero leaves its cell, moves onto the beaten monster at
                            // targetCol and targetRow, and is written there as moveDirection.
                            if (this.board[this.player.playerY][this.player.playerX] != 65 && this.board[this.player.playerY][this.player.playerX] != 66) {
                                this.board[this.player.playerY][this.player.playerX] = 0;
                            } else {
                                this.board[this.player.playerY][this.player.playerX] -= 61;
                            }
                            this.player.playerX = this.targetCol;
                            this.player.playerY = this.targetRow;
                            this.board[this.player.playerY][this.player.playerX] = this.player.moveDirection;
                            this.player.showingMessage = true;
                            // The two reward lines go into optionList while messageQueue is empty,
                            // so the next paint shows them at once as options and sets
                            // awaitingChoice. A key then reaches applyChoice, whose monster-tile
                            // case closes the dialog.
                            this.optionList.addElement("战斗胜利    获得:");
                            this.optionList.addElement(new StringBuffer().append(this.enemyExpReward).append(" 经验  ").append(this.enemyGoldReward).append(" 金钱").toString());
                            // A win over entry 19 sets wizardBeaten, which puts out the fire tile.
                            // The reward options are cleared, so only the lines above are shown.
                            if (this.enemyIndex == 19) {
                                this.messageQueue.addElement("你这菜鸟");
                                this.messageQueue.addElement("在我面前也这么曳!");
                                this.messageQueue.addElement("我砍砍砍砍砍...");
                                this.messageQueue.addElement("");
                                this.optionList.removeAllElements();
                                this.player.awaitingChoice = false;
                                this.player.wizardBeaten = true;
                            } else if (this.enemyIndex == 18) {
                                // For entry 18 no reward dialog is shown; CreditsScroller with 2
                                // runs in its place.
                                this.player.awaitingChoice = false;
                                this.player.showingMessage = false;
                                this.optionList.removeAllElements();
                                if (PririFen.instance.storyScreen == null) {
                                    PririFen.instance.storyScreen = new CreditsScroller(this, 2);
                                    PririFen.instance.storyScreen.start();
                                }
                            }
                        } else if (PririFen.instance.storyScreen == null) {
                            // On a loss, CreditsScroller with 1 starts if no story is running;
                            // ending it through keyReleased returns to the title.
                            this.player.awaitingChoice = false;
                            this.player.showingMessage = false;
                            this.optionList.removeAllElements();
                            PririFen.instance.storyScreen = new CreditsScroller(this, 1);
                            PririFen.instance.storyScreen.start();
                        }
                        repaint();
                    }
                    // Yields, as TimeUtil.busyWait does, so that each pass reads the flags afresh.
                    Thread.yield();
                } else {
                	// Idle: flips animFrame and repaints about five times a second.
                	animFrame = animFrame == 1 ? 0 : 1;
                    repaint();
                    try {
                        this.thread.sleep(200);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Exception e22) {
                // Any exception in a pass is printed, and the loop goes on while running stays
                // true.
                e22.printStackTrace();
            }
        }
    }

    /**
     * The current floor is folded into levelData first, so the save matches what is on screen.
     * The store holds a single record, the newest save, and the message tells whether it was
     * written.
     */
    public void saveGame() {
        storeBoard();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(baos);
        byte[] buffer = null;
        try {
            // The field order here is the record layout. loadGame reads the same order, so adding
            // a field means changing both.
            dout.writeInt(this.player.life);
            dout.writeInt(this.player.attack);
            dout.writeInt(this.player.defense);
            dout.writeInt(this.player.experience);
            dout.writeInt(this.player.gold);
            for (int i = 0; i < this.player.keyCounts.length; i++) {
                dout.writeInt(this.player.keyCounts[i]);
            }
            dout.writeInt(this.currentLevel);
            dout.writeInt(this.player.playerX);
            dout.writeInt(this.player.playerY);
            dout.writeBoolean(this.player.canViewMonsters);
            dout.writeBoolean(this.player.metFairy);
            dout.writeBoolean(this.player.canRescue);
            dout.writeBoolean(this.player.wizardBeaten);
            for (int j = 0; j < this.levelData.length; j++) {
                for (int k = 0; k < this.levelData[j].length; k++) {
                    dout.writeInt(this.levelData[j][k]);
                }
            }
            buffer = baos.toByteArray();
            baos.close();
            dout.close();
            baos = null;
            dout = null;
            System.gc();
            // Opened with create set to true, so the first save makes the store. Later saves write
            // over record 1 in place, so a failed write leaves the earlier save. loadGame reads the
            // layout written here.
            RecordStore rsHellCity = RecordStore.openRecordStore("hellcity", true);
            if (rsHellCity.getNumRecords() > 0) {
                rsHellCity.setRecord(1, buffer, 0, buffer.length);
            } else {
                rsHellCity.addRecord(buffer, 0, buffer.length);
            }
            rsHellCity.closeRecordStore();
            rsHellCity = null;
            System.gc();
            // The result line and the empty string after it form a one-line message that stays up
            // until the next key release, since optionList is not touched.
            this.messageQueue.addElement("保存成功!");
        } catch (IOException e2) {
            e2.printStackTrace();
            this.messageQueue.addElement("保存失败!");
        } catch (Exception e22) {
            e22.printStackTrace();
            this.messageQueue.addElement("保存失败!");
        }
        this.messageQueue.addElement("");
        this.player.showingMessage = true;
    }

    /**
     * Copies board back into floor currentLevel of levelData in the same row-by-row order that
     * loadLevel reads, so storeBoard followed by loadLevel of the same level leaves board
     * unchanged. moveTo calls it before a floor change, and saveGame calls it before writing.
     */
    public void storeBoard() {
        int level = this.currentLevel - 1;
        int index = 0;
        for (int i = 0; i < this.board.length; i++) {
            for (int j = 0; j < this.board[i].length; j++) {
                this.levelData[level][index] = this.board[i][j];
                index++;
            }
        }
    }

    /**
     * Draws the dialog frame and either the next queued line or, once the queue is empty, the
     * whole option list. It changes state as it paints: it removes the line shown, sets
     * awaitingChoice when only options remain, and clears showingMessage when nothing remains. The
     * number of repaints therefore decides how far a dialog has gone.
     */
    public void paintMessage(Graphics g) {
        int dx = (this.screenWidth - this.dialogImage.getWidth()) / 2;
        int dy = (this.screenHeight - this.dialogImage.getHeight()) / 2;
        g.drawImage(this.dialogImage, dx, dy, Graphics.TOP | Graphics.LEFT);
        g.setFont(this.textFont);
        // once all lines are shown, the options wait for a choice
        if (this.messageQueue.isEmpty()) {
            // Setting awaitingChoice here is what routes the next key press to applyChoice.
            this.player.awaitingChoice = true;
            for (int i = 0; i < this.optionList.size(); i++) {
                // Options begin near the top of the frame, 20 pixels apart: with 4 options, the
                // first sits at dy + 8 and the last at dy + 68.
                g.drawString(this.optionList.elementAt(i).toString(), dx + 7, (2 * this.optionList.size()) + (i * 20) + (dy + 0), Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        g.drawString(this.messageQueue.elementAt(0).toString(), dx + 7, dy + 25, Graphics.TOP | Graphics.LEFT);
        this.messageQueue.removeElementAt(0);
        // showingMessage clears only when lines, options and choice mode are all done. The line
        // just drawn still shows in this frame, but the next paint leaves the dialog out.
        if (this.optionList.isEmpty() && !this.player.awaitingChoice && this.messageQueue.isEmpty()) {
            this.player.showingMessage = false;
        }
    }

    /**
     * Draws the fight panel: the hero label and stats on the left at dx + 5, the enemy name
     * right-aligned at dx + 125, and its stats at dx + 75, in rows 20 pixels apart. fight repaints
     * after each blow, so the life values follow the exchange.
     */
    public void paintBattle(Graphics g) {
        int dx = (this.screenWidth - this.dialogImage.getWidth()) / 2;
        int dy = (this.screenHeight - this.dialogImage.getHeight()) / 2;
        g.setFont(this.textFont);
        g.drawImage(this.dialogImage, dx, dy, Graphics.TOP | Graphics.LEFT);
        g.drawString("英雄", dx + 5, dy + 5, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append("生命:").append(this.player.life).toString(), dx + 5, dy + 20, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append("攻击:").append(this.player.attack).toString(), dx + 5, dy + 40, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append("防御:").append(this.player.defense).toString(), dx + 5, dy + 60, Graphics.TOP | Graphics.LEFT);
        g.drawString(this.enemyName, dx + 125, dy + 5, Graphics.TOP | Graphics.RIGHT);
        g.drawString(new StringBuffer().append("生命:").append(this.enemyHealth).toString(), dx + 75, dy + 20, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append("攻击:").append(this.enemyAttack).toString(), dx + 75, dy + 40, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append("防御:").append(this.enemyDefense).toString(), dx + 75, dy + 60, Graphics.TOP | Graphics.LEFT);
        // Sets the default font back for whatever paints next.
        g.setFont(Font.getDefaultFont());
    }

    /**
     * Draws the floor-change screen: the two tile images side by side, two floor labels with
     * currentLevel between them in red, and a red bar loadProgress pixels wide. Both tile images
     * must be loaded, which is why the menu code reloads them on closing.
     */
    public void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.tileImage0, 20, (this.screenHeight / 2) - 46, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.tileImage1, 70, (this.screenHeight / 2) - 46, Graphics.TOP | Graphics.LEFT);
        g.setColor(255);
        g.setFont(this.textFont);
        g.drawString(GameData.floorLabels[0], 20, (this.screenHeight / 2) + 20, Graphics.TOP | Graphics.LEFT);
        g.drawString(GameData.floorLabels[1], 95, (this.screenHeight / 2) + 20, Graphics.TOP | Graphics.LEFT);
        g.setColor(16711680);
        g.drawString(String.valueOf(this.currentLevel), 85, (this.screenHeight / 2) + 20, Graphics.TOP | Graphics.LEFT);
        g.fillRect(20, (this.screenHeight / 2) + 5, this.loadProgress, 10);
    }

    /**
     * Draws each cell by clipping to it and drawing a sprite sheet shifted left, so that only one
     * frame shows through the clip. Cells step by sideE, 14 pixels, while the frame width depends
     * on the sheet. Code 0 and any value outside the listed ranges draw nothing, so the ground
     * image shows.
     */
    public void paintBoard(Graphics g) {
        for (int i = 0; i < this.board.length; i++) {
            for (int j = 0; j < this.board[i].length; j++) {
                // Example: tile 3 at column 2 draws otherImage at x = 28 - 14 * 2 = 0, so screen
                // pixels 28 to 41 show the sheet's third 14-pixel frame.
                if (this.board[i][j] >= 1 && this.board[i][j] <= 23) {
                    g.setClip(j * this.sideE, i * this.sideE, this.sideE, this.sideE);
                    g.drawImage(this.otherImage, (j * this.sideE) - (this.sideE * (this.board[i][j] - 1)), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                } else if (this.board[i][j] >= 24 && this.board[i][j] <= 42) {
                    // Monsters use 12-pixel frames from spriteImage, clipped to 12 of the cell's
                    // 14 pixels; tile 26 shifts by 12 * 2 = 24 to show the third frame.
                    g.setClip(j * this.sideE, i * this.sideE, this.sideB, this.sideE);
                    g.drawImage(this.spriteImage, (j * this.sideE) - (this.sideB * ((this.board[i][j] - 23) - 1)), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                } else if (this.board[i][j] >= 43 && this.board[i][j] <= 53) {
                    g.setClip(j * this.sideE, i * this.sideE, this.sideD, this.sideE);
                    g.drawImage(this.treasureImage, (j * this.sideE) - (this.sideD * ((this.board[i][j] - 42) - 1)), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                } else if (this.board[i][j] >= 54 && this.board[i][j] <= 61) {
                    // The hero frame index is (tile - 54) + animFrame, so tile 56 shows frame 2 or
                    // 3 of heroImage as animFrame flips.
                    g.setClip(j * this.sideE, i * this.sideE, this.sideA, this.sideE);
                    g.drawImage(this.heroImage, (j * this.sideE) - (this.sideA * (((this.board[i][j] - 53) - 1) + this.animFrame)), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                } else if (this.board[i][j] >= 62 && this.board[i][j] <= 64) {
                    // keys are narrower than a cell and drawn 3 pixels in
                    g.setClip((j * this.sideE) + 3, i * this.sideE, this.sideC, this.sideE);
                    g.drawImage(this.keyImage, (j * this.sideE) + 3 - (this.sideC * ((this.board[i][j] - 61) - 1)), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                } else if (this.board[i][j] == 65 || this.board[i][j] == 66) {
                    // stairs with the hero standing on them
                    g.setClip(j * this.sideE, i * this.sideE, this.sideA, this.sideE);
                    g.drawImage(this.otherImage, (j * this.sideE) - (this.sideE * ((this.board[i][j] - 61) - 1)), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.heroImage, (j * this.sideE) - (this.sideA * this.animFrame), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                } else if (this.board[i][j] == 67) {
                    // Tiles 67 and 68 use frames 20 and 21 of otherImage, the same frames codes 21
                    // and 22 show.
                    g.setClip(j * this.sideE, i * this.sideE, this.sideE, this.sideE);
                    g.drawImage(this.otherImage, (j * this.sideE) - (this.sideE * (this.board[i][j] - 47)), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                } else if (this.board[i][j] == 68) {
                    g.setClip(j * this.sideE, i * this.sideE, this.sideE, this.sideE);
                    g.drawImage(this.otherImage, (j * this.sideE) - (this.sideE * (this.board[i][j] - 47)), i * this.sideE, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // The clip is restored so that overlays drawn afterwards can reach the whole screen.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Shows only the selected menu entry, centered over the menu image: a black copy one pixel
     * right and down, then the coloured copy, which gives it a shadow.
     */
    public void paintMenu(Graphics g) {
        int dx = (this.screenWidth - this.menuBackImage.getWidth()) / 2;
        int dy = (this.screenHeight - this.menuBackImage.getHeight()) / 2;
        g.drawImage(this.menuBackImage, dx, dy, Graphics.TOP | Graphics.LEFT);
        g.setFont(this.menuFont);
        g.setColor(0);
        g.drawString(this.menuItems[this.menuIndex], (this.screenWidth / 2) + 1, dy + 12, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16234069);
        g.drawString(this.menuItems[this.menuIndex], this.screenWidth / 2, dy + 11, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Shows the item notice: a fixed label, descriptions[0] in red after it and descriptions[1] in
     * black below, skipping null slots. dx is moved left by 4 and the image drawn at dx + 4, so
     * the frame stays centered while the text lands 6 pixels inside it at dx + 10.
     */
    public void paintItemDialog(Graphics g) {
        int dx = ((this.screenWidth - this.dialogImage.getWidth()) / 2) - 4;
        int dy = (this.screenHeight - this.dialogImage.getHeight()) / 2;
        g.drawImage(this.dialogImage, dx + 4, dy, Graphics.TOP | Graphics.LEFT);
        g.setFont(this.textFont);
        g.drawString("获得 ", dx + 10, dy + 25, Graphics.TOP | Graphics.LEFT);
        g.setColor(16711680);
        if (this.player.descriptions[0] != null) {
            g.drawString(this.player.descriptions[0], dx + 35, dy + 25, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        if (this.player.descriptions[1] != null) {
            g.drawString(this.player.descriptions[1], dx + 10, dy + 45, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Creates the thread only if none exists, sets running, then starts it. running is set before
     * start so that run's loop does not end on its first check.
     */
    public void startThread() {
        if (this.thread == null) {
            this.thread = new Thread(this);
        }
        this.running = true;
        this.thread.start();
    }
}
