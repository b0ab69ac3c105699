/*
 * Plays levels 0 to 2 in one game, fighting each level's boss by sprite index: 13, then 7, then
 * the core 217. won is shared to check the win sequence and the move to the next level. On level 2
 * the test also checks the parts' firing delays, first in slot order and then closed up once parts
 * fall.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 21: the type-1 boss (level 0), the type-14 boss (level 1) and the type-2 boss (level 2, ten
 * parts firing in turn, then the core), each shot down: explosion, "进入下一关...", any key, the
 * next level.
 */
public class BossTest
{

    /**
     * After the boss's hp went below zero: the explosion, "进入下一关...", any key, the next level.
     */
    static void won(final int boss, int level) throws Exception
    {
        GameDriver.waitUntil("it explodes", 3, () -> GameDriver.memberBool(GameDriver.sprite(boss), "exploding"));
        GameDriver.playUntil("the explosion's end", 60, () -> GameDriver.getBool("ThiefCanvas", "s_bGameWin"));
        assertFalse(GameDriver.memberBool(GameDriver.sprite(boss), "active"));
        assertTrue(GameDriver.getBool("Sprite", "explosionStarted"));
        assertTrue(GameDriver.getBool("Sprite", "bossDefeated"));
        GameDriver.waitFrames(3);
        // Three frames after the win, levelIndex still names the won level, so the message is
        // waiting for a key.
        assertEquals("进入下一关... waits for a key", level, GameDriver.getInt("ThiefCanvas", "levelIndex"));
        GameDriver.leaveWonLevel();
        assertEquals(level + 1, GameDriver.getInt("ThiefCanvas", "levelIndex"));
        GameDriver.playUntil("level " + (level + 1), 300, () -> GameDriver.screen() == 4 && GameDriver.getBool("ThiefCanvas", "introDone")
                && GameDriver.memberBool(GameDriver.player(), "active"));
    }

    static int delay(int part) throws Exception
    {
        return GameDriver.memberInt(GameDriver.sprite(part), "fireDelay");
    }

    /**
     * Each part left fires 8 ticks after the one before it among those left.
     */
    static boolean gapsClosed() throws Exception
    {
        // down counts the inactive parts in lower slots, so each active part i expects (i - down)
        // * 8. With part 207 down, part 208 (i = 2) expects 8 and part 216 expects 72.
        int down = 0;
        for(int i = 1; i <= 10; i++)
        {
            if(!GameDriver.memberBool(GameDriver.sprite(206 + i), "active"))
            {
                down++;
            }
            else if(delay(206 + i) != (i - down) * 8)
            {
                return false;
            }
        }
        // At least one part must be down, or the slot-order delays would pass too, and not all
        // ten, or there would be no gap to check.
        return down > 0 && down < 10;
    }

    @Test
    public void threeBossesShotDown() throws Exception
    {
        GameDriver.toPlay();
        // Level 0's boss starts with hp 30.
        assertEquals(30, GameDriver.memberInt(GameDriver.sprite(13), "hp"));
        GameDriver.fightBoss(GameDriver.UP, 13, 40, 1500);
        won(13, 0);
        GameDriver.waitUntil("the type-14 boss's hp", 5, () -> GameDriver.memberInt(GameDriver.sprite(7), "hp") == 50);
        GameDriver.fightBoss(GameDriver.RIGHT, 7, 56, 1500);
        won(7, 1);

        // Part 216's delay of 80, which is (216 - 206) * 8, shows level 2's parts are set up
        // before the loop reads all ten.
        GameDriver.waitUntil("the parts' fire delays", 5, () -> delay(216) == 80);
        for(int part = 207; part <= 216; part++)
        {
            assertEquals("parts fire 8 ticks apart in slot order", (part - 206) * 8, delay(part));
        }
        GameDriver.toPartsRow();
        GameDriver.advance(GameDriver.RIGHT, "the first part down", 600, GameDriver.withLives(() -> !GameDriver.memberBool(GameDriver.sprite(207), "active")));
        GameDriver.playUntil("the gaps close up", 20, GameDriver.withLives(() -> gapsClosed()));
        assertEquals("the core waits for the parts", 0, GameDriver.memberInt(GameDriver.sprite(217), "hp"));
        // The core is fought only after the gaps have closed, still advancing right with the lives
        // held at 8.
        GameDriver.advance(GameDriver.RIGHT, "the core shot down", 1500, GameDriver.withLives(() -> GameDriver.memberInt(GameDriver.sprite(217), "hp") < 0));
        won(217, 2);
    }

}
