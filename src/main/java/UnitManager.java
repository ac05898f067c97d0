/*
 * Keeps up to 17 NPC units (Companion objects) in a fixed array filled from index 0, where the
 * first null slot ends most scans. spawnInitialUnits creates every unit once, some shown and some
 * hidden. After that, placeUnit, placeItem and spawnForPlayers reuse hidden units by showing them
 * at a new cell, while useUnit and dismissUnits hide them again. Three counters cap card types
 * 20-22 and are changed by rollCardType, releaseCardType, useUnit and the spawn methods. The class
 * also plays the boom and fog strip animations and turns the units and counters into ints for
 * saving.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NPC 类
 * 管理所有 Unit（NPC）的生成、渲染与激活
 *
 */
class UnitManager {
    // 最多持有 17 个活跃 Unit
    Companion[] units = new Companion[17];
    // 每种类型的 NPC 计数：type20、type21、type22
    int type20Count;
    /**
     * type21Count is shared: the spawn methods and useUnit change it for type-3 units, and
     * rollCardType uses it to cap card 21.
     */
    int type21Count;
    int type22Count;
    /**
     * One step counter serves both animateBoom and animateFog, and each resets it to 0 when its
     * sequence ends, so running both at once would advance the same count.
     */
    int frame;
    Image[] npcImages = new Image[5];
    Image boomImage;
    Image fogImage;
    /**
     * Every Companion is built with this Graphics, and drawFrame draws on it.
     */
    Graphics g;

    public UnitManager(Graphics g) {
        this.g = g;
        setUnits(units);

        loadImages();
    }

    private void setUnits(Companion[] units) {
    }

    void loadImages() {
        // A failed load leaves the try at that image, so it and every later image stay null.
        try {
            npcImages[0] = Image.createImage("/res/npc/caishen.png");
            npcImages[1] = Image.createImage("/res/npc/qiongshen.png");
            npcImages[2] = Image.createImage("/res/npc/dilei.png");
            npcImages[3] = Image.createImage("/res/npc/gou.png");
            npcImages[4] = Image.createImage("/res/npc/luzhang.png");
            boomImage = Image.createImage("/res/npc/boom.png");
            fogImage = Image.createImage("/res/npc/fog.png");
        } catch (Exception e) {
        }
    }

    void tick() {

    }

    /**
     * 在 units[] 中，将 unit 放到数组中
     * ！！！注意！！！：visible 为 false 时，unit 不显示
     */
    void addUnit(int xPos, int yPos, int type, boolean visible) {
        // The unit is created even when visible is false, so it waits hidden in its slot until
        // placeUnit or placeItem reuses it; if all 17 slots are taken, the unit is dropped.
        Companion u = new Companion(g, xPos, yPos, type);

        if (visible)
            u.show(xPos, yPos);

        for (int i = 0; i < 17; i++) {
            if (units[i] == null) {
                units[i] = u;

                break;
            }
        }
    }

    void spawnUnit(int[][] map, Hero[] heroes, int type, boolean visible) {
        // Seventeen fixed grid positions, read as pairs posXPos[i], posYPos[i]; some pairs repeat,
        // such as entries 4 and 5.
        int[] posXPos = new int[17];
        int[] posYPos = new int[17];
        posXPos[0] = 37;
        posXPos[1] = 27;
        posXPos[2] = 12;
        posXPos[3] = 21;
        posXPos[4] = 15;
        posXPos[5] = 15;
        posXPos[6] = 29;
        posXPos[7] = 11;
        posXPos[8] = 27;
        posXPos[9] = 40;
        posXPos[10] = 33;
        posXPos[11] = 11;
        posXPos[12] = 11;
        posXPos[13] = 27;
        posXPos[14] = 25;
        posXPos[15] = 21;
        posXPos[16] = 21;
        posYPos[0] = 20;
        posYPos[1] = 30;
        posYPos[2] = 14;
        posYPos[3] = 24;
        posYPos[4] = 17;
        posYPos[5] = 17;
        posYPos[6] = 26;
        posYPos[7] = 14;
        posYPos[8] = 29;
        posYPos[9] = 11;
        posYPos[10] = 16;
        posYPos[11] = 14;
        posYPos[12] = 14;
        posYPos[13] = 10;
        posYPos[14] = 8;
        posYPos[15] = 18;
        posYPos[16] = 18;

        int startX = 37, startY = 20;
        int spawnX = 37;
        int spawnY = 20;
        // The draw is repeated until the cell has no hero and no visible unit; hidden units don't
        // block, so several hidden units can share one cell.
        do {
            int posIndex = Game.randomInt(17);
            spawnX = posXPos[posIndex];
            spawnY = posYPos[posIndex];
        } while (isOccupiedByPlayer(spawnX, spawnY, heroes)
                || isUnitAt(spawnX, spawnY));

        addUnit(spawnX, spawnY, type, visible);
    }

    // 放置指定类型的 NPC（未显示的 unit）
    public void placeUnit(int[][] map, Hero[] heroes, int type) {
        // 寻找随机位置，确保与玩家位置不同
        for (int i = 0; i < 17; i++) {
            // Only the first hidden unit of the type is moved; if there is none, the loop ends and
            // nothing is shown.
            if (units[i] == null)
                break;

            if (!units[i].isVisible() && units[i].getType() == type) {
                int spawnX = 0;
                int spawnY = 0;
                // Positions are drawn from a 50 by 50 area of map, indexed [y][x]. A cell is
                // rejected under a hero or a visible unit. It is also rejected when the high byte
                // of its value is 9 or more, unless its low byte is 1 with low byte 6 in the cell
                // above, or 2 with low byte 6 in the cell to the left, because && binds tighter
                // than ||. Example: 0x0A01 with 6 above is accepted although its high byte is 10.
                do {
                    spawnX = Game.randomInt(50);
                    spawnY = Game.randomInt(50);
                } while (isOccupiedByPlayer(spawnX, spawnY, heroes)
                        || isUnitAt(spawnX, spawnY)
                        || ((map[spawnY][spawnX] & 0xFF00) >> 8) >= 9
                        && ((map[spawnY][spawnX] & 0xFF) != 1 || (map[spawnY - 1][spawnX] & 0xFF) != 6)
                        && ((map[spawnY][spawnX] & 0xFF) != 2 || (map[spawnY][spawnX - 1] & 0xFF) != 6));

                units[i].show(spawnX, spawnY);
                break;
            }
        }
    }

    void placeItem(int[][] map, int type, int desiredX, int desiredY) {
        for (int i = 0; i < 17; i++) {
            if (units[i] == null)
                break;

            // Only hidden units are reused; visible ones stay where they are.
            if (!units[i].isVisible()) {
                // type≥4 时使用类型为 4 或 5 的空闲 unit，并改为 type
                if (type < 4 && units[i].getType() == type) {
                    units[i].show(desiredX, desiredY);
                    break;
                } else if (type >= 4 && (units[i].getType() == 4 || units[i].getType() == 5)) {
                    units[i].show(desiredX, desiredY);
                    // After the retype, lookups by the old type 4 or 5 no longer find this unit.
                    units[i].setType(type);
                    break;
                }
            }
        }
    }

    // 删除所有 Unit
    public void clearUnits() {
        // Every slot is emptied, so later scans stop at slot 0 until units are added again.
        type20Count = type21Count = type22Count = 0;
        for (int i = 0; i < 17; i++)
            if (units[i] != null)
                units[i] = null;
    }

    // 为场上补充缺失的 NPC
    public void spawnForPlayers(int[][] map, Hero[] heroes) {
        // 记录是否有玩家的 getGod 为 1 或 2
        boolean wealthGodHeld = false, povertyGodHeld = false;

        for (int i = 0; i < 4; i++) {
            // A hero with getGod 1 suppresses the type-0 unit, and one with getGod 2 suppresses
            // the type-1 unit.
            if (heroes[i].getGod() == 1)
                wealthGodHeld = true;
            else if (heroes[i].getGod() == 2)
                povertyGodHeld = true;
        }

        // 补充以下 NPC：
        // 没有玩家对应且场上没有时 -> caishen、
        // 没有玩家对应且场上没有时 -> qiongshen、
        // 数量不足 5 且场上没有时 -> gou
        if (!wealthGodHeld && !hasUnitOfType(0))
            placeUnit(map, heroes, 0);
        if (!povertyGodHeld && !hasUnitOfType(1))
            placeUnit(map, heroes, 1);
        // type21Count is raised before placeUnit, even when no hidden type-3 unit is left to show.
        if (type21Count < 5 && !hasUnitOfType(3)) {
            type21Count++;
            placeUnit(map, heroes, 3);
        }
    }

    /**
     * 初始化生成隐藏和不隐藏的 Npc
     */
    public void spawnInitialUnits(int[][] map, Hero[] heroes) {

        // gou
        type21Count = 1;
        // 3 + 5 + 4 + 5 = 17 units are created, filling every slot, so the array has no null
        // entries afterwards; type21Count starts at 1 for the single visible type-3 unit.
        spawnUnit(map, heroes, 0, true);
        spawnUnit(map, heroes, 1, true);
        spawnUnit(map, heroes, 3, true);
        for (int i = 0; i < 5; i++)// dilei
            spawnUnit(map, heroes, 2, false);
        for (int i = 0; i < 4; i++) // gou
            spawnUnit(map, heroes, 3, false);
        for (int i = 0; i < 5; i++) // luzhang
            spawnUnit(map, heroes, 4, false);

    }

    /**
     * 渲染所有显示的 Unit（NPC）
     */
    public void renderUnits(int originX, int originY, int centerX, int centerY) {
        if (npcImages == null)
            return;
        for (int i = 0; i < 17; i++) {
            if (units[i] != null) {
                units[i].drawFrame(npcImages, originX, originY, centerX, centerY);
            }
        }
    }

    /**
     * 收回玩家所在格子上的可见 NPC 并返回其类型；type 不为 0 时只收回类型 4 或 5，没有则返回 -1
     */
    public int useUnit(Hero player, int type) {
        int x, y, x2, y2;

        // getGridCoord(1) gives x and getGridCoord(2) gives y, the same convention used for units.
        x = player.getGridCoord(1);
        y = player.getGridCoord(2);
        for (int i = 0; i < 17; i++) {
            if (units[i] == null)
                return -1;
            x2 = units[i].getGridCoord(1);
            y2 = units[i].getGridCoord(2);
            if (x2 == x && y2 == y) {
                if (!units[i].isVisible())
                    continue;
                int unitType = units[i].getType();
                // type 0 takes any visible unit on the cell; any other type takes only types 4 or
                // 5, and other units there are passed over while the scan goes on. Example: with
                // type 1 and only a visible type-3 unit on the cell, nothing is taken and -1 is
                // returned.
                if (unitType == 4 || unitType == 5 || type == 0) {
                    units[i].hide();
                    // Type 2 lowers type20Count, 3 lowers type21Count, and 4 or 5 lowers
                    // type22Count, none of them below 0.
                    if (unitType == 2) {
                        if (type20Count > 0)
                            type20Count--;
                    } else if (unitType == 3) {
                        if (type21Count > 0)
                            type21Count--;
                    } else if (unitType == 4 || unitType == 5) {
                        if (type22Count > 0)
                            type22Count--;
                    }
                    return unitType;
                }
            }
        }

        return -1;
    }

    // 隐藏指定类型的所有 NPC（恢复状态）
    public void dismissUnits(int type) {
        for (int i = 0; i < 17; i++) {
            if (units[i] == null)
                return;
            if (units[i].getType() == type && units[i].isVisible())
                units[i].hide();
        }
    }

    // 检查玩家位置附近（3 格内）是否有特定type的 NPC，只看第一个可见的该类型 NPC
    public boolean isUnitAt(int playerX, int playerY, int type) {
        boolean isVisible = false;
        int x, y, x2, y2;

        for (int i = 0; i < 17; i++) {
            if (units[i] == null)
                break;

            // Only the first visible unit of the type is tested, even when another one is nearer.
            if (units[i].getType() == type && units[i].isVisible()) {
                x2 = units[i].getGridCoord(1);
                y2 = units[i].getGridCoord(2);
                // Within 3 on both axes means a 7 by 7 square: a unit at (10, 10) counts for a
                // player at (13, 7) but not for one at (14, 10).
                if (Math.abs(x2 - playerX) <= 3 && Math.abs(y2 - playerY) <= 3) {
                    isVisible = true;
                }
                break;
            }
        }
        return isVisible;
    }

    public int getUnitX(int type) {
        // Returns the x of the first visible unit of the type, or -1 at the first empty slot or
        // when none is visible; getUnitY does the same for y.
        for (int i = 0; i < 17; i++) {
            if (units[i] == null)
                return -1;
            if (units[i].getType() == type && units[i].isVisible())
                return units[i].getGridCoord(1);
        }

        return -1;
    }

    public int getUnitY(int type) {
        for (int i = 0; i < 17; i++) {
            if (units[i] == null)
                return -1;
            if (units[i].getType() == type && units[i].isVisible())
                return units[i].getGridCoord(2);
        }

        return -1;
    }

    /**
     * Returns 0..22, re-rolling 20, 21 or 22 while that type's counter is at 5. The counter for
     * the result is raised, and releaseCardType lowers it.
     */
    public int rollCardType() {
        int type = -1;

        do {
            // 20, 21 or 22 is redrawn while its counter is at 5; the other twenty values pass, so
            // the loop ends even when all three are capped.
            type = Game.randomInt(23);
        } while ((type == 20 && type20Count == 5) || (type == 21 && type21Count == 5)
                || (type == 22 && type22Count == 5));
        if (type == 20)
            type20Count++;
        else if (type == 21)
            type21Count++;
        else if (type == 22)
            type22Count++;

        return type;
    }

    public void releaseCardType(int type) {
        // Each call undoes one increment that rollCardType made.
        if (type == 20)
            type20Count--;
        else if (type == 21)
            type21Count--;
        else if (type == 22)
            type22Count--;
    }

    public boolean hasUnitOfType(int type) {
        for (int i = 0; i < 17; i++) {
            // Every slot is read without a null check, so all 17 must be filled, as they are after
            // spawnInitialUnits.
            if (units[i].getType() == type && units[i].isVisible())
                return true;
        }
        return false;
    }

    public boolean animateBoom(Graphics g) {
        // Eight 25 by 25 frames are drawn at (48, 51); the ninth call resets frame and returns
        // true to mark the end.
        if (frame < 8) {
            drawFrame(boomImage, frame, 48, 51, 25, 25);
            frame++;
            return false;
        } else {
            frame = 0;
            return true;
        }
    }

    private void drawAt(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    void drawFrame(Image src, int frameIndex, int xoffset, int yoffset, int frameWidth, int frameHeight) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        // Clipping to one frame and shifting the strip left by frameIndex * frameWidth shows just
        // that frame. Example: index 3 at width 25 and x 48 draws the strip at 48 - 75 = -27,
        // exposing its pixels 75..99; the old clip is restored afterwards.
        g.setClip(xoffset, yoffset, frameWidth, frameHeight);
        g.drawImage(src, xoffset - frameIndex * frameWidth, yoffset, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public boolean animateFog(Graphics g) {
        if (frame < 9) {
            // Nine calls show strip frames 0, 1, 2, 1, 1, 1, 0, 1, 2, since even steps use frame %
            // 3 and odd steps use frame 1; the tenth call returns true.
            if (frame % 2 == 0)
                drawFrame(fogImage, frame % 3, 44, 44, 32, 32);
            else
                drawFrame(fogImage, 1, 44, 44, 32, 32);
            frame++;
            return false;
        } else {
            frame = 0;
            return true;
        }
    }

    public boolean isOccupiedByPlayer(int posX, int posY, Hero[] heroes) {
        // All four heroes count, bankrupt or not.
        for (int i = 0; i < 4; i++) {
            int x = heroes[i].getGridCoord(1);
            int y = heroes[i].getGridCoord(2);
            if (posX == x && posY == y)
                return true;
        }

        return false;
    }

    public boolean isUnitAt(int posX, int posY) {
        // Only visible units block a cell.
        for (int i = 0; i < 17; i++) {
            if (units[i] == null)
                return false;

            int x = units[i].getGridCoord(1);
            int y = units[i].getGridCoord(2);
            if (posX == x && posY == y) {
                if (units[i].isVisible())
                    return true;
            }
        }

        return false;
    }

    // 共 105 个整数：每个 unit 6 个，最后 3 个为计数
    public int[] serialize() {
        // Each unit contributes six ints from saveState, and the three counters follow at 102-104;
        // every slot is read, so all 17 must be filled.
        int[] a = new int[6 * 17 + 3];
        int[] b;
        for (int i = 0; i < 17; i++) {
            b = units[i].saveState();
            for (int j = 0; j < 6; j++)
                a[i * 6 + j] = b[j];
        }

        a[6 * 17] = type20Count;
        a[6 * 17 + 1] = type21Count;
        a[6 * 17 + 2] = type22Count;

        return a;
    }

    public void restoreState(int[] a) {
        for (int i = 0; i < 17; i++)
            units[i].loadState(a, i);

        // The counters are read from indices 264-266 of the given array, so a is larger than the
        // 105 ints that serialize returns.
        type20Count = a[264];
        type21Count = a[265];
        type22Count = a[266];
    }
}
