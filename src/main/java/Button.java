/*
 * A text button drawn over the bordered frame. Its size comes from the text and font, and
 * setPressed switches it between sunken and raised shading.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Button extends BorderedWidget
{
    String text="按钮";
    int    textColor=0x000000;
    Font   font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Does not call updateSize, so the size stays as ColorRect sets it until setText is called.
     * The style stays tiled blue until setPressed.
     */
    public Button()
    {
        
    }
    
    public Button(String theText)
    {
        text=theText;
        updateSize();
    }
    
    public Button(int theTextColor)
    {
        textColor=theTextColor;        
    }

    
    void setPressed(boolean p)
    {
        if(p)
            setStyle(STYLE_SUNKEN);
        else
            setStyle(STYLE_RAISED);                    
    }
    
    void setFont(Font theFont)
    {
        font=theFont;
    }
    
    void setText(String theText)
    {
        text=theText;
        updateSize();
    }
    
    void updateSize()
    {
        // Pads the text by one 中 width and half a line. With a 12-pixel font, the box is 18 pixels
        // tall. setFont does not resize, so call setText after it.
        setBounds(x,y,x+font.stringWidth("中"+text), y+3*font.getHeight()/2);    
    }
    
    void setX(int X){
        x=X;
    }
    
    void setY(int Y){
        y=Y;
    }

    
    // 画按钮组件
    // @param gc  画图对象
    
    void draw(Graphics gc)
    {
        gc.setFont(font);
        paintBorder(gc);
        gc.setColor(textColor);
        // The offsets of half a 中 width and a quarter line centre the text inside the padding that
        // updateSize added.
        gc.drawString(text, x+gc.getFont().stringWidth("中")/2, y+gc.getFont().getHeight()/4, Graphics.LEFT|Graphics.TOP);
    }

    
}
