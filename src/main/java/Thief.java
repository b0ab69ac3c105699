/*
 * Ties the game to the MIDlet life cycle. The constructor publishes the instance in a static
 * field, and startApp creates the canvas, shows it and runs it on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, the program's start. startApp shows the game canvas and starts its thread once;
 * ThiefCanvas.run calls destroyApp when its loop ends.
 */
public class Thief extends MIDlet
{

    public static Thief instance;
    ThiefCanvas canvas;

    public Thief()
    {
        instance = this;
    }

    protected void startApp()
    {
        // startApp runs again after a pause, and this guard keeps the program to one canvas and
        // one thread.
        if(canvas == null)
        {
            canvas = new ThiefCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

}
