/*
 * Sets the score to 500 and lives to 2 on the title, starts a new game, and checks that the score,
 * lives, bombs, level index, map size, player position, sprite table and camera have the values a
 * fresh level 0 gives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 4: a new game clears the score, sets lives 8 and bombs 3 and loads level 0 from o.bin.
 */
public class NewGameTest
{

    @Test
    public void newGameLoadsLevelZero() throws Exception
    {
        GameDriver.toTitle();
        GameDriver.set("ThiefCanvas", "s_score", Integer.valueOf(500));
        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(2));
        GameDriver.tap(GameDriver.FIRE);
        // Either screen counts as loaded, because an unpaid game opens the level-0 prompt (screen
        // 16) while a paid one goes straight to play.
        GameDriver.waitUntil("level 0 loaded", 200, () -> GameDriver.screen() == 16 || GameDriver.screen() == 4);
        assertEquals(0, GameDriver.getInt("ThiefCanvas", "s_score"));
        assertEquals(8, GameDriver.getInt("ThiefCanvas", "s_lives"));
        assertEquals(3, GameDriver.getInt("ThiefCanvas", "s_maxBombCount"));
        assertEquals(0, GameDriver.getInt("ThiefCanvas", "levelIndex"));
        // At 16 pixels per tile, an 8 by 40 tile map is 128 by 640 pixels.
        assertEquals(8, GameDriver.getInt("ThiefCanvas", "mapWidth"));
        assertEquals(40, GameDriver.getInt("ThiefCanvas", "mapHeight"));
        assertEquals(64, GameDriver.memberInt(GameDriver.player(), "x"));
        assertEquals(600, GameDriver.memberInt(GameDriver.player(), "y"));
        assertEquals(15, ((Object[])GameDriver.get("Sprite", "allSprites")).length);
        // The player starts at y 600, near the map's bottom, so the camera sits at its bottom
        // clamp of 480.
        assertEquals("the camera clamps to the map's bottom", 480, GameDriver.getInt("ThiefCanvas", "s_cameraY"));
    }

}
