import javax.microedition.lcdui.Canvas;

/**
 * The keys as bits: 4 up, 8 down, 512 the 5 key, 65536 left soft key, 131072 centre key, 262144
 * right soft key. A press waits for the next frame, and that frame alone sees it.
 */
public final class Keys {
   private static int waiting;
   private static int pressed;

   static synchronized void press(int keyCode) {
      switch(keyCode) {
      case -1:
         waiting |= 4;
         break;
      case -2:
         waiting |= 8;
         break;
      case -5:
         waiting |= 131072;
         break;
      case -6:
         waiting |= 65536;
         break;
      case -7:
         waiting |= 262144;
         break;
      case Canvas.KEY_NUM5:
         waiting |= 512;
      }
   }

   // Starts a frame: the presses since the last one become the ones that it sees.
   static synchronized void nextFrame() {
      pressed = waiting;
      waiting = 0;
   }

   public static boolean isPressed(int mask) {
      return (pressed & mask) != 0;
   }

   public static synchronized void clear() {
      waiting = 0;
      pressed = 0;
   }
}
