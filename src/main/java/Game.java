import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The canvas, its frame loop and the game state that the menu reads and sets. Record stores:
 * "settings" holds one record of one byte, 1 for hard mode; "progress" one record whose first
 * int is the stage; "ranking" a record a player, three ints each, [1] the name cell and [2] the
 * score.
 */
public final class Game extends Canvas implements Runnable {
   public static int stage;
   public static long frameDelay = 100L;
   public static boolean hardMode;
   public static int hudMode;
   public static int[][] records;
   public static RankTable rankTable;
   public static Image digitImage;
   public static Image fontImage;
   static GameMIDlet midlet;
   // The thread that runs the frames. It stops once it is no longer this one.
   static Thread loop;

   public void run() {
      while(loop == Thread.currentThread()) {
         update();
         repaint();

         try {
            Thread.sleep(frameDelay);
         } catch (InterruptedException e) {
         }
      }

   }

   // One frame: the menu reacts to the keys pressed since the last one.
   static void update() {
      Keys.nextFrame();
      GameMenu.update();
   }

   protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      GameMenu.paintStack(g);
      if (GameMenu.currentMenu == -1) {
         g.setColor(16777215);
         g.drawString(String.valueOf(stage), 88, 102, 17);
      }

   }

   protected void keyPressed(int keyCode) {
      Keys.press(keyCode);
   }

   public static void startStage(int number) {
      stage = number;
   }

   public static void loadProgress() {
      byte[][] data = readStore("progress");
      stage = data.length == 0 ? 0 : readInt(data[0], 0);
   }

   public static void quit() {
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
   }

   public static void paintBackground(Graphics g, int image) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 205);
      g.drawImage(GameMenu.images[image], 0, 0, 20);
   }

   static void loadSettings() {
      byte[][] data = readStore("settings");
      hardMode = data.length != 0 && data[0][0] == 1;
   }

   public static void saveSettings() {
      byte[] data = new byte[]{(byte)(hardMode ? 1 : 0)};

      try {
         RecordStore store = RecordStore.openRecordStore("settings", true);
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, 1);
         } else {
            store.setRecord(1, data, 0, 1);
         }

         store.closeRecordStore();
      } catch (RecordStoreException e) {
      }

   }

   // Reads the ranking, highest score first.
   public static void loadRecords() {
      byte[][] data = readStore("ranking");
      records = new int[data.length][];

      for(int index = 0; index < data.length; ++index) {
         records[index] = new int[]{readInt(data[index], 0), readInt(data[index], 4), readInt(data[index], 8)};

         for(int rank = index; rank > 0 && records[rank - 1][2] < records[rank][2]; --rank) {
            int[] row = records[rank];
            records[rank] = records[rank - 1];
            records[rank - 1] = row;
         }
      }

   }

   // Draws cell name of fontImage, whose cells are stacked top to bottom, each as high as the box.
   public static void drawRecordName(Graphics g, int name, int[] box, int anchor) {
      g.setClip(box[1], box[2], box[3], box[4]);
      g.drawImage(fontImage, box[1], box[2] - name * box[4], anchor);
   }

   // The dialogue pointer: a triangle pointing down at (x, y) that bobs with the frame.
   public static void paintPointer(Graphics g, byte kind, int frame, int x, int y) {
      y += frame % 4;
      g.setColor(16776960);
      g.fillTriangle(x - 4, y - 6, x + 4, y - 6, x, y);
   }

   // Every record of the store; none when there is no such store.
   private static byte[][] readStore(String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, false);
         RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
         byte[][] data = new byte[enumeration.numRecords()][];

         for(int index = 0; index < data.length; ++index) {
            data[index] = enumeration.nextRecord();
         }

         store.closeRecordStore();
         return data;
      } catch (RecordStoreException e) {
         return new byte[0][];
      }
   }

   private static int readInt(byte[] data, int offset) {
      return data[offset] << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }
}
