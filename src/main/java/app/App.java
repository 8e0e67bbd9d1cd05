/*
 * Holds the application's shared static state and helpers: a table-based sine and cosine, integer
 * and random helpers, music control tied to a pause state, a 36-byte settings record, text loading
 * with word wrap, a scrollable list of centred lines, screen and canvas sizes, and a status strip.
 * initialize does its work only on the first k() call: it creates Platform, reads the settings or
 * defaults, loads the sine table, font and texts, then sets gameScreen as the current screen. b()
 * stops the platform thread first, then the music, then saves the settings. pauseMusic and
 * resumeMusic share musicPaused, savedMusic and Platform.instance.paused, and setTextList must run
 * before paintTextList draws anything.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.b.c;
import javax.microedition.b.e;
import javax.microedition.c.a_2;

import unnamed.BitmapFont;
import unnamed.Platform;
import unnamed.Screen;

/**
 * All state is static, so the single instance stored by the constructor is reachable through
 * instance, and every helper works without it.
 */
public class App extends a_2
{
    public static App instance;
    
    /**
     * Only advanceCheat sets this, once the whole sequence has been matched; nothing in this class
     * clears it.
     */
    public static boolean finished = false;
    
    /**
     * Seeded when the class loads and seeded again in initialize; nextRandom and randomInRange
     * both draw from it.
     */
    private static Random random=new Random(System.currentTimeMillis());
    
    public static BitmapFont font;
    // 450 entries so that cos can read the sine 90 degrees ahead
    private static short[] sineTable;
    
    // key sequence that sets finished once it has been entered
    private static int cheatIndex = 0;
    private static short[] cheatSequence={2,2,2,1,4,8};
    
    public static boolean ready;
    
    /**
     * Holds at most one player: playMusic stops the previous one before creating another, and
     * stopMusic closes and nulls it.
     */
    public static Object musicPlayer=null;
    public static String currentMusic=null;
    /**
     * Name of the music that was playing when pauseMusic paused it; resumeMusic replays it and
     * then clears it.
     */
    private static String savedMusic=null;
    public static boolean musicPaused;
    /**
     * The low two bits of the first saved int; music starts only when this equals 1, while bit
     * value 4 of that same int carries vibrateEnabled.
     */
    private static byte soundFlags;
    public static boolean vibrateEnabled;
    
    /**
     * Passed to the player in playMusic; a value of 0 keeps playMusic from starting anything. The
     * default is 50.
     */
    public static byte volume;
    public static int timeout;
    /**
     * Both arrays have three entries, stored at offsets 12 to 20 and 24 to 32 of the settings
     * record.
     */
    public static byte[] volumes=new byte[3];
    public static int[] levels=new int[3];

    public static Screen gameScreen,menuScreen;

    public static int counter;

    /**
     * The lines of /texts.txt, split only at newlines; paintPauseMenu reads entry 5.
     */
    public static String[] texts;
    public static short textCount=0;
    /**
     * Holds each line's x offset from setTextList; it is kept between lists and reallocated only
     * when a longer list arrives.
     */
    private static short[] textOffsets=null;
    private static String[] textLines=null;
    private static BitmapFont textFont;
    private static int textAreaWidth;
    public static int textAreaHeight;
    
    /**
     * The screen bounds widened by 88 pixels on each side, set in initScreen.
     */
    public static int clipLeft,clipTop,clipRight,clipBottom;
    
    private static int offsetX,offsetY;
    private static int canvasWidth,canvasHeight,canvasCenterX,canvasCenterY;
    public static int screenWidth,screenHeight;
    public static int centerX,centerY;

    /**
     * Set by initScreen and cleared by pauseMusic(true).
     */
    public static boolean viewReady;

    private static boolean hasStatus;
    private static String statusLeft,statusCenter,statusRight;

    /**
     * Only stores itself and resets the run flags; loading waits until k() is called.
     */
    public App()
    {
        App.instance=this;
        ready=false;
        musicPaused=false;
        counter=0;
        viewReady=false;
    }
    
    /**
     * Emulator.startApp calls this right after starting its render thread; initialize works only
     * on the first call, and the platform is then marked running.
     */
    public void k()
    {
        initialize();
        Platform.instance.setRunning(true);
    }
    
    /**
     * The order matters: the platform thread is stopped and joined first, so the music is closed
     * and the settings are saved only after that thread has ended.
     */
    public void b(boolean unconditional)
    {
        stopThread();
        stopMusic();
        saveSettings();
    }
    
    /**
     * Compares the current Platform.instance.keys value with the next expected entry. A match
     * moves on; any other value, including no key, resets to the start. Each call checks a single
     * entry, so a value held across several calls can match successive equal entries.
     */
    public static void advanceCheat()
    {
        if(Platform.instance.keys==cheatSequence[cheatIndex])
        {
            // With the pre-increment, the sixth match makes the index equal to the length of 6,
            // which resets it, calls vibrate(100) when vibration is enabled, and sets finished.
            if( ++cheatIndex == cheatSequence.length )
            {
                cheatIndex=0;
                if(vibrateEnabled) Platform.instance.vibrate(100);
                finished=true;
            }
        }
        else cheatIndex=0;
    }
    
    /**
     * Java's % keeps the sign of n, so negative angles are shifted into 0 to 359: sin(-30) reads
     * index 330 and sin(725) reads index 5.
     */
    public static final int sin(final int n) {
        int v=n%360;
        if(v<0) v+=360;
        return sineTable[v];
    }
    
    /**
     * Reduces the angle the same way as sin, then reads 90 entries further on; cos(300) reads
     * index 390, one of the entries past 359.
     */
    public static final int cos(final int n) {
        int v=n%360;
        if(v<0) v+=360;
        return sineTable[v+90];
    }
    
    public static int sign(final int n)
    {
        if(n<0) return -1; else
        if(n>0) return 1; else
            return 0;
    }
    
    /**
     * Accepts its bounds in either order: clamp(12,10,0) returns 10 and clamp(-3,10,0) returns 0,
     * the same as with bounds 0 and 10.
     */
    public static int clamp(final int value,final int l,final int r)
    {
        if(l<=r)
        {
            if(value<l) return l; else
            if(value>r) return r; else
                return value;
        }
        else
        {
            if(value<r) return r; else
            if(value>l) return l; else
                return value;
        }
    }
    
    /**
     * Moves src toward dest by step without passing it: approach(8,10,3) returns 10 rather than
     * 11, and approach(10,2,3) returns 7.
     */
    public static int approach(final int src,final int dest,final int step) {
        if (src == dest) return src;
        if (src < dest) {
            if ((src + step) > dest) return dest;
            return src+step;
        } else {
            if ((src - step) < dest) return dest;
            return src-step;
        }
    }
    
    /**
     * Clearing the sign bit makes the draw non-negative, so the result lies in 0 to v-1; v must be
     * positive, because v of 0 makes % throw ArithmeticException.
     */
    public static int nextRandom(final int v)
    {
        return (random.nextInt()&0x7FFFFFFF)%v;
    }
    
    /**
     * Both ends are inclusive, so randomInRange(3,5) adds 0, 1 or 2 to 3; max must not be below
     * min.
     */
    public static int randomInRange(int min,int max)
    {
        return min+((random.nextInt()&0x7FFFFFFF)%(max-min+1));
    }
    
    /**
     * Opens name as a MIDI resource only when soundFlags is 1, volume is non-zero and name differs
     * from currentMusic, so asking again for the piece already playing does not restart it.
     */
    public static final void playMusic(String name,int repeat)
    {
        if(soundFlags==1)
        if(volume!=0)
        if(!name.equals(currentMusic))
        {
            stopMusic();
            currentMusic=name;
            musicPlayer=Platform.instance.createPlayer(name,"audio/midi");
            Platform.setLoopCount(musicPlayer,-1);
            Platform.setVolume(musicPlayer,volume);
        }
    }
    
    /**
     * Clearing currentMusic lets a later playMusic with the same name start again; when there is
     * no player, currentMusic is left unchanged.
     */
    public static final void stopMusic()
    {
        if(musicPlayer!=null)
        {
            currentMusic=null;
            Platform.instance.closePlayer(musicPlayer);
            musicPlayer=null;
        }
    }
    
    /**
     * The paused case (shown false) runs only once: later calls while musicPaused is set do
     * nothing, so savedMusic keeps the first name instead of the null that stopMusic leaves
     * behind.
     */
    public static void pauseMusic(boolean shown)
    {
        // When the canvas is shown again, this only clears viewReady and leaves the music alone.
        if(shown) viewReady=false; else
        if(!musicPaused)
        {
            musicPaused=true;
            // The name must be copied before stopMusic runs, because stopMusic nulls currentMusic.
            savedMusic=currentMusic;
            stopMusic();
            Platform.instance.paused=true;
        }
    }
    
    /**
     * Returns true while the music is paused and no key in mask 0x1010 is set, so the caller can
     * tell that the pause still holds. Once such a key arrives, it replays the saved music, clears
     * keys so that press is not seen again, and returns false, which it also returns when nothing
     * is paused.
     */
    public static final boolean resumeMusic()
    {
        boolean stillPaused=false;
        if(musicPaused)
        {
            if((Platform.instance.keys&0x1010)!=0)
            {
                if(savedMusic!=null)
                {
                    // musicPaused is still set at this point, but playMusic does not check it;
                    // playMusic still applies its own sound-flag and volume checks.
                    playMusic(savedMusic,-1);
                    savedMusic=null;
                }
                Platform.instance.keys=0;
                musicPaused=false;
                Platform.instance.paused=false;
            }
            else
            {
                stillPaused=true;
            }
        }
        return stillPaused;
    }
    
    /**
     * Needs initScreen to have set the canvas sizes, and texts to hold at least six lines, because
     * entry 5 is drawn while musicPaused is set.
     */
    public static final void paintPauseMenu(e g, BitmapFont font)
    {
        if(musicPaused)
        {
            g.a(0x000000);
            g.d(0,canvasCenterY-(font.height>>1),canvasWidth,font.height);
            font.drawString(g,App.texts[5],canvasCenterX,canvasCenterY,17);
        }
    }

    // settings record: nine 4-byte values, 36 bytes in all
    public static void saveSettings()
    {
        int v;
        // The offsets are: 0 for the sound flags, with 4 added for vibration (1 with vibration is
        // stored as 5); 4 for volume; 8 for timeout; 12 to 20 for volumes; and 24 to 32 for
        // levels. initialize reads the same offsets back, so the two must change together.
        byte[] d=new byte[36];
        
        v=soundFlags;
        if(vibrateEnabled)
            v|=4;
        
        Platform.writeInt(v,d,0);
        Platform.writeInt(volume,d,4);
        Platform.writeInt(timeout,d,8);
        
        Platform.writeInt(volumes[0],d,12);
        Platform.writeInt(volumes[1],d,16);
        Platform.writeInt(volumes[2],d,20);
        
        Platform.writeInt(levels[0],d,24);
        Platform.writeInt(levels[1],d,28);
        Platform.writeInt(levels[2],d,32);
        
        // Stored as a single record; initialize accepts only a first record that is exactly 36
        // bytes long.
        Platform.saveRecords("EDV2",new byte[][]{d});
    }
    
    /**
     * Does nothing once Platform.instance exists, so only the first call loads the settings and
     * resources.
     */
    public final void initialize()
    {
        if(Platform.instance==null)
        {
            Platform.create(this);
            Platform.instance.frameTime=62;
            
            byte[][] s;
            byte[] d;
            
            // A missing record, or one of any other length, falls back to the defaults below.
            if((s=Platform.loadRecords("EDV2"))!=null && s[0].length==36)
            {
                d=s[0];
                // Only the low two bits become soundFlags; bit value 4 of the same int becomes
                // vibrateEnabled.
                soundFlags=(byte)(Platform.readInt(d,0)&3);
                vibrateEnabled=(Platform.readInt(d,0)&4)!=0;
                volume=(byte)Platform.readInt(d,4);
                timeout=Platform.readInt(d,8);
                volumes[0]=(byte)Platform.readInt(d,12);
                volumes[1]=(byte)Platform.readInt(d,16);
                volumes[2]=(byte)Platform.readInt(d,20);
                levels[0]=Platform.readInt(d,24);
                levels[1]=Platform.readInt(d,28);
                levels[2]=Platform.readInt(d,32);
            }
            else
            {
                soundFlags=1;
                vibrateEnabled=true;
                volume=50;
                timeout=5000;
                volumes[2]=volumes[1]=volumes[0]=0;
                levels[0]=0;
                levels[1]=BitmapFont.DEFAULTS[1][4];
                levels[2]=0;
            }
            
            try
            {
                // Each entry is two bytes with the high byte first, so the 450 entries take 900
                // bytes of the resource.
                sineTable=new short[450];
                
                InputStream stream = Platform.instance.openResource("/st");
                
                for(int i=0;i<sineTable.length;i++)
                {
                    sineTable[i]=(short)(((stream.read()&0xFF)<<8)|(stream.read()&0xFF));
                }
                
                stream.close();
                
                // An exception while opening or reading the stream jumps to the catch, so the font
                // is created only after the whole table has been read.
                font=new BitmapFont("/font.fnt");
            }
            catch(Exception ex){}
            
            // Passing no font and a width of 0 turns wrapping off, so the text is split only at
            // newlines.
            texts=App.loadTextsFromResource("/texts.txt", null, 0);
            
            App.random.setSeed(System.currentTimeMillis());
            
            hasStatus=false;
            // All-null labels leave hasStatus false until something sets a label.
            App.setStatus(null,null,null);
            
            gameScreen=new Screen((byte)0);
            menuScreen=new Screen();
            
            Platform.instance.setScreen(gameScreen);
        }
    }
    
    /**
     * Clears running on the platform, then waits for its thread to end; this must not be called
     * from that thread itself, because join would then wait forever.
     */
    public final void stopThread()
    {
        Platform.instance.setRunning(false);
        try
        {
            if(Platform.instance.thread.isAlive())
            {
                Platform.instance.thread.join();
            }
        }
        catch(Exception ex){}
    }
    
    /**
     * Nulls every slot, starting from the last; the array keeps its length.
     */
    public static final void clearArray(Object[] array)
    {
        for (int i = array.length -1; 0 <= i; --i){  
            array[i] = null;  
        }  
    }
    
    /**
     * Keeps only the low 8 bits of each char: 'A' gives 65, and U+0141 gives 0x41 as well.
     */
    public static final byte[] toBytes(String text)
    {
        byte[] b=new byte[text.length()];
        int i=b.length-1;

        while(0<=i)
        {
            b[i] = (byte)(text.charAt(i));

            --i;
        }

        return b;
    }
    
    public static String[] loadTextsFromResource(String source,BitmapFont font,int maxWidth)
    {
        return App.readTextLines(Platform.instance.openResource(source),font,maxWidth);
    }
    
    public static String[] loadTextsFromBytes(byte[] bytes,BitmapFont font,int maxWidth)
    {
        return App.readTextLines(new ByteArrayInputStream(bytes),font,maxWidth);
    }

    // splits the text into lines at newlines and, when maxWidth is not 0,
    // wraps at the last space that still fits
    private static String[] readTextLines(InputStream stream,BitmapFont font,int maxWidth)
    {
        // The result is null when stream is null or when an IOException other than end of data
        // occurs. Reaching the end of data, signalled by EOFException from DataInputStream, is the
        // only way a result is built, and it adds the unfinished last line even when that line is
        // empty, so "ab\n" gives "ab" and "".
        int length=0;
        // Holds the current line; when a line is cut, everything after the last break point is
        // moved to its start.
        char[] buffer=new char[512];
        Vector lines=new Vector();
        String[] result=null;
        int lineWidth=0;
        // The index of the last space or newline in buffer; 0 means no break has been found yet,
        // which forces a hard cut at the current length.
        int breakPos=0;
        boolean unicode=false;

        if (stream != null)
        {
            DataInputStream in=new DataInputStream(stream);
            char ch=' ';
            
            // a leading 0xFE byte marks UTF-16 text, otherwise one byte per character
            try
            {
                int first;
                if((first=in.readByte()&0xFF)==0xFE)
                {
                    // The byte after 0xFE is skipped, and every later character is read as two
                    // bytes with the high byte first.
                    in.readByte();
                    unicode=true;
                    ch=in.readChar();
                }
                else
                {
                    ch=(char)first;
                }
            }
            catch(Exception ex){}

            try
            {
                while(true)
                {
                    // A character that did not fit stays in ch and is placed again on the next
                    // pass, after the carried-over text.
                    boolean readNext=true;
                    buffer[length]=ch;
                    if(ch==' ' || ch=='\n') breakPos=length;
                    // With maxWidth 0 every width is 0 and the test 0<=0 passes for each
                    // character, so only '\n' ends a line and the font is never used.
                    int charWidth=maxWidth!=0 ? font.charWidth(ch) : 0;
                    if(ch!='\n' && lineWidth+charWidth<=maxWidth)
                    {
                        length++;
                        lineWidth+=charWidth;
                    }
                    else
                    {
                        if(breakPos==0) breakPos=length;
                        // When breakPos came from a space or newline, that character is left out
                        // of the emitted string.
                        lines.addElement(new String(buffer,0,breakPos));
                        if(maxWidth!=0 && breakPos<length)
                        {
                            // carry the characters after the break over to the next line
                            lineWidth=0;
                            // Example with a width of 30 and 6-pixel characters for "ab cde": when
                            // 'e' does not fit, "ab" is emitted, "cd" from after the space moves
                            // to the front with lineWidth 12, and 'e' is then placed after it,
                            // giving "cde" at the end of data.
                            breakPos++;
                            int target=0;
                            for(;breakPos<length;breakPos++)
                            {
                                lineWidth+=font.charWidth(buffer[target]=buffer[breakPos]);
                                target++;
                            }
                            // length now counts only the carried characters, and lineWidth holds
                            // only their widths.
                            length=target;
                        }
                        else
                        {
                            length=0;
                            lineWidth=0;
                        }
                        breakPos=0;
                        // After a newline the next character is read; after a width break the same
                        // character is placed again.
                        readNext=(ch=='\n');
                    }
                    if(readNext)
                    {
                        ch=unicode ? in.readChar() : (char)(in.readByte()&0xFF);
                    }
                }
            }
            catch(EOFException ex)
            {
                lines.addElement(new String(buffer,0,length));
                result=new String[lines.size()];
                lines.copyInto(result);
            }
            catch(IOException ex){}
            
            try
            {
                in.close();
            }
            catch(IOException ex){}
        }

        // result already holds its own array filled by copyInto, so emptying the list does not
        // affect it.
        lines.removeAllElements();
        
        return result;
    }
    
    /**
     * Keeps a reference to texts rather than a copy, and centres each line; a line wider than
     * width gets a negative offset.
     */
    public static void setTextList(BitmapFont font,String[] texts,int width,int height)
    {
        textFont=font;
        textAreaWidth=width;
        textAreaHeight=height;
        textLines=texts;
        
        textCount=(short)texts.length;
        
        if(textOffsets==null || textOffsets.length<texts.length)
        {
            // Sized to textCount and reused by any later list with the same number of lines or
            // fewer.
            textOffsets=new short[textCount];
        }
        
        int i=0;
        
        // each line is centred horizontally within the area
        while(i<textCount)
        {
            // A width of 240 and a 100 px line give offset 70.
            textOffsets[i]=(short)((width-textFont.stringWidth(textLines[i]))>>1);
            i++;
        }
    }
    
    /**
     * textLines is the caller's own array, so this sets that array's entries to null; textOffsets
     * stays allocated for reuse.
     */
    public static void clearTextList()
    {
        if(textCount!=0)
        {
            textFont=null;

            int i=0;
            
            while(i<textCount)
            {
                textLines[i]=null;
                
                i++;
            }
            
            textLines=null;
            
            textCount=0;
        }
    }
    
    public static void paintTextList(e g,int x,int y,int offset)
    {
        if(textCount!=0)
        {
            g.e(0,y,textAreaWidth,textAreaHeight);
            
            // only the lines inside the visible area are drawn
            int first=-offset,last=(first+textAreaHeight)-1;
            
            // Division truncates toward zero, so a positive offset leaves first at 0 or below,
            // which the clamp then raises to 0.
            first/=textFont.height;
            last/=textFont.height;
            
            first=App.clamp(first,0,textCount-1);
            last=App.clamp(last,0,textCount-1);
            
            y+=offset;
            y+=first*textFont.height;
            
            while(first<=last)
            {
                textFont.drawString(g,textLines[first],textOffsets[first],y,0);
                y+=textFont.height;
                first++;
            }
        }
    }
    
    /**
     * The canvas is the screen capped at 240 by 320 and centred: a 320 by 480 screen gives a 240
     * by 320 canvas at offsets 40 and 80, while a 176 by 208 screen uses the whole screen with
     * offsets of 0.
     */
    public static final void initScreen()
    {
        screenWidth=c.i();
        screenHeight=c.h();
        
        centerX=screenWidth>>1;
        centerY=screenHeight>>1;
        
        canvasWidth=Math.min(screenWidth,240);
        canvasHeight=Math.min(screenHeight,320);
        
        canvasCenterX=canvasWidth>>1;
        canvasCenterY=canvasHeight>>1;
        
        offsetX=(screenWidth-canvasWidth)>>1;
        offsetY=(screenHeight-canvasHeight)>>1;
        
        clipLeft=-88;
        clipTop=-88;
        clipRight=screenWidth+88;
        clipBottom=screenHeight+88;
        
        viewReady=true;
    }
    
    public static final void resetGraphics(e g,int x,int y)
    {
        g.a(-g.f(),-g.g());
        g.e(0,0,App.screenWidth,App.screenHeight);
    }
    
    /**
     * Any non-null label turns the strip on; three nulls turn it off, so paintStatus then draws
     * nothing.
     */
    public static void setStatus(String left,String center,String right)
    {
        statusLeft=left;
        statusCenter=center;
        statusRight=right;
        hasStatus=((left!=null)||(center!=null)||(right!=null));
    }
    
    /**
     * Works in the bottom 20 pixels of the screen. Every label is placed at y screenHeight-10,
     * halfway into that band: the left one 2 pixels in, the centre one at centerX, and the right
     * one 3 pixels from the edge.
     */
    public static final void paintStatus(e g,BitmapFont font)
    {
        if(hasStatus)
        {
            g.a(0x225779);
            g.d(0,screenHeight-20,screenWidth,20);
            g.a(0x6598B8);
            g.d(0,screenHeight-20+1,screenWidth,1);
            if(statusLeft!=null)
                font.drawString(g,statusLeft,2,screenHeight-10,16);
            if(statusCenter!=null)
                font.drawString(g,statusCenter,centerX,screenHeight-10,17);
            if(statusRight!=null)
                font.drawString(g,statusRight,screenWidth-3,screenHeight-10,18);
        }
    }

    /**
     * Has the same effect as calling setStatus with three nulls.
     */
    public static void clearStatus(int errorFlag)
    {
        App.setStatus(null,null,null);
    }
}
