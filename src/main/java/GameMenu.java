/*
 * Runs the game's front-end menus as a stack of pages numbered 0 to 5, where update sends key
 * input only to the top page and paintStack draws every page from bottom to top. pushMenu, popMenu
 * and the per-page open, input and paint routines share menuStack, stackTop and currentMenu.
 * openPage runs on each push, so a page's keys and scroll reset when it is entered. The main menu
 * either starts play through Game or opens another page, and the other pages return by popping
 * themselves and pushing page 0. Text scrolling, anchored positioning, sprite animation and
 * rotated or flipped image drawing are shared helpers, and images must be loaded with
 * prepareImages before any animation is painted.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
   /**
    * emptyTable and layoutData are declared above the static block, so they are set before
    * buildLayoutCache reads them there.
    */
   private static final short[][] emptyTable = new short[0][];
   public static final short[][][][] layoutData = new short[0][][][];
   /**
    * Maps a packed key page<<16 | group<<8 | frame, written as a decimal string, to the screen
    * boxes built for that layout frame.
    */
   private static Hashtable layoutCache;
   public static int currentMenu;
   /**
    * Holds the open pages from bottom to top; stackTop is the index of the top entry and -1 means
    * empty. pushMenu keeps entries distinct, so depth is bounded by the number of different page
    * ids pushed.
    */
   private static int[] menuStack;
   private static int stackTop;
   private static final String[] tags;
   private static byte[] cursorState;
   private static final String[] menuLabels;
   /**
    * Main menu cursor over the seven menuLabels entries, stored as {index, count, mode}.
    */
   private static byte[] menuState;
   private static boolean confirmingExit;
   public static int[] textBox;
   /**
    * Vertical offset added to the text of the help and credits pages; it starts at textBox[4] and
    * drops by 3 on each paint.
    */
   private static int scrollY;
   public static int frameCount;
   /**
    * Each row is a list of boxes in the {id, x, y, width, height} layout, chosen by getHitAreas.
    */
   private static int[][][] hitAreas;
   public static Image[] images;
   public static String[] imagePaths;
   /**
    * Each row is {image index, source x, source y, width, height}, with an optional sixth value
    * giving the transform code that paintAnimation passes on.
    */
   public static short[][] spriteRects;
   /**
    * Indexed as [set][animation][frame]; each frame holds (sprite, dx, dy) triples, and a
    * one-value frame is a lone sprite with no offset.
    */
   public static short[][][][] animations;

   static {
      menuStack = new int[15];
      stackTop = -1;
      currentMenu = -1;

      // Marks every slot empty.
      for(int index = menuStack.length - 1; index >= 0; --index) {
         menuStack[index] = -1;
      }

      buildLayoutCache();
      tags = new String[]{"xx", "yy"};
      cursorState = new byte[3];
      resetCursor(cursorState, tags.length, 0);
      menuLabels = new String[]{"新游戏", "继续游戏", "排行榜", "设置", "帮助", "关于", "退出"};
      menuState = new byte[3];
      resetCursor(menuState, menuLabels.length, 0);
      textBox = new int[]{-1, 5, 5, 166, 160};
      frameCount = 0;
      hitAreas = new int[][][]{{{-1, 8, 158, 160, 44}, {-1, 0, 131, 16, 16}}, {{-1, 0, 0, 176, 58}, {-1, 160, 131, 16, 16}}, {{-1, 0, 147, 176, 58}, {-1, 0, 131, 16, 16}}, {{-1, 50, 140, 136, 36}}};
      imagePaths = new String[]{"ui/menu"};
      spriteRects = new short[][]{{0, 0, 0, 176, 208}};
      animations = new short[][][][]{{{{0, 0, 0}}}, {{{0, 0, 0}}}};
   }

   /**
    * The count is stored in a byte, so a list must have at most 127 items for the wrap in
    * moveCursor to hold.
    */
   private static void resetCursor(byte[] state, int count, int mode) {
      state[0] = 0;
      state[1] = (byte)count;
      state[2] = (byte)mode;
   }

   // Moves the cursor with wrap-around; returns -1 on confirm, -2 on back, 0 otherwise.
   private static int moveCursor(byte[] state) {
      // Modes 0 and 1 react to the same keys. Wrap example with count 7: index 0 moved back
      // becomes -1 and wraps to 6.
      if (state[2] == 0 && Keys.isPressed(4) || state[2] == 1 && Keys.isPressed(4)) {
         --state[0];
         state[0] = state[0] < 0 ? (byte)(state[1] - 1) : state[0];
      }

      if (state[2] == 0 && Keys.isPressed(8) || state[2] == 1 && Keys.isPressed(8)) {
         ++state[0];
         // Index 6 moved forward becomes 7, which exceeds count - 1 = 6, so it wraps to 0.
         state[0] = state[0] > state[1] - 1 ? 0 : state[0];
      }

      // Movement is applied before the confirm test, so a move and a confirm in the same frame act
      // on the newly selected item.
      if (Keys.isPressed(393216)) {
         return -1;
      } else {
         if (!Keys.isPressed(65536)) {
            return 0;
         }

         return -2;
      }
   }

   public static void prepareImages() {
      loadImages();
   }

   /**
    * Collects the marker rows of emptyTable, those whose first value is negative, keyed by row
    * index. It then walks every layout frame and turns each part whose id names a marker into a
    * screen box. If there are no marker rows, the method returns and the cache stays empty.
    */
   private static void buildLayoutCache() {
      layoutCache = new Hashtable();
      Hashtable markers = new Hashtable();

      for(int index = 0; index < emptyTable.length; ++index) {
         if (emptyTable[index][0] < 0) {
            markers.put(String.valueOf(index), emptyTable[index]);
         }
      }

      if (markers.size() == 0) {
         return;
      }

      for(int page = 0; page < layoutData.length; ++page) {
         for(int group = 0; group < layoutData[page].length; ++group) {
            for(int frame = 0; frame < layoutData[page][group].length; ++frame) {
               Vector areas = new Vector();
               int partCount;
               // Parts are (id, x, y) triples; partCount is raised to at least 1, so a frame
               // shorter than three values still has its first entry examined.
               if ((partCount = layoutData[page][group][frame].length / 3) == 0) {
                  partCount = 1;
               }

               for(int part = 0; part < partCount; ++part) {
                  String key = String.valueOf(layoutData[page][group][frame][part * 3]);
                  if (markers.containsKey(key)) {
                     short[] marker = (short[])markers.get(key);
                     short id = marker[0];
                     short width = marker[4];
                     short height = marker[5];
                     short offsetX = layoutData[page][group][frame][part * 3 + 1];
                     short offsetY = layoutData[page][group][frame][part * 3 + 2];
                     // Offsets are relative to the screen center (88, 102), and half the marker
                     // size is subtracted to center the box on them; width 40 at offsetX 0 gives a
                     // left edge of 0 - 20 + 88 = 68.
                     areas.addElement(new int[]{id, offsetX - (width >> 1) + 88, offsetY - (height >> 1) + 102, width, height});
                  }
               }

               if (areas.size() != 0) {
                  int[][] rects = new int[areas.size()][5];
                  for(int target = 0; target < rects.length; ++target) {
                     rects[target] = (int[])areas.elementAt(target);
                  }

                  // Example: page 1, group 2, frame 3 packs to 65536 + 512 + 3 = 66051. A frame
                  // with no matching parts gets no entry.
                  layoutCache.put(String.valueOf(page << 16 | group << 8 | frame), rects);
               }
            }
         }
      }

   }

   // Returns the drawing point inside the box {id, x, y, width, height} for the given anchor.
   private static int[] computePosition(int[] box, int anchor) {
      int[] position = new int[2];
      // Anchor values are MIDP Graphics combinations, for example 3 is HCENTER|VCENTER and 65 is
      // HCENTER|BASELINE; any other anchor leaves the point at (0, 0). With textBox {-1, 5, 5,
      // 166, 160} and anchor 3 the result is (88, 85).
      switch(anchor) {
      case 3:
         position[0] = box[1] + (box[3] >> 1);
         position[1] = box[2] + (box[4] >> 1);
         break;
      case 6:
         position[0] = box[1];
         position[1] = box[2] + (box[4] >> 1);
         break;
      case 10:
         position[0] = box[1] + box[3];
         position[1] = box[2] + (box[4] >> 1);
         break;
      case 17:
         position[0] = box[1] + (box[3] >> 1);
         position[1] = box[2];
         break;
      case 20:
         position[0] = box[1];
         position[1] = box[2];
         break;
      case 24:
         position[0] = box[1] + box[3];
         position[1] = box[2];
         break;
      case 33:
         position[0] = box[1] + (box[3] >> 1);
         position[1] = box[2] + box[4];
         break;
      case 36:
         position[0] = box[1];
         position[1] = box[2] + box[4];
         break;
      case 40:
         position[0] = box[1] + box[3];
         position[1] = box[2] + box[4];
         break;
      case 65:
         position[0] = box[1] + (box[3] >> 1);
         // Baseline anchors add Fonts.baselineOffset to the vertical center.
         position[1] = box[2] + (box[4] >> 1) + Fonts.baselineOffset;
      }

      return position;
   }

   // Draws text wrapped to the box width; '&' forces a line break. Returns the y below the last line.
   public static final int drawWrappedText(Graphics g, String text, int offsetY, int[] box, int anchor) {
      String line = null;
      int lineWidth = 0;
      int x = box[1];
      int y = box[2];
      int maxWidth = box[3];
      int bottom = 0;
      int lineStart = 0;

      // Character widths are summed, and a line is emitted when a '&' is met, when the sum passes
      // box[3], or at the last character.
      for(int index = 0; index < text.length(); ++index) {
         lineWidth += g.getFont().charWidth(text.charAt(index));
         // The '&' itself is not drawn. The text before it becomes the line even when empty, so
         // "&&" produces a blank line.
         if (text.charAt(index) == '&') {
            line = text.substring(lineStart, index);
            lineStart = index + 1;
            lineWidth = 0;
         } else if (lineWidth > maxWidth) {
            // Stepping back one ends the line before the overflowing character and makes that
            // character start the next line. The loop increment then revisits it and counts its
            // width again.
            --index;
            line = text.substring(lineStart, index + 1);
            lineWidth = 0;
            lineStart = index + 1;
         } else if (index == text.length() - 1) {
            line = text.substring(lineStart, index + 1);
            lineWidth = 0;
         }

         if (line != null) {
            g.setClip(box[1], box[2], box[3], box[4]);
            // Each line gets a row box of height Fonts.lineHeight + 2 at the current y, and the
            // anchor is resolved inside that row.
            int[] position = new int[]{-1, x, y, box[3], Fonts.lineHeight + 2};
            position = computePosition(position, anchor);
            g.drawString(line, position[0], position[1] + offsetY, anchor);
            // The returned bottom excludes offsetY, so callers compare it with their scroll value
            // themselves. Empty text draws nothing and returns 0.
            bottom = y += Fonts.lineHeight + 2;
            line = null;
            // Restores the full 176 by 205 screen clip after each line.
            g.setClip(0, 0, 176, 205);
         }
      }

      return bottom;
   }

   public static void update() {
      // Only the top page handles input; the pages beneath it are painted but inert.
      handleInput(currentMenu);
   }

   public static void paintStack(Graphics g) {
      // Paints from the bottom entry up, so the top page is drawn last and covers the others.
      for(int index = 0; index <= stackTop; ++index) {
         paintPage(g, menuStack[index]);
      }

   }

   /**
    * A page already on the stack is not pushed twice. The stack is cut back to it, and everything
    * above is discarded. openPage runs in both cases, so the page's reset repeats.
    */
   public static void pushMenu(int page) {
      boolean found = false;

      for(int index = 0; index <= stackTop; ++index) {
         if (menuStack[index] == page) {
            found = true;
            stackTop = index;
            currentMenu = menuStack[stackTop];
            break;
         }
      }

      if (!found) {
         // A new page goes above the current top, within the 15-slot array.
         currentMenu = page;
         menuStack[++stackTop] = currentMenu;
      }

      openPage(currentMenu);
   }

   /**
    * Popping the last page leaves currentMenu at -1. stackTop is clamped so that repeated pops
    * never go below -1.
    */
   private static void popMenu() {
      --stackTop;
      if (stackTop >= 0) {
         currentMenu = menuStack[stackTop];
      } else {
         currentMenu = -1;
         if (stackTop < -1) {
            stackTop = -1;
         }
      }

   }

   private static final void openMainMenu() {
      Keys.clear();
   }

   private static final void handleMenuKeys() {
      if (moveCursor(menuState) == -1) {
         int page;
         // Item 0 starts stage 0, item 1 loads saved progress and starts the saved stage, and
         // items 2 to 6 open pages 1 to 5.
         switch(menuState[0]) {
         case 0:
            Game.stage = 0;
            // The main menu is popped before play starts, so the stack is empty during play and
            // update and paintStack do nothing until a page is pushed again.
            popMenu();
            Game.startStage(0);
            Game.frameDelay = 70L;
            return;
         case 1:
            Game.loadProgress();
            popMenu();
            Game.startStage(Game.stage);
            Game.frameDelay = 70L;
            return;
         case 2:
            // Popping before the pushMenu below replaces the main menu instead of stacking on it,
            // so the new page is drawn alone.
            popMenu();
            page = 1;
            break;
         case 3:
            popMenu();
            page = 2;
            break;
         case 4:
            popMenu();
            page = 3;
            break;
         case 5:
            popMenu();
            page = 4;
            break;
         case 6:
            popMenu();
            page = 5;
            break;
         default:
            return;
         }

         pushMenu(page);
      }

   }

   private static final void openExitConfirm() {
      Keys.clear();
      confirmingExit = true;
   }

   private static final void handleExitConfirmKeys() {
      // The flag is set only by openExitConfirm, so keys are ignored unless this page was entered
      // through pushMenu(5).
      if (confirmingExit) {
         if (Keys.isPressed(393216)) {
            popMenu();
            Game.quit();
         } else if (Keys.isPressed(65536)) {
            // The flag is cleared first so that paintExitConfirm stops drawing once the main menu
            // is back.
            confirmingExit = false;
            popMenu();
            pushMenu(0);
         }

      }
   }

   private static final void paintExitConfirm(Graphics g) {
      if (confirmingExit) {
         Game.paintBackground(g, 0);
         Util.fillShade(g, 0, 0, 176, 205, 1711276032);
         g.setColor(16777215);
         Util.drawOutlinedString(g, "确信退出游戏吗？", 88, 102, 65, 16579514, 6369797);
         Util.drawOutlinedString(g, "返回", 0, 175, 0, 16579514, 6369797);
         Util.drawOutlinedString(g, "确定", 140, 175, 0, 16579514, 6369797);
      }
   }

   private static final void paintSelectedLabel(Graphics g) {
      // The next-frame index returned by paintAnimation is discarded, so frame 0 is drawn every
      // time, centered on (88, 102).
      paintAnimation(g, 0, 0, 0, 88, 102);
      g.setColor(16777215);
      // Draws the selected item's label bottom-centered (anchor 33) at y 193.
      g.drawString(menuLabels[menuState[0]], 88, 193, 33);
   }

   public static final void resetScroll() {
      Keys.clear();
      // Starting at the box height of 160 puts the first line at y 5 + 160 = 165, near the bottom
      // of the box, so the text scrolls in from below.
      scrollY = textBox[4];
   }

   private static final void handleBackKey() {
      if (Keys.isPressed(65536)) {
         popMenu();
         pushMenu(0);
      }

   }

   public static final void paintHelp(Graphics g) {
      Game.paintBackground(g, 0);
      ++frameCount;
      g.setClip(0, 0, 176, 205);
      g.setColor(16770218);
      // The assignment inside the call moves the text up 3 pixels on each paint, before drawing.
      int bottom = drawWrappedText(g, "主菜单操作&方向键：移动选项&右软键：确定&左软键：返回&　　　战斗菜单操作&方向键：移动选项&右软键：确定&左软键：返回&　　　游戏操作&2,4,6,8键及方向键：&四方向移动&5键及中间键：攻击和对话&双击2,4,6,8键及方向键：为跑动&1,3,7,9键释放大招。", scrollY -= 3, textBox, 20);
      // Once -scrollY exceeds bottom, every line sits above the top of the screen, so scrolling
      // restarts from the bottom.
      if (-scrollY > bottom) {
         scrollY = textBox[4];
      }

      g.drawString("返回", 0, 175, 0);
   }

   private static final void resetCreditsScroll() {
      Keys.clear();
      scrollY = textBox[4];
   }

   private static final void handleCancelKey() {
      if (Keys.isPressed(65536)) {
         popMenu();
         pushMenu(0);
      }

   }

   private static final void paintCredits(Graphics g) {
      Game.paintBackground(g, 0);
      g.setClip(0, 0, 176, 205);
      g.setColor(16777215);
      // Shares the help page's scroll logic but centers each line with anchor 65.
      int bottom = drawWrappedText(g, "示例-中国地区发行商&010－00000000&www.publisher.example&support@publisher.example", scrollY -= 3, textBox, 65);
      if (-scrollY > bottom) {
         scrollY = textBox[4];
      }

      g.drawString("返回", 0, 175, 0);
   }

   /**
    * Fills a band in the current color whose place depends on Game.hudMode: a bottom strip for
    * modes 0 and 1, a middle strip for mode 3, and none otherwise. When the area has more than one
    * box, it then draws the pointer at the center-baseline of the second box. areaId must be one
    * that getHitAreas recognizes, and the caller's color is restored at the end.
    */
   public static final void paintHighlight(Graphics g, int areaId, int pointerFrame, boolean active) {
      int color = g.getColor();
      int[][] areas = getHitAreas(areaId);
      switch(Game.hudMode) {
      case 0:
      case 1:
         g.fillRect(0, 155, 176, 50);
         break;
      case 3:
         g.fillRect(0, 92, 176, 20);
      }

      if (areas.length > 1) {
         int[] position = computePosition(areas[1], 65);
         Game.paintPointer(g, (byte)1, pointerFrame, position[0], position[1]);
      }

      g.setColor(color);
   }

   public static final int[][] getHitAreas(int areaId) {
      // Ids 327680 to 327683 select rows 0 to 3 of hitAreas; any other id returns null.
      switch(areaId) {
      case 327680:
         return hitAreas[0];
      case 327681:
         return hitAreas[1];
      case 327682:
         return hitAreas[2];
      case 327683:
         return hitAreas[3];
      default:
         return null;
      }
   }

   private static void openPage(int page) {
      // Runs on every push, including a re-push of a page already on the stack; most open routines
      // clear pending keys.
      switch(page) {
      case 0:
         openMainMenu();
         break;
      case 1:
         openRanking();
         break;
      case 2:
         openSettings();
         break;
      case 3:
         resetScroll();
         break;
      case 4:
         resetCreditsScroll();
         break;
      case 5:
         openExitConfirm();
      }

   }

   private static void handleInput(int page) {
      switch(page) {
      case 0:
         handleMenuKeys();
         break;
      case 1:
         handleRankingKeys();
         break;
      case 2:
         handleSettingsKeys();
         break;
      case 3:
         handleBackKey();
         break;
      case 4:
         handleCancelKey();
         break;
      case 5:
         handleExitConfirmKeys();
      }

   }

   private static void paintPage(Graphics g, int page) {
      switch(page) {
      case 0:
         paintSelectedLabel(g);
         break;
      case 1:
         paintRanking(g);
         break;
      case 2:
         paintSettings(g);
         break;
      case 3:
         paintHelp(g);
         break;
      case 4:
         paintCredits(g);
         break;
      case 5:
         paintExitConfirm(g);
      }

   }

   /**
    * Loads the records and two images into Game and builds a RankTable sized by the record count,
    * ready for paintRanking.
    */
   private static void openRanking() {
      Keys.clear();
      Game.loadRecords();
      Game.rankTable = new RankTable(Game.records.length, 3);
      Game.digitImage = Util.loadImage("shizi");
      Game.fontImage = Util.loadImage("font");
   }

   private static final void handleRankingKeys() {
      if (Keys.isPressed(65536)) {
         popMenu();
         pushMenu(0);
      }

   }

   private static final void paintRanking(Graphics g) {
      Game.paintBackground(g, 0);
      g.fillRect(0, 0, 102, 176);
      g.fillRect(102, 0, 102, 176);
      g.setClip(0, 0, 176, 205);
      if (Game.records.length != 0) {
         // The row count comes from rankTable, and each row reads records[rank], so that count
         // must not exceed records.length; rows are 20 pixels apart.
         byte count = Game.rankTable.size();

         for(int rank = 0; rank < count; ++rank) {
            g.setColor(16777215);
            g.drawString("第" + (rank + 1) + "名", 2, 5 + rank * 20, 0);
            Game.drawRecordName(g, Game.records[rank][1], new int[]{0, 50, 8 + rank * 20, 55, 12}, 0);
            Util.drawNumber(g, Game.digitImage, Game.records[rank][2], new int[]{0, 100, 8 + rank * 20, 55, 12}, 6, 10);
            // Name and number drawing change the clip, so the full-screen clip is restored after
            // each row.
            g.setClip(0, 0, 176, 205);
         }
      } else {
         g.setColor(16777215);
         g.drawString("没有任何记录快玩游戏留下的记录", 88, 102, 17);
      }

      g.drawString("返回", 0, 175, 0);
   }

   private static void openSettings() {
      Keys.clear();
   }

   private static final void handleSettingsKeys() {
      // The back key saves settings before returning to the main menu; either of two other keys
      // toggles difficulty.
      if (Keys.isPressed(65536)) {
         Game.saveSettings();
         popMenu();
         pushMenu(0);
      } else if (Keys.isPressed(262144) || Keys.isPressed(512)) {
         Game.hardMode = !Game.hardMode;
      }

      // Pending keys are cleared on every call, whether or not a key was handled.
      Keys.clear();
   }

   private static final void paintSettings(Graphics g) {
      Game.paintBackground(g, 0);
      g.setColor(10987431);
      g.setColor(16777215);
      String label;
      if (Game.hardMode) {
         label = "难度：困难";
      } else {
         label = "难度：容易";
      }

      g.drawString(label, 88, 102, 17);
      g.drawString("返回", 0, 175, 0);
   }

   private static void loadImages() {
      // Loads only when images is null, so repeated calls reuse the array; after releaseImages the
      // next call loads again.
      if (images == null) {
         images = new Image[imagePaths.length];

         for(int index = 0; index < images.length; ++index) {
            images[index] = Util.loadImage(imagePaths[index]);
         }
      }

   }

   public static void releaseImages() {
      if (images != null) {
         for(int index = 0; index < images.length; ++index) {
            if (images[index] != null) {
               images[index] = null;
            }
         }

         images = null;
      }

   }

   // Draws one animation frame centered at (x, y) and returns the index of the next frame.
   private static int paintAnimation(Graphics g, int set, int animation, int frame, int x, int y) {
      // This local frameCount shadows the field and holds the number of frames in this animation.
      int frameCount = animations[set][animation].length;
      int partCount;
      if ((partCount = animations[set][animation][frame].length / 3) == 0) {
         partCount = 1;
      }

      for(int part = 0; part < partCount; ++part) {
         short offsetY;
         short offsetX;
         if (animations[set][animation][frame].length == 1) {
            offsetY = 0;
            offsetX = 0;
         } else {
            offsetX = animations[set][animation][frame][part * 3 + 1];
            offsetY = animations[set][animation][frame][part * 3 + 2];
         }

         short sprite = animations[set][animation][frame][part * 3];
         short transform = 0;
         // The optional sixth value is the transform code passed to drawSprite.
         if (spriteRects[sprite].length > 5) {
            transform = spriteRects[sprite][5];
         }

         // Subtracting half the sprite size centers each part on (x + dx, y + dy); spriteRects[0],
         // which is 176 by 208, drawn at (88, 102) lands with its top-left at (0, -2).
         drawSprite(g, images[spriteRects[sprite][0]], spriteRects[sprite][1], spriteRects[sprite][2], spriteRects[sprite][3], spriteRects[sprite][4], x + offsetX - spriteRects[sprite][3] / 2, y + offsetY - spriteRects[sprite][4] / 2, 20, transform);
      }

      // Returns frame + 1, wrapping to 0 after the last frame, so callers can keep the value to
      // animate.
      if (frame >= frameCount - 1) {
         frame = 0;
      } else {
         ++frame;
      }

      return frame;
   }

   // Draws a region of the image; transform 1-3 rotate by 90/180/270, 4 and 5 flip horizontally/vertically.
   private static void drawSprite(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform) {
      if (transform == 0) {
         // Unrotated: clips to the destination rectangle and shifts the whole image so that the
         // source region falls inside it.
         g.setClip(x, y, width, height);
         g.drawImage(image, x - srcX, y - srcY, anchor);
      } else {
         DirectGraphics directGraphics;
         int drawX;
         int drawY;
         int manipulation;
         if (transform == 1) {
            directGraphics = DirectUtils.getDirectGraphics(g);
            // A quarter turn swaps the region's width and height, so the clip is height by width.
            g.setClip(x, y, height, width);
            drawX = x - srcY;
            drawY = y - (image.getWidth() - srcX - width);
            manipulation = 90;
         } else if (transform == 2) {
            directGraphics = DirectUtils.getDirectGraphics(g);
            g.setClip(x, y, width, height);
            // After 180 degrees the region's left edge sits at image width - srcX - width; with
            // image width 100, srcX 10 and width 20 that is 70, so drawX = x - 70.
            drawX = x - (image.getWidth() - srcX - width);
            drawY = y - (image.getHeight() - srcY - height);
            manipulation = 180;
         } else if (transform == 3) {
            directGraphics = DirectUtils.getDirectGraphics(g);
            g.setClip(x, y, height, width);
            drawX = x - (image.getHeight() - srcY - height);
            drawY = y - srcX;
            manipulation = 270;
         } else if (transform == 4) {
            directGraphics = DirectUtils.getDirectGraphics(g);
            g.setClip(x, y, width, height);
            drawX = x - (image.getWidth() - srcX - width);
            drawY = y - srcY;
            // 90, 180 and 270 are DirectGraphics rotation values, and 8192 and 16384 are its
            // FLIP_HORIZONTAL and FLIP_VERTICAL.
            manipulation = 8192;
         } else {
            // Any code outside 0 to 5 draws nothing and returns before the clip is changed.
            if (transform != 5) {
               return;
            }

            directGraphics = DirectUtils.getDirectGraphics(g);
            g.setClip(x, y, width, height);
            drawX = x - srcX;
            drawY = y - (image.getHeight() - srcY - height);
            manipulation = 16384;
         }

         directGraphics.drawImage(image, drawX, drawY, anchor, manipulation);
      }

      // Restores the full-screen clip after drawing.
      g.setClip(0, 0, 176, 205);
   }
}
