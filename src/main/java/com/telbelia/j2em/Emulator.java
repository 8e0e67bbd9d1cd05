/*
 * Hosts one loaded application in a singleton. startApp creates the class through JarClassLoader,
 * starts a render thread and then calls k() on it; stopApp clears running and calls b(true). Each
 * cycle, the render thread calls the current canvas's b with frame.a() when markDirty has set
 * repaintPending, runs at most one queued task, and notifies lock so that callers of
 * waitForRepaint wake up. setDisplayable chooses the canvas used for painting and by KeyHandler
 * and MouseHandler; a displayable that is not an a_2 leaves all of them with null.
 */
package com.telbelia.j2em;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.jar.Manifest;

import javax.microedition.c.a_2;

import com.telbelia.j2em.loader.JarClassLoader;

public class Emulator {
 
    /**
     * At 20 frames per second, each cycle is given a frameDelay of 50 ms.
     */
    private int fps;
    private long frameDelay;
 
    private boolean running;
    
    KeyHandler keyHandler;
    
    /**
     * One permit is released after each painted frame.
     */
    private Semaphore frameSemaphore;
 
    private javax.microedition.b.f frame;
 
    private Manifest manifest;
    private a_2 application;
    private javax.microedition.b.c displayable;
    private javax.microedition.b.a_2 currentCanvas;
 
    /**
     * Starts true, so the first cycle that has a canvas paints. The render thread clears it before
     * painting, so a markDirty call during the paint schedules another frame.
     */
    private boolean repaintPending;
    MouseHandler mouseHandler;
    
    private FrameListener listener;

    private String pathPattern;
    
    private static Emulator instance;

    public static Emulator getInstance() {
        if (instance == null) {
            instance = new Emulator();
        }
        return instance;
    }


    /**
     * Sets the microedition system properties before any application class can be created, and
     * starts with a black 240 by 320 frame.
     */
    private Emulator() {
        frameSemaphore = new Semaphore(1);
        fps = 20;
        frameDelay = fps != 0 ? (1000 / fps) : 0;
        running = false;

        Config.active=false;

        System.setProperty("microedition.configuration", "cdc");
        System.setProperty("microedition.encoding", "UTF-8");
        System.setProperty("microedition.locale", Locale.getDefault().toLanguageTag());
        System.setProperty("microedition.platform", "J2eM");
        
        setScreenSize(240, 320);
        displayable = null;
        repaintPending = true;
        keyHandler = new KeyHandler();
        mouseHandler=new MouseHandler();
    }
 
    public final KeyHandler getKeyHandler() {
        return keyHandler;
    }
 
    public final Manifest getManifest() {
        return manifest;
    }
 
    public final void setManifest(final Manifest manifest) {
        this.manifest = manifest;
    }
 
    /**
     * Polled by the render thread at most once per cycle, while it holds the queue's own monitor.
     */
    private final LinkedList taskQueue = new LinkedList();
    private Object lock = new Object();
 
    private Thread renderThread;

    // paints pending frames, runs one queued task per cycle and keeps the frame rate; a loop from
    // an earlier start ends once a later start has replaced its thread
    private final Runnable renderLoop = () -> {
        while (running && Thread.currentThread() == renderThread) {
            try {
                long startTime = System.currentTimeMillis();
 
                synchronized (lock) {
                    if (currentCanvas != null) {
                        if (repaintPending) {
                            repaintPending = false;
                            if (currentCanvas != null) {
                                currentCanvas.b(frame.a());
                                if (listener != null) {
                                    listener.frameDrawn();
                                }
                            }
                            frameSemaphore.release();
                        }
                    }
                    // Sent on every cycle, even with no canvas or nothing painted, so
                    // waitForRepaint returns within about one frame while the loop is running.
                    lock.notifyAll();
                }
 
                synchronized (taskQueue) {
                    Runnable task = (Runnable) taskQueue.poll();
                    if (task != null) {
                        task.run();
                    }
                }
 
                if (frameDelay != 0) {
                    long endTime = System.currentTimeMillis();
                    long elapsed = endTime - startTime;
                    long sleepTime = frameDelay - elapsed;
 
                    // A cycle that takes 12 ms then sleeps 38 ms; one that takes 60 ms still
                    // sleeps 1 ms, so time lost in a slow cycle is not made up later.
                    Thread.sleep((sleepTime > 0) ? sleepTime : 1);
                } else {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
                // An interrupt does not end the loop; only running going false or a new start does.
                e.printStackTrace();
            }
        }
    };
 
    /**
     * Returns at once while an application is loaded. The render thread starts before k(), so the
     * loop is already running while the application initializes; if the class cannot be loaded or
     * instantiated, nothing is started.
     */
    public final void startApp(final String name) {
        if (application != null) {
            return;
        }
 
        try {
            application = (a_2) JarClassLoader.getInstance().loadClass(name).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        if (application != null) {
            try {
                running = true;
                renderThread = new Thread(renderLoop, "J2eM.UI-Thread");
                renderThread.start();
                application.k();
            } catch (javax.microedition.c.b e) {
                e.printStackTrace();
            }
        }
    }
 
    /**
     * Clearing running ends the render loop at its next check; application is nulled after
     * b(true), so startApp can load an application again.
     */
    public final void stopApp() {
        if (running) {
            running = false;
            try {
                application.b(true);
            } catch (javax.microedition.c.b e) {
                e.printStackTrace();
            }
            application = null;
        }
    }
 
    public final void setScreenSize(final int width, final int height) {
        Config.width = width;
        Config.height = height;
        frame = javax.microedition.b.f.a(Config.width, Config.height);
 
        final Graphics2D g2d = frame.a.createGraphics();
        g2d.setColor(Color.black);
        g2d.fillRect(0, 0, width, height);
    }
 
    public final BufferedImage getImage() {
        return frame.a;
    }
 
    /**
     * The new canvas gets g() before the previous one gets c(). Both handlers are switched first,
     * so events from then on go to the new canvas, or to none for a displayable that is not an
     * a_2.
     */
    public final void setDisplayable(final javax.microedition.b.c newDisplayable) {
        final javax.microedition.b.a_2 previous = currentCanvas;
 
        displayable = newDisplayable;
 
        currentCanvas = (displayable instanceof javax.microedition.b.a_2) ? (javax.microedition.b.a_2) displayable : null;
 
        keyHandler.canvas = currentCanvas;
        mouseHandler.canvas=currentCanvas;
        
        if (currentCanvas != null) {
            currentCanvas.g();
        }
 
        if (previous != null) {
            previous.c();
        }
    }
 
    public final FontMetrics getFontMetrics() {
        return frame.a.getGraphics().getFontMetrics();
    }
 
    public final void markDirty() {
        repaintPending = true;
    }
 
    /**
     * Blocks until the render loop's next notifyAll. The render thread returns at once, since it
     * would otherwise wait for its own notification; the thread named AWT-EventQueue-0 also
     * returns at once.
     */
    public final void waitForRepaint() {
        synchronized (lock) {
            if (Thread.currentThread() == renderThread || "AWT-EventQueue-0".equals(Thread.currentThread().getName())) {
                return;
            }
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
 
 
    public final void setAppPath(final String pattern) {
        this.pathPattern = pattern;
    }
 
    /**
     * With the pattern "data/%s" and the path "a.png" this gives the file data/a.png;
     * Locale.ENGLISH keeps any number formatting fixed.
     */
    public final File resolvePath(final String path) {
        return new File(String.format(Locale.ENGLISH, pathPattern, path));
    }
 
    public final void setListener(final FrameListener listener) {
        this.listener = listener;
    }
 
    /**
     * Notifies the listener, then clears running so the render loop ends; unlike stopApp, it
     * neither calls b(true) nor drops application.
     */
    public final void stop() {
        if (listener != null) {
            listener.stopped();
        }
        running = false;
    }
    
}
