/*
 * Moves to level 1 and checks three soldiers by record index: their paths sampled by track, a
 * newly fired hostile shot aimed at the player that costs a life, and two kills, one by advancing
 * and one by walking right.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 18, on level 1: soldiers follow their paths, aim and shoot; a player bullet or touching
 * the player kills them.
 */
public class SoldierTest
{

    /**
     * Samples y about once a frame: {lowest, highest, jumps up, jumps down}. A path moves 2 px a
     * frame; a change beyond that between two samples, the frames between them counted, is a jump.
     */
    static int[] track(Object sprite, int frames) throws Exception
    {
        // Lowest and highest start at opposite extremes so the first sample sets both; the
        // starting y serves only as the baseline for the first jump check.
        int[] seen = {Integer.MAX_VALUE, Integer.MIN_VALUE, 0, 0};
        long lastFrame = GameDriver.frame();
        int last = GameDriver.memberInt(sprite, "y");
        for(long end = lastFrame + frames; lastFrame < end;)
        {
            GameDriver.waitFrames(1);
            long frame = GameDriver.frame();
            int y = GameDriver.memberInt(sprite, "y");
            seen[0] = Math.min(seen[0], y);
            seen[1] = Math.max(seen[1], y);
            // The limit grows with the frames elapsed: one frame between samples allows 2 * (1 +
            // 1) = 4 px, so a 5 px change is a jump; a fall in y counts in slot 2, a rise in slot
            // 3.
            if(Math.abs(last - y) > 2 * (frame - lastFrame + 1))
            {
                seen[y < last ? 2 : 3]++;
            }
            last = y;
            lastFrame = frame;
        }
        return seen;
    }

    @Test
    public void soldiersFollowPathsShootAndDie() throws Exception
    {
        GameDriver.toPlay();
        GameDriver.skipLevel();
        GameDriver.waitForIntro();
        // In MakeData, records 2, 3 and 4 of level 1 sit at (110, 70), (40, 40) and (300, 120), so
        // their order there matters.
        final Object shooter = GameDriver.sprite(2);
        final Object upper = GameDriver.sprite(3);
        final Object walker = GameDriver.sprite(4);
        int[] y = track(shooter, 30);
        assertTrue("down 24 from 70: {0, 24, 2}", y[0] >= 70 && y[1] >= 88 && y[1] <= 92);
        assertTrue("then back to the start at once", y[2] > 0 && y[3] == 0);
        y = track(walker, 30);
        assertTrue("up 24 from 120 and down again: {0, -24, 0, 24, 2}", y[0] >= 96 && y[0] <= 100 && y[1] >= 116 && y[1] <= 120);
        assertTrue("no jumps", y[2] == 0 && y[3] == 0);

        // Bullets already present are removed later, so only a shot fired during the wait counts.
        final java.util.List before = GameDriver.bullets();
        final int lives = GameDriver.getInt("ThiefCanvas", "s_lives");
        GameDriver.waitUntil("a shot at the player", 40, () ->
        {
            java.util.List shots = GameDriver.bullets();
            shots.removeAll(before);
            return !shots.isEmpty();
        });
        java.util.List shots = GameDriver.bullets();
        shots.removeAll(before);
        Object shot = shots.get(0);
        assertTrue(GameDriver.memberBool(shot, "hostile"));
        // The shooter at x 110, y 70 is right of and above the player's start at 40, 100, hence a
        // negative speedX and a positive speedY.
        assertTrue("aimed left and down at the player", GameDriver.memberInt(shot, "speedX") < 0 && GameDriver.memberInt(shot, "speedY") > 0);
        GameDriver.waitUntil("the hit", 20, () -> GameDriver.getInt("ThiefCanvas", "s_lives") == lives - 1);

        GameDriver.advance(0, "the soldier above shot", 60, () -> !GameDriver.memberBool(upper, "active"));
        GameDriver.walk(GameDriver.RIGHT, "the walker touched", 80, () -> !GameDriver.memberBool(walker, "active"));
        // The walker starts at x 300, so an x past 250 shows the player walked over to it.
        assertTrue(GameDriver.memberInt(GameDriver.player(), "x") > 250);
    }

}
