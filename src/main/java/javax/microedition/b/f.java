/*
 * Off-screen image: a fixed-size RGB buffer that starts black and has no alpha.
 */
package javax.microedition.b;

import java.awt.image.BufferedImage;

// the image
public class f {

    public final BufferedImage a;

    private f(final BufferedImage a) {
        this.a = a;
    }

    public static f a(final int w, final int h) {
        return new f(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB));
    }

    // new graphics
    public e a() {
        // Each call makes a new Graphics2D, so colour, clip and origin start over.
        return new e(a.createGraphics());
    }
}
