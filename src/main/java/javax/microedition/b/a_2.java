/*
 * Base canvas that games subclass: b paints, the int callbacks receive key, pointer and show or
 * hide events, and d requests a repaint through the emulator rather than painting at once. Each
 * callback does nothing unless overridden, so a subclass overrides only what it needs.
 */
package javax.microedition.b;

import com.telbelia.j2em.Emulator;

// the canvas
public abstract class a_2 extends c {

    // key codes in KeyHandler's order
    public static final int[] g = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -5, -6, -7, 42, 35};

    /**
     * Must stay index-aligned with g, since e(String) returns g at the name's index.
     */
    private static final String[] keyNames = {"NUM0", "NUM1", "NUM2", "NUM3", "NUM4", "NUM5", "NUM6", "NUM7",
            "NUM8", "NUM9", "UP", "DOWN", "LEFT", "RIGHT", "FIRE", "SOFT1", "SOFT2", "STAR", "POUND"};

    // key code for a key name, 0 for an unknown name
    public static int e(final String name) {
        // For "FIRE", index 14 gives -5; for "STAR", index 17 gives 42.
        for (int i = 0; i < keyNames.length; i++) {
            if (keyNames[i].equals(name)) {
                return g[i];
            }
        }
        return 0;
    }

    // paint
    public abstract void b(e g);

    // key pressed
    public void e(final int keyCode) {
    }

    // key released
    public void f(final int keyCode) {
    }

    // shown
    public void g() {
    }

    // hidden
    public void c() {
    }

    // pointer pressed
    public void a(final int x, final int y) {
    }

    // pointer released
    public void j(final int x, final int y) {
    }

    // repaint
    public final void d() {
        // Only marks the frame dirty; EmulatorTest expects exactly one paint for each request.
        Emulator.getInstance().markDirty();
    }
}
