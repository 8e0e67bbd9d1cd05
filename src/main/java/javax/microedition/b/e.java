/*
 * Thin drawing wrapper over one Graphics2D: colour, filled rectangles, clip and translation. The
 * summed translation is kept here, so f and g can report the current origin.
 */
package javax.microedition.b;

import java.awt.Color;
import java.awt.Graphics2D;

// graphics
public class e {

    private final Graphics2D graphics;
    private int originX, originY;

    /**
     * Package-private, so callers get one from f.a().
     */
    e(final Graphics2D graphics) {
        this.graphics = graphics;
    }

    // colour, 0xRRGGBB
    public void a(final int rgb) {
        // Color(int) keeps only the low 24 bits and is always opaque.
        graphics.setColor(new Color(rgb));
    }

    // fill rectangle
    public void d(final int x, final int y, final int w, final int h) {
        graphics.fillRect(x, y, w, h);
    }

    // clip
    public void e(final int x, final int y, final int w, final int h) {
        // setClip replaces the previous clip and is measured from the translated origin.
        graphics.setClip(x, y, w, h);
    }

    // translate
    public void a(final int dx, final int dy) {
        graphics.translate(dx, dy);
        // a(10,5) followed by a(-3,0) leaves f()=7 and g()=5.
        originX += dx;
        originY += dy;
    }

    public int f() {
        return originX;
    }

    public int g() {
        return originY;
    }
}
