/*
 * Runs the game as a MIDlet that keeps at most one instance of each screen and switches the
 * display between them. showTitle and showGame each release and drop the other one before showing
 * theirs, so the title and game screens are never held together, and destroyApp releases whatever
 * screens remain. The static instance lets quit and other classes reach the running MIDlet, for
 * example to look up its Display.
 */
package pririfen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PririFen extends MIDlet {
    public MainCanvas titleScreen;
    public GameCanvas gameScreen;

    /**
     * Set by the constructor and cleared by quit, so any use after quit finds null.
     */
    static PririFen instance;
    public boolean suspended;
    public TextScroller helpScreen;
    public InfoPanel creditsScreen;
	public CreditsScroller storyScreen;

    public PririFen() {
        suspended = false;
        instance = this;
    }

    public void startApp() {
        showTitle(false);
    }

    public void pauseApp() {      
    }

    public void destroyApp(boolean unconditional) {
        if (titleScreen != null) {
            titleScreen.release();
            titleScreen = null;
        }
        if (gameScreen != null) {
            gameScreen.release();
            gameScreen = null;
        }
        if (helpScreen != null) {
            helpScreen.release();
            helpScreen = null;
        }
        if (creditsScreen != null) {
            creditsScreen.release();
            creditsScreen = null;
        }
        if (storyScreen != null) {
        	storyScreen.release();
        	storyScreen = null;
        }
			    	  
		System.gc();
    }

    public static void quit() {
			// instance is cleared only after both calls, because both are made through it.
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
    }

    public void showTitle(boolean replay) {
        if (gameScreen != null) {
            // The game is marked paused before it is released, and suspended is reset with it.
            gameScreen.paused = true;
            suspended = false;
            gameScreen.release();
            gameScreen = null;
            System.gc();
        }
        // An existing title screen is reused as it is, so replay only affects a newly built one.
        if (null == titleScreen) {
            titleScreen = new MainCanvas(replay);
        }
        Display.getDisplay(this).setCurrent(titleScreen);
    }

    public void showGame() {
        if (null != titleScreen) {
            titleScreen.release();
            titleScreen = null;
            System.gc();
        }
        if (null == gameScreen) {
            gameScreen = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(gameScreen);
    }
    
    public void showHelp(Canvas nextScreen) {
    	// Built once and kept. The scroller lays out its text on its own thread and draws by
    	// repainting nextScreen, and this method leaves the current display unchanged.
    	if (null == helpScreen) {
    		helpScreen = new TextScroller("游戏说明：\n这是一个RPG游戏目的是将魔王打败救出公主\n"+"游戏方式很简单方向键控制角色行动确定键查看相关信息及使用已得到的道具\n" +
			"战斗是自动进行的\n" +
			"游戏中有商店买卖不同的物品\n" +
			"游戏中有许多的宝物得到它们，获得力量是你完成游戏的帮助\n" +
			"游戏中有各种剧情人物会带给你想不到的经历\n" +
			"游戏中设计有三种门对应的则有三种钥匙在没有遇上商人之前请慎开每扇门\n" +
			"游戏规则:\n" +
			"战斗获得金钱和经验\n" +
			"铁钥匙开铁门\n" +
			"银钥匙开银门\n" +
			"金钥匙开金门\n" +
			"一把钥匙只能开一扇门\n" +
			"\n" +
			"游戏操作:\n" +
			"按上下左右键移动主角\n" +
			"左软键:弹出菜单\n" +
			"确定键:确认\n" +
			"\n", 128, 128, nextScreen);
    	}
    }
    
    /**
     * The panel is bound to the current titleScreen. MainCanvas releases and clears it when the
     * credits close, so each call builds a new one.
     */
    public void showCredits() {
    	if (null == creditsScreen) {
    		creditsScreen = new InfoPanel(new String[] {
    				"程序:王一",
    				"策划:李二",
					"美工:赵三",
    		}, 128, 128, titleScreen);
    	}
    	
    	creditsScreen.start();
    }
}
