/*
 * Checks the quit path. LEFT from the title's first entry wraps to quit, and BACK on its question
 * returns to the title. Confirming twice first shows the canvas's gameLink, then ends the MIDlet,
 * after which Thief.instance is null. The emulator's message listener collects the host's request
 * text, which must contain the link.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 9: quit asks first; confirm shows the more-games link, whose confirm asks the host to open
 * it and ends the MIDlet.
 */
public class QuitTest
{

    /**
     * Static, so the listener's anonymous class can append to it; each message's text is added on.
     */
    static String request = "";

    @Test
    public void quitShowsTheLinkThenEnds() throws Exception
    {
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                request += text;
            }
        });
        GameDriver.toTitle();
        GameDriver.tap(GameDriver.LEFT);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("退出游戏？", 5, () -> GameDriver.getInt("ThiefCanvas", "menuState") == 2);
        GameDriver.tap(GameDriver.BACK);
        GameDriver.waitUntil("back returns to the title", 5, () -> GameDriver.getInt("ThiefCanvas", "menuState") == 0);
        GameDriver.tap(GameDriver.LEFT);
        GameDriver.tap(GameDriver.FIRE);
        // This CONFIRM answers the quit question and leads to the link screen.
        GameDriver.tap(GameDriver.CONFIRM);
        final Object canvas = GameDriver.member(GameDriver.get("Thief", "instance"), "canvas");
        GameDriver.waitUntil("the link is shown", 5, () -> GameDriver.member(canvas, "gameLink") != null);
        GameDriver.press(GameDriver.CONFIRM);
        // Polls for up to five seconds of wall time, because the MIDlet ends outside the frame
        // loop that GameDriver waits on.
        long end = System.currentTimeMillis() + 5000;
        while(GameDriver.get("Thief", "instance") != null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertNull("the MIDlet ended", GameDriver.get("Thief", "instance"));
        // The half-second pause gives the host's request message time to reach the listener before
        // the check.
        Thread.sleep(500);
        assertTrue(request, request.indexOf("http://games.example/Channel/gamezero/MonsterEpic_K500.jad") >= 0);
    }

}
