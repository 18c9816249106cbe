import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Graphics manager: the sprite table, the image sets loaded from "/i<id>.png", and text in two
 * device fonts (0 bold medium, 1 plain small). Everything is static. The tables below are built
 * when the class initialises, which happens inside the running MIDlet at GameScreen's constructor,
 * so Font.getFont already works; they must not touch MenuScreen, GameScene or WheelMenu.
 */
public final class ScreenRenderer {
   /**
    * One row per sprite id: image id, source x, y, width, height, anchor x, anchor y. The frame's
    * top-left corner is drawn at (x - anchor x, y - anchor y).
    */
   public static short[][] spriteInfo = new short[][]{
      /* 0*/ {0,0,0,56,56,28,28}, {0,56,0,56,56,28,28}, {0,112,0,56,56,28,28}, {0,168,0,56,56,28,28}, {0,224,0,56,56,28,28},
      /* 5*/ {0,280,0,56,56,28,28}, {0,0,56,40,40,20,20}, {0,40,56,40,40,20,20}, {0,80,56,40,40,20,20}, {0,120,56,40,40,20,20},
      /*10*/ {0,160,56,40,40,20,20}, {0,200,56,40,40,20,20}, {5,0,0,36,36,0,0}, {5,36,10,8,8,0,0}, {5,36,10,8,8,0,0},
      /*15*/ {5,36,10,8,8,0,0}, {5,36,0,9,5,4,2}, {5,36,5,9,5,4,2}, {5,45,0,5,9,2,4}, {5,50,0,5,9,2,4},
      /*20*/ {20,0,0,172,172,86,86}, {6,0,0,176,20,0,0}, {8,0,0,16,28,8,26}, {8,16,0,16,28,8,26}, {8,32,0,16,28,8,26},
      /*25*/ {5,36,10,8,8,0,0}, {7,0,0,7,11,3,5}, {7,7,0,7,11,3,5}, {5,36,10,8,8,0,0}, {5,36,10,8,8,0,0},
      /*30*/ {8,48,0,12,24,0,0}, {12,0,0,80,96,40,96}, {13,0,0,80,96,40,96}, {14,0,0,80,96,40,96}, {15,0,0,80,96,40,96},
      /*35*/ {16,0,0,80,96,40,96}, {17,0,0,80,96,40,96}, {36,0,0,80,96,40,96}, {37,0,0,80,96,40,96}, {38,0,0,80,96,40,96},
      /*40*/ {39,0,0,80,96,40,96}, {31,0,0,160,96,0,0}, {32,0,0,160,96,0,0}, {33,0,0,160,96,0,0}, {34,0,0,160,96,0,0},
      /*45*/ {5,36,10,8,8,0,0}, {5,36,10,8,8,0,0}, {18,0,0,24,48,0,0}, {18,24,0,24,48,0,0}, {18,48,0,24,48,0,0},
      /*50*/ {5,36,10,8,8,0,0}, {5,36,10,8,8,0,0}, {5,36,10,8,8,0,0}, {5,36,10,8,8,0,0}, {5,36,10,8,8,0,0},
      /*55*/ {5,36,10,8,8,0,0}, {27,0,0,80,50,0,0}, {9,0,0,128,64,0,0}, {10,0,0,128,64,0,0}, {11,0,0,176,208,0,0},
      /*60*/ {22,0,0,32,32,0,16}, {22,32,0,32,32,0,16}, {22,64,0,32,32,0,16}, {41,0,0,32,70,0,0}, {40,0,0,160,70,80,0},
      /*65*/ {21,0,0,64,24,32,12}, {7,0,11,176,40,0,0}, {5,36,10,8,8,0,0}, {24,0,0,256,70,128,0}, {25,0,0,24,32,0,0},
      /*70*/ {25,24,0,24,32,0,0}, {5,36,10,8,8,0,0}, {5,36,10,8,8,0,0}, {28,0,0,44,166,0,0}, {28,44,0,44,166,0,0},
      /*75*/ {29,0,0,88,88,0,0}, {5,36,10,8,8,0,0}, {23,0,0,24,12,0,12}, {23,24,0,24,12,24,12}, {23,48,0,24,12,24,12},
      /*80*/ {23,72,0,24,12,0,12}, {23,96,0,24,12,24,12}, {23,120,0,24,12,0,12}, {5,36,10,8,8,0,0}, {22,96,0,16,16,8,8},
      /*85*/ {22,112,0,16,16,8,8}, {12,0,96,80,24,40,12}, {13,0,96,80,24,40,12}, {14,0,96,80,24,40,12}, {15,0,96,80,24,40,12},
      /*90*/ {16,0,96,80,24,40,12}, {17,0,96,80,24,40,12}, {36,0,96,80,24,40,12}, {37,0,96,80,24,40,12}, {38,0,96,80,24,40,12}
   };

   /**
    * images[id] is null while image id is not loaded, otherwise its variants; each entry is an
    * Image.
    */
   public static Object[][] images = new Object[42][];

   /**
    * Set by the callers around a load that should move the loading bar; loadImages then advances
    * loadProgress towards loadTotal and repaints after each image.
    */
   public static boolean loading = false;
   public static int loadProgress = 0;
   public static int loadTotal = 10;

   public static byte[] fontHeights;
   /**
    * Distance from a text cell's top to the baseline, per font.
    */
   public static byte[] fontBaselines;
   /**
    * Extra vertical adjustment the callers add to text positions; 0 for the device fonts.
    */
   public static byte[] baselineOffsets = new byte[]{0, 0};
   /**
    * glyphs[font][slot] is {character drawn, advance width}; the slot comes from glyphIndex.
    */
   public static short[][][] glyphs;

   /**
    * Sine of i/512 of a turn, scaled so that 1.0 is 16384. 640 entries, so a cosine can be read
    * as sineTable[i + 128] for i up to 511.
    */
   public static short[] sineTable = new short[640];

   /**
    * drawSprite draws on drawTarget; screenGraphics is the Graphics of the current paint.
    */
   public static Graphics drawTarget;
   public static Graphics screenGraphics;

   private static Font[] fonts;
   private static final int TEXT_COLOUR = 0xFFFFFF;

   /**
    * Recolouring n (the values given to setSpriteFrames) paints every opaque pixel in colour n.
    */
   private static final int[] colours = new int[]{0x806040, 0x406080, 0x608040, 0xE03030, 0x3050E0, 0x203060, 0x907030, 0x307090, 0xE0C040, 0xC060C0};
   private static final byte[] DEFAULT_FRAMES = new byte[]{-1};

   private static short[] requested = new short[0];
   /**
    * Variant lists for the next load, and the lists the loaded images were built with.
    */
   private static byte[][] frames = new byte[images.length][];
   private static byte[][] builtFrames = new byte[images.length][];

   static {
      for(int i = 0; i < sineTable.length; ++i) {
         sineTable[i] = (short)Math.floor(16384.0 * Math.sin(Math.PI * i / 256.0) + 0.5);
      }

      fonts = new Font[]{Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)};
      fontHeights = new byte[fonts.length];
      fontBaselines = new byte[fonts.length];
      glyphs = new short[fonts.length][256][];
      for(int f = 0; f < fonts.length; ++f) {
         fontHeights[f] = (byte)fonts[f].getHeight();
         fontBaselines[f] = (byte)fonts[f].getBaselinePosition();
         for(int c = 0; c < 256; ++c) {
            glyphs[f][c] = new short[]{(short)c, (short)fonts[f].charWidth((char)c)};
         }
      }

      for(int i = 0; i < frames.length; ++i) {
         frames[i] = DEFAULT_FRAMES;
      }
   }

   /**
    * Called once from GameScreen's constructor. The tables are already built by the static
    * initialiser, which this first use of the class runs.
    */
   public static void init() {
   }

   /**
    * Called first in every paint; it only points drawTarget and screenGraphics at g.
    */
   public static void draw(Graphics g) {
      drawTarget = g;
      screenGraphics = g;
   }

   /**
    * Draws sprite id on drawTarget with the given variant of its image. flags is unused. Nothing
    * is drawn while the image is not loaded; a variant out of range draws variant 0.
    */
   public static void drawSprite(int id, int x, int y, int variant, int flags) {
      short[] s = spriteInfo[id];
      Object[] v = images[s[0]];
      if (v == null) {
         return;
      }

      if (variant < 0 || variant >= v.length) {
         variant = 0;
      }

      if (v[variant] != null) {
         drawTarget.drawRegion((Image)v[variant], s[1], s[2], s[3], s[4], Sprite.TRANS_NONE, x - s[5], y - s[6], Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Sets the image ids the next loadImages keeps (-1 entries are holes) and resets every variant
    * list to the single unchanged image.
    */
   public static void requestImages(short[] ids) {
      requested = ids;
      for(int i = 0; i < frames.length; ++i) {
         frames[i] = DEFAULT_FRAMES;
      }
   }

   /**
    * variants[k] makes images[imageId][k]: -1 the image unchanged, n >= 0 recolouring n.
    */
   public static void setSpriteFrames(int imageId, byte[] variants) {
      frames[imageId] = variants;
   }

   /**
    * Blocking load of the requested set: unlisted images are released, listed ones are kept
    * when their variant list is unchanged and otherwise built again. An image that fails to load
    * stays null.
    */
   public static void loadImages() {
      boolean[] listed = new boolean[images.length];
      int count = 0;
      for(int i = 0; i < requested.length; ++i) {
         if (requested[i] >= 0) {
            listed[requested[i]] = true;
            ++count;
         }
      }

      for(int i = 0; i < images.length; ++i) {
         if (!listed[i]) {
            images[i] = null;
            builtFrames[i] = null;
         }
      }

      int done = 0;
      for(int i = 0; i < requested.length; ++i) {
         int id = requested[i];
         if (id < 0) {
            continue;
         }

         if (images[id] == null || !sameFrames(builtFrames[id], frames[id])) {
            images[id] = null;
            builtFrames[id] = null;
            try {
               Image base = Image.createImage("/i" + id + ".png");
               byte[] list = frames[id];
               Object[] v = new Object[list.length];
               for(int k = 0; k < list.length; ++k) {
                  v[k] = list[k] < 0 ? base : recolour(base, colours[list[k]]);
               }

               images[id] = v;
               builtFrames[id] = new byte[list.length];
               System.arraycopy(list, 0, builtFrames[id], 0, list.length);
            } catch (Exception e) {
            }
         }

         ++done;
         if (loading) {
            loadProgress = done * loadTotal / count;
            GameScreen.instance.repaint();
            GameScreen.instance.serviceRepaints();
         }
      }
   }

   private static boolean sameFrames(byte[] a, byte[] b) {
      if (a == null || a.length != b.length) {
         return false;
      }

      for(int i = 0; i < a.length; ++i) {
         if (a[i] != b[i]) {
            return false;
         }
      }

      return true;
   }

   private static Image recolour(Image img, int colour) {
      int w = img.getWidth();
      int h = img.getHeight();
      int[] pixels = new int[w * h];
      img.getRGB(pixels, 0, w, 0, 0, w, h);
      for(int i = 0; i < pixels.length; ++i) {
         if ((pixels[i] & 0xFF000000) != 0) {
            pixels[i] = pixels[i] & 0xFF000000 | colour;
         }
      }

      return Image.createRGBImage(pixels, w, h, true);
   }

   /**
    * Both fonts share one character map: codes 0 to 255 map to themselves, anything else to the
    * space.
    */
   public static byte glyphIndex(int ch) {
      return (byte)(ch >= 0 && ch < 256 ? ch : ' ');
   }

   /**
    * Width of s as drawString lays it out, with spacing extra pixels between adjacent characters.
    */
   public static int stringWidth(int font, String s, int spacing) {
      if (s == null || s.length() == 0) {
         return 0;
      }

      int width = (s.length() - 1) * spacing;
      for(int i = 0; i < s.length(); ++i) {
         width += glyphs[font][glyphIndex(s.charAt(i)) & 0xff][1];
      }

      return width;
   }

   /**
    * Draws s in the text colour on g, one character at a time. flags: 1 centres on x, 2 puts the
    * right edge at x, otherwise x is the left edge; 8 makes y the baseline, 16 the vertical
    * middle, otherwise y is the top. Bits 8 and up (the style) are ignored.
    */
   public static void drawString(Graphics g, int font, String s, int x, int y, int spacing, int flags) {
      if (s == null || s.length() == 0) {
         return;
      }

      if ((flags & 1) != 0) {
         x -= stringWidth(font, s, spacing) / 2;
      } else if ((flags & 2) != 0) {
         x -= stringWidth(font, s, spacing);
      }

      if ((flags & 8) != 0) {
         y -= fontBaselines[font];
      } else if ((flags & 16) != 0) {
         y -= fontHeights[font] / 2;
      }

      g.setFont(fonts[font]);
      g.setColor(TEXT_COLOUR);
      for(int i = 0; i < s.length(); ++i) {
         short[] glyph = glyphs[font][glyphIndex(s.charAt(i)) & 0xff];
         g.drawChar((char)glyph[0], x, y, Graphics.TOP | Graphics.LEFT);
         x += glyph[1] + spacing;
      }
   }

   /**
    * Number of lines drawText produces for the same arguments.
    */
   public static int countLines(int[] ids, String[] table, byte[] styles, int width, int font, int spacing) {
      return layoutText(null, ids, table, 0, 0, width, font, spacing, 0, 0);
   }

   /**
    * Draws each table[ids[i]] as a paragraph starting on a new line, broken at spaces into lines
    * no wider than width; line k is drawn with drawString at (x, y + k * lineHeight, flags). A
    * negative lineHeight means fontHeights[font]. styles is not used.
    */
   public static void drawText(Graphics g, int[] ids, String[] table, byte[] styles, int x, int y, int width, int font, int spacing, int lineHeight, int flags) {
      layoutText(g, ids, table, x, y, width, font, spacing, lineHeight < 0 ? fontHeights[font] : lineHeight, flags);
   }

   /**
    * The line breaker shared by countLines and drawText; draws only when g is not null. Ids with
    * bit 0x8000 set name Main.labels[id & 0x7FFF]. An empty paragraph still takes one line, a
    * '\n' forces a break and a word wider than width is broken where it overflows.
    */
   private static int layoutText(Graphics g, int[] ids, String[] table, int x, int y, int width, int font, int spacing, int lineHeight, int flags) {
      int lines = 0;
      for(int p = 0; p < ids.length; ++p) {
         String s = (ids[p] & 0x8000) != 0 ? Main.labels[ids[p] & 0x7FFF] : table[ids[p]];
         if (s == null) {
            s = "";
         }

         int start = 0;
         do {
            int end = start;
            int lastSpace = -1;
            int w = 0;
            for(; end < s.length(); ++end) {
               char c = s.charAt(end);
               if (c == '\n') {
                  break;
               }

               w += glyphs[font][glyphIndex(c) & 0xff][1] + (end > start ? spacing : 0);
               if (w > width && end > start) {
                  if (c != ' ' && lastSpace > start) {
                     end = lastSpace;
                  }
                  break;
               }

               if (c == ' ') {
                  lastSpace = end;
               }
            }

            if (g != null) {
               drawString(g, font, s.substring(start, end), x, y + lines * lineHeight, spacing, flags);
            }

            ++lines;
            start = end;
            if (start < s.length() && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
               ++start;
            }
         } while(start < s.length());
      }

      return lines;
   }
}
