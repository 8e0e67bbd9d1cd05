/*
 * Callbacks from the emulator: one after each drawn frame, one once it has stopped.
 */
package com.telbelia.j2em;

public interface FrameListener {

    void frameDrawn();

    void stopped();
}
