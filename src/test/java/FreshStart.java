import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Assert;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.app.Headless;

/**
 * Runs each test with the game, the host and the test loaded anew, so that each one starts from
 * a phone just switched on: the game's state is static, as on a phone, and would else carry over.
 */
public final class FreshStart extends BlockJUnit4ClassRunner {
   public FreshStart(Class type) throws InitializationError {
      super(type);
   }

   protected Statement methodInvoker(final FrameworkMethod method, Object test) {
      return new Statement() {
         public void evaluate() throws Throwable {
            URL[] path = {where(Headless.class), where(GameMIDlet.class), where(getTestClass().getJavaClass()), where(Assert.class)};
            Class type = new URLClassLoader(path, null).loadClass(getTestClass().getName());

            try {
               type.getMethod(method.getName()).invoke(type.newInstance());
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         }
      };
   }

   private static URL where(Class type) {
      return type.getProtectionDomain().getCodeSource().getLocation();
   }
}
