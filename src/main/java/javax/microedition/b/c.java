/*
 * Base of all displayables; because width and height come from the static Config, every
 * displayable reports the same screen size.
 */
package javax.microedition.b;

import com.telbelia.j2em.Config;

// the displayable
public abstract class c {

    // width
    public static int i() {
        return Config.width;
    }

    // height
    public static int h() {
        return Config.height;
    }
}
