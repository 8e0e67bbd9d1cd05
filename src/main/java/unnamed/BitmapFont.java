/*
 * Loads a bitmap font through Platform.openResource and draws strings pixel by pixel through the e
 * wrapper. Widths and glyph rows are indexed by char minus first, so charWidth, stringWidth and
 * drawString agree on which chars exist. A char outside that range has width 0 and is skipped.
 * Platform.instance must exist before a font is built.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.b.e;

// A font file holds the bytes height, first char and count, then count widths, then each glyph's
// rows, a byte a row with bit 7 leftmost.
public class BitmapFont
{
    // App takes DEFAULTS[1][4] as the default of levels[1]
    public static final int[][] DEFAULTS={{1,2,3,4,5},{1,2,3,4,5}};
    
    public int height;
    private int first;
    private byte[] widths;
    private byte[][] glyphs;
    
    public BitmapFont(String resource) throws IOException
    {
        DataInputStream in=new DataInputStream(Platform.instance.openResource(resource));
        height=in.readUnsignedByte();
        first=in.readUnsignedByte();
        widths=new byte[in.readUnsignedByte()];
        in.readFully(widths);
        // Every glyph has exactly height one-byte rows, so a glyph is at most 8 pixels wide.
        glyphs=new byte[widths.length][height];
        for(int i=0;i<widths.length;i++)
            in.readFully(glyphs[i]);
        in.close();
    }
    
    // 0 for a char outside the font
    public int charWidth(char ch)
    {
        // With first 32, 'A' (65) is index 33; a char below first gives a negative index and width
        // 0.
        int i=ch-first;
        return (i>=0 && i<widths.length) ? widths[i] : 0;
    }
    
    public int stringWidth(String s)
    {
        int w=0;
        for(int i=0;i<s.length();i++)
            w+=charWidth(s.charAt(i));
        return w;
    }
    
    // anchor&3: 0 left of x, 1 centred on x, 2 right of x; with 16, y is the text's vertical middle
    public void drawString(e g,String s,int x,int y,int anchor)
    {
        // With a string width of 10, anchor 1 moves x left by 5 and anchor 2 by 10; anchor 16
        // raises y by half the height, rounded down.
        if((anchor&3)==1) x-=stringWidth(s)>>1; else
        if((anchor&3)==2) x-=stringWidth(s);
        if((anchor&16)!=0) y-=height>>1;
        
        // Always white: the caller's colour is replaced and not restored.
        g.a(0xFFFFFF);
        for(int i=0;i<s.length();i++)
        {
            int c=s.charAt(i)-first;
            // A skipped char does not advance x, which matches its zero width.
            if(c<0 || c>=widths.length) continue;
            for(int row=0;row<height;row++)
                for(int bit=0;bit<8;bit++)
                    if((glyphs[c][row]&(0x80>>bit))!=0) g.d(x+bit,y+row,1,1);
            // Advances by the stored width, not by 8, so narrow glyphs sit close together.
            x+=widths[c];
        }
    }
}
