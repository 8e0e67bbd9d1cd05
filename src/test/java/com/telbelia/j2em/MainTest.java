/*
 * Runs Main in a separate JVM with the test's class path and no arguments, so its System.exit
 * cannot end the test run. It checks the exit code and the start of the printed text.
 */
package com.telbelia.j2em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class MainTest {

    @Test
    public void withNoJarItPrintsTheUsageAndExitsWith1() throws Exception {
        final Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe; stderr is
        // merged, so the usage line is read here.
        final String printed = new String(process.getInputStream().readAllBytes());
        assertEquals(1, process.waitFor());
        assertTrue(printed, printed.startsWith("usage:"));
    }
}
