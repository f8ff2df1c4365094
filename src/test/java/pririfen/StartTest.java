/*
 * Covers the path from launch to the title menu and that menu's entries. This includes the splash,
 * the intro story that the right soft key skips, wrapping selection, help, credits, continue
 * without a save and exit. The last test hides the intro story with interrupt(), checks that its
 * frame count holds until a key, then lets it scroll to its end.
 */
package pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Phone {

    @Test
    public void splashThenIntroStoryThenTitleMenu() {
        start();
        // Just after start the title screen exists, but it has no menu yet.
        assertNull("the splash comes before the menu", game.titleScreen.menu);
        await("the intro story", () -> game.storyScreen != null && shown(GameData.storyLines[0][0]));
        key(RIGHT_SOFT);
        assertNull(game.storyScreen);
        // The title menu opens on 新游戏, so one step down selects 继续.
        key(DOWN);
        assertEquals("继续", game.titleScreen.menu.getSelected());
    }

    @Test
    public void theTitleMenuWrapsAtBothEndsAndSelectRunsTheEntry() {
        startAtTitle();
        // UP from the first entry wraps to the last, and DOWN wraps back.
        key(UP);
        assertEquals("退出游戏", game.titleScreen.menu.getSelected());
        key(DOWN);
        assertEquals("新游戏", game.titleScreen.menu.getSelected());
        // Two steps down from 新游戏 reach 帮助.
        keys(DOWN, DOWN, SELECT);
        assertNotNull(game.helpScreen);
    }

    @Test
    public void helpScrollsAndReturnsToTheTitleMenu() {
        startAtTitle();
        title("帮助");
        await("the guide laid out", () -> frame().contains("游戏说明："));
        key(DOWN);
        assertFalse("down scrolls the guide", frame().contains("游戏说明："));
        key(UP);
        assertTrue(frame().contains("游戏说明："));
        key(RIGHT_SOFT);
        assertNull(game.helpScreen);
        assertSame(game.titleScreen, display.getCurrent());
        assertTrue(game.titleScreen.menu.visible);
        key(DOWN);
        // DOWN giving 关于 shows the menu kept 帮助 selected.
        assertEquals("关于", game.titleScreen.menu.getSelected());
    }

    @Test
    public void aboutCyclesTheCreditsUntilTheRightSoftKey() {
        startAtTitle();
        title("关于");
        await("the credits", () -> frame().contains("监制:张三"));
        // The names change on their own, with no key pressed.
        await("the next name", () -> !frame().contains("监制:张三") && frame().contains("程序:王一"));
        key(RIGHT_SOFT);
        assertNull(game.creditsScreen);
        assertTrue(game.titleScreen.menu.visible);
    }

    @Test
    public void continueWithoutASaveShowsTheNoFileNoticeAndTheMenu() {
        startAtTitle();
        clearShown();
        title("继续");
        assertTrue(shown("继续"));
        assertNull(game.gameScreen);
        key(DOWN);
        // The selection stays on 继续, so DOWN gives 帮助.
        assertEquals("帮助", game.titleScreen.menu.getSelected());
    }

    @Test
    public void exitDestroysTheScreensAndEndsTheMIDlet() {
        startAtTitle();
        title("退出游戏");
        await("the MIDlet to end", () -> PririFen.instance == null);
        assertNull(game.titleScreen);
    }

    @Test
    public void theIntroStoryStopsWhileHiddenAndScrollsOnAfterAKey() throws Exception {
        start();
        // Waits for a few frames, so that a halted count can be told apart from one not yet
        // started.
        await("the intro story", () -> game.storyScreen != null && game.storyScreen.frame > 2);
        interrupt();
        int stopped = game.storyScreen.frame;
        Thread.sleep(600);
        assertEquals(stopped, game.storyScreen.frame);
        // A key press restarts the scrolling.
        key(DOWN);
        await("the story scrolling on", () -> game.storyScreen == null || game.storyScreen.frame > stopped);
        int[] last = {0};
        await("the story ending by itself", () -> {
            CreditsScroller story = game.storyScreen;
            if (story != null)
                last[0] = story.frame;
            return story == null;
        });
        // A frame scrolls 5 pixels and the lines are 15 apart; the frames are read every 20 ms, so
        // the last one seen may be a frame or two before the end.
        int lastLineTop = display.getCurrent().getHeight() - 5 * last[0] + 15 * (GameData.storyLines[0].length - 1);
        assertTrue("the last line has scrolled up to the top", lastLineTop < 15);
        // The story ends by itself onto the title menu at 新游戏, so DOWN gives 继续.
        key(DOWN);
        assertEquals("继续", game.titleScreen.menu.getSelected());
    }
}
