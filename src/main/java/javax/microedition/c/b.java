package javax.microedition.c;

// thrown when the MIDlet cannot change its state
public class b extends Exception {
}
