/*
 * Drives the game inside the MicroEmulator headless host, each test in a fresh copy loaded by
 * FreshStart. start launches the MIDlet, stops its frame loop and leaves the test to step frames
 * itself: press hands a key to the host, waits with settle until the canvas has received it, then
 * runs Game.update so that frame sees it. Screens are checked by painting the current canvas into
 * a 176 x 208 image and comparing rows or pixels with images drawn the same way, or by reading the
 * statics of Game and GameMenu. save writes records in the int layout that Game reads back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

@RunWith(FreshStart.class)
public class GameTest {
   /**
    * These are the codes that Keys.press maps: -1 up, -2 down, -5 centre, -6 the left soft key
    * (BACK), -7 the right soft key (OK).
    */
   private static final int UP = -1, DOWN = -2, CENTRE = -5, BACK = -6, OK = -7;
   /**
    * Null until the first start, so a second start in the same test re-initialises the MIDlet
    * through the running host instead of launching the host again.
    */
   private Display display;

   // Starts the game as the phone does, then runs its frames in place of its loop.
   private void start() throws InterruptedException {
      if (display == null) {
         Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
      } else {
         ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
      }

      // Clearing Game.loop ends run's loop after its current frame, and join waits for that.
      // Otherwise its own Keys.nextFrame could take a press before the test's Game.update sees it.
      Thread loop = Game.loop;
      Game.loop = null;
      loop.join();
      // Read only now, since the current MIDlet is known once startApp has run.
      display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
      settle();
   }

   // Waits until the host has handled every event queued so far.
   private void settle() throws InterruptedException {
      // callSerially runs after the events already queued, so when the latch opens, earlier key
      // events have reached Keys.press.
      CountDownLatch done = new CountDownLatch(1);
      display.callSerially(done::countDown);
      done.await();
   }

   // Presses each key on the phone in turn, a frame each.
   private void press(int... keyCodes) throws InterruptedException {
      for(int keyCode : keyCodes) {
         // One press, one frame: UP, UP moves twice, where two presses in a single frame would
         // merge into one bit.
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
         settle();
         Game.update();
      }
   }

   private Image paint() {
      Image screen = Image.createImage(176, 208);
      ((Game)display.getCurrent()).paint(screen.getGraphics());
      return screen;
   }

   /**
    * Full-width rows from y, row by row: index / 176 is the row and index % 176 the column.
    */
   private static int[] rows(Image image, int y, int height) {
      int[] pixels = new int[176 * height];
      image.getRGB(pixels, 0, 176, 0, y, 176, height);
      return pixels;
   }

   private static int pixel(Image image, int x, int y) {
      // The mask drops the alpha byte, so only RGB is compared.
      return rows(image, y, 1)[x] & 16777215;
   }

   // Checks that the screen's rows from top on show nothing but text in white at (x, y) on the menu art.
   private void assertText(String text, int x, int y, int anchor, int top) {
      Image expected = Image.createImage(176, 208);
      Graphics g = expected.getGraphics();
      g.drawImage(GameMenu.images[0], 0, 0, 20);
      g.setColor(16777215);
      g.drawString(text, x, y, anchor);
      // Only the lineHeight rows from top are compared, so text elsewhere on the screen does not
      // matter.
      assertArrayEquals(rows(expected, top, Fonts.lineHeight), rows(paint(), top, Fonts.lineHeight));
   }

   private void assertLabel(String label) {
      // Anchor 33 is HCENTER | BOTTOM, so the label ends at row 193 and starts lineHeight rows
      // above it.
      assertText(label, 88, 193, 33, 193 - Fonts.lineHeight);
   }

   // The first row, the leftmost and the rightmost column of the text box that the text reaches.
   private int[] ink() {
      int[] box = rows(paint(), 5, 160);
      int[] ink = {-1, 176, -1};

      for(int index = box.length - 1; index >= 0; --index) {
         int x = index % 176;
         // Ink is any pixel in columns 5 to 170 that differs from the row's first pixel, at (0,
         // 5). The loop runs backwards, so the last hit, the lowest index, sets the top row, while
         // min and max keep the widest columns. Example: index 176 * 10 + 50 gives row 15, column
         // 50.
         if (x >= 5 && x < 171 && box[index] != box[0]) {
            ink = new int[]{5 + index / 176, Math.min(x, ink[1]), Math.max(x, ink[2])};
         }
      }

      // With no ink it stays {-1, 176, -1}.
      return ink;
   }

   // The text rises 3 pixels a frame, leaves the box at the top and comes back in from below.
   private void assertScrolls() {
      for(int frame = 0; frame < 20; ++frame) {
         // Each paint advances the text here, with no update in between.
         paint();
      }

      // Rows 100 to 159 of one paint equal rows 97 to 156 of the next: the text moved up 3 pixels.
      assertArrayEquals(rows(paint(), 100, 60), rows(paint(), 97, 60));
      int frames = 0;

      while(ink()[0] != -1) {
         // Every ink() call paints once. The 300 bound makes the test fail instead of looping
         // forever.
         assertTrue(++frames < 300);
      }

      while(ink()[0] == -1) {
         assertTrue(++frames < 300);
      }

      // The first ink row after the gap is below 150, near the bottom of the 5 to 164 band, so the
      // text comes back from below.
      assertTrue(ink()[0] > 150);
   }

   // The menu is left and the stage runs at the game's frame rate.
   private static void assertStageStarted(int stage) {
      assertEquals(-1, GameMenu.currentMenu);
      assertEquals(stage, Game.stage);
      // The frame delay started at 100; a stage runs at 70.
      assertEquals(70L, Game.frameDelay);
   }

   private static void save(String name, int... values) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      for(int value : values) {
         // DataOutputStream writes big-endian ints, the order Game.readInt decodes.
         out.writeInt(value);
      }

      RecordStore store = RecordStore.openRecordStore(name, true);
      store.addRecord(bytes.toByteArray(), 0, bytes.size());
      store.closeRecordStore();
   }

   private static Image strip(int width, int height, int count, int color) {
      int[] pixels = new int[width * height];

      for(int index = 0; index < pixels.length; ++index) {
         // With 10 cells, the value rises by column: digit d of a 60-wide strip, columns 6d to 6d
         // + 5, is color + d. Otherwise it rises by row: strip(55, 36, 3, c) gives name cells of
         // 12 rows each, values c, c + 1, c + 2.
         pixels[index] = color + (count == 10 ? index % width / (width / 10) : index / width / (height / count));
      }

      return Image.createRGBImage(pixels, width, height, false);
   }

   @Test
   public void startShowsTheMainMenu() throws Exception {
      start();
      assertEquals(0, GameMenu.currentMenu);
      assertLabel("新游戏");
   }

   @Test
   public void upAndDownMoveThroughTheLabelsAndWrap() throws Exception {
      start();
      press(DOWN);
      // A press moves once, not again in the frames after it.
      Game.update();
      assertLabel("继续游戏");
      press(UP, UP);
      assertLabel("退出");
      press(DOWN);
      assertLabel("新游戏");
   }

   @Test
   public void newGameStartsStageZero() throws Exception {
      start();
      press(OK);
      assertStageStarted(0);
   }

   @Test
   public void continueStartsTheSavedStage() throws Exception {
      start();
      save("progress", 3);
      press(DOWN, CENTRE);
      assertStageStarted(3);
   }

   @Test
   public void continueWithNothingSavedStartsStageZero() throws Exception {
      start();
      // As if a stage had been played before.
      Game.stage = 5;
      press(DOWN, OK);
      assertStageStarted(0);
   }

   @Test
   public void rankingShowsTheRecordsHighestScoreFirst() throws Exception {
      start();
      save("ranking", 1, 0, 10);
      save("ranking", 2, 1, 30);
      save("ranking", 3, 2, 20);
      press(DOWN, DOWN, OK);
      assertEquals(1, GameMenu.currentMenu);
      Game.fontImage = strip(55, 36, 3, 1048576);
      Game.digitImage = strip(60, 10, 10, 2097152);
      Image screen = paint();
      // Sorted by score, 30, 20, 10, the rows are name cells 2, 1, 0 in the saved order. The
      // entries are read as {name cell, first digit, second digit}: 30 gives 3 and 0, and an entry
      // without a pixel of the expected colour fails.
      int[][] expected = {{1, 3, 0}, {2, 2, 0}, {0, 1, 0}};

      for(int rank = 0; rank < 3; ++rank) {
         int y = 8 + rank * 20;
         assertEquals(1048576 + expected[rank][0], pixel(screen, 50, y));
         assertEquals(2097152 + expected[rank][1], pixel(screen, 100, y));
         assertEquals(2097152 + expected[rank][2], pixel(screen, 106, y));
         // Digits are 6 wide, so x 112 would hold a third digit; it stays black.
         assertEquals(0, pixel(screen, 112, y));
      }
   }

   @Test
   public void emptyRankingSaysSoOnTheDarkPanels() throws Exception {
      start();
      press(DOWN, DOWN, OK);
      assertEquals(0, Game.records.length);
      int[] text = rows(paint(), 102, Fonts.lineHeight);
      int lit = 0;

      for(int index = 0; index < text.length; ++index) {
         lit += (text[index] & 16777215) != 0 ? 1 : 0;
      }

      // More than 100 lit pixels in the text band show that a message is drawn when there are no
      // records.
      assertTrue(lit > 100);
   }

   @Test
   public void settingsSwitchTheDifficultyAndTheNextStartReadsItBack() throws Exception {
      start();
      // Four UPs wrap 0, 5, 4, 3, 2, reaching label 2, which opens page 2.
      press(UP, UP, UP, UP, OK);
      assertEquals(2, GameMenu.currentMenu);
      assertText("难度：容易", 88, 102, 17, 102);
      press(OK);
      assertText("难度：困难", 88, 102, 17, 102);
      press(Canvas.KEY_NUM5);
      assertFalse(Game.hardMode);
      // The second NUM5 sets hard mode again before BACK, so the store should end up holding 1.
      press(Canvas.KEY_NUM5, BACK);
      assertEquals(0, GameMenu.currentMenu);
      // A new start of the game knows nothing but what the record store keeps.
      Game.hardMode = false;
      start();
      // The second start reads this back through Game.loadSettings.
      assertTrue(Game.hardMode);
   }

   @Test
   public void helpRisesAndComesBackFromBelow() throws Exception {
      start();
      press(UP, UP, UP, OK);
      assertEquals(3, GameMenu.currentMenu);
      assertScrolls();
   }

   @Test
   public void creditsScrollCentred() throws Exception {
      start();
      press(UP, UP, OK);
      assertEquals(4, GameMenu.currentMenu);
      assertScrolls();
      int[] ink = ink();
      // The ink's middle column lies within 2 pixels of 88, half the 176-pixel width.
      assertEquals(88, (ink[1] + ink[2]) / 2, 2);
   }

   @Test
   public void exitAsksOverTheShadedArtAndEndsTheMIDlet() throws Exception {
      start();
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      press(UP, OK);
      assertEquals(5, GameMenu.currentMenu);
      int art = pixel(GameMenu.images[0], 0, 0);
      int shaded = pixel(paint(), 5, 5);
      // Red and blue are about 6/10 of the art's, within 1.
      assertEquals((art >> 16) * 6 / 10, shaded >> 16, 1);
      assertEquals((art & 255) * 6 / 10, shaded & 255, 1);
      press(CENTRE);
      assertEquals(-1, GameMenu.currentMenu);
      // After quitting, the host's current MIDlet is no longer the one that was started.
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
   }

   @Test
   public void backReturnsToTheMainMenuFromEveryPage() throws Exception {
      start();
      press(UP);

      // The UP before the loop puts the cursor on label 5; each later UP moves it one label lower,
      // so pages 5 to 1 are opened in turn.
      for(int page = 5; page >= 1; --page) {
         press(OK);
         assertEquals(page, GameMenu.currentMenu);
         press(BACK);
         assertEquals(0, GameMenu.currentMenu);
         press(UP);
      }

      // The main menu is the one page left: starting a game leaves no page open.
      press(UP, OK);
      assertEquals(-1, GameMenu.currentMenu);
   }

   @Test
   public void aPageAlreadyOpenIsCutBackToNotPushedTwice() throws Exception {
      start();
      GameMenu.pushMenu(3);
      GameMenu.pushMenu(0);
      assertEquals(0, GameMenu.currentMenu);
      press(OK);
      // OK from the main menu leaves no page, so page 3 is no longer beneath it.
      assertEquals(-1, GameMenu.currentMenu);
   }

   @Test
   public void hitAreasAndHighlight() throws Exception {
      start();
      assertEquals(160, GameMenu.getHitAreas(327681)[1][1]);
      assertEquals(50, GameMenu.getHitAreas(327683)[0][1]);
      assertNull(GameMenu.getHitAreas(327679));
      // The ids on either side of those used above, 327679 and 327684, give no areas.
      assertNull(GameMenu.getHitAreas(327684));
      Image screen = Image.createImage(176, 208);
      Graphics g = screen.getGraphics();
      g.setColor(255);
      GameMenu.paintHighlight(g, 327681, 0, true);
      assertEquals(255, g.getColor());
      assertEquals(255, pixel(screen, 0, 155));
      assertEquals(255, pixel(screen, 175, 204));
      // Rows 155 to 204 are filled across the full width in the colour already set, and the colour
      // is left as it was. Row 154 keeps the white of a new image.
      assertEquals(16777215, pixel(screen, 0, 154));
      // The pointer stands at the middle of the second rectangle, {160, 131, 16, 16}.
      assertEquals(16776960, pixel(screen, 168, 139 + Fonts.baselineOffset - 1));
      screen = Image.createImage(176, 208);
      GameMenu.paintHighlight(screen.getGraphics(), 327683, 0, true);
      // With 327683 nothing yellow is drawn at that point.
      assertEquals(16777215, pixel(screen, 168, 139 + Fonts.baselineOffset - 1));
   }

   @Test
   public void wrappedTextBreaksAtTheBoxWidthAndAtAmpersands() throws Exception {
      start();
      Image screen = Image.createImage(176, 208);
      Graphics g = screen.getGraphics();
      int width = g.getFont().charWidth('一');
      // Width 3 * width + 1 holds three characters but not four.
      int[] box = {-1, 10, 20, 3 * width + 1, 100};
      // 一二三 fills the width, 四 ends at the '&', 五 is the last line.
      assertEquals(20 + 3 * (Fonts.lineHeight + 2), GameMenu.drawWrappedText(g, "一二三四&五", 0, box, 20));
      Image moved = Image.createImage(176, 208);
      // An offset of 4 moves the drawing 4 rows down but returns the same y.
      assertEquals(20 + 3 * (Fonts.lineHeight + 2), GameMenu.drawWrappedText(moved.getGraphics(), "一二三四&五", 4, box, 20));
      assertArrayEquals(rows(screen, 20, 40), rows(moved, 24, 40));
   }

   @Test
   public void imagesLoadOnceAndAgainAfterRelease() throws Exception {
      start();
      Image[] loaded = GameMenu.images;
      GameMenu.prepareImages();
      assertSame(loaded, GameMenu.images);
      GameMenu.releaseImages();
      assertNull(GameMenu.images);
      GameMenu.prepareImages();
      assertEquals(176, GameMenu.images[0].getWidth());
   }

   @Test
   public void spritesTurnAndFlipThroughDirectGraphics() throws Exception {
      start();
      // Top left 1, top right 2, bottom left 3, bottom right 4, each 2 x 1.
      GameMenu.images = new Image[]{Image.createRGBImage(new int[]{1, 1, 2, 2, 3, 3, 4, 4}, 4, 2, false)};
      // For transforms 1-5: the drawn sprite's width, then its top left and top right pixels.
      int[][] expected = {{2, 2, 4}, {4, 4, 3}, {2, 3, 1}, {4, 2, 1}, {4, 3, 4}};

      for(int transform = 1; transform <= 5; ++transform) {
         GameMenu.spriteRects = new short[][]{{0, 0, 0, 4, 2, (short)transform}};
         Image screen = paint();
         int[] drawn = expected[transform - 1];
         // The test sets no background, so these pixels show only the sprite. Transforms 1 to 5
         // come out as counter-clockwise turns of 90, 180 and 270, then left-right and top-bottom
         // flips. Example: a 90 turn makes the right column the top row, 2 then 4, and leaves it 2
         // wide.
         assertEquals(drawn[1], pixel(screen, 86, 101));
         assertEquals(drawn[2], pixel(screen, 86 + drawn[0] - 1, 101));
      }
   }
}
