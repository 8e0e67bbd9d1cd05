/*
 * Test helpers. start launches the game with its records in a given folder and waits for its first
 * non-black frame. The others check regions of the emulator's image, wait for conditions frame by
 * frame, and send synthetic key events straight to the key handler.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JPanel;

import com.telbelia.j2em.Emulator;

// starts the game through the emulator, as Main does, with its records in a folder of the test's
public final class TestGame {

    /**
     * Only a source for KeyEvents; it need not be visible or focused.
     */
    private static final JPanel window = new JPanel();

    public static void start(final File folder) {
        Emulator.getInstance().setAppPath(folder + File.separator + "%s");
        Emulator.getInstance().startApp("app.App");
        // 240 by 320 is the whole frame the tests assume.
        await(() -> lit(0, 0, 240, 320));
    }

    // some pixel of the frame within x0..x1, y0..y1 is not black
    public static boolean lit(final int x0, final int y0, final int x1, final int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Masking off alpha tests only the colour, so black reads as 0.
                if ((Emulator.getInstance().getImage().getRGB(x, y) & 0xFFFFFF) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void await(final BooleanSupplier condition) {
        // Checks for up to 5 seconds with one repaint wait per check, then asserts once more so a
        // timeout fails the test.
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Emulator.getInstance().waitForRepaint();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void press(final int code) {
        Emulator.getInstance().getKeyHandler().keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    public static void release(final int code) {
        Emulator.getInstance().getKeyHandler().keyReleased(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }
}
