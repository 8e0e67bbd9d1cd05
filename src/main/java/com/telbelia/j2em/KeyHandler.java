/*
 * Turns AWT key events into values from a_2.g or a_2.e and passes them to the current canvas. A
 * HashMap from AWT key codes to those values is filled with nineteen defaults, and bindKey can add
 * to it. Presses go to the canvas's e and releases to its f; keys with no mapping send 0, and
 * nothing is sent while no canvas is set.
 */
package com.telbelia.j2em;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.KeyStroke;

public final class KeyHandler implements KeyListener
{
    /**
     * Set by Emulator.setDisplayable; it is null whenever the current displayable is not an a_2.
     */
    javax.microedition.b.a_2 canvas = null;
    
    /**
     * The order must match a_2.g, which needs at least as many entries as this array's 19.
     */
    private static int[] keyCodes={KeyEvent.VK_NUMPAD0,
                                   KeyEvent.VK_NUMPAD1,
                                   KeyEvent.VK_NUMPAD2,
                                   KeyEvent.VK_NUMPAD3,
                                   KeyEvent.VK_NUMPAD4,
                                   KeyEvent.VK_NUMPAD5,
                                   KeyEvent.VK_NUMPAD6,
                                   KeyEvent.VK_NUMPAD7,
                                   KeyEvent.VK_NUMPAD8,
                                   KeyEvent.VK_NUMPAD9,
                                   KeyEvent.VK_UP,
                                   KeyEvent.VK_DOWN,
                                   KeyEvent.VK_LEFT,
                                   KeyEvent.VK_RIGHT,
                                   KeyEvent.VK_SPACE,
                                   KeyEvent.VK_ENTER,
                                   KeyEvent.VK_ESCAPE,
                                   KeyEvent.VK_MULTIPLY,
                                   KeyEvent.VK_SUBTRACT};

    
    private final HashMap keyMap;
 
    public KeyHandler() {
        Config.active=false;
        keyMap = new HashMap();
        // Key i of keyCodes maps to entry i of a_2.g.
        for(int i=0;i<keyCodes.length;i++)
        {
            putKey(keyCodes[i],javax.microedition.b.a_2.g[i]);
        }
    }
 
    /**
     * A key with no mapping gives 0 instead of failing to unbox a null.
     */
    private int lookupKey(final int eventKey) {
        final Integer val = (Integer) keyMap.get(eventKey);
        return val != null ? val : 0;
    }
 
    private void putKey(final int event, final int game) {
        keyMap.put(event, game);
    }
 
    /**
     * key is parsed by KeyStroke.getKeyStroke, so "LEFT" gives VK_LEFT. Binding a key that already
     * has a mapping replaces it, and several keys may map to the same value.
     */
    public final void bindKey(final String key, final String game) {
        putKey(KeyStroke.getKeyStroke(key).getKeyCode(), javax.microedition.b.a_2.e(game));
    }
 
    /**
     * Typed events are ignored; only presses and releases reach the canvas.
     */
    @Override
    public final void keyTyped(final KeyEvent e) {
    }
 
    @Override
    public final void keyPressed(final KeyEvent e) {
        if (canvas != null) {
            canvas.e(lookupKey(e.getKeyCode()));
        }
    }
 
    @Override
    public final void keyReleased(final KeyEvent e) {
        if (canvas != null) {
            canvas.f(lookupKey(e.getKeyCode()));
        }
    }
}
