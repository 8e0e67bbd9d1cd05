/*
 * Checks the emulator against the bundled game and against Probe canvases: first frame, restart,
 * key and mouse routing, show and hide order, and one frame per repaint request. All tests share
 * one Emulator, one frame counter and the game started once before them. Each test therefore shows
 * its own Probe before using it.
 */
package com.telbelia.j2em;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TestGame.press;
import static unnamed.TestGame.release;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.b.a_2;
import javax.microedition.b.e;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.App;
import unnamed.TestGame;

public class EmulatorTest {

    /**
     * One folder for the whole class, holding the game's records while it runs.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static final Emulator emulator = Emulator.getInstance();
    private static final AtomicInteger framesDrawn = new AtomicInteger();
    /**
     * Only a source for synthetic MouseEvents; it is never shown.
     */
    private static final JPanel source = new JPanel();

    // a canvas that records what reaches it; a release keeps its place negated
    static final class Probe extends a_2 {
        /**
         * Starting at 1, a value no key code here uses, so a change to 0 or -5 is visible.
         */
        int pressed = 1, released = 1, paints;
        int[] pointer;
        boolean shown, hidden;

        @Override public void b(final e g) { paints++; }
        @Override public void e(final int keyCode) { pressed = keyCode; }
        @Override public void f(final int keyCode) { released = keyCode; }
        @Override public void g() { shown = true; }
        @Override public void c() { hidden = true; }
        @Override public void a(final int x, final int y) { pointer = new int[] {x, y}; }
        @Override public void j(final int x, final int y) { pointer = new int[] {-x, -y}; }
    }

    @BeforeClass
    public static void start() {
        // Counts frames so eachRepaintRequestPaintsOneFrame can compare before and after.
        emulator.setListener(new FrameListener() {
            @Override public void frameDrawn() { framesDrawn.incrementAndGet(); }
            @Override public void stopped() { }
        });
        TestGame.start(folder.getRoot());
        // from here on only the probes ask for frames
        App.instance.stopThread();
    }

    @Test
    public void startingTheMidletByNamePaintsAFirstFrameAndTellsTheListener() {
        // Some pixel of the 240 by 320 frame is not black.
        assertTrue(TestGame.lit(0, 0, 240, 320));
        assertTrue(framesDrawn.get() > 0);
    }

    @Test
    public void theMidletStartsAgainAfterItIsStoppedOnOneRenderThread() {
        // A stop and start must leave exactly one thread named J2eM.UI-Thread, checked below.
        emulator.stopApp();
        emulator.startApp("app.App");
        // Stopped again so the probe's own d() is the only source of frames.
        App.instance.stopThread();
        final Probe probe = new Probe();
        emulator.setDisplayable(probe);
        probe.d();
        TestGame.await(() -> probe.paints > 0);
        TestGame.await(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("J2eM.UI-Thread")).count() == 1);
    }

    @Test
    public void keysReachTheShownCanvasAsTheirMappedCodes() {
        final Probe probe = new Probe();
        emulator.setDisplayable(probe);

        // Space, with no binding made here, reaches the probe as FIRE's code -5.
        press(KeyEvent.VK_SPACE);
        release(KeyEvent.VK_SPACE);
        assertEquals(-5, probe.pressed);
        assertEquals(-5, probe.released);
        // Once Q is bound to FIRE it also gives -5; A has no binding and arrives as 0.
        emulator.getKeyHandler().bindKey("Q", "FIRE");
        press(KeyEvent.VK_Q);
        assertEquals(-5, probe.pressed);
        press(KeyEvent.VK_A);
        assertEquals(0, probe.pressed);

        // With no displayable, UP's -1 must not arrive, so pressed keeps the 0 left by A.
        emulator.setDisplayable(null);
        press(KeyEvent.VK_UP);
        assertEquals(0, probe.pressed);
    }

    @Test
    public void clicksReachTheShownCanvasAtTheirPlace() {
        final Probe probe = new Probe();
        emulator.setDisplayable(probe);
        // A press at 12,34 arrives unchanged; a release at 5,6 is stored by the probe as -5,-6.
        emulator.mouseHandler.mousePressed(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, 12, 34, 1, false));
        assertArrayEquals(new int[] {12, 34}, probe.pointer);
        emulator.mouseHandler.mouseReleased(new MouseEvent(source, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 6, 1, false));
        assertArrayEquals(new int[] {-5, -6}, probe.pointer);

        emulator.setDisplayable(null);
        // With no canvas the click is dropped, so pointer keeps the values from the release.
        emulator.mouseHandler.mousePressed(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 2, 1, false));
        assertArrayEquals(new int[] {-5, -6}, probe.pointer);
    }

    @Test
    public void aNewDisplayableIsShownAndTheOldOneHidden() {
        final Probe first = new Probe(), second = new Probe();
        emulator.setDisplayable(first);
        emulator.setDisplayable(second);
        // first saw both its show and its hide; second has only been shown.
        assertTrue(first.shown && first.hidden);
        assertTrue(second.shown && !second.hidden);
    }

    @Test
    public void eachRepaintRequestPaintsOneFrame() {
        final Probe probe = new Probe();
        emulator.setDisplayable(probe);
        // This first wait lets any frame caused by setDisplayable finish before counting starts.
        emulator.waitForRepaint();
        final int paints = probe.paints, frames = framesDrawn.get();

        probe.d();
        emulator.waitForRepaint();
        // The second wait must add nothing, so one d() call gives one paint and one listener call.
        emulator.waitForRepaint();
        assertEquals(paints + 1, probe.paints);
        assertEquals(frames + 1, framesDrawn.get());
    }
}
