/*
 * Checks that settings are written to the EDV2 record when the MIDlet stops and read back on the
 * next start. It also checks that a record of the wrong length gives the defaults, and that a
 * saved sound-off setting stops music. Each test gets its own folder, so every run starts with no
 * record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telbelia.j2em.Emulator;

import app.App;

public class SettingsTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    // the game starting anew, as the program starts it
    private static void restart() {
        // Platform.instance is cleared before initialize runs, as in a fresh process.
        Platform.instance = null;
        new App().initialize();
    }

    @Test
    public void settingsAreSavedOnCloseAndReadBackOnTheNextStart() {
        TestGame.start(folder.getRoot());
        assertNull(Platform.loadRecords("EDV2"));
        assertEquals(50, App.volume);
        assertEquals(5000, App.timeout);
        assertEquals(BitmapFont.DEFAULTS[1][4], App.levels[1]);

        App.volume = 30;
        App.levels[1] = 7;
        // stopApp writes the record, and the app path places the file in the test folder.
        Emulator.getInstance().stopApp();
        assertTrue(new File(folder.getRoot(), "EDV2").isFile());
        restart();
        assertEquals(30, App.volume);
        assertEquals(7, App.levels[1]);

        // a record of another length falls back to the defaults
        Platform.saveRecords("EDV2", new byte[][] {new byte[12]});
        restart();
        assertEquals(50, App.volume);

        // sound off, volume 50: no music
        final byte[] d = new byte[36];
        // A zero-filled 36-byte record with 50 written at offset 4.
        Platform.writeInt(50, d, 4);
        Platform.saveRecords("EDV2", new byte[][] {d});
        restart();
        App.playMusic("/tune.mid", -1);
        assertEquals(50, App.volume);
        assertNull(App.musicPlayer);
    }
}
