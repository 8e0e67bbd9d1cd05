/*
 * Forwards presses and releases on the panel to the current canvas, calling a for a press and j
 * for a release, with unchanged coordinates.
 */
package com.telbelia.j2em;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class MouseHandler extends MouseAdapter
{
    /**
     * Package-private; EmulatorTest expects it to follow Emulator.setDisplayable, null included.
     */
    javax.microedition.b.a_2 canvas = null;

    @Override
    public final void mousePressed(final MouseEvent e) {
        // With no canvas set, clicks are dropped.
        if (canvas != null) {
            canvas.a(e.getX(), e.getY());
        }
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
        if (canvas != null) {
            canvas.j(e.getX(), e.getY());
        }
    }
}
