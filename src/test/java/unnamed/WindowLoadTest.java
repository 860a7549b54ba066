package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import game.CMIDlet;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import org.junit.Test;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;

/**
 * MicroEmulator's window (org.microemu.app.Main) loads the game through its own class loader, which rewrites every
 * class with an old ASM; the headless tests use the system class loader and skip that. This runs the same rewrite over
 * every class the build made (a lambda, for one, breaks it), so the window can load them all.
 */
public class WindowLoadTest {
  @Test
  public void everyGameClassPassesTheEmulatorsInstrumentation() throws Exception {
    // The code source must be a directory of class files: the walk below lists files and does not
    // open a jar.
    File root = new File(CMIDlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // More than one class is required, so an almost empty directory cannot pass.
    assertTrue(instrumentAll(root) > 1);
  }

  private static int instrumentAll(File dir) throws Exception {
    int n = 0;
    for (File f : dir.listFiles()) {
      if (f.isDirectory()) {
        n += instrumentAll(f);
      } else if (f.getName().endsWith(".class")) {
        try (InputStream in = new FileInputStream(f)) {
          // A null result counts as a failed rewrite, just like a thrown exception.
          if (ClassPreprocessor.instrument(in, new InstrumentationConfig()) == null) fail("no class out of " + f);
        } catch (RuntimeException e) {
          // The ASM exception is wrapped so the failure names the class file.
          throw new AssertionError("MicroEmulator cannot instrument " + f + ": " + e, e);
        }
        n++;
      }
    }
    return n;
  }
}
