/*
 * Checks the level-start intro by polling fields of sprite 1 and of the player. The test first
 * covers the paid level-0 start, where the plane is seen waiting and the intro is still not done
 * ten frames later. It then runs the shared assertIntro twice: after a skipped level, and after
 * the title's continue reloads level 1.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: the support sprite rises past the hidden player, waits, flies off, and the player
 * appears; on every level start, also after a level change and a reload.
 */
public class IntroTest
{

    /**
     * Must run right after a level starts, while introDone is still false; if the intro has
     * already finished, the first assertion fails.
     */
    static void assertIntro() throws Exception
    {
        final Object plane = GameDriver.sprite(1);
        final Object player = GameDriver.player();
        assertFalse(GameDriver.getBool("ThiefCanvas", "introDone"));
        GameDriver.waitUntil("the player hidden", 5, () -> !GameDriver.memberBool(player, "active"));
        // The plane's y is recorded before the wait so the rise can be checked afterwards.
        int start = GameDriver.memberInt(plane, "y");
        GameDriver.waitUntil("the plane past the player", 40,
                () -> GameDriver.memberInt(plane, "y") < GameDriver.memberInt(player, "y"));
        assertTrue("it rose", GameDriver.memberInt(plane, "y") < start);
        GameDriver.waitUntil("the player shown", 120, () -> GameDriver.memberBool(player, "active"));
        assertTrue(GameDriver.getBool("ThiefCanvas", "introDone"));
        // A speedY of -20 marks the plane leaving; it is checked only after the player is shown.
        GameDriver.waitUntil("it flies off", 5, () -> GameDriver.memberInt(plane, "speedY") == -20);
    }

    @Test
    public void supportBringsThePlayerInOnEveryStart() throws Exception
    {
        GameDriver.toTitle();
        // answerPaid is set so that the level-0 pay prompt, confirmed next, goes through; play is
        // then awaited with paidFlag 3.
        GameDriver.set("Payment", "answerPaid", Boolean.TRUE);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("the level-0 pay prompt", 200, () -> GameDriver.screen() == 16);
        GameDriver.tap(GameDriver.CONFIRM);
        GameDriver.waitUntil("play", 300, () -> GameDriver.screen() == 4 && GameDriver.getInt("ThiefCanvas", "paidFlag") == 3);
        final Object plane = GameDriver.sprite(1);
        GameDriver.waitUntil("the plane waiting", 60, () -> GameDriver.memberInt(plane, "speedY") == 0);
        // Ten frames after the plane stops, introDone must still be false, so stopping alone does
        // not end the intro.
        GameDriver.waitFrames(10);
        assertFalse("the intro waits for the tick count", GameDriver.getBool("ThiefCanvas", "introDone"));
        GameDriver.waitUntil("the player shown", 120, () -> GameDriver.memberBool(GameDriver.player(), "active"));

        GameDriver.skipLevel();
        assertIntro();

        // From the title, RIGHT then FIRE picks the second entry, continue, which reloads the
        // level at the current level index, here level 1.
        GameDriver.pauseToTitle();
        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("level 1 reloaded", 200, () -> GameDriver.screen() == 4);
        assertIntro();
    }

}
