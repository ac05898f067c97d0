/*
 * Holds a rectangle with separate fill and border colours and paints it on an MIDP Graphics
 * context. The fill is drawn before the outline so the border stays on top. Both constructors
 * start with a black border and a white fill.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 彩色矩形
 */
public class ColorRect {
    int x, y, width, height; // 位置
    int fillColor;
    int borderColor;

    public ColorRect() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        borderColor = 0;
        fillColor = 0xffffff;
    }

    public ColorRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        borderColor = 0;
        fillColor = 0xffffff;
    }

    /**
     * Takes two corner points, and the size is their difference: corners (10,5) and (30,25) give
     * width 20 and height 20.
     */
    void setBounds(int x1, int y1, int x2, int y2) {
        this.x = x1;
        this.y = y1;
        this.width = x2 - x1;
        this.height = y2 - y1;
    }

    void setBorderColor(int cc) {
        borderColor = cc;
    }

    void setFillColor(int cc) {
        fillColor = cc;
    }

    void draw(Graphics g) { 
        // 绘制填充矩形
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        // 描外边
        g.setColor(borderColor);
        g.drawRect(x, y, width, height); 
    }
}
