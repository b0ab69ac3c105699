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

    static void win(int key, final int boss, int level) throws Exception
    {
        GameDriver.advance(key, "boss " + boss + " shot down", 1500, () -> GameDriver.memberInt(GameDriver.sprite(boss), "hp") < 0);
        GameDriver.waitUntil("it explodes", 3, () -> GameDriver.memberBool(GameDriver.sprite(boss), "exploding"));
        GameDriver.playUntil("the explosion's end", 60, () -> GameDriver.getBool("ThiefCanvas", "s_bGameWin"));
        assertFalse(GameDriver.memberBool(GameDriver.sprite(boss), "active"));
        assertTrue(GameDriver.getBool("Sprite", "explosionStarted"));
        assertTrue(GameDriver.getBool("Sprite", "bossDefeated"));
        GameDriver.waitFrames(3);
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

    @Test
    public void threeBossesShotDown() throws Exception
    {
        GameDriver.toPlay();
        assertEquals(30, GameDriver.memberInt(GameDriver.sprite(13), "hp"));
        win(GameDriver.UP, 13, 0);
        GameDriver.waitFrames(2);
        assertEquals(50, GameDriver.memberInt(GameDriver.sprite(7), "hp"));
        win(GameDriver.RIGHT, 7, 1);

        GameDriver.waitFrames(2);
        for(int part = 207; part <= 216; part++)
        {
            assertEquals("parts fire 8 ticks apart in slot order", (part - 206) * 8, delay(part));
        }
        GameDriver.advance(GameDriver.RIGHT, "the first part down", 600, () -> !GameDriver.memberBool(GameDriver.sprite(207), "active"));
        GameDriver.waitFrames(2);
        assertEquals("the gap closes up", 8, delay(208));
        assertEquals(72, delay(216));
        assertEquals("the core waits for the parts", 0, GameDriver.memberInt(GameDriver.sprite(217), "hp"));
        win(GameDriver.RIGHT, 217, 2);
    }

}
