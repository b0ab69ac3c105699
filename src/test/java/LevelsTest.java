/*
 * Skips to level 3, wins the boss fight and waits for the win flag. It then checks that the win
 * screen holds until a key and that lives are back to 8 on the title. The title's continue reloads
 * level 3, and one more skip reaches level 4. In level 4, held LEFT and FIRE change neither the
 * player's x nor the shot list, and key 7 leaves the level index at 4 for twenty frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 23: key 7 skips to the next level; clearing level 3 shows "恭喜过关" and any key returns to
 * the title; level 4 is the closing stage, where the player takes no input and key 7 skips no
 * further.
 */
public class LevelsTest
{

    @Test
    public void lastLevelClearedThenTheClosingStage() throws Exception
    {
        GameDriver.toPlay();
        for(int level = 1; level <= 3; level++)
        {
            GameDriver.skipLevel();
        }
        GameDriver.waitForIntro();
        GameDriver.fightBoss(GameDriver.UP, 4, 40, 1500);
        GameDriver.playUntil("恭喜过关", 60, () -> GameDriver.getBool("ThiefCanvas", "s_bGameWin"));
        // Two frames later the win flag is still set, which shows the game holds the win screen
        // until a key is pressed.
        GameDriver.waitFrames(2);
        assertTrue("waits for a key", GameDriver.getBool("ThiefCanvas", "s_bGameWin"));
        GameDriver.leaveWonLevel();
        GameDriver.waitUntil("the title", 5, () -> GameDriver.screen() == 2 && GameDriver.getInt("ThiefCanvas", "menuState") == 0);
        assertEquals(8, GameDriver.getInt("ThiefCanvas", "s_lives"));

        // Clearing level 3 leaves levelIndex at 3, so continue reloads that level rather than
        // moving on.
        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("level 3 continued", 300, () -> GameDriver.screen() == 4 && GameDriver.memberBool(GameDriver.player(), "active"));
        assertEquals(3, GameDriver.getInt("ThiefCanvas", "levelIndex"));
        GameDriver.skipLevel();
        assertEquals(4, GameDriver.getInt("ThiefCanvas", "levelIndex"));
        GameDriver.waitForIntro();
        Object player = GameDriver.player();
        // The x position and the bullet snapshot are taken before input is held, so any move or
        // any new shot would show.
        int x = GameDriver.memberInt(player, "x");
        java.util.List before = GameDriver.bullets();
        GameDriver.hold(GameDriver.LEFT, 4);
        GameDriver.hold(GameDriver.FIRE, 4);
        assertEquals("no input in the closing stage", x, GameDriver.memberInt(player, "x"));
        assertEquals(0, GameDriver.newShots(before).size());
        GameDriver.tap(GameDriver.KEY_7);
        // The check repeats each frame for twenty frames, so a skip that took effect a few frames
        // late would still fail.
        for(int i = 0; i < 20; i++)
        {
            GameDriver.waitFrames(1);
            assertEquals("key 7 has no level after the closing stage", 4, GameDriver.getInt("ThiefCanvas", "levelIndex"));
            assertEquals(4, GameDriver.screen());
        }
    }

}
