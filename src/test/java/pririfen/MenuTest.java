/*
 * Drives the in-game menu that the left soft key opens, through the Phone base. Each test starts a
 * new or continued game, presses keys, and checks the strings of the last paint or the game's own
 * fields. The tests step through the entries both ways, open the hero and monster pages, save and
 * reload through the "hellcity" record store, and leave through help or exit. They also hide the
 * screen with interrupt() to check that loading and fights wait for a key. A step LEFT after a
 * page closes shows that the arrow keys reach the board again.
 */
package pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends Phone {
    /**
     * Labels in the order RIGHT visits them, so LEFT_SOFT, RIGHT, SELECT picks 查看, and LEFT from
     * 英雄 wraps to 退出游戏.
     */
    private static final String[] ENTRIES = {"英雄", "查看", "保存游戏", "继续游戏", "主菜单", "帮助", "退出游戏"};

    @Test
    public void theMenuStepsThroughItsEntriesBothWaysAndTheRightSoftKeyClosesIt() {
        newGame();
        key(LEFT_SOFT);
        for (String entry : ENTRIES) {
            assertTrue(entry, frame().contains(entry));
            key(RIGHT);
        }
        // Seven steps right wrap the selection from 退出游戏 back to 英雄, and one step left wraps the
        // other way.
        assertTrue(frame().contains("英雄"));
        key(LEFT);
        assertTrue(frame().contains("退出游戏"));
        key(RIGHT_SOFT);
        assertFalse(frame().contains("英雄"));
        // The new game puts the hero at column 4, so reaching column 3 shows the closed menu no
        // longer takes the arrows.
        key(LEFT);
        assertEquals(3, player().playerX);
    }

    @Test
    public void theHeroPageShowsTheFiguresAndKeys() {
        newGame();
        keys(LEFT_SOFT, SELECT);
        // A new game's figures: 1000 life, 15 attack, 10 defense, no experience, 100 gold and none
        // of the three kinds of key.
        for (String figure : new String[] {"生命:", "1000", "攻击:", "15", "防御:", "10", "经验:", "0", "金钱:", "100", "金 :0", "银:0  铁:0"})
            assertTrue(figure, frame().contains(figure));
        key(RIGHT_SOFT);
        assertFalse(frame().contains("生命:"));
        key(LEFT);
        assertEquals(3, player().playerX);
    }

    @Test
    public void theMonsterPageNeedsTheSeeingEye() {
        newGame();
        keys(LEFT_SOFT, RIGHT, SELECT);
        assertTrue(frame().contains("没有透视眼"));
        key(RIGHT_SOFT);
        assertFalse(frame().contains("没有透视眼"));
    }

    @Test
    public void afterTheSeeingEyeTheHeroWalksOnAndTheMonsterPageListsTheFloorsMonsters() throws Exception {
        // Floor 3, column 0, row 6. The step down picks up the seeing eye, SELECT closes its
        // dialog and UP walks back.
        continueAt(3, 0, 6);
        key(DOWN);
        assertTrue(frame().contains("透视眼") && frame().contains("可以查看怪物属性"));
        keys(SELECT, UP);
        assertEquals(6, player().playerY);
        keys(LEFT_SOFT, RIGHT, SELECT);
        assertTrue(frame().contains("怪物"));
        // life, attack and defense of 大蝙蝠, 液态怪, 魔法师 and 骷髅头, as fights use them
        for (String figure : new String[] {"45", "30", "5", "75", "18", "3", "90", "40", "6", "175"})
            assertTrue(figure, frame().contains(figure));
        key(RIGHT_SOFT);
        key(DOWN);
        assertEquals(7, player().playerY);
    }

    @Test
    public void saveMainMenuAndContinueBringBackTheGame() throws Exception {
        newGame();
        // Takes the gold key at column 3, closes its dialog and walks back, then opens the menu
        // and steps right twice to 保存游戏.
        keys(LEFT, SELECT, RIGHT, LEFT_SOFT, RIGHT, RIGHT, SELECT);
        assertTrue(frame().contains("保存成功!"));
        RecordStore store = RecordStore.openRecordStore("hellcity", false);
        assertEquals(1, store.getNumRecords());
        // five figures, three key counts, floor, column and row, four flags, then nine floors
        assertEquals((5 + 3 + 3 + 9 * 81) * 4 + 4, store.getRecordSize(1));
        store.closeRecordStore();
        untilClosed();
        // Two steps right from 保存游戏 land on 主菜单, so the test expects the menu to reopen on the
        // entry last picked.
        keys(LEFT_SOFT, RIGHT, RIGHT, SELECT);
        assertTrue(game.titleScreen.menu.visible);
        assertNull(game.gameScreen);
        // Clearing shown makes loaded() wait for this continue's loading screen, not the new
        // game's.
        clearShown();
        title("继续");
        loaded();
        assertEquals(1, game.gameScreen.currentLevel);
        assertEquals(4, player().playerX);
        assertEquals(8, player().playerY);
        assertEquals(1, player().keyCounts[0]);
        // The reload keeps the key count and the emptied cell at row 8, column 3.
        assertEquals("the key stays taken", 0, game.gameScreen.board[8][3]);
    }

    @Test
    public void helpFromTheMenuReturnsToTheGameWithTheMenuClosed() {
        newGame();
        keys(LEFT_SOFT, LEFT, LEFT, SELECT);
        await("the user guide", () -> frame().contains("用户指南"));
        key(RIGHT_SOFT);
        assertNull(game.helpScreen);
        assertSame(game.gameScreen, display.getCurrent());
        for (String entry : ENTRIES)
            assertFalse(entry, frame().contains(entry));
        key(LEFT);
        assertEquals(1, player().keyCounts[0]);
    }

    @Test
    public void exitFromTheMenuSavesAndEndsTheMIDlet() {
        newGame();
        keys(LEFT_SOFT, LEFT, SELECT);
        await("the MIDlet to end", () -> PririFen.instance == null);
        assertNull(game.gameScreen);
    }

    @Test
    public void loadingWaitsWhileHiddenAndTheMenuOpensOnContinue() throws Exception {
        startAtTitle();
        clearShown();
        title("新游戏");
        await("the loading screen", () -> shown("欢迎进入第"));
        // Hidden during the loading screen, the game comes back showing its menu. The pause then
        // checks that nothing moves on until SELECT.
        interrupt();
        assertTrue(frame().contains("继续游戏"));
        Thread.sleep(1500);
        // After the pause, shown holds only what is drawn next, so loaded() sees the loading
        // screen that SELECT brings back.
        clearShown();
        key(SELECT);
        loaded();
        key(LEFT);
        assertEquals(1, player().keyCounts[0]);
    }

    @Test
    public void aFightWaitsWhileHidden() throws Exception {
        // Floor 1, column 4, row 6 with a new game's figures, so the step left meets the monster
        // at column 3.
        continueAt(1, 4, 6, 1000, 10, 10, 0, 100);
        key(LEFT);
        await("the fight", () -> player().life < 1000);
        // Hidden mid-fight, life must stay put for a second, and SELECT lets the fight finish.
        interrupt();
        int life = player().life;
        Thread.sleep(1000);
        assertEquals(life, player().life);
        key(SELECT);
        await("the victory lines", () -> frame().contains("战斗胜利    获得:"));
    }
}
