/*
 * Reads one sprite type's frame rectangles and animation tables from a stream, and draws single
 * frames from that type's image. Every entry shares images through the static images cache,
 * indexed like ThiefCanvas.resourceStrings. So ThiefCanvas.resourceStrings must be set before the
 * first load, and entries that name the same index reuse one Image. draw looks a frame up by its
 * index and places it by the offset stored with it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frames and animations of one sprite type. An entry in o.bin is: u8 image (an index into
 * ThiefCanvas.resourceStrings), u8 frame count, then per frame six shorts (source x, y, width,
 * height, and the offset of its top-left corner from the sprite's position), then u8 animation
 * count, and per animation a u8 length and that many short entries.
 */
public class SpriteFrames
{

    /**
     * One entry per sprite type, filled by ThiefCanvas.loadAnimations.
     */
    public static SpriteFrames[] sprites;
    /**
     * Indexed like ThiefCanvas.resourceStrings; each image is created when an entry first uses it.
     */
    public static Image[] images;
    public int id;
    /**
     * Per state, its entries: the frame index in the low 10 bits, the duration in ticks above.
     */
    public short[][] animations;
    private Image image;
    /**
     * Frame n starts at 6n, and draw reads it with that stride.
     */
    private short[] frames;

    public void load(DataInputStream stream) throws Exception
    {
        int imageIndex = stream.readUnsignedByte();
        // The cache is made on the first load, with the length resourceStrings has at that moment,
        // and it is kept for every later load.
        if(images == null)
        {
            images = new Image[ThiefCanvas.resourceStrings.length];
        }
        if(images[imageIndex] == null)
        {
            images[imageIndex] = Image.createImage("/" + ThiefCanvas.resourceStrings[imageIndex]);
        }
        image = images[imageIndex];
        // Counts are unsigned bytes, so an entry holds 0 to 255 frames and 0 to 255 animations,
        // and each animation holds up to 255 entries.
        frames = new short[stream.readUnsignedByte() * 6];
        for(int i = 0; i < frames.length; i++)
        {
            frames[i] = stream.readShort();
        }
        animations = new short[stream.readUnsignedByte()][];
        for(int i = 0; i < animations.length; i++)
        {
            animations[i] = new short[stream.readUnsignedByte()];
            for(int j = 0; j < animations[i].length; j++)
            {
                animations[i][j] = stream.readShort();
            }
        }
    }

    /**
     * Draws the frame with its offset from (x, y), mirrored around that point where flipped.
     */
    public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame)
    {
        int f = frame * 6;
        int w = frames[f + 2];
        int h = frames[f + 3];
        // Flipping mirrors both the offset and the width around x. With x at 100, an offset of 5
        // and a width of 20, the frame spans 105 to 125 unflipped and 75 to 95 flipped.
        int left = flipX ? x - frames[f + 4] - w : x + frames[f + 4];
        int top = flipY ? y - frames[f + 5] - h : y + frames[f + 5];
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4), so left and top are the corner of
        // the frame as drawn after the transform.
        g.drawRegion(image, frames[f], frames[f + 1], w, h, transform(flipX, flipY), left, top, 20);
    }

    /**
     * The MIDP transform for the mirrors: 2 (TRANS_MIRROR) for x, 1 (TRANS_MIRROR_ROT180) for y,
     * 3 (TRANS_ROT180) for both and 0 for none.
     */
    public static int transform(boolean flipX, boolean flipY)
    {
        return (flipX ? 2 : 0) | (flipY ? 1 : 0);
    }

}
