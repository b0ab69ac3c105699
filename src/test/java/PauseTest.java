/*
 * Opens the pause menu in two ways and checks it. BACK opens it, and FIRE on its first entry
 * resumes play with fire unlocked. Showing another Displayable through the emulator's display also
 * opens it, and it stays open after the canvas returns. The later entries toggle music and return
 * to the title, and the title's continue then reloads level 1.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Job 24: the pause menu from back and from the host hiding the canvas; job 5: continue from the
 * title loads the level at the current level index.
 */
public class PauseTest
{

    /**
     * The pause menu is screen 2 with menuState 1 and fire locked.
     */
    static void assertPaused() throws Exception
    {
        GameDriver.waitUntil("the pause menu", 5, () -> GameDriver.screen() == 2 && GameDriver.getInt("ThiefCanvas", "menuState") == 1
                && GameDriver.getBool("ThiefCanvas", "s_bButtonFireLocked"));
    }

    @Test
    public void pauseMenuAndContinue() throws Exception
    {
        GameDriver.toPlay();
        GameDriver.skipLevel();

        GameDriver.tap(GameDriver.BACK);
        assertPaused();
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("继续游戏 resumes", 5, () -> GameDriver.screen() == 4 && !GameDriver.getBool("ThiefCanvas", "s_bButtonFireLocked"));

        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable canvas = display.getCurrent();
        // Making a Form current hides the canvas, which must open the pause menu just as BACK
        // does.
        display.setCurrent(new Form("other"));
        assertPaused();
        display.setCurrent(canvas);
        // Two frames after the canvas is restored, the menu must still be showing; restoring the
        // canvas does not resume play.
        GameDriver.waitFrames(2);
        assertPaused();

        // DOWN selects the second entry, which toggles music, and a further DOWN selects the
        // third, which returns to the title.
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("打开音乐 toggles music", 5, () -> GameDriver.getBool("ThiefCanvas", "musicOn"));
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("主菜单 returns to the title", 5, () -> GameDriver.getInt("ThiefCanvas", "menuState") == 0);
        assertEquals(3, GameDriver.getInt("ThiefCanvas", "continueNum"));

        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.tap(GameDriver.FIRE);
        // Continue loads levelIndex 1, a map 40 tiles wide.
        GameDriver.waitUntil("level 1 again", 200, () -> GameDriver.screen() == 4);
        assertEquals(1, GameDriver.getInt("ThiefCanvas", "levelIndex"));
        assertEquals(40, GameDriver.getInt("ThiefCanvas", "mapWidth"));
    }

}
