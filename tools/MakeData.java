/*
 * Generates placeholder resources with ImageIO and data streams. main creates the output folder
 * and writes flat-colour images, one per sheet among them, then level0.mid and o.bin. data()
 * builds o.bin from a string table of sheet names, two tables of five per-level blocks from map()
 * and sprites(), and the animation block. sprite() appends to a stream and counter that sprites()
 * resets for each level. All multi-byte values are big-endian, as DataOutputStream writes them.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the game's data into the folder given (src/main/resources): o.bin, the placeholder
 * images (one flat colour each, at the sizes the code draws from) and level0.mid.
 * Run: java tools/MakeData.java src/main/resources
 */
public class MakeData
{

    /**
     * main sets this before any write; writeImage and writeFile resolve names against it.
     */
    static File out;
    /**
     * The string table: the tileset (0) and the sprite sheets. role.png (1) is also roleFun, so
     * it holds digits 10x14 at (d*10, 60) and the point at (27, 11).
     */
    static String[] sheets = {"tiles.png", "role.png", "boss1.png", "part.png", "plane.png", "soldier.png", "turret.png",
            "decor.png", "item.png", "block.png", "shot.png", "mine.png", "boss3.png"};
    /**
     * These arrays run parallel to sheets and need its 13 entries, since main indexes them up to
     * sheets.length. role.png's 100 x 74 holds ten 10 px digits across and rows 60..73 for their
     * 14 px height.
     */
    static int[] sheetWidths = {16, 100, 48, 24, 24, 16, 32, 16, 8, 32, 16, 32, 56};
    static int[] sheetHeights = {16, 74, 64, 112, 24, 24, 40, 16, 8, 40, 16, 40, 32};
    static int[] sheetColours = {0x406040, 0x2060ff, 0xc02020, 0xa04080, 0xc0c0c0, 0x20a020, 0x808000, 0x604020,
            0xffd000, 0x806060, 0xffffff, 0x303030, 0xff6000};
    /**
     * Per sprite type 0..14: its sheet, its frames {x, y, w, h, offsetX, offsetY} and how many
     * states it has animations for (every state the code sets).
     */
    static int[] typeSheets = {1, 2, 3, 4, 5, 6, 7, 8, 7, 7, 9, 7, 10, 11, 12};
    /**
     * Most frames use minus half the width and minus the height as offsets, e.g. -8, -24 for the
     * 16 x 24 player frame. The type 14 frame uses -25, -15, half of both, matching BOSS3's box of
     * y -15..15.
     */
    static int[][][] typeFrames = {
        {{0, 0, 16, 24, -8, -24}},
        {{0, 0, 42, 58, -21, -60}},
        {{0, 0, 12, 12, -4, -12}, {0, 0, 24, 100, -12, -50}},
        {{0, 0, 24, 24, -12, -24}},
        {{0, 0, 12, 22, -6, -22}},
        {{0, 0, 28, 36, -14, -36}},
        {{0, 0, 16, 16, -8, -16}},
        {{0, 0, 8, 8, -4, -8}},
        {{0, 0, 16, 16, -8, -16}},
        {{0, 0, 16, 16, -8, -16}},
        {{0, 0, 30, 38, -15, -38}},
        {{0, 0, 16, 16, -8, -16}},
        {{0, 0, 6, 8, -3, -8}, {0, 0, 16, 16, -8, -12}},
        {{0, 0, 26, 40, -13, -40}},
        {{0, 0, 50, 30, -25, -15}}};
    /**
     * These counts are read by animations(). typeSheets entries index sheets, so type 12 draws
     * from shot.png, index 10.
     */
    static int[] typeStates = {13, 24, 2, 1, 19, 9, 1, 5, 1, 1, 15, 1, 40, 4, 1};

    public static void main(String[] args) throws Exception
    {
        out = new File(args[0]);
        out.mkdirs();
        writeImage("mainmenubg.png", 128, 160, 0x102040);
        writeImage("caidan.png", 7 * 47, 11, 0xffc040);
        writeImage("jiantou.png", 2 * 14, 16, 0xff4040);
        writeImage("q.png", 3 * 20, 20, 0xff8000);
        writeImage("sx.png", 8 * 32, 32, 0xe0e000);
        writeImage("mingtubiao.png", 20, 22, 0x40c0ff);
        writeImage("x.png", 8, 8, 0xffffff);
        writeImage("num0.png", 10 * 8, 8, 0xffff80);
        writeImage("rst.png", 64, 32, 0x808080);
        writeImage("logo.png", 96, 48, 0x2040a0);
        for(int i = 0; i < sheets.length; i++)
        {
            writeImage(sheets[i], sheetWidths[i], sheetHeights[i], sheetColours[i]);
        }
        writeFile("level0.mid", midi());
        writeFile("o.bin", data());
    }

    static void writeImage(String name, int w, int h, int colour) throws Exception
    {
        // TYPE_INT_RGB has no alpha channel, so every pixel of a placeholder is opaque.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(image, "png", new File(out, name));
    }

    static void writeFile(String name, byte[] bytes) throws Exception
    {
        FileOutputStream file = new FileOutputStream(new File(out, name));
        file.write(bytes);
        file.close();
    }

    /**
     * A format 0 MIDI file with one track: four notes on channel 0.
     */
    static byte[] midi() throws Exception
    {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int[] notes = {60, 64, 67, 72};
        for(int i = 0; i < notes.length; i++)
        {
            // Each note is a delta of 0 and a note-on at velocity 100, then a delta of 96 and a
            // note-off. At 96 ticks per quarter note, each note lasts one beat, and 96 is below
            // 128, so the delta fits one variable-length byte.
            track.write(new byte[] {0, (byte)0x90, (byte)notes[i], 100, 96, (byte)0x80, (byte)notes[i], 0});
        }
        track.write(new byte[] {0, (byte)0xff, 0x2f, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeBytes("MThd");
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(track.size());
        d.write(track.toByteArray());
        return bytes.toByteArray();
    }

    /**
     * u16 4 and four offsets counted from byte 18: the map table (0), the sprite table (1), the
     * animations (2) and the end (3). The string table starts at byte 18.
     */
    static byte[] data() throws Exception
    {
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(strings);
        s.writeShort(sheets.length);
        // A u16 count and 13 x 4 = 52 zero bytes precede the names. writeUTF adds a 2-byte length
        // to each ASCII name, giving 115 + 26 bytes, so the table is 195 bytes.
        s.write(new byte[sheets.length * 4]);
        for(int i = 0; i < sheets.length; i++)
        {
            s.writeUTF(sheets[i]);
        }
        byte[][] maps = new byte[5][];
        byte[][] sprites = new byte[5][];
        for(int level = 0; level < 5; level++)
        {
            maps[level] = map(level);
            sprites[level] = sprites(level);
        }
        byte[] mapTable = table(maps);
        byte[] spriteTable = table(sprites);
        byte[] animations = animations();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // Offsets count from the end of the 18-byte header (2 + 4 x 4), so offset 0 equals the
        // string table's length: 195 with these names.
        int start = strings.size();
        d.writeShort(4);
        d.writeInt(start);
        d.writeInt(start + mapTable.length);
        d.writeInt(start + mapTable.length + spriteTable.length);
        d.writeInt(start + mapTable.length + spriteTable.length + animations.length);
        d.write(strings.toByteArray());
        d.write(mapTable);
        d.write(spriteTable);
        d.write(animations);
        return bytes.toByteArray();
    }

    /**
     * u16 count, count ints (the end of block i, counted from the end of the table), the blocks.
     */
    static byte[] table(byte[][] blocks) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeShort(blocks.length);
        // Ends are cumulative: blocks of 10 and 20 bytes give 10 and 30, and each block starts
        // where the one before ends. The header takes 2 + 4 x count bytes, 22 for five levels.
        int end = 0;
        for(int i = 0; i < blocks.length; i++)
        {
            end += blocks[i].length;
            d.writeInt(end);
        }
        for(int i = 0; i < blocks.length; i++)
        {
            d.write(blocks[i]);
        }
        return bytes.toByteArray();
    }

    /**
     * Levels 0 and 3 are vertical (8 x 40 and 8 x 30 tiles), levels 1 and 2 horizontal (40 x 10
     * and 24 x 10), level 4 one screen. Tile 0 everywhere; the border is solid (attribute 1).
     */
    static byte[] map(int level) throws Exception
    {
        int[] widths = {8, 40, 24, 8, 8};
        int[] heights = {40, 10, 10, 30, 10};
        int w = widths[level];
        int h = heights[level];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // There are five header bytes: a 0, the width and height in tiles (at most 40, so a byte
        // holds them), then 16 and 16, the size of tiles.png.
        d.writeByte(0);
        d.writeByte(w);
        d.writeByte(h);
        d.writeByte(16);
        d.writeByte(16);
        // All w x h tile numbers come first as shorts, then all attributes as bytes, so level 1
        // takes 5 + 800 + 400 = 1205 bytes.
        for(int i = 0; i < w * h; i++)
        {
            d.writeShort(0);
        }
        for(int row = 0; row < h; row++)
        {
            for(int col = 0; col < w; col++)
            {
                // Only the outer ring is 1; on the 8 x 40 level 0 map, that is columns 0 and 7 and
                // rows 0 and 39.
                d.writeByte(row == 0 || col == 0 || row == h - 1 || col == w - 1 ? 1 : 0);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Both fields are shared with sprite(), and sprites() resets them per level. The level 2 loop
     * also uses recordCount as the index of the next record.
     */
    static ByteArrayOutputStream records;
    static int recordCount;

    /**
     * One record: u8 type, u8 state, flags (8 active, 1 mirror x), x, y, the box {left, top,
     * right, bottom} relative to x, y (stored absolute), then the path.
     */
    static void sprite(int type, int state, boolean active, int x, int y, int[] box, int[] path) throws Exception
    {
        DataOutputStream d = new DataOutputStream(records);
        // The length covers what follows it: type, state, flags and a zero byte (4 bytes), then
        // six shorts for position and box (12 bytes), then two bytes per path value. With STILL,
        // that totals 18.
        d.writeShort(16 + 2 * path.length);
        d.writeByte(type);
        d.writeByte(state);
        d.writeByte(active ? 8 : 0);
        d.writeByte(0);
        d.writeShort(x);
        d.writeShort(y);
        // The box is stored absolute: the player at 64, 600 with PLAYER gives 57, 580, 71, 600.
        d.writeShort(x + box[0]);
        d.writeShort(y + box[1]);
        d.writeShort(x + box[2]);
        d.writeShort(y + box[3]);
        for(int i = 0; i < path.length; i++)
        {
            d.writeShort(path[i]);
        }
        recordCount++;
    }

    /**
     * Each box lists {left, top, right, bottom} around the sprite's x, y. Most end at 0, so they
     * lie above that point, while BOSS3 is centred on it.
     */
    static final int[] PLAYER = {-7, -20, 7, 0};
    static final int[] PLANE = {-12, -24, 12, 0};
    static final int[] SOLDIER = {-6, -22, 6, 0};
    static final int[] TURRET = {-14, -36, 14, 0};
    static final int[] ITEM = {-4, -8, 4, 0};
    static final int[] BLOCK = {-15, -38, 15, 0};
    static final int[] SMALL = {-8, -16, 8, 0};
    static final int[] MINE = {-13, -40, 13, 0};
    static final int[] BOSS1 = {-21, -60, 21, -2};
    static final int[] BOSS3 = {-25, -15, 25, 15};
    static final int[] PART = {-4, -12, 8, 0};
    static final int[] CORE = {-6, -12, 6, 0};
    static final int[] STILL = {1};
    static final int[] DECOR = {6, 8, 9, 11};

    /**
     * The player (record 0, type 0) and the support sprite (record 1, type 3) below it start
     * every level. On the vertical maps the player slides along three lanes, x 28, 64 and 100.
     * The type-2 boss (level 2) is a row of ten parts (records 207..216) that shields its core.
     */
    static byte[] sprites(int level) throws Exception
    {
        records = new ByteArrayOutputStream();
        recordCount = 0;
        switch(level)
        {
        case 0:
            // Records 2..5 are the items WeaponTest picks up by index, in lanes 28 and 100 at y
            // 560 and 520.
            sprite(0, 0, true, 64, 600, PLAYER, new int[0]);
            sprite(3, 0, true, 64, 640, PLANE, new int[0]);
            sprite(7, 0, true, 28, 560, ITEM, new int[0]);
            sprite(7, 2, true, 28, 520, ITEM, new int[0]);
            sprite(7, 1, true, 100, 560, ITEM, new int[0]);
            sprite(7, 3, true, 100, 520, ITEM, new int[0]);
            sprite(4, 3, true, 56, 520, SOLDIER, new int[] {16, 0, -16, 0, 2});
            sprite(10, 5, true, 64, 440, BLOCK, new int[0]);
            sprite(10, 0, true, 28, 440, BLOCK, new int[0]);
            sprite(13, 0, true, 100, 440, MINE, new int[0]);
            sprite(4, 0, true, 64, 340, SOLDIER, new int[] {24, 0, 2});
            sprite(4, 5, true, 40, 290, SOLDIER, new int[] {16, 0, -16, 0, 2});
            sprite(5, 0, true, 64, 230, TURRET, STILL);
            sprite(1, 0, true, 64, 120, BOSS1, new int[] {24, 0, -24, 0, 2});
            sprite(10, 5, true, 64, 300, BLOCK, new int[0]);
            break;
        case 1:
            sprite(0, 1, true, 40, 100, PLAYER, new int[0]);
            sprite(3, 0, true, 40, 180, PLANE, new int[0]);
            // SoldierTest reads records 2, 3 and 4 of this level by index, so their order must
            // stay.
            sprite(4, 12, true, 110, 70, SOLDIER, new int[] {0, 24, 2});
            sprite(4, 12, true, 40, 40, SOLDIER, new int[] {16, 0, -16, 0, 2});
            sprite(4, 9, true, 300, 120, SOLDIER, new int[] {0, -24, 0, 24, 2});
            sprite(5, 4, true, 360, 60, TURRET, STILL);
            sprite(5, 6, true, 440, 50, TURRET, new int[] {0, 24, 0, -24, 2});
            sprite(14, 0, true, 584, 80, BOSS3, new int[] {0, 24, 0, -24, 2});
            break;
        case 2:
            sprite(0, 1, true, 40, 112, PLAYER, new int[0]);
            sprite(3, 0, true, 40, 180, PLANE, new int[0]);
            sprite(7, 3, true, 80, 112, ITEM, new int[0]);
            while(recordCount < 207)
            {
                // This fills records 3..206, with x cycling through 16 places. For example, record
                // 3 gets type DECOR[3] = 11 at x 24 + 3 x 16 = 72, and record 18 gets x 24 + 2 x
                // 16 = 56.
                sprite(DECOR[recordCount % 4], 0, false, 24 + recordCount % 16 * 16, 32, SMALL, new int[0]);
            }
            for(int i = 0; i < 10; i++)
            {
                // The parts stand 12 px apart from x 220 to 328; the core, record 217, follows at
                // 360.
                sprite(2, 1, true, 220 + i * 12, 92, PART, STILL);
            }
            sprite(2, 0, true, 360, 92, CORE, STILL);
            break;
        case 3:
            sprite(0, 0, true, 64, 440, PLAYER, new int[0]);
            sprite(3, 0, true, 64, 480, PLANE, new int[0]);
            sprite(4, 0, true, 40, 300, SOLDIER, new int[] {24, 0, 2});
            sprite(5, 6, true, 64, 240, TURRET, STILL);
            sprite(1, 0, true, 64, 120, BOSS1, new int[] {24, 0, -24, 0, 2});
            break;
        default:
            sprite(0, 0, true, 64, 120, PLAYER, new int[0]);
            sprite(3, 0, true, 64, 170, PLANE, new int[0]);
            break;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeShort(recordCount);
        d.write(records.toByteArray());
        return bytes.toByteArray();
    }

    /**
     * u16 15, then one SpriteFrames entry per type. Every state shows its first frame for two
     * ticks, twice, so a one-shot state ends after four updates; bullet state 0 (the impact) and
     * the boss core (type 2 state 0) use the second frame.
     */
    static byte[] animations() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // The 15 must match the entries in typeSheets, typeFrames and typeStates, and the loop
        // bound must change along with it.
        d.writeShort(15);
        for(int type = 0; type < 15; type++)
        {
            d.writeByte(typeSheets[type]);
            d.writeByte(typeFrames[type].length);
            for(int f = 0; f < typeFrames[type].length; f++)
            {
                for(int i = 0; i < 6; i++)
                {
                    d.writeShort(typeFrames[type][f][i]);
                }
            }
            d.writeByte(typeStates[type]);
            for(int state = 0; state < typeStates[type]; state++)
            {
                // Only types 2 and 12 have two frames, so only their state 0 uses frame 1.
                int frame = state == 0 && typeFrames[type].length > 1 ? 1 : 0;
                d.writeByte(2);
                // 2 << 10 is 2048, so an entry reads 2048 for frame 0 and 2049 for frame 1, with
                // the frame index kept in the low ten bits.
                d.writeShort(frame | 2 << 10);
                d.writeShort(frame | 2 << 10);
            }
        }
        return bytes.toByteArray();
    }

}
