/*
 * Shows a dialog whose confirm button is replaced by a row of choice buttons, yes and no by
 * default, and tracks which one is selected. nextChoice and prevChoice move the selection with
 * wrap-around, getChoice reports it, and paint lays the buttons out evenly and frames the selected
 * one in blue.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 支持多种选择的对话框
public class ChoiceDialog extends MessageBox
{
    static final int DEFAULT_INDEX = 1;   // 默认选择为“否”，0表示“是”
    int defaultChoice;
    int choice;
    Vector choices = new Vector();
    Font font2 = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

    public ChoiceDialog()
    {
        Button btnYes, btnNo;
        setShowButton( false );   // 不显示“确定”按钮
        setTitle( "选  择" );
        btnYes = new Button( "是" );
        btnNo = new Button( "否" );
        choices.addElement( btnYes );
        choices.addElement( btnNo );
        setDefaultChoice( DEFAULT_INDEX );
    }

    /**
     * Sets both the default and the current selection, so calling it again discards any movement
     * made with nextChoice or prevChoice.
     */
    void setDefaultChoice( int defaultChoice )
    {
        this.defaultChoice = defaultChoice;
        choice = defaultChoice;
    }

    /**
     * Wraps from the last button back to 0; with two buttons the selection alternates 0, 1, 0.
     */
    void nextChoice()
    {
        if ( choice < choices.size() - 1 ) choice++;
        else choice = 0;
    }

    /**
     * Wraps from 0 to the last button, mirroring nextChoice.
     */
    void prevChoice()
    {
        if ( choice > 0 ) choice--;
        else choice = choices.size() - 1;
    }

    int getChoice()
    {
        return choice;
    }

    /**
     * Button i is placed at x + (i + 1) * width / (2n). For example, with two buttons and width
     * 200 they start at x + 50 and x + 100. Each button's top sits 1.5 button heights above the
     * dialog's bottom.
     */
    void paint( Graphics g )
    {
        g.setFont( font2 );
        draw( g );
        // 下面画所有的按钮
        for ( int i = 0; i < choices.size(); i++ )
        {
            ( (Button) choices.elementAt( i ) ).setX( x + ( i + 1 ) * width / ( 2 * choices.size() ) );
            ( (Button) choices.elementAt( i ) ).setY( y + height - 3 * ( ( (Button) choices.elementAt( i ) ).height ) / 2 );
            ( (Button) choices.elementAt( i ) ).draw( g );
        }
        // The highlight reuses the placement formula for the selected index and is drawn one pixel
        // outside the button on every side.
        g.setColor( 0xff );   // 蓝色
        g.drawRect(
            x - 1 + ( choice + 1 ) * width / ( 2 * choices.size() ),
            y + height - 3 * ( ( (Button) choices.elementAt( choice ) ).height ) / 2 - 1,
            ( (Button) choices.elementAt( choice ) ).width + 1,
            ( (Button) choices.elementAt( choice ) ).height + 1
        );
    }
}
