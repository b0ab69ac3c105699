/*
 * Checks Sprite's movement, aiming and collision rules on objects built in memory. onPath makes a
 * sprite with its start position and path, walk steps it as the game does and records the speeds,
 * and aimAt fills static frame data and fires one bullet at a player placed at an offset. aimAt
 * overwrites the static SpriteFrames.sprites, Sprite.bullets and Sprite.player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the enemies rest on, on Sprite alone (no screen needed): path following, the
 * squared-distance aiming and the corner rule of rectsIntersect.
 */
public class RulesTest
{

    static Sprite onPath(int x, int y, int[] path)
    {
        Sprite sprite = new Sprite();
        // startX and startY are set along with x and y, since the path is measured from the start
        // and snapping back returns there.
        sprite.x = sprite.startX = x;
        sprite.y = sprite.startY = y;
        sprite.path = new short[path.length];
        for(int i = 0; i < path.length; i++)
        {
            sprite.path[i] = (short)path[i];
        }
        return sprite;
    }

    /**
     * Steps the path as the game does, a move by the last speeds and then followPath; returns
     * "speedX,speedY" per tick.
     */
    static String walk(Sprite sprite, int ticks)
    {
        StringBuffer out = new StringBuffer();
        for(int i = 0; i < ticks; i++)
        {
            // Moving before followPath means the first tick moves by 0, since speeds start at 0.
            sprite.x += sprite.speedX;
            sprite.y += sprite.speedY;
            sprite.followPath();
            out.append(sprite.speedX).append(',').append(sprite.speedY).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void threeEntryPathRunsItsStretchAndSnapsBack()
    {
        Sprite sprite = onPath(100, 50, new int[] {30, 20, 3});
        // Worked number: the first tick moves nothing, and the next eight move 3 each, so x is 100
        // + 24 = 124 after nine ticks. The tenth tick snaps back to 100, 50.
        assertEquals("3,2 3,2 3,2 3,2 3,2 3,2 3,2 3,2 3,2", walk(sprite, 9));
        assertEquals(124, sprite.x);
        walk(sprite, 1);
        assertEquals("back at the start after 10 ticks", 100, sprite.x);
        assertEquals(50, sprite.y);
        // With blocked set, followPath leaves the speeds at 3,2.
        sprite.blocked = true;
        assertEquals("blocked keeps the speeds", "3,2", walk(sprite, 1));
    }

    @Test
    public void fiveEntryPathLoopsTwoSegments()
    {
        Sprite sprite = onPath(0, 0, new int[] {0, -24, 16, 0, 4});
        // Six ticks of -4 cover the 24 up and four of +4 cover the 16 right, after which the loop
        // restarts. Only ticks 8 to 11 move x, giving 16.
        assertEquals("0,-4 0,-4 0,-4 0,-4 0,-4 0,-4 4,0 4,0 4,0 4,0 0,-4", walk(sprite, 11));
        assertEquals("no snap back", 16, sprite.x);
        Sprite back = onPath(0, 0, new int[] {-40, 0, 40, 0, 4});
        // The first tick moves 0, the next ten move -4 to reach -40, and the last ten move +4 back
        // to 0.
        walk(back, 21);
        assertEquals("left 40 then right 40", 0, back.x);
    }

    static Sprite aimAt(int dx, int dy)
    {
        SpriteFrames frames = new SpriteFrames();
        // Every one of the 40 animations gets a single entry; the table is 15 slots long, and only
        // slot 12 is filled.
        frames.animations = new short[40][];
        for(int i = 0; i < 40; i++)
        {
            frames.animations[i] = new short[] {1 << 10};
        }
        SpriteFrames.sprites = new SpriteFrames[15];
        SpriteFrames.sprites[12] = frames;
        Sprite.bullets.removeAllElements();
        // The shooter sits at 200,200 and the player at the given offset; shotState 4 and type 14
        // are passed to fireBullets as they stand.
        Sprite shooter = onPath(200, 200, new int[] {1});
        Sprite.player = onPath(200 + dx, 200 + dy, new int[0]);
        shooter.shotState = 4;
        shooter.fireBullets(14);
        return (Sprite)Sprite.bullets.elementAt(0);
    }

    @Test
    public void aimSplitsTheSpeedBySquaredDistance()
    {
        Sprite shot = aimAt(30, 40);
        // The two components sum to 9 in each asserted case: 3+6 here and 0+9 below. The negative
        // offset mirrors the signs.
        assertEquals(3, shot.speedX);
        assertEquals(6, shot.speedY);
        assertTrue(shot.hostile);
        shot = aimAt(-30, -40);
        assertEquals(-3, shot.speedX);
        assertEquals(-6, shot.speedY);
        shot = aimAt(6, 100);
        // At 100 down, 6 across still gets speedX 1, while 5 across gets 0.
        assertEquals("more than 5 px off gets at least 1", 1, shot.speedX);
        shot = aimAt(5, 100);
        assertEquals(0, shot.speedX);
        assertEquals(9, shot.speedY);
    }

    @Test
    public void rectsIntersectTestsTheFirstBoxsCorners()
    {
        // In the asserted cases, the first four arguments are the first box's x range then y
        // range, and the last four are the second box's. Only the first box's corners are tested
        // against the second box, so a corner exactly on an edge counts: (10,10) hits and (11,11)
        // misses.
        assertTrue("a corner inside", Sprite.rectsIntersect(5, 15, 5, 15, 0, 10, 0, 10));
        assertTrue("touching edges count", Sprite.rectsIntersect(10, 20, 10, 20, 0, 10, 0, 10));
        assertFalse(Sprite.rectsIntersect(11, 20, 11, 20, 0, 10, 0, 10));
        assertTrue("a small box inside a big one", Sprite.rectsIntersect(4, 6, 4, 6, 0, 10, 0, 10));
        // A big first box around a small second box has no corner inside it, so the result is
        // false. Crossing boxes that form a plus sign likewise have no corner inside each other.
        assertFalse("but not the other way round", Sprite.rectsIntersect(0, 10, 0, 10, 4, 6, 4, 6));
        assertFalse("a plus sign: no corner inside", Sprite.rectsIntersect(0, 30, 10, 20, 10, 20, 0, 30));
        assertFalse(Sprite.rectsIntersect(10, 20, 0, 30, 0, 30, 10, 20));
    }

}
