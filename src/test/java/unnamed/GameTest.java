/*
 * Exercises the bundled game through the emulator and Platform: text wrapping, pausing, the
 * finishing key sequence, music and volume, text decoding, the sine table and font anchoring. The
 * game starts once for the whole class, with its records in a temporary folder. Tests share its
 * static App state, so each one leaves values such as App.volume as it found them. Screen changes
 * happen on the frame loop, so they are waited for through TestGame.await.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestGame.press;
import static unnamed.TestGame.release;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.b.f;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.App;

public class GameTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        TestGame.start(folder.getRoot());
    }

    @Test
    public void theGameScreenShowsItsTextWrappedToTheScreen() {
        // Wraps the game text at 240 and requires more than one line, so wrapping is really
        // exercised.
        final int lines = App.loadTextsFromBytes(App.toBytes(App.texts[0]), App.font, 240).length;
        assertTrue(Platform.instance.screen == App.gameScreen && lines > 1);
        // textCount changes only after paint has rebuilt the list, so it is awaited.
        TestGame.await(() -> App.textCount == lines);
    }

    // the pause band runs across the middle of the screen, where the game draws nothing else
    private static boolean bandDrawn() {
        // Rows 150 to 169 across the full 240-pixel width.
        return TestGame.lit(0, 150, 240, 170);
    }

    @Test
    public void escapePausesAndSpaceOrEnterResumes() {
        // Runs once for each resume key, each time from a fresh pause.
        for (final int resume : new int[] {KeyEvent.VK_SPACE, KeyEvent.VK_ENTER}) {
            press(KeyEvent.VK_ESCAPE);
            release(KeyEvent.VK_ESCAPE);
            // Both flags are checked right after the key events, without waiting for a frame.
            assertTrue(App.musicPaused && Platform.instance.paused);
            TestGame.await(GameTest::bandDrawn);

            press(resume);
            // While paused, the frame loop calls App.resumeMusic, so the resume is awaited rather
            // than checked at once.
            TestGame.await(() -> !Platform.instance.paused);
            release(resume);
            assertFalse(App.musicPaused);
            TestGame.await(() -> !bandDrawn());
        }
    }

    @Test
    public void theKeySequenceFinishesVibratesAndShowsTheMenuUntilFire() {
        // System.out is captured so the vibration's printed line can be checked, and it is
        // restored in finally even if a key throws.
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Down, down, down, up, left, right is the sequence that sets App.finished.
            for (final int code : new int[] {KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_UP,
                    KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT}) {
                press(code);
                release(code);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(App.finished);
        assertTrue(printed.toString().contains("vibrate 100 ms"));
        // The switch to the menu happens in the game screen's update, so it is awaited.
        TestGame.await(() -> Platform.instance.screen == App.menuScreen);

        // a key after the whole sequence starts it over
        press(KeyEvent.VK_SPACE);
        // Space is FIRE, so the menu's update clears finished and returns to the game.
        TestGame.await(() -> Platform.instance.screen == App.gameScreen);
        release(KeyEvent.VK_SPACE);
        assertFalse(App.finished);
    }

    @Test
    public void musicLoopsAtTheSetVolumeUntilStoppedAndNeedsAVolume() throws Exception {
        // A count of -1 becomes Sequencer.LOOP_CONTINUOUSLY through setLoopCount.
        App.playMusic("/tune.mid", -1);
        final Sequencer player = (Sequencer) App.musicPlayer;
        assertTrue(player.isRunning());
        assertEquals(Sequencer.LOOP_CONTINUOUSLY, player.getLoopCount());

        final List<ShortMessage> sent = new ArrayList<>();
        // A new transmitter with a recording receiver; setVolume sends to every transmitter, so
        // this one receives a full set.
        player.getTransmitter().setReceiver(new Receiver() {
            @Override public void send(final MidiMessage message, final long time) { sent.add((ShortMessage) message); }
            @Override public void close() { }
        });
        Platform.setVolume(player, App.volume);
        assertEquals(16, sent.size());
        for (int channel = 0; channel < 16; channel++) {
            final ShortMessage m = sent.get(channel);
            assertEquals(ShortMessage.CONTROL_CHANGE, m.getCommand());
            assertEquals(channel, m.getChannel());
            assertEquals(7, m.getData1());
            // At volume 50 each message carries 63.
            assertEquals(50 * 127 / 100, m.getData2());
        }

        App.stopMusic();
        assertFalse(player.isOpen());
        assertNull(App.musicPlayer);

        // A volume of 0 stops playMusic from creating a player; 50 is restored afterwards for the
        // other tests.
        App.volume = 0;
        App.playMusic("/tune.mid", -1);
        assertNull(App.musicPlayer);
        App.volume = 50;
    }

    @Test
    public void textsLoadFrom8BitAndUtf16AndWrapAtTheLastSpaceThatFits() {
        final String[] lines = {"ab", "cd"};
        // A null font with width 0 leaves lines unwrapped, and the 8-bit and the UTF-16 form with
        // a byte-order mark decode alike.
        assertArrayEquals(lines, App.loadTextsFromBytes("ab\ncd".getBytes(StandardCharsets.ISO_8859_1), null, 0));
        final byte[] utf16 = "\uFEFFab\ncd".getBytes(StandardCharsets.UTF_16BE);
        assertArrayEquals(lines, App.loadTextsFromBytes(utf16, null, 0));

        // The width fits "aaa bbb " but not the whole string, so the break falls at the space
        // after bbb and that space is dropped.
        final int width = App.font.stringWidth("aaa bbb ");
        assertArrayEquals(new String[] {"aaa bbb", "ccc"},
                App.loadTextsFromBytes(App.toBytes("aaa bbb ccc"), App.font, width));

        // A missing resource gives null rather than an empty array.
        assertNull(App.loadTextsFromResource("/missing.txt", null, 0));
    }

    @Test
    public void sinAndCosReadTheTable() {
        // 1024 stands for 1.0; sin(-30) equals sin(330), which is -512, so negative angles wrap to
        // the same entry.
        assertEquals(1024, App.sin(90));
        assertEquals(1024, App.cos(0));
        assertEquals(App.sin(330), App.sin(-30));
        assertEquals(-512, App.sin(-30));
    }

    @Test
    public void textIsDrawnLeftCentredOrRightOfXAndAroundYWith16() {
        final BitmapFont font = App.font;
        final int w = font.stringWidth("Hi"), h = font.height;
        // é lies outside the font's char range, so its width is 0.
        assertEquals(0, font.charWidth('\u00e9'));
        assertInside(0, 50, 50 + w, 20, 20 + h);
        // Anchor 17 is 1|16 and anchor 18 is 2|16. With w 10 and h 8, anchor 17 must stay within x
        // 45..55 and y 16..24, and anchor 18 within x 40..50.
        assertInside(17, 50 - w / 2, 50 - w / 2 + w, 20 - h / 2, 20 - h / 2 + h);
        assertInside(18, 50 - w, 50, 20 - h / 2, 20 - h / 2 + h);
    }

    // "Hi" drawn at 50, 20 with the anchor lights only pixels within x0..x1 and y0..y1
    private static void assertInside(final int anchor, final int x0, final int x1, final int y0, final int y1) {
        // f.a gives a black image, so any white pixel comes from drawString.
        final f image = f.a(100, 40);
        App.font.drawString(image.a(), "Hi", 50, 20, anchor);
        int lit = 0;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 100; x++) {
                // getRGB reports opaque white as 0xFFFFFFFF for this RGB image.
                if (image.a.getRGB(x, y) == 0xFFFFFFFF) {
                    lit++;
                    assertTrue(x >= x0 && x < x1 && y >= y0 && y < y1);
                }
            }
        }
        // Keeps the check from passing when nothing was drawn at all.
        assertTrue(lit > 0);
    }
}
