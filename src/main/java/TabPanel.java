/*
 * Shows groups of on/off options as tabbed pages. pages is a Vector of page Vectors, each holding
 * its title string at index 0, followed by option Vectors of a label and a value string "1" or
 * "0". pageIndex picks the visible tab and itemIndex the focused slot in that page, where 0 is the
 * tab header itself. The navigation methods wrap both indexes and toggleItem flips the focused
 * option, after which draw renders the header bar, tab strip, checkbox list and a centered confirm
 * button from that state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 标签面板控件
// 用两级菜单的风格来展示一组复选按钮
public class TabPanel extends BorderedWidget
{
    Vector pages = new Vector();
    Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    int tabCount = 0;
    int pageIndex = 0;    // 当前所处的是第几页
    int itemIndex = 0;    // 当前选项
    String frameTitle = "标签页框";
    /**
     * Only positioned and drawn in draw; its height also decides how much room the page frame
     * leaves at the bottom.
     */
    Button okButton;

    public TabPanel()
    {
        Vector xOption = newOption( "示例选项1", "0" );
        // The title must be set before any item is added, because setTitle only appends to an
        // empty page; an option added first would take index 0, where the title is read from.
        addEmptyPage();
        setTitle( 0, "第1页" );
        addItem( 0, xOption );
        okButton = new Button();
        okButton.setText( "确定" );
    }

    /**
     * The Vector is stored as given and must already hold the title first, then option Vectors.
     */
    void addPage( Vector page )
    {
        pages.addElement( page );
    }

    void clearPages()
    {
        pages.removeAllElements();
    }

    /**
     * No range check is made; both indexes are used directly by later reads and must fit the
     * current pages.
     */
    void setSelection( int pageIndex, int itemIndex )
    {
        this.pageIndex = pageIndex;
        this.itemIndex = itemIndex;
    }

    String getTitle( int index )
    {
        // Vector.firstElement throws NoSuchElementException for a page from addEmptyPage that has
        // no title yet.
        return (String) ( (Vector) pages.elementAt( index ) ).firstElement();
    }

    void setTitle( int index, String title )
    {
        if ( ( (Vector) pages.elementAt( index ) ).size() == 0 )
            ( (Vector) pages.elementAt( index ) ).addElement( title );
        else
            ( (Vector) pages.elementAt( index ) ).setElementAt( title, 0 );
    }

    /**
     * Appends after the page's current contents, so options get indexes 1, 2 and so on only when
     * the title is already present.
     */
    void addItem( int index, Vector item )
    {
        ( (Vector) pages.elementAt( index ) ).addElement( item );
    }

    Vector newOption( String label, String value )
    {
        Vector option = new Vector();
        option.addElement( label );
        option.addElement( value );
        return option;
    }

    void addEmptyPage()
    {
        Vector page = new Vector();
        pages.addElement( page );
    }

    /**
     * Wraps from the last page to 0 and leaves itemIndex as it is.
     */
    void nextPage()
    {
        if ( pageIndex < pages.size() - 1 )
            pageIndex++;
        else
            pageIndex = 0;
    }

    void prevPage()
    {
        if ( pageIndex > 0 )
            pageIndex--;
        else
            pageIndex = pages.size() - 1;
    }

    /**
     * Expects itemIndex to point at an option (1 or higher), since index 0 of a page is the title
     * string.
     */
    void toggleItem()
    {
        // Any value other than "1" counts as off and is switched to "1".
        if ( ( (String) ( (Vector) ( (Vector) pages.elementAt( pageIndex ) ).elementAt( itemIndex ) ).elementAt( 1 ) ).equals( "1" ) )
            ( (Vector) ( (Vector) pages.elementAt( pageIndex ) ).elementAt( itemIndex ) ).setElementAt( "0", 1 );
        else 
            ( (Vector) ( (Vector) pages.elementAt( pageIndex ) ).elementAt( itemIndex ) ).setElementAt( "1", 1 );
    }

    /**
     * Cycles over 0 to size - 1, so the header slot 0 is included; with a title and two options it
     * goes 0, 1, 2, 0.
     */
    void nextItem()
    {
        if ( itemIndex < ( (Vector) pages.elementAt( pageIndex ) ).size() - 1 )
            itemIndex++;
        else
            itemIndex = 0;
    }

    /**
     * From 0 it jumps to the last option; a negative index is left unchanged.
     */
    void prevItem()
    {
        if ( itemIndex == 0 )
            itemIndex = ( (Vector) pages.elementAt( pageIndex ) ).size() - 1;
        else if ( itemIndex > 0 )
            itemIndex--;
    }

    int getItemIndex()
    {
        return itemIndex;
    }

    int getPageIndex()
    {
        return pageIndex;
    }

    String getItemValue( int page, int item )
    {
        return (String) ( (Vector) ( (Vector) pages.elementAt( page ) ).elementAt( item ) ).elementAt( 1 ); 
    }

    void setFrameTitle( String title )
    {
        frameTitle = title;
    }

    /**
     * All positions derive from the font: u is the width of one wide character and h the line
     * height, combined with integer division.
     */
    void draw( Graphics g )
    {
        g.setFont( font );
        paintBorder( g );
        // 绘制标签页框名
        g.setColor( 0xff );
        // With h = 16 the blue header bar is 24 pixels high, starting at y + 4.
        g.fillRect( x + 4, y + 4, width - 8, 3 * font.getHeight() / 2 );
        g.setColor( 0xffffff );
        g.drawString( frameTitle, x + 4 + font.stringWidth( "中" ), y + 4 + font.getHeight() / 4, Graphics.LEFT | Graphics.TOP );
        // 计算绘制标签的标签边框位置的间隔、标签边框宽度信息参数
        int frameGaps = 0;
        int frameWidth = 0;
        int leftOffset = x + font.stringWidth( "中" );
        // Tabs start below the header at y + 4 + 7h/4, so y + 32 when h = 16.
        int topOffset = y + 4 + 7 * font.getHeight() / 4;
        // 按步绘制标签
        for ( int i = 0; i < pages.size(); i++ )
        {
            // Each tab is 4u wide, so tab i begins at leftOffset + 4ui; with u = 12, tab 2 begins
            // 96 pixels right of leftOffset.
            if ( i == pageIndex )    // 是当前的这一个
            {
                // A lighter fill shows that focus is on the header slot rather than on an option.
                if ( itemIndex == 0 )
                    g.setColor( 0xf0f0f0 );
                else
                    g.setColor( 0xd4d0c8 );
                g.fillRect( leftOffset + i * 4 * font.stringWidth( "中" ), topOffset, 4 * font.stringWidth( "中" ), 3 * font.getHeight() / 2 );
                g.setColor( 0xa0a0a0 );
                // 画框框
                g.drawRect( leftOffset + i * 4 * font.stringWidth( "中" ), topOffset, 4 * font.stringWidth( "中" ), 3 * font.getHeight() / 2 );
                // 填标签头
                g.setColor( 0xff );
                g.drawString(
                    getTitle( i ),
                    leftOffset + i * 4 * font.stringWidth( "中" ) + font.stringWidth( "中" ),
                    topOffset + font.getHeight() / 4,
                    Graphics.LEFT | Graphics.TOP
                );
            }
            else
            {
                g.setColor( 0xa0a0a0 );
                // 填标签头
                g.drawString(
                    getTitle( i ),
                    leftOffset + i * 4 * font.stringWidth( "中" ) + font.stringWidth( "中" ),
                    topOffset + font.getHeight() / 4,
                    Graphics.LEFT | Graphics.TOP
                );
                // Unselected tabs get no box, only a separator line at their right edge.
                g.drawLine(
                    leftOffset + ( i + 1 ) * 4 * font.stringWidth( "中" ),
                    topOffset + 1,
                    leftOffset + ( i + 1 ) * 4 * font.stringWidth( "中" ),
                    topOffset + 3 * font.getHeight() / 2 - 1
                );
            }
        }
        // 绘制当前标签页框
        g.setColor( 0xa0a0a0 );
        // The page frame starts at y + 4 + 7h/2, and its height leaves 1.5 confirm-button heights
        // free at the bottom.
        g.drawRect( x + font.stringWidth( "中" ), y + 4 + 7 * font.getHeight() / 2, width - 2 * font.stringWidth( "中" ), height - 4 - 7 * font.getHeight() / 2 - 3 * okButton.height / 2 );
        // 操作提示
        g.setColor( 0xa0a0a0 );
        g.drawString( "左右键改变选项", x + 2 * font.stringWidth( "中" ), y + 9 * font.getHeight() / 2, Graphics.LEFT | Graphics.TOP );
        // 绘制选项
        int leftOffset1 = x + 2 * font.stringWidth( "中" );
        int topOffset1 = y + 4 + 9 * font.getHeight() / 2;
        // Starts at 1 to skip the title. Rows are 3h/2 apart, so option i is drawn at topOffset1 +
        // h/2 + 3hi/2.
        for ( int i = 1; i < ( (Vector) pages.elementAt( pageIndex ) ).size(); i++ )
        {
            g.setColor( 0xa0a0a0 );
            g.drawRect(
                leftOffset1 + font.stringWidth( "中" ) / 4,
                topOffset1 + font.getHeight() / 2 + i * 3 * font.getHeight() / 2,
                font.stringWidth( "中" ),
                font.stringWidth( "中" )
            );
            // The black mark is half the u-sized checkbox, inset u/4 from its left and h/4 from
            // its top, and appears only when the value is exactly "1".
            if ( ( (String) ( (Vector) ( (Vector) pages.elementAt( pageIndex ) ).elementAt( i ) ).elementAt( 1 ) ).equals( "1" ) )
            {
                g.setColor( 0x0 );
                g.fillRect(
                    leftOffset1 + font.stringWidth( "中" ) / 2,
                    topOffset1 + 3 * font.getHeight() / 4 + i * 3 * font.getHeight() / 2,
                    font.stringWidth( "中" ) / 2,
                    font.stringWidth( "中" ) / 2
                );
            }
            // No option is highlighted while itemIndex is 0.
            if ( i == itemIndex )
            {
                g.setColor( 0xff );
                // The frame starts u/2 before the label and is one u wider than it, so it extends
                // u/2 past each end.
                g.drawRect(
                    leftOffset1 + 3 * font.stringWidth( "中" ) / 2,
                    topOffset1 + font.getHeight() / 2 + i * 3 * font.getHeight() / 2 - 2,
                    font.stringWidth( "中" ) + font.stringWidth( (String) ( (Vector) ( (Vector) pages.elementAt( pageIndex ) ).elementAt( i ) ).firstElement() ),
                    font.getHeight() + 2
                );
                g.setColor( 0xff );
                g.drawString(
                    (String) ( (Vector) ( (Vector) pages.elementAt( pageIndex ) ).elementAt( i ) ).firstElement(),
                    leftOffset1 + 2 * font.stringWidth( "中" ),
                    topOffset1 + font.getHeight() / 2 + i * 3 * font.getHeight() / 2,
                    Graphics.LEFT | Graphics.TOP
                );
            }
            else
            {
                g.setColor( 0x0 );
                g.drawString(
                    (String) ( (Vector) ( (Vector) pages.elementAt( pageIndex ) ).elementAt( i ) ).firstElement(),
                    leftOffset1 + 2 * font.stringWidth( "中" ),
                    topOffset1 + font.getHeight() / 2 + i * 3 * font.getHeight() / 2,
                    Graphics.LEFT | Graphics.TOP
                );
            }
        }
        // 绘制确定按钮
        okButton.setX( x + ( width - okButton.width ) / 2 );
        // The button's top sits 1.3 button heights above the bottom, inside the space the page
        // frame leaves free.
        okButton.setY( y + height - 13 * okButton.height / 10 );
        okButton.draw( g );
    }
}
