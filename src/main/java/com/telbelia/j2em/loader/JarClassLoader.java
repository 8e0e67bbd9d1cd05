/*
 * A single, lazily created URL class loader that starts empty and gains one jar per addJar call.
 */
package com.telbelia.j2em.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

// loads the MIDlet's classes and resources from its jar, after the emulator's own
public final class JarClassLoader extends URLClassLoader {

    private static JarClassLoader instance;

    public static JarClassLoader getInstance() {
        if (instance == null) {
            instance = new JarClassLoader();
        }
        return instance;
    }

    private JarClassLoader() {
        // With parent-first delegation, the javax.microedition classes here win over any class of
        // the same name inside the jar.
        super(new URL[0], JarClassLoader.class.getClassLoader());
    }

    public final void addJar(final File jar) throws MalformedURLException {
        // toURI escapes characters such as spaces before the URL is built.
        addURL(jar.toURI().toURL());
    }
}
