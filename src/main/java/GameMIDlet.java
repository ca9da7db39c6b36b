import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// What the phone's MIDP host starts: the canvas, the saved setting, the main menu and the frame loop.
public final class GameMIDlet extends MIDlet {
   protected void startApp() {
      Game game = new Game();
      game.setFullScreenMode(true);
      Display.getDisplay(this).setCurrent(game);
      Game.midlet = this;
      Game.loadSettings();
      GameMenu.prepareImages();
      GameMenu.pushMenu(0);
      Game.loop = new Thread(game);
      Game.loop.start();
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      Game.loop = null;
   }
}
