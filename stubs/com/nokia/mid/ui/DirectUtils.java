// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the member that the
// game calls, drawing through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
   public static DirectGraphics getDirectGraphics(final Graphics g) {
      return new DirectGraphics() {
         public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform(manipulation), x, y, anchor);
         }
      };
   }

   // Sprite's turns are clockwise, so a counter-clockwise 90 is its 270.
   private static int transform(int manipulation) {
      switch(manipulation) {
      case 90:
         return Sprite.TRANS_ROT270;
      case 180:
         return Sprite.TRANS_ROT180;
      case 270:
         return Sprite.TRANS_ROT90;
      case 8192:
         return Sprite.TRANS_MIRROR;
      case 16384:
         return Sprite.TRANS_MIRROR_ROT180;
      default:
         return Sprite.TRANS_NONE;
      }
   }
}
