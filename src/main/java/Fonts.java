import javax.microedition.lcdui.Font;

// Measures of the default font, which the menu's text is drawn in.
public final class Fonts {
   public static final int lineHeight = Font.getDefaultFont().getHeight();
   // Added to a line's middle, it gives the baseline that centres the line there.
   public static final int baselineOffset = Font.getDefaultFont().getBaselinePosition() - lineHeight / 2;
}
