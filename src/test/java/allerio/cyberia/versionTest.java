/*
 * Redirects System.out to a buffer, runs version.main, and checks that the trimmed output equals
 * version.version_.
 */
package allerio.cyberia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class versionTest {

  @Test
  void mainPrintsTheVersion() {
    PrintStream out_ = System.out;
    ByteArrayOutputStream printed_ = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed_));
    try {
      version.main(new String[0]);
    } finally {
      // Restoring in finally keeps later output out of the buffer even if main throws.
      System.setOut(out_);
    }
    assertEquals(version.version_, printed_.toString().trim());
  }
}
