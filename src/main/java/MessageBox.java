/*
 * A titled, bordered message box that wraps its text into lines, shows one page of them, and adds
 * a page counter, scroll marks and an OK button. setText runs wrapText, which splits the text
 * using the current width, height and font, sets linesPerPage and scrollable, and resets the view
 * to the first line. nextPage and previousPage move firstLine within the wrapped lines, and draw
 * reads lines, firstLine and linesPerPage to paint the visible page. Bounds and font must be set
 * before setText, because nothing rewraps later.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageBox extends BorderedWidget
{
    String              text;
    /**
     * The wrapped lines. It holds lineCount + 1 entries, the last being whatever text followed the
     * final break.
     */
    Vector              lines=new Vector();
    Font                font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int                 textColor=0x000000;
    String              title="消息框";
    boolean             showButton=true;
    Button              okButton;
    /**
     * True only when the counted lines exceed one page. nextPage and previousPage do nothing while
     * it is false.
     */
    boolean             scrollable=false;
    /**
     * firstLine is the 1-based index of the first visible line. nextPage and
     * previousPage move it by one line.
     */
    int                 firstLine=1;
    int                 linesPerPage=1;
    int                 lineCount=1;
    
    
    public MessageBox()
    {
        // The bounds come first because setText below wraps against width and height.
        setBounds(0,0,10*font.stringWidth("中"),10*font.getHeight());
        okButton=new Button();
        okButton.setText("确定");
        setText("示例显示消息");
    }
    
    void setShowButton(boolean toggle)
    {
        showButton=toggle;        
    }
    
    void setButtonText(String theText)
    {
        okButton.setText(theText);
    }
    
    void setTitle(String theTitle)
    {
        title=theTitle;
    }
    
    void setText(String theText)
    {
        text=theText;
        wrapText();
    }
    
    void setTextColor(int theColor)
    {
        textColor=theColor;
    }
    
    // 按显示宽度将文本自动折行,并计算每页可显示的行数
    void wrapText()
    {
        int guard=0;
        StringBuffer tempString=new StringBuffer();
        lines.removeAllElements();
        lineCount=0;
        firstLine=1;
        // Six line heights are held back from the page. Example: height 120 with a 12-pixel font
        // gives (120-72)/12 = 4. draw divides by this value, so height must leave room for at
        // least one line.
        linesPerPage=(height-6*font.getHeight())/font.getHeight();
        for(int x=0;x<text.length();x++)
        {
            // The text is scanned one character at a time. A newline ends the current line and is
            // not stored.
            String tempChar=text.substring(x,x+1);
                        
            if(tempChar.equals("\n"))
            {
               lines.addElement(tempString.toString());
               lineCount++;
               tempString.delete(0,tempString.length());
            }
            else
            {
               tempString.append(tempChar);
//             判断字符串占用的像素宽度,留出4个中文字宽作为内边距
               if(font.stringWidth(tempString.toString())>width - 4*font.stringWidth("中"))
               {
                  // The character that crossed the limit stays at the end of the flushed line, so
                  // a line can run one character past the width.
                  lines.addElement(tempString.toString());
                  lineCount++;
                  guard = x-1;
                  tempString.delete(0,tempString.length());
               }
            }   
        }

        // The text left after the last break is added without raising lineCount.
        if (guard <= text.length()) lines.addElement(tempString.toString());

        if(lineCount>linesPerPage)
            scrollable=true;
        else
            scrollable=false;
        
    }

    void setPosition(int X, int Y){
        x=X;
        y=Y;
    }
        
        
    /**
     * Does not rewrap. Call setText after it so the lines match the new font.
     */
    void setFont(Font theFont){
        font=theFont;
    }

    /**
     * Stops once the page's last line reaches lineCount. With 6 lines and 4 per page, firstLine
     * goes 1, 2, 3 and then stays.
     */
    void nextPage(){
        if(!scrollable)
            return;
        if(firstLine+linesPerPage<=lineCount)        
          firstLine++;
    }

    void previousPage(){
        if(!scrollable)
            return;
        if(firstLine>1)
          firstLine--;
    }
    
    // 画消息框
    // @param g 图形上下文
        
    void draw(Graphics g)
    {
        g.setFont(font);
        paintBorder(g);
        g.setColor(0x000000);
        g.drawString(title, x+(width-font.stringWidth(title))/2, y+4 + font.getHeight()/4, Graphics.LEFT|Graphics.TOP);
        
        // Two one-pixel lines, grey over light, form an engraved separator under the title.
        g.setColor(0xa0a0a0);
        g.drawLine(x+4+font.stringWidth("中"), y+6+5*font.getHeight()/4, x+width-4-font.stringWidth("中"), y+6+5*font.getHeight()/4);
        
        g.setColor(0xf1f1f1);
        g.drawLine(x+4+font.stringWidth("中"), y+6+5*font.getHeight()/4+1, x+width-4-font.stringWidth("中"), y+6+5*font.getHeight()/4+1);
        g.setColor(textColor);
        int a=0;
        
        int bottom=0;
        // Example: with lineCount 6 and linesPerPage 4, bottom is 4 at firstLine 1, and 6 - 3 +
        // 1 = 4 at firstLine 3.
        if(linesPerPage+firstLine<=lineCount)
            bottom=linesPerPage;
        else
            bottom=lineCount-firstLine+1;
        
        // The bound is inclusive, so bottom + 1 entries are drawn. At firstLine 3 above, this
        // reaches index 6, the trailing remainder.
        for(int i = 0; i <=bottom; i++)
          g.drawString((String)lines.elementAt(i+firstLine-1), 
                        x+font.stringWidth("中"),
                        y+font.getHeight()*2+(font.getHeight()/2) + i*font.getHeight()*11/10, 
                        Graphics.LEFT|Graphics.TOP);
        
        int current=0;
        int total=0;
        // In the page counter, total truncates and current rounds up. For 10 lines, 4 per page and
        // firstLine 5, it shows 2/2.
        total=lineCount/linesPerPage;
        current=firstLine/linesPerPage;
        if(firstLine%linesPerPage!=0)
            current++;
        
//         处理滚动条
        if(scrollable)
        {
            // The scroll track is a light line and a grey line at x+width-8, running from the
            // first text row down to 1.5 lines above the bottom.
            g.setColor(0xf1f1f1);
            g.drawLine(x+width-8, y+font.getHeight()*2+(font.getHeight()/2),
                       x+width-8, y+height-font.getHeight()*3/2);
            g.setColor(0xa0a0a0);
            g.drawLine(x+width-8+1, y+font.getHeight()*2+(font.getHeight()/2),
                       x+width-8+1, y+height-font.getHeight()*3/2);
            g.setColor(0xa0a0a0);
            // The short tick sits at linesPerPage/lineCount of the track scale, which is height
            // minus 4 lines minus 4 pixels.
            g.drawLine(x+width-8-1, y+font.getHeight()*2+(font.getHeight()/2)+2+(
                       linesPerPage*(height-4*font.getHeight()-4)/lineCount)-6,
                       x+width-8-1+3, y+font.getHeight()*2+(font.getHeight()/2)+2+(
                       linesPerPage*(height-4*font.getHeight()-4)/lineCount)-6);
            g.setColor(0xf1f1f1);
            g.drawLine(x+width-8-1, y+font.getHeight()*2+(font.getHeight()/2)+2+(
                       linesPerPage*(height-4*font.getHeight()-4)/lineCount)-5,
                       x+width-8-1+3, y+font.getHeight()*2+(font.getHeight()/2)+2+(
                       linesPerPage*(height-4*font.getHeight()-4)/lineCount)-5);

            g.setColor(0x0000ff);
            // The blue square sits at the fraction of that scale reached by the last visible line.
            // Example: height 120, a 12-pixel font, 6 lines, firstLine 3 and bottom 4 give
            // (4+3-1)*68/6 = 68, so the square's top is y+30+2+68-4 = y+96.
            g.fillRect(x+width-8-1, y+font.getHeight()*2+(font.getHeight()/2)+2+(
                       (bottom+firstLine-1)*(height-4*font.getHeight()-4)/lineCount)-4,4,4);

            g.setColor(0x000000);
            // The counter is right-aligned by counting characters times the width of "0". For 2/2,
            // the current page starts 3 digit widths plus 2 pixels from the right edge, the slash
            // 2, and the total 1.
            g.drawString(current+"", x+width-
                         (font.stringWidth("0")*(
                                 new Integer(current).toString().length()+1+
                                 new Integer(total).toString().length()))-2, y+height-font.getHeight()*2/2,Graphics.LEFT|Graphics.TOP );
            g.drawString("/", x+width-
                         (font.stringWidth("0")*(1+
                                 new Integer(total).toString().length()))-2, y+height-font.getHeight()*2/2,Graphics.LEFT|Graphics.TOP );
            g.drawString(total+"", x+width-
                         (font.stringWidth("0")*(
                                 new Integer(total).toString().length()))-2, y+height-font.getHeight()*2/2,Graphics.LEFT|Graphics.TOP );
        }
        
        if(showButton)
        {
            // Recomputed on every draw: the button is centred horizontally, with its bottom 0.3
            // button heights above the box's bottom.
            okButton.setX(x+(width-okButton.width)/2);
            okButton.setY(y+height-okButton.height*13/10);
            okButton.draw(g);      
        }          
    }

   
}
