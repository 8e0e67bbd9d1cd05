package javax.microedition.c;

// the MIDlet
public abstract class a_2 {

    // start
    public abstract void k() throws b;

    // destroy
    public abstract void b(boolean unconditional) throws b;
}
