/*
 * Starts the emulator on a MIDlet jar given on the command line. The jar goes onto the shared
 * class loader, and its manifest supplies the MIDlet class and the window title. A Swing window
 * shows the emulator's image: clicks go from the panel and keys from the window to the emulator's
 * handlers, and each drawn frame schedules a panel repaint. Closing the window stops the MIDlet
 * and the emulator, and the stopped callback then disposes the window and exits.
 */
package com.telbelia.j2em;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import com.telbelia.j2em.loader.JarClassLoader;

public final class Main {

    public static void main(final String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar j2em-1.0.jar <midlet.jar>");
            System.exit(1);
        }
        // Made absolute so getParent below always yields a folder, even for a bare name such as
        // game.jar.
        final File jar = new File(args[0]).getAbsoluteFile();
        final Emulator emulator = Emulator.getInstance();

        // The jar joins the loader before startApp is handed the MIDlet's class name.
        JarClassLoader.getInstance().addJar(jar);
        // try-with-resources closes the jar as soon as the manifest has been read.
        try (JarFile file = new JarFile(jar)) {
            emulator.setManifest(file.getManifest());
        }
        // For a MIDlet-1 of "Game, /icon.png, app.App" the split gives three parts, and the third,
        // trimmed, is "app.App"; a value with fewer than two commas throws.
        final Attributes attributes = emulator.getManifest().getMainAttributes();
        // MIDlet-1 is "name, icon, class"
        final String midlet = attributes.getValue("MIDlet-1").split(",")[2].trim();

        // the game's records are kept beside its jar
        emulator.setAppPath(jar.getParent() + File.separator + "%s");

        // The panel only copies the emulator's current image; new frames reach it through
        // frameDrawn below.
        final JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(final Graphics g) {
                g.drawImage(emulator.getImage(), 0, 0, null);
            }
        };
        // Sized from Config, so width and height must be set before this point or the panel packs
        // to nothing.
        panel.setPreferredSize(new Dimension(Config.width, Config.height));
        // Mouse events land on the panel, so their x and y are image pixels with no window-border
        // offset.
        panel.addMouseListener(emulator.mouseHandler);

        final JFrame window = new JFrame(attributes.getValue("MIDlet-Name"));
        // Keys go to the frame, not the panel, so they arrive whenever the window has focus.
        window.addKeyListener(emulator.getKeyHandler());
        window.add(panel);
        window.pack();
        window.setResizable(false);
        // The window never closes itself; shutdown runs through the emulator and ends in
        // stopped(), which exits the process.
        window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                emulator.stopApp();
                emulator.stop();
            }
        });

        emulator.setListener(new FrameListener() {
            @Override
            public void frameDrawn() {
                panel.repaint();
            }

            @Override
            public void stopped() {
                window.dispose();
                System.exit(0);
            }
        });

        window.setVisible(true);
        // Called last, once the listener and the visible window are in place, so the first frame
        // is shown.
        emulator.startApp(midlet);
    }
}
