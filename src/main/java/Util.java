import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Util {
   public static Image loadImage(String name) {
      try {
         return Image.createImage("/" + name + ".png");
      } catch (IOException e) {
         throw new RuntimeException("no image " + name);
      }
   }

   // Fills the area with argb, blended over what is drawn there by its alpha byte.
   public static void fillShade(Graphics g, int x, int y, int width, int height, int argb) {
      int[] pixels = new int[width * height];

      for(int index = 0; index < pixels.length; ++index) {
         pixels[index] = argb;
      }

      g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, 20);
   }

   public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Draws value in decimal from left to right in the box {id, x, y, width, height}, clipped to it.
    * The digit strip holds 0-9 side by side, each digitWidth x digitHeight.
    */
   public static void drawNumber(Graphics g, Image digits, int value, int[] box, int digitWidth, int digitHeight) {
      String text = String.valueOf(value);

      for(int index = 0; index < text.length(); ++index) {
         int x = box[1] + index * digitWidth;
         g.setClip(box[1], box[2], box[3], box[4]);
         g.clipRect(x, box[2], digitWidth, digitHeight);
         g.drawImage(digits, x - (text.charAt(index) - '0') * digitWidth, box[2], 20);
      }
   }
}
