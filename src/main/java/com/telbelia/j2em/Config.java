/*
 * Screen width and height, read by Main and the displayable base class, plus an active flag.
 */
package com.telbelia.j2em;

public final class Config {

    public static int width, height;

    public static boolean active;
}
