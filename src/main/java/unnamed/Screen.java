/*
 * A scrolling text page driven by Platform's loop. update reads the held keys to scroll and to
 * switch between the game and menu screens. paint rebuilds the page through App whenever
 * App.viewReady is false, then draws background, text, status bar and pause menu in that order, so
 * later parts cover earlier ones.
 */
package unnamed;

import javax.microedition.b.e;

import app.App;

// a screen showing App.texts[n]: 0 the game, 1 the menu
public class Screen
{
    private static final int TOP=4;
    private static final int SCROLL_STEP=4;
    
    private final byte n;
    private int scroll=0;
    
    public Screen(byte n)
    {
        this.n=n;
    }
    
    public Screen()
    {
        this((byte)1);
    }
    
    public void update()
    {
        int keys=Platform.instance.keys;
        
        // Scroll changes by 4 each frame while a key is held, so scroll speed follows frameTime.
        if((keys&1)!=0) scroll+=SCROLL_STEP;
        if((keys&2)!=0) scroll-=SCROLL_STEP;
        // the list scrolls up until its last line shows at the bottom of its area
        scroll=App.clamp(scroll,0,Math.min(0,App.textAreaHeight-App.textCount*App.font.height));
        
        if(n==0)
        {
            // The game screen hands over to the menu once App.finished is set.
            if(App.finished) Platform.instance.setScreen(App.menuScreen);
        }
        else if((keys&0x10)!=0)
        {
            // Clearing finished first keeps the new game screen from switching straight back on
            // its next update.
            App.finished=false;
            Platform.instance.setScreen(App.gameScreen);
        }
    }
    
    public void paint(e g)
    {
        if(!App.viewReady)
        {
            App.initScreen();
            App.clearTextList();
            // Lines wrap at screenWidth; with a screenHeight of 320 the list gets 320-20-4 = 296
            // pixels.
            String[] lines=App.loadTextsFromBytes(App.toBytes(App.texts[n]),App.font,App.screenWidth);
            // the area runs from TOP down to the status bar
            App.setTextList(App.font,lines,App.screenWidth,App.screenHeight-20-TOP);
            // texts[2] is the game's status text and texts[3] the menu's; texts[4] is used by
            // both.
            App.setStatus(App.texts[2+n],App.texts[4],null);
        }
        
        g.a(0x000000);
        g.d(0,0,App.screenWidth,App.screenHeight);
        App.paintTextList(g,0,TOP,scroll);
        // Status bar and pause menu are drawn from origin 0,0, whatever the text list left behind.
        App.resetGraphics(g,0,0);
        App.paintStatus(g,App.font);
        App.paintPauseMenu(g,App.font);
    }
}
