/*
 * Plays the floors, mostly from saves that continueAt writes with the hero on a chosen floor,
 * column and row and with chosen figures. Each test walks the hero with the arrows into keys,
 * doors, walls, items, monsters, stairs and people. It then checks the figures, key counts and
 * board cells, which are indexed [row][column]. Dialogs advance a line per SELECT, and answers are
 * picked with codes 49 to 52, the keypad's 1 to 4. Two tests end the game and wait for the story
 * and then the title.
 */
package pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Phone {

    @Test
    public void newGameLoadsFloorOneWithTheHeroAtColumnFourRowEight() {
        newGame();
        assertTrue(shown("1") && shown("层"));
        assertEquals(1, game.gameScreen.currentLevel);
        assertEquals(4, player().playerX);
        assertEquals(8, player().playerY);
        // Row 8, column 4 holds 54, the code that continueAt writes at the hero's cell.
        assertEquals(54, game.gameScreen.board[8][4]);
    }

    @Test
    public void keysOpenTheirDoorsOnceAndWallsStopTheHero() {
        newGame();
        // From column 4, row 8 the cell above is the gold door and the one to the right a wall,
        // while the gold key lies at column 3.
        key(UP);
        assertEquals("the gold door stays shut without its key", 8, player().playerY);
        key(RIGHT);
        assertEquals("a wall stops the hero", 4, player().playerX);
        key(LEFT);
        assertEquals(1, player().keyCounts[0]);
        assertEquals("金钥匙", player().descriptions[0]);
        assertTrue(frame().contains("金钥匙"));
        // SELECT closes the key's dialog, RIGHT walks back and UP opens the door, using the key
        // up.
        keys(SELECT, RIGHT, UP);
        assertEquals(7, player().playerY);
        assertEquals(0, player().keyCounts[0]);
        keys(DOWN, UP);
        assertEquals("an open door stays open", 7, player().playerY);
    }

    @Test
    public void anItemChangesTheHeroAndNamesItselfThenPlayGoesOn() throws Exception {
        // Floor 1, row 0, column 7. The item one step right adds 200 to the 100 gold.
        continueAt(1, 7, 0);
        key(RIGHT);
        assertEquals(300, player().gold);
        assertTrue(frame().contains("金钱") && frame().contains("金钱 + 200"));
        key(SELECT);
        assertFalse(frame().contains("金钱"));
        // Walking back to column 7 shows that the hero stood on the item's cell and that the
        // closed dialog no longer takes the keys.
        key(LEFT);
        assertEquals(7, player().playerX);
    }

    @Test
    public void aWonFightPaysTheRewardsAndMovesTheHeroOntoTheMonster() throws Exception {
        newGame();
        key(LEFT);
        // the key's dialog stays open a while, as a player reads it, before the fight
        Thread.sleep(1000);
        // Closes the key's dialog and walks back, through the gold door to row 6, then left into
        // the slime at column 3.
        keys(SELECT, RIGHT, UP, UP, LEFT);
        await("the victory lines", () -> frame().contains("战斗胜利    获得:"));
        assertTrue("the battle panel", shown("英雄") && shown("史莱姆"));
        // 1000 life less 15 lost in the fight; the win pays 2 gold and 1 experience.
        assertEquals(985, player().life);
        assertEquals(102, player().gold);
        assertEquals(1, player().experience);
        assertEquals(3, player().playerX);
        assertEquals(58, game.gameScreen.board[6][3]);
        key(SELECT);
        key(RIGHT);
        assertEquals("play goes on", 4, player().playerX);
    }

    @Test
    public void aLostFightPlaysTheDefeatStoryAndReturnsToTheTitle() throws Exception {
        // The won fight's cell beside the slime, but with 1 life the fight is lost.
        continueAt(1, 4, 6, 1, 15, 10, 0, 100);
        key(LEFT);
        await("the defeat story", () -> shown(GameData.storyLines[1][0]));
        assertEquals(0, player().life);
        key(RIGHT_SOFT);
        await("the title", () -> game.gameScreen == null && game.titleScreen != null);
        // The title menu returns on 新游戏, so DOWN gives 继续.
        key(DOWN);
        assertEquals("继续", game.titleScreen.menu.getSelected());
    }

    @Test
    public void stairsChangeFloorsAndFloorsKeepTheirChanges() throws Exception {
        // Cell 81 + 1 is floor 2, row 0, column 1, as continueAt keys tiles by floor × 81 + row ×
        // 9 + column. It gets tile 3, the door the iron key opens.
        tiles.put(81 + 1, 3);
        continueAt(1, 3, 0);
        // From column 3, LEFT takes the iron key at column 2, SELECT closes its dialog and LEFT
        // steps to column 1. The next LEFT is the stair at column 0.
        keys(LEFT, SELECT, LEFT);
        assertEquals(1, player().keyCounts[2]);
        clearShown();
        key(LEFT);
        loaded();
        assertTrue(shown("2"));
        assertEquals(2, game.gameScreen.currentLevel);
        assertEquals(65, game.gameScreen.board[0][0]);
        keys(RIGHT);
        assertEquals("the iron key opens the door beside the stair", 0, player().keyCounts[2]);
        assertEquals("the stair stays", 4, game.gameScreen.board[0][0]);
        clearShown();
        // LEFT on floor 2 takes the stair back down, where the key's cell is still empty.
        key(LEFT);
        loaded();
        assertEquals(1, game.gameScreen.currentLevel);
        assertEquals(66, game.gameScreen.board[0][0]);
        assertEquals("the key taken on floor 1 stays taken", 0, game.gameScreen.board[0][2]);
    }

    @Test
    public void aStairOnFloorThreeShowsTheTrialNoticeUntilTheRightSoftKey() throws Exception {
        // Floor 3, row 7, column 0. The step down shows the trial notice rather than changing
        // floor, so the hero stays on row 7.
        continueAt(3, 0, 7);
        key(DOWN);
        assertTrue(frame().contains("此游戏为试玩版本"));
        assertEquals(3, game.gameScreen.currentLevel);
        assertEquals(7, player().playerY);
        key(RIGHT_SOFT);
        assertFalse(frame().contains("此游戏为试玩版本"));
        assertEquals(3, game.gameScreen.currentLevel);
    }

    @Test
    public void talkAdvancesALineAKeyAndAnAnswerIsAppliedOnce() throws Exception {
        // Floor 1, row 8, column 1. The step left talks to the person at column 0.
        continueAt(1, 1, 8);
        key(LEFT);
        assertTrue(frame().contains("我是帝国预备骑士"));
        key(SELECT);
        assertTrue(frame().contains("来试炼城接受考验"));
        untilAnswers();
        assertTrue(frame().contains("1:不能杀害老人"));
        // Three presses of 1 and one more after closing still give 300 life and 50 experience just
        // once, and the person's cell empties.
        keys(49, 49, 49);
        untilClosed();
        key(49);
        assertEquals(1300, player().life);
        assertEquals(50, player().experience);
        assertEquals(0, game.gameScreen.board[8][0]);
    }

    @Test
    public void theOldManTakesAQuarterOfTheGold() throws Exception {
        // With 103 gold, 103 / 4 = 25 in integer division goes to the old man, leaving 78.
        continueAt(6, 0, 7, 1000, 15, 10, 0, 103);
        key(DOWN);
        untilClosed();
        assertTrue(shown("给了老人 25 金币"));
        assertEquals(78, player().gold);
    }

    @Test
    public void aShopSellsForGoldRefusesWhenShortAndKeyFourLeaves() throws Exception {
        continueAt(2, 6, 5, 1000, 15, 10, 0, 30);
        key(LEFT);
        untilAnswers();
        // Answer 1 costs 25 of the 30 gold, leaving 5, and raises life from 1000 to 1750.
        key(49);
        assertEquals(1750, player().life);
        assertEquals(5, player().gold);
        untilAnswers();
        // With 5 gold, answer 2 is refused and attack and gold stay as they were.
        key(50);
        assertTrue(frame().contains("你的钱可不够哦"));
        assertEquals(15, player().attack);
        assertEquals(5, player().gold);
        untilAnswers();
        // Answer 4 leaves, and as the hero never moved, the next LEFT opens the shop again.
        key(52);
        untilClosed();
        key(LEFT);
        assertTrue("the shop opens again", player().showingMessage);
    }

    @Test
    public void merchantsSellLevelsForExperienceAndKeysForGold() throws Exception {
        // With 130 experience, one level costs 100: life goes to 1800, attack to 20, and the 30
        // left is refused a second.
        continueAt(4, 7, 8, 1000, 15, 10, 130, 100);
        key(RIGHT);
        untilAnswers();
        keys(49);
        untilAnswers();
        keys(49);
        assertTrue(frame().contains("你还是去赚点经验吧"));
        assertEquals(1800, player().life);
        assertEquals(20, player().attack);
        assertEquals(30, player().experience);
        // Ends this MIDlet so continueAt can start a fresh one beside the floor 6 merchant.
        stop();
        continueAt(6, 4, 3, 1000, 15, 10, 0, 100);
        key(UP);
        untilAnswers();
        keys(49);
        untilAnswers();
        keys(49);
        assertTrue(frame().contains("你的钱不够哦"));
        untilAnswers();
        // Answer 3 gives a gold key and an iron key for 90 of the 100 gold.
        keys(51);
        assertEquals(1, player().keyCounts[0]);
        assertEquals(1, player().keyCounts[2]);
        assertEquals(10, player().gold);
    }

    @Test
    public void beatingTheLastMonsterPlaysTheVictoryEnding() throws Exception {
        // Attack 3700 and defense 790 beside the last monster; answer 1 fights, and 1000 − 3 × 10
        // leaves 970.
        continueAt(9, 1, 8, 1000, 3700, 790, 0, 0);
        key(LEFT);
        untilAnswers();
        key(49);
        await("the first blows", () -> player().life < 1000);
        key(49);
        await("the victory story", () -> shown(GameData.storyLines[2][0]));
        assertEquals("four blows of 3000 win against 12000 life, and three of 10 answer them", 970, player().life);
        key(RIGHT_SOFT);
        await("the title", () -> game.gameScreen == null && game.titleScreen != null);
    }

    @Test
    public void yieldingToTheLastMonsterPlaysTheOtherEnding() throws Exception {
        continueAt(9, 1, 8);
        key(LEFT);
        untilAnswers();
        // Answer 2 gives up instead of fighting.
        key(50);
        await("the story for giving up", () -> shown(GameData.storyLines[3][0]));
        await("the title", () -> game.gameScreen == null && game.titleScreen != null);
        assertNull(game.storyScreen);
    }
}
