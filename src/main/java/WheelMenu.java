/*
 * Keeps one on-screen menu at a time in static fields, in one of two forms: a vertical list of
 * text entries, each able to cycle through several option labels, or a horizontal strip of sprites
 * that slides when the cursor moves. initMenu or initRotating sets up the form and resets the
 * result flags; update then reads input through Main.isInputActive and moves the cursor or option,
 * and paint draws through ScreenRenderer. Callers read cursorIndex, frameIndices, moved and
 * finished afterwards. paint also advances the slide animation, so its speed follows how often
 * paint runs.
 */
import javax.microedition.lcdui.Graphics;

public final class WheelMenu {
   public static short offsetX;
   public static short offsetY;
   /**
    * The chosen option for each entry, as an index into that entry's row of frames.
    */
   public static byte[] frameIndices;
   public static byte rowHeight;
   public static byte cursorIndex;
   public static boolean finished;
   /**
    * True only for the update in which an option index actually changed.
    */
   public static boolean moved;
   public static String[] labelTable;
   public static byte frameCounter = 0;
   public static boolean rotating;
   public static short captionX;
   public static short captionY;
   public static short textFlags;
   public static byte fontStyle;
   public static byte normalStyle;
   public static byte focusStyle;
   public static byte dimStyle;
   public static byte textSpacing;
   /**
    * Slide offset in 128ths of one step; ±128 after a move, shrunk toward 0 by paint.
    */
   public static int rotationOffset;
   public static boolean wrapAround;
   /**
    * For each entry, the labelTable indices of its option labels, so frames[i][frameIndices[i]]
    * picks the text shown.
    */
   public static short[][] frames;
   public static byte slotCount;
   public static byte windowSize;
   /**
    * Index of the first list entry shown when windowSize is smaller than the entry count.
    */
   public static int scrollOffset;
   /**
    * Bit i set means list entry i can be focused; the cursor skips entries whose bit is clear, and
    * paint draws them in dimStyle.
    */
   public static int enabledMask;
   /**
    * In the sprite strip, per slot, the sprite for the focused state at index 0 and the unfocused
    * one at index 1.
    */
   public static short[][] itemTable;
   public static int stepX;
   public static int stepY;

   private WheelMenu() {
   }

   /**
    * Sets up the sprite strip; the slot count is the number of rows in items, and dx and dy give
    * the distance between neighbouring slots.
    */
   public static void initRotating(short[][] items, short[][] texts, int x, int y, int dx, int dy, int cursor, int textX, int textY, int flags, int font, int normal, int spacing) {
      rotating = true;
      frames = texts;
      itemTable = items;
      offsetX = (short)x;
      offsetY = (short)y;
      cursorIndex = (byte)cursor;
      captionX = (short)textX;
      captionY = (short)textY;
      textFlags = (short)flags;
      fontStyle = (byte)font;
      normalStyle = (byte)normal;
      textSpacing = (byte)spacing;
      slotCount = (byte)itemTable.length;
      stepX = dx;
      stepY = dy;
      rotationOffset = 0;
      finished = false;
      moved = false;
      frameIndices = new byte[items.length];

      for(int i = 0; i < items.length; ++i) {
         if (items[i] != null) {
            frameIndices[i] = 0;
         }
      }

   }

   /**
    * Sets up the text list with count entries, of which window rows show at once; wrap makes the
    * fire key cycle an entry's options instead of finishing.
    */
   public static void initMenu(short[][] texts, String[] strings, int x, int y, int lineHeight, int cursor, int count, int window, int mask, int flags, int font, int normal, int focus, int dim, int spacing, boolean wrap) {
      labelTable = strings;
      rotating = false;
      itemTable = null;
      frames = texts;
      offsetX = (short)x;
      offsetY = (short)y;
      rowHeight = (byte)lineHeight;
      slotCount = (byte)count;
      cursorIndex = (byte)cursor;
      windowSize = (byte)window;
      enabledMask = mask;
      scrollOffset = 0;
      finished = false;
      moved = false;
      textFlags = (short)flags;
      fontStyle = (byte)font;
      normalStyle = (byte)normal;
      textSpacing = (byte)spacing;
      focusStyle = (byte)focus;
      dimStyle = (byte)dim;
      wrapAround = wrap;
      frameIndices = new byte[slotCount];

      for(int i = 0; i < slotCount; ++i) {
         if (texts[i] != null) {
            frameIndices[i] = 0;
         }
      }

   }

   public static void update() {
      moved = false;
      if (!finished) {
         // Only one action is handled per update, checked in the order up, down, left, right,
         // fire. Up and down do nothing in the sprite strip.
         if (Main.isInputActive(0, true)) {
            if (!rotating) {
               // move up, skipping disabled entries and scrolling the window
               do {
                  // Going up from entry 0 wraps to the last entry and scrolls to the end: with 6
                  // entries and a window of 4, the window then starts at 2.
                  cursorIndex = (byte)((slotCount + cursorIndex - 1) % slotCount);
                  if (windowSize < slotCount) {
                     if (cursorIndex == slotCount - 1) {
                        scrollOffset = slotCount - windowSize;
                     } else if (cursorIndex - scrollOffset <= 0 && scrollOffset > 0) {
                        scrollOffset = scrollOffset - 1;
                     }
                  }

                  if ((enabledMask & 1 << cursorIndex) != 0) {
                     return;
                  }
               } while(true);
            }
         } else if (Main.isInputActive(1, true)) {
            if (!rotating) {
               // move down, skipping disabled entries and scrolling the window
               do {
                  cursorIndex = (byte)((slotCount + cursorIndex + 1) % slotCount);
                  if (windowSize < slotCount) {
                     if (cursorIndex == 0) {
                        scrollOffset = 0;
                     } else if (cursorIndex - scrollOffset >= windowSize - 1 && scrollOffset < slotCount - windowSize) {
                        scrollOffset = scrollOffset + 1;
                     }
                  }

                  if ((enabledMask & 1 << cursorIndex) != 0) {
                     return;
                  }
               } while(true);
            }
         } else {
            // In the strip, left moves the cursor to the next slot and sets the offset to 128, so
            // paint starts the strip one step back and slides it into place.
            if (Main.isInputActive(2, true)) {
               if (rotating) {
                  rotationOffset = 128;
                  cursorIndex = (byte)((cursorIndex + 1) % slotCount);
                  return;
               }

               // Cycles the option backward with wrap: with 3 options at index 0 the new index is
               // (3 + 0 - 1) % 3 = 2. An entry with one option never changes, so moved stays
               // false.
               int next = (byte)((frames[cursorIndex].length + frameIndices[cursorIndex] - 1) % frames[cursorIndex].length);
               byte previous = frameIndices[cursorIndex];
               frameIndices[cursorIndex] = (byte)next;
               if (previous != frameIndices[cursorIndex]) {
                  moved = true;
               }
               return;
            }

            if (Main.isInputActive(3, true)) {
               if (rotating) {
                  rotationOffset = -128;
                  cursorIndex = (byte)((cursorIndex + (slotCount - 1)) % slotCount);
                  return;
               }

               int next = (byte)((frames[cursorIndex].length + frameIndices[cursorIndex] + 1) % frames[cursorIndex].length);
               byte previous = frameIndices[cursorIndex];
               frameIndices[cursorIndex] = (byte)next;
               if (previous != frameIndices[cursorIndex]) {
                  moved = true;
               }
               return;
            }

            // Fire ends the menu, except that a list with wrapAround cycles the focused entry's
            // option forward when it has more than one.
            if (Main.isInputActive(4, true)) {
               if (!rotating) {
                  if (wrapAround && frames[cursorIndex].length != 1) {
                     frameIndices[cursorIndex] = (byte)((frames[cursorIndex].length + frameIndices[cursorIndex] + 1) % frames[cursorIndex].length);
                     moved = true;
                     return;
                  }
               }

               finished = true;
               return;
            }
         }

      }
   }

   public static void paint(Graphics graphics, int limit) {
      ++frameCounter;
      // Decays before drawing, so 128 goes 85, 56, 37 and so on; integer division reaches 0 after
      // about a dozen frames.
      rotationOffset = rotationOffset * 2 / 3;
      if (rotating) {
         // With stepX 60 on the first frame after a left press, dx is 60 * 85 / 128 = 39.
         int dx = stepX * rotationOffset / 128;
         int dy = stepY * rotationOffset / 128;
         int x = offsetX + dx;
         int y = offsetY + dy;
         int slot = cursorIndex;
         int relative = 0;

         // step back to the leftmost item that is still visible
         while(x > 0 || x - ScreenRenderer.spriteInfo[itemTable[slot][frameIndices[slot]]][5] + ScreenRenderer.spriteInfo[itemTable[slot][frameIndices[slot]]][3] > 0) {
            slot = (slot + (slotCount - 1)) % slotCount;
            x -= stepX;
            y -= stepY;
            --relative;
         }

         // Draws slots left to right, wrapping round the slots, until both tests against 176 fail.
         while(x < 176 || x - ScreenRenderer.spriteInfo[itemTable[slot][frameIndices[slot]]][5] < 176) {
            // A limit of 1 leaves out the focused slot and draws only its neighbours.
            if (relative != 0 || limit != 1) {
               byte variant = 1;
               if (slot == cursorIndex) {
                  variant = 0;
               }

               ScreenRenderer.drawSprite(itemTable[slot][variant], x, y, 0, 0);
            }

            slot = (slot + 1) % slotCount;
            x += stepX;
            y += stepY;
            ++relative;
         }

         if (frames != null) {
            ScreenRenderer.drawString(graphics, fontStyle, labelTable[frames[cursorIndex][frameIndices[cursorIndex]]], captionX, captionY, textSpacing, textFlags);
         }

      } else {
         // A limit of -1 or above the entry count shows every entry, still capped by windowSize.
         if (limit > slotCount) {
            limit = slotCount;
         }

         if (limit == -1) {
            limit = slotCount;
         }

         int visible = Math.min(windowSize, limit);

         for(int row = 0; row < visible; ++row) {
            int index = scrollOffset + row;
            if (frames[index] != null) {
               int y = offsetY + row * rowHeight;
               byte style;
               if ((enabledMask & 1 << index) == 0) {
                  style = dimStyle;
               } else {
                  style = normalStyle;
                  // focused entry blinks
                  if (index == cursorIndex && (Main.ms_iFrame & 3) < 2) {
                     style = focusStyle;
                  }
               }

               // The flags argument packs the style into bits 8 and up, over the alignment in
               // textFlags.
               int flags = textFlags + (style << 8);
               ScreenRenderer.drawString(graphics, fontStyle, labelTable[frames[index][frameIndices[index]]], offsetX, y, textSpacing, flags);
            }
         }

      }
   }

   /**
    * Sets an entry's option directly, without setting moved; frame must be below that entry's
    * frames length or later lookups go out of range.
    */
   public static void setFrameIndex(int slot, int frame) {
      frameIndices[slot] = (byte)frame;
   }
}
