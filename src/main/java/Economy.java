/**
 * 经济系统核心类
 * 负责处理总值(total)、现金(cash)、股价(stake)、涨跌趋势(trend)与领先者(leader)的结算逻辑
 */
public class Economy {
    // stake0/stake1 随每轮结算波动，total 为二者之和
    int total;
    /**
     * cash0 and cash1 are indexed 0 or 1 by deductCash, addCash and getCash; settleRound raises
     * them by the lot count a bankrupt hero gives back, and setDefaults starts both at 20.
     */
    int cash0;
    int cash1;
    int stake0;
    int stake1;
    // 0 表示无趋势，1 表示涨，2 表示跌
    int trend0;
    int trend1;
    /**
     * A leader is stored as a 1-based hero index (hero i is kept as i + 1), so 0 can mean that the
     * property has no leader.
     */
    int leader0;
    int leader1;

    public void resetGame() {
        setDefaults();
    }

    /**
     * @param prop 0 使用 stake0，1 使用 stake1；其他值返回 1
     */
    int shareValue(int prop, int cnt) {
        // Any prop other than 0 or 1 returns 1, not 0. Example: stake0 = 500 and cnt = 2 give 500
        // * 2 * 5 = 5000.
        int value = 1;

        if (prop == 0)
            value = stake0 * cnt * 5;
        else if (prop == 1)
            value = stake1 * cnt * 5;

        return value;
    }

    void deductCash(int who, int cash) {
        // A who other than 0 or 1 changes nothing, as in addCash.
        if (who == 0)
            cash0 -= cash;
        else if (who == 1)
            cash1 -= cash;
    }

    void addCash(int who, int profit) {
        if (who == 0)
            cash0 += profit;
        else if (who == 1)
            cash1 += profit;
    }

    void setTrend(int prop, int good0bad1) {
        // good0bad1 为 0 时涨 30%，为 1 时跌 30%
        if (prop == 0) {
            // Integer math multiplies before dividing, so stake0 = 500 becomes 500 * 13 / 10 = 650
            // on a rise or 500 * 7 / 10 = 350 on a fall; the trend flag set here stops settleRound
            // from moving the stake the same way again at the next settlement.
            if (good0bad1 == 0) {
                trend0 = 1;
                stake0 = stake0 * 13 / 10;
            } else if (good0bad1 == 1) {
                trend0 = 2;
                stake0 = stake0 * 7 / 10;
            }
        } else if (prop == 1) {
            if (good0bad1 == 0) {
                trend1 = 1;
                stake1 = stake1 * 13 / 10;
            } else if (good0bad1 == 1) {
                trend1 = 2;
                stake1 = stake1 * 7 / 10;
            }
        }
    }

    void settleRound(Hero[] heroes) {
        // randomVal < 10 时涨 (randomVal + 1)%，否则跌 (randomVal - 9)%
        int incPercent = 1;
        int randomVal = 1;
        // Adding 10 moves the draw into the falling range 10..19, so a stake above 1000 can only
        // drop; below 150 the draw stays under 10, so the stake can only rise.
        if (stake0 > 1000) {
            randomVal = Game.randomInt(10);

            // 高于 1000 时只跌
            randomVal += 10;
        } else if (stake0 < 150) {
            // 低于 150 时只涨
            randomVal = Game.randomInt(10);
        } else {
            // 涨跌随机
            randomVal = Game.randomInt(20);
        }
        // A trend from setTrend blocks only a move in the same direction: with trend0 = 1 a rising
        // roll does nothing, but a falling roll still applies. Example: stake0 = 500 with
        // randomVal = 4 gives 500 * 105 / 100 = 525, and with randomVal = 15 gives 500 * 94 / 100
        // = 470.
        if (randomVal < 10 && trend0 != 1) {
            stake0 = stake0 * (100 + randomVal + 1) / 100;
        } else if (randomVal >= 10 && trend0 != 2) {
            stake0 = stake0 * (100 + 9 - randomVal) / 100;
        }
        // Clearing the trend here means setTrend's block lasts for a single settlement.
        trend0 = 0;

        if (stake1 > 1000) {
            randomVal = Game.randomInt(10);

            randomVal += 10;
        } else if (stake1 < 150) {
            randomVal = Game.randomInt(10);
        } else {
            randomVal = Game.randomInt(20);
        }
        if (randomVal < 10 && trend1 != 1) {
            stake1 = stake1 * (100 + randomVal + 1) / 100;
        } else if (randomVal >= 10 && trend1 != 2) {
            stake1 = stake1 * (100 + 9 - randomVal) / 100;
        }
        trend1 = 0;

        // setTrend changes stakes without touching total, so total catches up with stake0 + stake1
        // only here, in setDefaults or in restoreState.
        total = stake0 + stake1;

        // A bankrupt hero hands back all shares of each property at the current stake. The
        // share count is added to that property's cash. If the hero was the leader, the leader is
        // reset to 0.
        for (int i = 0; i < 4; i++) {
            // Heroes 0..3 are read, so the array needs at least four entries.
            if (!heroes[i].isBankrupt())
                continue;
            int lots = heroes[i].getShares(0);
            if (lots > 0) {
                cash0 += lots;
                // The stake passed is the one just settled above, not the price from before this
                // round.
                heroes[i].sellShares(0, lots, stake0);
                if (leader0 == i + 1)
                    leader0 = 0;
            }
            lots = heroes[i].getShares(1);
            if (lots > 0) {
                cash1 += lots;
                heroes[i].sellShares(1, lots, stake1);
                if (leader1 == i + 1)
                    leader1 = 0;
            }
        }
    }

    boolean updateLeader(int prop, Hero[] heroes) {
        int topHero = 0;
        boolean updated = false;

        if (prop == 0) {
            // The scan starts from the current leader and switches only on strictly more shares,
            // so a tie keeps the incumbent; with no leader it starts from hero 0.
            if (leader0 > 0)
                topHero = leader0 - 1;
            for (int i = 0; i < 4; i++) {
                if (heroes[i].getShares(0) > heroes[topHero].getShares(0))
                    topHero = i;
            }
            // The method returns true only when the lead moves to a hero holding shares. Example:
            // with leader0 = 2, if hero 3 holds more than hero 1, leader0 becomes 4 and true is
            // returned. If nobody holds any and there was no leader, leader0 stays 0 and false is
            // returned.
            if (leader0 != topHero + 1) {
                updated = heroes[topHero].getShares(0) > 0;
                if (updated)
                    leader0 = topHero + 1;
                else
                    leader0 = 0;
            }
        } else if (prop == 1) {
            if (leader1 > 0)
                topHero = leader1 - 1;
            for (int i = 0; i < 4; i++) {
                if (heroes[i].getShares(1) > heroes[topHero].getShares(1))
                    topHero = i;
            }
            if (leader1 != topHero + 1) {
                updated = heroes[topHero].getShares(1) > 0;
                if (updated)
                    leader1 = topHero + 1;
                else
                    leader1 = 0;
            }
        }

        return updated;
    }

    void setDefaults() {
        // Each stake starts at half of total, 500, so total equals stake0 + stake1 from the start.
        total = 1000;
        cash0 = 20;
        cash1 = 20;
        stake0 = total / 2;
        stake1 = total / 2;
        leader0 = leader1 = 0;
        trend0 = 0;
        trend1 = 0;
    }

    int getTotal() {
        return total;
    }

    int getCash(int who) {
        // -1 marks an index other than 0 or 1; getStake and getLeader use the same sentinel.
        int cash = -1;

        if (who == 0)
            cash = cash0;
        else if (who == 1)
            cash = cash1;

        return cash;
    }

    int getStake(int prop) {
        int stake = -1;

        if (prop == 0)
            stake = stake0;
        else if (prop == 1)
            stake = stake1;

        return stake;
    }

    int getLeader(int prop) {
        int leader = -1;

        if (prop == 0)
            leader = leader0;
        else if (prop == 1)
            leader = leader1;

        return leader;
    }

    // 共 18 个整数。
    int[] serialize() {
        // The layout is: slots 0-3 total, 4-5 cash, 6-9 stake0, 10-13 stake1, 14-15 trends, 16-17
        // leaders. total and the two stakes are split into four bytes, most significant first,
        // while cash, trend and leader take one slot each. Example: total = 1000 is stored as 0,
        // 0, 3, 232.
        int[] a = new int[16 + 2];

        a[0] = (total & 0xFF000000) >> 24;
        a[1] = (total & 0x00FF0000) >> 16;
        a[2] = (total & 0x0000FF00) >> 8;
        a[3] = (total & 0x000000FF);
        a[4] = cash0;
        a[5] = cash1;
        a[6] = (stake0 & 0xFF000000) >> 24;
        a[7] = (stake0 & 0x00FF0000) >> 16;
        a[8] = (stake0 & 0x0000FF00) >> 8;
        a[9] = (stake0 & 0x000000FF);
        a[10] = (stake1 & 0xFF000000) >> 24;
        a[11] = (stake1 & 0x00FF0000) >> 16;
        a[12] = (stake1 & 0x0000FF00) >> 8;
        a[13] = (stake1 & 0x000000FF);
        a[14] = trend0;
        a[15] = trend1;
        a[16] = leader0;
        a[17] = leader1;
        return a;
    }

    void restoreState(int[] a) {
        // The same 18-slot layout is read, but starting at index 144, so a is a larger combined
        // array with this block at 144..161. Bytes are joined back by shifting, so 0, 0, 3, 232
        // gives (3 << 8) + 232 = 1000.
        total = (a[16 * 9] << 24) + (a[16 * 9 + 1] << 16) + (a[16 * 9 + 2] << 8) + a[16 * 9 + 3];
        cash0 = a[16 * 9 + 4];
        cash1 = a[16 * 9 + 5];
        stake0 = (a[16 * 9 + 6] << 24) + (a[16 * 9 + 7] << 16) + (a[16 * 9 + 8] << 8) + a[16 * 9 + 9];
        stake1 = (a[16 * 9 + 10] << 24) + (a[16 * 9 + 11] << 16) + (a[16 * 9 + 12] << 8) + a[16 * 9 + 13];
        trend0 = a[16 * 9 + 14];
        trend1 = a[16 * 9 + 15];
        leader0 = a[16 * 9 + 16];
        leader1 = a[16 * 9 + 17];
    }
}
