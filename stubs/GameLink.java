/*
 * Each new GameLink replaces the shared MIDlet and URL, so open needs one to have been made first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the "more games" link SDK shown on quitting: paint shows the link, and open hands
 * the last link made to its MIDlet's platformRequest.
 */
public class GameLink
{

    private static MIDlet midlet;
    private static String url;
    private int width;
    private int height;

    public GameLink(MIDlet midlet, int width, int height, String url)
    {
        GameLink.midlet = midlet;
        GameLink.url = url;
        this.width = width;
        this.height = height;
    }

    public void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString("\u66f4\u591a\u6e38\u620f", width / 2, height / 2 - 20, 17);
        g.drawString(url.substring(url.lastIndexOf('/') + 1), width / 2, height / 2, 17);
    }

    public static void open()
    {
        try
        {
            midlet.platformRequest(url);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
