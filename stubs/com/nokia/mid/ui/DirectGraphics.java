// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member that
// the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
   /** Draws the whole image turned counter-clockwise by 90, 180 or 270, or flipped left-right (8192) or top-bottom (16384). */
   void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
