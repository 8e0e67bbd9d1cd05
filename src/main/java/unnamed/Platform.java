/*
 * Ties the game to the emulator: it is the shown canvas, runs the frame loop on its own thread,
 * and turns key codes into the held-key mask that Screen reads. create stores the single instance
 * and shows it, and setRunning(true) then starts the loop. Each frame updates the current screen
 * and requests a repaint, and painting happens later through b. It also provides resources, MIDI
 * playback, vibration and record files.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.b.a_2;
import javax.microedition.b.e;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

import com.telbelia.j2em.Emulator;

import app.App;
import device.Vibrator;

// the game's link to the phone: its canvas, frame loop, keys, resources, sound and records
public class Platform extends a_2 implements Runnable
{
    /**
     * Set by create; SettingsTest clears it before starting the game again.
     */
    public static Platform instance;
    
    // bits UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 0x10, SOFT1 0x1000
    public int keys;
    public boolean paused;
    /**
     * Frame length in milliseconds; the loop sleeps whatever time the frame's work left.
     */
    public int frameTime;
    /**
     * The loop thread started by the latest setRunning(true).
     */
    public Thread thread;
    
    /**
     * Volatile because the loop thread reads it while another thread clears it; the loop then ends
     * after its current frame.
     */
    private volatile boolean running;
    /**
     * Package-private so tests in this package can check which screen is current.
     */
    Screen screen;
    
    public static void create(App app)
    {
        instance=new Platform();
        Emulator.getInstance().setDisplayable(instance);
    }
    
    public void setRunning(boolean on)
    {
        running=on;
        if(on)
        {
            // Each start makes a new thread; stopping only clears the flag and does not join.
            thread=new Thread(this);
            thread.start();
        }
    }
    
    public void run()
    {
        while(running)
        {
            long start=System.currentTimeMillis();
            if(paused) App.resumeMusic();
            else if(screen!=null) screen.update();
            // Only marks the frame dirty; the screen is painted later through b.
            d();
            // With frameTime 50 and 12 ms of work the loop sleeps 38; with 60 ms of work it still
            // sleeps 1.
            long sleep=frameTime-(System.currentTimeMillis()-start);
            try
            {
                Thread.sleep(sleep>0 ? sleep : 1);
            }
            catch(InterruptedException ex){}
        }
    }
    
    public void setScreen(Screen s)
    {
        screen=s;
        // Clearing viewReady makes the next paint rebuild the new screen's text list and status
        // bar.
        App.viewReady=false;
    }
    
    public void b(e g)
    {
        if(screen!=null) screen.paint(g);
    }
    
    private static int keyBit(int keyCode)
    {
        // An arrow and its number-pad digit share a bit: '2' and UP both give 1, so releasing
        // either clears the bit while the other is still held.
        switch(keyCode)
        {
            case -1: case '2': return 1;
            case -2: case '8': return 2;
            case -3: case '4': return 4;
            case -4: case '6': return 8;
            case -5: case '5': return 0x10;
            case -6: return 0x1000;
            default: return 0;
        }
    }
    
    public void e(int keyCode)
    {
        // OR-ing lets several keys be held at once; unmapped codes add 0.
        keys|=keyBit(keyCode);
        // SOFT2 pauses
        if(keyCode==-7) App.pauseMusic(false);
        // Every press, mapped or not, reaches App.advanceCheat.
        App.advanceCheat();
    }
    
    public void f(int keyCode)
    {
        keys&=~keyBit(keyCode);
    }
    
    // a touch acts as FIRE
    public void a(int x,int y)
    {
        // Routing through e means a touch also counts toward App.advanceCheat.
        e(-5);
    }
    
    public void j(int x,int y)
    {
        f(-5);
    }
    
    public void g()
    {
        App.pauseMusic(true);
    }
    
    public void c()
    {
        App.pauseMusic(false);
    }
    
    public void vibrate(int ms)
    {
        Vibrator.vibrate(ms);
    }
    
    public InputStream openResource(String name)
    {
        // Names starting with "/" are read from the root of the class path; a missing name gives
        // null.
        return Platform.class.getResourceAsStream(name);
    }
    
    // a sequencer playing the MIDI resource, or null when it cannot be played
    public Object createPlayer(String name,String type)
    {
        try
        {
            // false keeps the sequencer off the default device, so it is wired to a receiver by
            // hand below.
            Sequencer sequencer=MidiSystem.getSequencer(false);
            sequencer.open();
            try
            {
                Receiver synthesizer=MidiSystem.getReceiver();
                sequencer.getTransmitter().setReceiver(synthesizer);
            }
            catch(Exception ex){} // no synthesizer: the sequencer runs unconnected and silent
            // setSequence parses the MIDI stream; a missing resource or bad data ends in the
            // catch, which returns null.
            sequencer.setSequence(openResource(name));
            sequencer.start();
            return sequencer;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
    
    // -1 plays endlessly, n plays n times
    public static void setLoopCount(Object player,int count)
    {
        // Sequencer counts repeats after the first play, so a count of 3 becomes 2; any negative
        // count loops forever.
        if(player instanceof Sequencer sequencer)
            sequencer.setLoopCount(count<0 ? Sequencer.LOOP_CONTINUOUSLY : count-1);
    }
    
    // 0..100, sent as MIDI main volume on every channel
    public static void setVolume(Object player,int level)
    {
        // Any other object, null included, is ignored.
        if(player instanceof Sequencer sequencer)
        {
            try
            {
                // Sends 16 messages per transmitter, one for each of channels 0 to 15; level 50
                // gives controller 7 a value of 50*127/100 = 63.
                for(Transmitter t : sequencer.getTransmitters())
                    for(int channel=0;channel<16;channel++)
                        t.getReceiver().send(new ShortMessage(ShortMessage.CONTROL_CHANGE,channel,7,level*127/100),-1);
            }
            catch(InvalidMidiDataException ex){}
        }
    }
    
    public void closePlayer(Object player)
    {
        Sequencer sequencer=(Sequencer)player;
        sequencer.stop();
        // Closing the transmitters' receivers also closes the synthesizer receiver that
        // createPlayer attached.
        for(Transmitter t : sequencer.getTransmitters())
            t.getReceiver().close();
        sequencer.close();
    }
    
    // four bytes, high first
    public static void writeInt(int v,byte[] d,int off)
    {
        // 0x01020304 becomes bytes 1, 2, 3, 4 at off..off+3, so d needs four bytes from off.
        d[off]=(byte)(v>>24);
        d[off+1]=(byte)(v>>16);
        d[off+2]=(byte)(v>>8);
        d[off+3]=(byte)v;
    }
    
    public static int readInt(byte[] d,int off)
    {
        // The 0xFF masks stop sign extension: a byte of 0xFF at off+3 adds 255, not -1 spread over
        // all 32 bits.
        return ((d[off]&0xFF)<<24)|((d[off+1]&0xFF)<<16)|((d[off+2]&0xFF)<<8)|(d[off+3]&0xFF);
    }
    
    // the file holds the record count, then each record's length and bytes
    public static void saveRecords(String name,byte[][] records)
    {
        // The file name is resolved against the emulator's app path; an existing file is
        // overwritten, and errors are only printed.
        try(DataOutputStream out=new DataOutputStream(new FileOutputStream(Emulator.getInstance().resolvePath(name))))
        {
            out.writeInt(records.length);
            for(byte[] r : records)
            {
                out.writeInt(r.length);
                out.write(r);
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }
    
    // null when there is no such file
    public static byte[][] loadRecords(String name)
    {
        try(DataInputStream in=new DataInputStream(new FileInputStream(Emulator.getInstance().resolvePath(name))))
        {
            // Any IOException, from a missing file or one cut short, gives null, so a partial read
            // is never returned.
            byte[][] records=new byte[in.readInt()][];
            for(int i=0;i<records.length;i++)
            {
                records[i]=new byte[in.readInt()];
                in.readFully(records[i]);
            }
            return records;
        }
        catch(IOException ex)
        {
            return null;
        }
    }
}
