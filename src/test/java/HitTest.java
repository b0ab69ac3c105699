/*
 * Drives the game to level 3 by skipping three levels, then lets the turret's enemy bullets strike
 * the player in two phases. The first phase resets lives to 8 and checks that each struck bullet
 * costs one life. The second phase sets lives to 1 and waits for the game's end and prompt 2.
 * GameDriver does every step: it reads and sets named fields of ThiefCanvas and of sprite objects,
 * taps keys, and polls conditions frame by frame within a frame limit. Both phases count hits the
 * same way, through struck, which compares the live bullet list against a snapshot taken earlier.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 22, on level 3 under the turret that fires pairs down: each enemy bullet takes a life; a
 * hit while lives are 0 ends the game: five puffs, the player gone, the continue menu drawn, and
 * prompt 2 (lives 0) opens in the same frame.
 */
public class HitTest
{

    @Test
    public void hitsTakeLivesAndAHitAtZeroEndsTheGame() throws Exception
    {
        // Starting from the first play level, three skips leave play on level 3, where the turret
        // is.
        GameDriver.toPlay();
        for(int level = 1; level <= 3; level++)
        {
            GameDriver.skipLevel();
        }
        GameDriver.waitForIntro();
        final Object player = GameDriver.player();
        // Walking up until screen 16 shows that the armor prompt opens before lives fall below 4.
        // BACK then declines it, and play resumes on screen 4.
        GameDriver.walk(GameDriver.UP, "the turret's pairs taking lives below 4", 200, () -> GameDriver.screen() == 16);
        assertEquals("the armor prompt", 1, GameDriver.getInt("ThiefCanvas", "isbig"));
        GameDriver.tap(GameDriver.BACK);
        GameDriver.waitUntil("declined: play on", 5, () -> GameDriver.screen() == 4);
        // Lives are set back to 8 so the hits that follow are counted from a known value.
        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(8));
        GameDriver.walk(GameDriver.UP);

        // The snapshot is taken between bursts. That way every bullet in before is an old one, and
        // every bullet struck later belongs to a new burst.
        GameDriver.waitUntil("a frame between the turret's bursts (frames 0, 2 and 4 of each 20)", 25, () -> GameDriver.frame() % 20 >= 8 && GameDriver.frame() % 20 <= 14);
        final java.util.List before = GameDriver.bullets();
        final java.util.Set struck = new java.util.HashSet();
        // This is a one-element array so the lambda can record whether the prompt screen ever
        // showed; a plain local captured by a lambda must be effectively final.
        final boolean[] asked = {false};
        // Lives are reset again because bullets may have struck during the wait for a quiet frame.
        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(8));
        GameDriver.waitUntil("a burst of pairs taking lives below 4", 60, () ->
        {
            struck(before, struck);
            asked[0] |= GameDriver.screen() == 16;
            return GameDriver.getInt("ThiefCanvas", "s_lives") < 4;
        });
        int lives = 0;
        // The loop repeats until the frame number is the same on two passes in a row, so struck
        // and lives are read within a single frame. Starting at -1 makes the body run at least
        // once. For example, if the frame moves from 100 to 101 mid-pass, the loop reads both
        // again.
        for(long frame = -1; frame != GameDriver.frame();)
        {
            frame = GameDriver.frame();
            struck(before, struck);
            lives = GameDriver.getInt("ThiefCanvas", "s_lives");
        }
        // If lives end at 3, exactly five bullets must be in struck.
        assertEquals("one life a bullet", 8 - lives, struck.size());
        GameDriver.waitUntil("the status bar's lives digit (num0.png)", 5, () -> GameDriver.pixel(36, 11) == 0xffff80);
        // asked covers every poll during the wait, and the screen check covers the current frame.
        assertFalse("declined, not asked again", asked[0] || GameDriver.screen() == 16);

        // With lives at 1, one hit takes lives to 0 and a later hit ends the game.
        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(1));
        final java.util.List still = GameDriver.bullets();
        final java.util.Set puffs = new java.util.HashSet();
        GameDriver.waitUntil("the game's end, then prompt 2", 40, () ->
        {
            java.util.List added = GameDriver.bullets();
            added.removeAll(still);
            for(Object b : added)
            {
                int state = GameDriver.memberInt(b, "state");
                // && binds tighter than ||, so a bullet counts as a puff when its state is 33, or
                // when its state is 0 and its speedY is 0. The set keeps repeated polls from
                // counting a bullet twice.
                if(state == 33 || state == 0 && GameDriver.memberInt(b, "speedY") == 0)
                {
                    puffs.add(b);
                }
            }
            return GameDriver.getBool("ThiefCanvas", "s_playerDead") && GameDriver.screen() == 16;
        });
        assertFalse("the player is gone", GameDriver.memberBool(player, "active"));
        assertTrue("five puffs for the hit at 0 lives", puffs.size() >= 5);
        // A continueTick above 0 shows that the continue menu was drawn for at least one frame.
        assertTrue("the continue menu was drawn", GameDriver.getInt("ThiefCanvas", "continueTick") > 0);
        assertEquals("prompt 2 at 0 lives", 2, GameDriver.getInt("ThiefCanvas", "isbig"));
    }

    /**
     * Adds the enemy bullets that have struck the player since the snapshot: a bullet that hits
     * the player turns hit and no longer hostile.
     */
    static void struck(java.util.List before, java.util.Set struck) throws Exception
    {
        // A fresh list is fetched on every call and the snapshot is removed from it. Because
        // struck is a set, calling this every frame adds each bullet only once.
        java.util.List added = GameDriver.bullets();
        added.removeAll(before);
        for(Object b : added)
        {
            if(GameDriver.memberBool(b, "hit") && !GameDriver.memberBool(b, "hostile"))
            {
                struck.add(b);
            }
        }
    }

}
