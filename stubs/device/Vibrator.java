// Stand-in for the phone's vibration motor, which a desktop lacks: it prints the duration asked for.
package device;

public final class Vibrator {

    public static void vibrate(final int ms) {
        System.out.println("vibrate " + ms + " ms");
    }
}
