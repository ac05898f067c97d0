/*
 * Paints the rectangle inherited from ColorRect as a filled background with a frame, in one of
 * four styles held in style. paintBorder calls applyStyle on every paint, which turns style into a
 * five-colour palette and the tiled flag. Tiled styles then draw 8-by-8 frames cut from
 * borderImage through drawClipped, and the others draw a two-pixel line bevel. setStyle only
 * stores the number, so a change shows at the next paint. Button and MessageBox extend this class
 * and call paintBorder before drawing their own content.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BorderedWidget extends ColorRect
{   
    /**
     * Style number that applyStyle reads at each paint. The no-argument constructor sets
     * STYLE_TILED_BLUE.
     */
    int style;
    
    static final int STYLE_RAISED         = 1;
    static final int STYLE_SUNKEN         = 2;
    static final int STYLE_TILED_BLUE     = 3;
    static final int STYLE_TILED_WARM     = 4;
    
    /**
     * Set by applyStyle. When true, paintBorder draws the image frame instead of the line bevel.
     */
    boolean             tiled=false;
    /**
     * Index 0 is the background fill, 1 and 2 the outer and inner top-left lines, and 3 and 4 the
     * inner and outer bottom-right lines. The tiled styles use only index 0.
     */
    int[]               palette=new int[5];
        
    // 边框图片
    Image               borderImage;    

    public BorderedWidget()
    {
        style=STYLE_TILED_BLUE;
        
        // The style constructor loads the tile image through this one. A load failure is ignored
        // and leaves borderImage null.
        if(borderImage==null)
        {
            try
            {
                // paintBorder reads this image as a horizontal strip of 8-pixel-wide frames,
                // numbered 0 to 7.
                borderImage = Image.createImage("/bg_border.png");
            }
            catch(Exception e)
            {              
                
            }
        }
    }
    
    // 构建指定样式的边框组件
    // @param style    STYLE_RAISED, STYLE_SUNKEN, STYLE_TILED_BLUE, STYLE_TILED_WARM.
    
    public BorderedWidget(int style)
    {
        // this() must run first so the image is loaded and the default style set. The argument
        // then overrides that default.
        this();
        this.style=style;        
    }

    
    // 应用配色方案
    // @param pStyle    可是其中一个：STYLE_RAISED, STYLE_SUNKEN,STYLE_TILED_BLUE, STYLE_TILED_WARM.
        
    void applyStyle(int pStyle)
    {
        // Cleared up front so that a plain style never keeps the tiled flag from an earlier call.
        tiled = false;
        switch (pStyle)
        {
          case STYLE_RAISED:
            palette[0] = 0x00d4d0c8; //背景填充色下同
            palette[1] = 0x00d4d0c8; //外边框左方和上方
            palette[2] = 0x00ffffff; //内边框左方和上方
            palette[3] = 0x00808080; //内边框右方和下方
            palette[4] = 0x00404040; //外边框右方和下方
            break;

          // Sunken reverses the raised shading, with dark lines on the top-left and white on the
          // inner bottom-right, so the face looks pressed in.
          case STYLE_SUNKEN:
            palette[0] = 0x00d4d0c8;
            palette[1] = 0x00404040;
            palette[2] = 0x00808080;
            palette[3] = 0x00ffffff;
            palette[4] = 0x00d4d0c8;
            break;

          case STYLE_TILED_BLUE:
            tiled = true;              
            palette[0] = 0x0066ccff;  //视图内天蓝色
            palette[1] = 0x00d4d0c8;
            palette[2] = 0x00ffffff;
            palette[3] = 0x00808080;
            palette[4] = 0x00404040;
            break;
          case STYLE_TILED_WARM:
            tiled = true;              
            palette[0] = 0x00e7ff5a;  //视图内浅黄绿色
            palette[1] = 0x00d4d0c8;
            palette[2] = 0x00ffffff;
            palette[3] = 0x00808080;
            palette[4] = 0x00404040;
            break;

          // Any other number falls back to the raised palette through one recursive call. For
          // example, applyStyle(0) leaves tiled false with the raised colours. The style field
          // keeps its value, so this fallback repeats at every paint.
          default:
            applyStyle(STYLE_RAISED);
            break;            
        }
    }

    
    //
    // @param theStyle    可是其中一个：STYLE_RAISED, STYLE_SUNKEN,STYLE_TILED_BLUE, STYLE_TILED_WARM.
        
    void setStyle(int theStyle)
    {
        style=theStyle;
    }
    
    /**
     * Shows frame number tile of a horizontal strip: it clips to the w-by-h target and shifts the
     * image left by tile*w. Example: with tile 3, w 8 and x 40, the image is drawn at x 16, so the
     * clip 40..47 shows image columns 24 to 31. The caller's clip is saved and put back so later
     * drawing is unaffected.
     */
    void drawClipped(Graphics g, Image i, int tile, int x, int y, int w, int h)
    {
      // Set clipping
      int currentClipX = g.getClipX();
      int currentClipY = g.getClipY();
      int currentClipW = g.getClipWidth();
      int currentClipH = g.getClipHeight();
      g.setClip(x, y, w, h);

      g.drawImage(i, x-(tile*w), y, Graphics.LEFT|Graphics.TOP);

      // Reset clipping
      g.setClip(currentClipX, currentClipY, currentClipW, currentClipH);
    }

    
    //　按当前样式画背景和边框
    // @param g    画图对象    
    
    void paintBorder(Graphics g)
    {
        // Rebuilt from style on each call, so a setStyle between paints takes effect here.
        applyStyle(this.style);
        if(tiled)
        {
            // The fill uses palette[0]. Frames 0 to 3 then draw the top-left, top-right,
            // bottom-left and bottom-right corners.
            g.setColor(palette[0]);
            g.fillRect(x, y, width, height);
            // 画角落
            drawClipped(g, borderImage, 0, x, y, 8, 8);
            drawClipped(g, borderImage, 1, x+width-8, y, 8, 8);
            drawClipped(g, borderImage, 2, x, y+height-8, 8, 8);
            drawClipped(g, borderImage, 3, x+width-8, y+height-8, 8, 8);
            
            // The top edge uses frame 4 in 8-pixel steps between the corners. Example with width
            // 44: width/8 is 5, so i runs 1 to 3 and covers x+8 to x+31, and the right corner sits
            // at x+36. The extra tile at x+width-12 = x+32 fills the 4-pixel gap, which appears
            // only when width is not a multiple of 8.
            for (int i=1; i<(width/8)-1; i++)
                drawClipped(g, borderImage, 4, x+(i*8), y, 8, 8);
            drawClipped(g, borderImage, 4, x+8, y, 8, 8);
            if((width%8) != 0)
                drawClipped(g, borderImage, 4, x+width-8-4, y, 8, 8);

            // The bottom edge repeats the same stepping with frame 5.
            for (int i=1; i<(width/8)-1; i++)
                drawClipped(g, borderImage, 5, x+(i*8), y+height-8, 8, 8);
            drawClipped(g, borderImage, 5, x+8, y+height-8, 8, 8);
            if((width%8) != 0)
                drawClipped(g, borderImage, 5, x+width-8-4, y+height-8, 8, 8);

             // 左边框
            for (int i=1; i<(height/8)-1; i++)
                drawClipped(g, borderImage, 6, x, y+(i*8), 8, 8);
            drawClipped(g, borderImage, 6, x, y+8, 8, 8);
            // The left edge (frame 6) and right edge (frame 7) step down the same way, with height
            // in place of width. The tile at y+height-12 fills the gap above the bottom corner
            // when height is not a multiple of 8.
            if((height%8) != 0)
                drawClipped(g, borderImage, 6, x, y+height-8-4, 8, 8);

             // 右边框
            for (int i=1; i<(height/8)-1; i++)
                drawClipped(g, borderImage, 7, x+width-8, y+(i*8), 8, 8);
            drawClipped(g, borderImage, 7, x+width-8, y+8, 8, 8);
            if((height%8) != 0)
                drawClipped(g, borderImage, 7, x+width-8, y+height-8-4, 8, 8);   
            
            // Leaves the colour black for the subclass's text, and the return skips the line
            // bevel.
            g.setColor(0);

            return;
          }
        
          // 背景
          g.setColor(palette[0]);
          g.fillRect(x, y, width, height);

          // 外边框上方左方
          g.setColor(palette[1]);
          // Each side is two lines thick, outer then inner. The bottom-right lines are drawn last,
          // so they take the pixels where the sides meet.
          g.drawLine(x, y, x+width-1, y);
          g.drawLine(x, y, x, y+height-1);

          // 内边框上方左方
          g.setColor(palette[2]);
          g.drawLine(x+1, y+1, x+width-2, y+1);
          g.drawLine(x+1, y+1, x+1, y+height-2);

          // 内边框下方右方
          g.setColor(palette[3]);
          g.drawLine(x+width-2, y+1, x+width-2, y+height-2);
          g.drawLine(x+2, y+height-2, x+width-3, y+height-2);

          // 外边框下方右方
          g.setColor(palette[4]);
          g.drawLine(x+width-1, y, x+width-1, y+height-1);
          g.drawLine(x+1, y+height-1, x+width-2, y+height-1);        
         
    }
}
