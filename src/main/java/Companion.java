/*
 * Draws one board object on an isometric grid and keeps its cell, type and visibility so they can
 * be written as six ints and read back from a shared save array. The constructor picks sprite
 * width and vertical offset from the type. drawFrame turns the cell offset from a centre cell into
 * screen pixels, then draws either a whole image for types 0 to 3 or one 10-pixel frame of a
 * shared strip under a temporary clip. Nothing appears until show or loadState sets visible, since
 * the field starts false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Companion {
	
	int spriteWidth;
	int spriteOffsetY;
	int type;
	boolean visible;
    int gridX;
    int gridY;
  
    Graphics graphics;
		
	/**
	 * x and y are not stored; the cell comes from show or loadState. A type outside 0 to 5 leaves
	 * both sprite sizes at 0.
	 */
	public Companion(Graphics g, int x, int y, int type) {
		this.graphics= g;
        this.type = type;
		switch (this.type) {
			case 0:
				spriteWidth = 24;
				spriteOffsetY = 28;
				break;
			case 1:
				spriteWidth = 25;
				spriteOffsetY = 27;
				break;
			case 2:
				spriteWidth = 14;
				spriteOffsetY = 14;
				break;
			case 3:
				spriteWidth = 18;
				spriteOffsetY = 21;
				break;
			case 4:
			case 5:
				spriteWidth = 15;
				spriteOffsetY = 13;
				break;
		}
	}
    
	public void drawFrame(Image[] spritesImage, int x, int y, int centerX, int centerY) {
		if (!visible) return;
		
		// Each step of relX moves 16 px right and 8 px down, each step of relY 16 px left and 8 px
		// down. Type 0 with relX 1 and relY 0 draws at x+4+16 = x+20 and y+11-28+8 = y-9.
		int relX = gridX-centerX;
		int relY = gridY-centerY;
		if (type < 4) {
			drawAt(spritesImage[type], x+(32-spriteWidth)/2+relX*16-relY*16,y+15-4-spriteOffsetY+relY*8+relX*8);
		} else {
			// types 4 and up share one strip of 10x10 frames
			drawClipped(spritesImage[4], type-4, x+(32-spriteWidth)/2+relX*16-relY*16,y+15-4-spriteOffsetY+relY*8+relX*8);
		}		
	}
    
    private void drawAt(Image image, int x, int y) {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Saves the clip, narrows it to a 10x10 box and shifts the strip left by index*10 so only that
     * frame shows, then restores the old clip so later drawing is not cut. Index 2 draws the strip
     * at x-20.
     */
    void drawClipped(Image pixels, int index, int x, int y) {
        int clipX= graphics.getClipX();
        int clipY= graphics.getClipY();
        int clipWidth= graphics.getClipWidth();
        int clipHeight= graphics.getClipHeight();
        graphics.setClip(x, y, 10, 10);
        graphics.drawImage(pixels, x-index*10, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
    
	public int getType() {
		return type;
	}
    
	/**
	 * Axis 1 gives x, axis 2 gives y, any other value -1.
	 */
	public int getGridCoord(int axis) {
		if (axis == 1) return gridX;
		if (axis == 2) return gridY;
		return -1;
	}
	
	public void hide() {
		visible = false;
	}
    
	public void show(int x, int y) {
		gridX = x;
		gridY = y;
		visible = true;
	}
    
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Both the current and the new type must be 4 or more, or the call changes nothing. Sprite
	 * sizes are left as they are; the constructor gives types 4 and 5 the same sizes.
	 */
	public void setType(int value) {
		if (value >= 4 && type >= 4) {
			type = value;
		}
	}
	
	/**
	 * Order matches loadState: cell x, cell y, type, visible as 1 or 0, width, offset.
	 */
	public int[] saveState() {
        int[] value = new int[6];
        value[0] = gridX;
        value[1] = gridY;
        value[2] = type;
        if (visible) value[3] = 1;
        else value[3] = 0;
        value[4] = spriteWidth;
        value[5] = spriteOffsetY;
        return value;
	}
	
	/**
	 * Records start at element 162 and take six ints each, so index 2 reads elements 174 to 179.
	 */
	public void loadState(int[] slots, int index) {
		gridX = slots[162+index*6+0];
		gridY = slots[162+index*6+1];
		type = slots[162+index*6+2];
		if (slots[162+index*6+3] == 1) {
			visible = true;
		} else {
			visible = false;
		}
		spriteWidth = slots[162+index*6+4];
		spriteOffsetY = slots[162+index*6+5];
	}
}
