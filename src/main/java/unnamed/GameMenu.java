/*
 * Runs the in-game pause menu and its sub-screens (main list, attribute points, equipment slots,
 * bag items, item upgrading, skills, quest list, music toggle and two shop screens), with all
 * state held in static fields. The host calls update() and paint(Graphics) once per frame. Both
 * dispatch on a screen id to a matching update or paint method, and enterScreen keeps a back-stack
 * of visited ids and runs the target screen's init method. buildLists turns the player's equipment
 * and item tables into String rows that the equipment, item and sell code read by fixed column
 * numbers. handleTouch turns touch points into the same state changes, or into synthetic key
 * presses, through hit boxes chosen by nextScreen.
 */
package unnamed;

import game.CMIDlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method is static, so there is one menu state per process; creating an instance
 * has no effect beyond running onEnter(0), which binds the player.
 */
public class GameMenu
{
    /**
     * enterScreen sets this to the screen just below the current one on the history stack, or to
     * -1 when the current screen is at the bottom.
     */
    private static int selectedIndex;
    /**
     * Screen id that update() dispatches on. paint() reads the top of pageHistory instead, and
     * enterScreen keeps the two equal.
     */
    private static int currentPage;
    /**
     * Back-stack of screen ids with the root at index 0. A revisited id truncates the stack
     * instead of being pushed again, so no id appears twice and the depth is bounded by the number
     * of distinct screen ids.
     */
    private static int[] pageHistory = new int[15];
    /**
     * -1 means the stack is empty, and the first enterScreen pushes into slot 0. paint() indexes
     * pageHistory[historyTop], so it must not run before the first enterScreen call.
     */
    private static int historyTop = -1;
    public static Player player;
    public static AnimFrame portrait;
    /**
     * One row per carried equipment piece, built by buildLists with equipped pieces counted one
     * less. Despite the name, the item screen shows this table as tab 1.
     */
    private static String[][] taskRows;
    /**
     * One row per entry of player.items, whatever its type.
     */
    private static String[][] allRows;
    /**
     * Equipment rows split by type: type 0 goes to [0], 1 to [1], 2 and 4 to [2], and 3 to [3].
     * The equipment screen indexes this by slot position 0..2 to list replacement candidates.
     */
    private static String[][][] categoryRows = new String[5][][];
    /**
     * Item rows split one-to-one by type 0..4; loadItemRows picks entries 0, 4 and 1 for the item
     * tabs.
     */
    private static String[][][] allCategoryRows = new String[5][][];
    public static GameCanvas keyListener;
    /**
     * Shared by the main menu (0..4, wrapping) and the shop front screen 10 (0..5, clamped), so a
     * value left by one screen is where the other starts. handleTouch also writes it from hit
     * values 100..104 on screen 0.
     */
    public static int menuIndex = 0;
    private static String[] menuLabels = {
        "\u4efb\u52a1\u5217\u8868", "\u88c5\u5907\u5207\u6362", "\u9053\u5177\u4f7f\u7528", "\u6b66\u5668\u6253\u9020", "\u7cfb\u7edf\u8bbe\u7f6e"
    };
    /**
     * Stays -1 until the first update or paint of the attribute screen sets it to 0. After that it
     * ranges 0..3, one per attribute that updateStats can raise.
     */
    private static int statCursor = -1;
    public static Image iconImage = null;
    public static Image iconImage2 = null;
    public static Image iconImage3 = null;
    public static String[][] taskNames;
    public static int taskScroll;
    public static int taskCursor;
    /**
     * Ids of the three equipped pieces, copied by initEquipList from stats[20], stats[21] and
     * stats[24]; a negative entry means the slot is empty.
     */
    private static int[] equipSlots = new int[3];
    private static final String[] slotLabels = {
        "\u6b66\u5668", "\u62a4\u7532", "\u9970\u54c1", "\u6212\u6307", "\u9970\u54c1"
    };
    /**
     * Seven columns per slot: 0 icon id, 1 name, 2 description, 3 note, 4 type, 5 id, 6 price. An
     * empty slot keeps a placeholder name and empty description and note, and columns 0, 4, 5 and
     * 6 stay null, so callers parse column 0 only when the slot id is non-negative.
     */
    private static String[][] equipRows = new String[equipSlots.length][];
    /**
     * True while the player picks a replacement for the slot at equipSelected; updateEquip,
     * paintEquip and updateDesc all branch on it.
     */
    private static boolean inEquipSub = false;
    /**
     * updateEquip sets this to true when the chosen slot already holds a piece and to false when
     * the slot is empty; initEquipList resets it to true.
     */
    private static boolean equipSubIsEmpty = true;
    private static boolean equipSubActive = false;
    private static int equipSelected = 0;
    /**
     * Id currently in the selected slot, or -1; it is the baseline getStatDelta subtracts from
     * when previewing a candidate.
     */
    public static int equipTargetId = -1;
    /**
     * Candidate id under the sub-list cursor, or -1 while the cursor is on row 0, the back entry.
     */
    public static int equipNewId = -1;
    /**
     * Per-stat preview deltas (candidate minus current), recomputed every update frame in the
     * sub-list and reset to zeros when leaving it. Length 46 matches the zero arrays getStatDelta
     * returns.
     */
    public static short[] equipStats;
    /**
     * Rows the cursor can reach: 3 in the slot list, and the candidate count plus one in the
     * sub-list, because row 0 is the back entry.
     */
    private static int equipRowCount;
    private static int equipCursorPos;
    private static int equipScroll;
    /**
     * Set when player.equip rejects a candidate. While true, updateEquip only waits for any key
     * and paintEquip draws msgTooLow in a message box.
     */
    public static boolean equipConfirmOpen;
    public static String msgTooLow;
    public static String descText;
    /**
     * Items the forge screen cycles through, taken from player.getForgeableWeapons(). Null leaves
     * the screen with only its frame drawn and only the shop and back keys active.
     */
    public static Item[] forgeRecipes;
    public static int forgeCursor;
    public static String forgeTitle;
    public static String forgeInfo;
    public static String forgeEffect;
    /**
     * forgeMaxed and forgeNoMaterial are recomputed by refreshForge for the item under
     * forgeCursor. They decide whether a confirm press rolls or only raises one of the message
     * flags below.
     */
    public static boolean forgeFull;
    public static boolean forgeMaxed;
    public static boolean forgeNoMaterial;
    /**
     * The four message flags that follow are checked by updateForge in a fixed order (success, no
     * material, max level, failure). Each one that is set swallows all other input until it is
     * dismissed.
     */
    public static boolean forgeSuccessShown;
    public static String msgForgeOk;
    public static boolean forgeMaxShown;
    public static String msgMaxLevel;
    public static boolean forgeNoMaterialShown;
    public static String msgNoMaterial;
    public static boolean forgeFailOpen;
    public static String msgForgeFail;
    /**
     * Length of itemRows. It drives the cursor clamp, the visible rows and the scroll bar, and is
     * 0 for an empty tab, which leaves the cursor clamped to -1.
     */
    private static int itemCount;
    private static String[][] itemRows;
    private static int itemCursor;
    private static int itemScroll;
    /**
     * Index of the visible item tab. Key navigation cycles it through 0..2; handleTouch sets it
     * from hit values 100..103, so 3 can be reached only by touch.
     */
    private static int itemTab;
    /**
     * itemActionOpen is the use-or-sell choice and sellOpen is the quantity picker. While either
     * is open, updateItems handles only that dialog.
     */
    private static boolean itemActionOpen;
    private static int itemActionCursor;
    private static boolean sellOpen;
    /**
     * Quantity to sell, kept between 1 and the row's count column; left and right presses wrap at
     * both ends.
     */
    private static int sellCount;
    private static boolean cannotSellShown;
    private static String msgCannotSell;
    private static int skillCursor;
    private static int skillScroll;
    /**
     * The player's skill array as given by GameCanvas.player.skills. An entry counts as learned
     * when props[4] is non-zero.
     */
    private static Item[] skillList;
    public static String[] skillNames;
    private static final String[] skillMsgs;
    /**
     * learnConfirmOpen asks for payment, msgLearnLow reports too little money and msgLearned
     * reports success. updateSkills checks them before any navigation, and each blocks input while
     * set.
     */
    private static boolean learnConfirmOpen;
    private static String msgLearnCost;
    private static boolean msgLearnLow;
    private static String msgNeedMoney;
    private static boolean msgLearned;
    private static String msgLearnedText;
    public static int musicCursor;
    private static String[] shopItems;
    private static int shopVisible;
    /**
     * 0 sells for in-game money through the quantity dialog. 1 passes the chosen row's id to
     * ShopMenu and opens its page instead. It also selects the price rate and item list in
     * loadShopItems.
     */
    private static byte shopMode;
    private static int shopTab;
    private static int shopCursor;
    private static int shopScroll;
    private static int shopCount;
    /**
     * Percentage applied to list prices in the buy total; 100 means the listed price.
     */
    private static int shopRate;
    /**
     * Shop rows in the same eleven-column layout as buildLists; column 4 is the price and column 6
     * the id.
     */
    private static String[][] shopRows;
    private static Item[] shopList;
    public static boolean shopBuyOpen;
    /**
     * Purchase quantity in the buy dialog. It starts at 1 when the dialog opens, cannot drop below
     * 1 and has no upper bound.
     */
    private static int shopQty;
    private static int shopTotal;
    private static String[] shopMsgs;
    public static boolean shopBought;
    private static boolean shopNoMoney;
    public static boolean menuClosing;
    public static int menuAction;
    public static boolean menuFlag;
    public static String[] shopTabNames;
    /**
     * Touch tables indexed by nextScreen. Each box is left, top, right, bottom and a value: values
     * of 100 and above select a tab or menu entry, smaller values are a row offset from the scroll
     * position. Entry 18 holds the two dialog buttons and entry 19 the two global soft-key boxes,
     * and screens with an empty table react only to those global boxes.
     */
    private static final short[][][] hitAreas;
    /**
     * Picks the touch table. enterScreen sets it to the new page, while the item and shop dialogs
     * switch it to 9 or 12 and back without changing currentPage.
     */
    public static int nextScreen;
    public static Image plusIcon;
    public static AnimFrame overlay;
    public static boolean locked;

    static {
        // Starts as zeros so the equipment stats drawn before any sub-list visit add no delta.
        GameMenu.equipStats = new short[46];
        GameMenu.equipRowCount = GameMenu.equipSlots.length;
        GameMenu.equipCursorPos = 0;
        GameMenu.equipScroll = 0;
        GameMenu.msgTooLow = "\u7b49\u7ea7\u4e0d\u591f\uff0c\u65e0\u6cd5\u88c5\u5907";
        GameMenu.descText = " ";
        GameMenu.msgForgeOk = "\u606d\u559c\uff0c\u6253\u9020\u6210\u529f\uff01";
        GameMenu.msgMaxLevel = "\u6b66\u5668\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7\uff01";
        GameMenu.msgNoMaterial = "\u5b9d\u77f3\u4e0d\u591f\uff01";
        GameMenu.msgForgeFail = "\u6253\u9020\u5931\u8d25\uff0c\u6b66\u5668\u964d\u56de1\u7ea7\u3002";
        GameMenu.itemCount = 0;
        GameMenu.itemCursor = 0;
        GameMenu.itemScroll = 0;
        GameMenu.itemTab = 0;
        GameMenu.itemActionOpen = false;
        GameMenu.itemActionCursor = 0;
        GameMenu.sellOpen = false;
        // Starts at 1, the smallest quantity the sell dialog allows.
        GameMenu.sellCount = 1;
        GameMenu.msgCannotSell = "\u65e0\u6cd5\u51fa\u552e\uff01";
        GameMenu.skillCursor = 0;
        GameMenu.skillScroll = 0;
        skillMsgs = new String[] { "\u5df2\u8fbe\u5230\u6700\u9ad8\u7ea7\u522b", "\u662f\u5426\u5b66\u4e60\u8be5\u6280\u80fd", "\u662f\u5426\u5347\u7ea7\u8be5\u6280\u80fd" };
        GameMenu.msgLearnCost = "\u82b1\u8d391000\u91d1\u5e01\u5b66\u6280\u80fd";
        GameMenu.msgNeedMoney = "\u9700\u89811000\u91d1\u5e01\uff0c\u91d1\u5e01\u4e0d\u8db3\uff01";
        GameMenu.msgLearnedText = "\u6280\u80fd\u5df2\u4e60\u5f97";
        GameMenu.shopItems = new String[] { "\u8f69\u8f95\u5b9d\u5e93", "\u8f6c\u4e16\u91cd\u751f", "\u5145\u503c\u4e2d\u5fc3", "\u7b49\u7ea7\u4e0a\u9650", "\u5feb\u901f\u5347\u7ea7", "\u53cc\u500d\u7ecf\u9a8c" };
        // Rows per shop page. It drives both the scroll step in updateShopBuy and the bar in
        // paintShopBuy.
        GameMenu.shopVisible = 5;
        GameMenu.shopMode = 0;
        GameMenu.shopTab = 0;
        GameMenu.shopCursor = 0;
        GameMenu.shopScroll = 0;
        GameMenu.shopCount = 0;
        // Placeholder until loadShopItems reads Item.getPriceRate for the active mode.
        GameMenu.shopRate = 100;
        GameMenu.shopBuyOpen = false;
        GameMenu.shopQty = 0;
        GameMenu.shopTotal = 0;
        GameMenu.shopMsgs = new String[] { "\u8d2d\u4e70\u6210\u529f", "\u91d1\u94b1\u4e0d\u8db3" };
        GameMenu.shopBought = false;
        GameMenu.shopNoMoney = false;
        GameMenu.shopTabNames = new String[] { "\u88c5\u5907", "\u9053\u5177" };
        // touch areas per screen: left, top, right, bottom, returned value
        hitAreas = new short[][][] {
            { { 32, 216, 57, 236, 100 }, { 57, 216, 82, 236, 101 }, { 82, 216, 107, 236, 102 }, { 107, 216, 132, 236, 103 }, { 132, 216, 157, 236, 104 } },
            new short[0][],
            { { 50, 140, 182, 160, 0 }, { 50, 160, 182, 180, 1 }, { 50, 180, 182, 200, 2 } },
            { { 54, 72, 79, 96, 100 }, { 88, 72, 114, 96, 101 }, { 124, 72, 150, 96, 102 }, { 160, 72, 185, 96, 103 }, { 49, 116, 180, 135, 0 }, { 49, 134, 180, 154, 1 }, { 49, 154, 180, 173, 2 }, { 49, 173, 180, 190, 3 } },
            { { 82, 70, 107, 91, 0 }, { 133, 70, 153, 91, 0 } },
            { { 48, 70, 179, 153, 0 }, { 48, 153, 179, 173, 1 }, { 48, 173, 179, 193, 2 } },
            { { 48, 82, 179, 102, 0 }, { 48, 102, 179, 122, 1 }, { 48, 122, 179, 142, 2 }, { 48, 142, 179, 162, 3 } },
            { { 72, 138, 168, 158, 0 }, { 72, 178, 168, 198, 1 } },
            new short[0][],
            { { 102, 122, 140, 141, 0 }, { 102, 140, 140, 158, 1 } },
            new short[0][],
            { { 45, 73, 83, 90, 100 }, { 83, 73, 122, 90, 101 }, { 50, 96, 180, 116, 0 }, { 50, 116, 180, 136, 1 }, { 50, 136, 180, 156, 2 }, { 50, 156, 180, 176, 3 }, { 50, 176, 180, 196, 4 } },
            { { 87, 156, 106, 170, 0 }, { 133, 156, 152, 170, 0 }, { 67, 191, 94, 204, 0 }, { 148, 191, 175, 204, 0 } },
            new short[0][], new short[0][], new short[0][], new short[0][],
            { { 73, 150, 168, 171, 0 } },
            { { 0, 215, 40, 240, 0 }, { 280, 215, 320, 240, 0 } },
            { { 0, 206, 31, 240, 0 }, { 205, 206, 320, 240, 0 } }
        };
    }
    
    /**
     * All work is static; this only runs the root screen's init, which copies GameCanvas.player
     * into player.
     */
    public GameMenu() {
        onEnter(0);
    }
    
    /**
     * Draws a vertical scroll thumb inside the box of layout element (x, y) from
     * MenuItemView.getBounds, shifted by the view offset. total is the row count, visible the rows
     * per page and offset the cursor position 0..total-1, so the thumb's top moves from the top of
     * the track to its bottom as the cursor goes from the first row to the last.
     */
    public static void drawBar(final Graphics graphics, final int x, final int y, final int total, final int visible, final int offset, final int color) {
        final short[] bounds = MenuItemView.getBounds(x, y);
        final int left = bounds[0] - MenuItemView.offsetX;
        final int top = bounds[1] - MenuItemView.offsetY;
        final short width = bounds[2];
        final short height = bounds[3];
        int barHeight;
        int barTop;
        // A list that fits on one page fills the whole track; this also avoids dividing by total -
        // 1 when total is 1, and covers total 0.
        if (total <= visible) {
            barHeight = height;
            barTop = top;
        }
        else {
            // Example: a track 60 high with 10 rows and 4 visible gives a thumb 24 high. At offset
            // 9 its top is top + 9 * 36 / 9 = top + 36, so its bottom meets the track bottom at
            // top + 60.
            barHeight = visible * height / total;
            barTop = top + offset * (height - barHeight) / (total - 1);
        }
        graphics.setColor(color);
        graphics.fillRect(left, barTop, width, barHeight);
    }
    
    /**
     * Returns, per stat, the bonus of equipment newId minus that of oldId, looking both up in
     * player.equipment by their String key. A negative newId yields 46 zeros, and a negative oldId
     * counts as zero bonuses, so equipping into an empty slot shows the full bonus as a gain.
     */
    public static short[] getStatDelta(final int oldId, final int newId) {
        if (newId < 0) {
            return new short[46];
        }
        final short[] newBonuses = ((Item)GameMenu.player.equipment.get(String.valueOf(newId))).getStatBonuses();
        short[] oldBonuses;
        if (oldId >= 0) {
            oldBonuses = ((Item)GameMenu.player.equipment.get(String.valueOf(oldId))).getStatBonuses();
        }
        else {
            // Zero baseline for an empty slot, sized like the new bonuses so the loop below stays
            // in range.
            oldBonuses = new short[newBonuses.length];
        }
        final short[] delta = new short[newBonuses.length];
        // Example: a new bonus of 12 against an old one of 8 stores +4; the difference is narrowed
        // to short. The loop runs over the new array's length, so the old array must be at least
        // that long.
        for (int i = 0; i < newBonuses.length; ++i) {
            delta[i] = (short)(newBonuses[i] - oldBonuses[i]);
        }
        return delta;
    }
    
    /**
     * Moves the single shared portrait AnimFrame to the centre of a layout element and shows the
     * given frame; -1 means there is nothing to draw. Every caller draws the portrait with
     * GameCanvas.drawFrame straight after, because the next call moves the same object to another
     * row.
     */
    public static void drawEquipSprite(final int layout, final int element, final int frame) {
        if (frame == -1) {
            return;
        }
        final short[] bounds = MenuItemView.getBounds(layout, element);
        final int centerX = bounds[0] + bounds[2] / 2 - MenuItemView.offsetX;
        final int centerY = bounds[1] + bounds[3] / 2 - MenuItemView.offsetY;
        // The frame object is created on first use and reused afterwards, and the animation
        // resources are prepared once at that point.
        if (GameMenu.portrait == null) {
            GameMenu.portrait = new AnimFrame(GameData.animations[GameData.heroIndex], centerX, centerY, frame);
            AnimationLoader.prepare(GameData.animationResources);
        }
        GameMenu.portrait.setX(centerX);
        GameMenu.portrait.setY(centerY);
        GameMenu.portrait.setFrame(frame);
    }
    
    /**
     * Rebuilds every row table from the player's equipment and item tables. It must run after any
     * change to either table, before rows are indexed again. Each row has eleven columns: 0 name,
     * 1 description, 2 note, 3 shown count, 4 price, 5 icon id, 6 key, 7 level, 8 type, 9
     * attribute 2, 10 raw count.
     */
    private static final void buildLists() {
        final Vector vector = new Vector();
        final Vector vector2 = new Vector();
        final Vector vector3 = new Vector();
        final Vector vector4 = new Vector();
        final Vector vector5 = new Vector();
        final Vector vector6 = new Vector();
        final Enumeration keys = GameMenu.player.equipment.keys();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            final Item item = (Item)GameMenu.player.equipment.get(key);
            // For an equipped key the count is decremented before testing, because of the
            // short-circuit in the condition. A piece held once and equipped becomes 0 and is left
            // out; one held three times shows 2 in column 3, while column 10 keeps 3.
            int n = item.props[2];
            // an equipped piece does not count itself in the bag
            if (Integer.parseInt(key) != GameMenu.player.stats[20] && Integer.parseInt(key) != GameMenu.player.stats[21] && Integer.parseInt(key) != GameMenu.player.stats[22] && Integer.parseInt(key) != GameMenu.player.stats[23] && Integer.parseInt(key) != GameMenu.player.stats[24] || --n != 0) {
                final Vector<String> is = new Vector<String>();
                is.addElement(item.getName());
                is.addElement(item.getDescription());
                is.addElement(item.getNote());
                is.addElement(String.valueOf(n));
                is.addElement(String.valueOf(item.getPrice()));
                is.addElement(String.valueOf(item.getIconId()));
                is.addElement(key);
                is.addElement(String.valueOf(item.getLevel()));
                is.addElement(String.valueOf(item.getType()));
                is.addElement(String.valueOf(item.getAttribute(2)));
                is.addElement(String.valueOf(item.props[2]));
                // Types outside 0..4 match no case but still reach the all-equipment list below.
                switch (item.getType()) {
                    case 0: {
                        vector.addElement(is);
                        break;
                    }
                    case 4:
                    case 2: {
                        vector3.addElement(is);
                        break;
                    }
                    case 1: {
                        vector2.addElement(is);
                        break;
                    }
                    case 3: {
                        vector4.addElement(is);
                        break;
                    }
                }
                vector6.addElement(is);
            }
        }
        // toTable empties each vector as it converts it, so the vectors cannot be read again after
        // these calls.
        GameMenu.categoryRows[0] = toTable(vector);
        GameMenu.categoryRows[1] = toTable(vector2);
        GameMenu.categoryRows[2] = toTable(vector3);
        GameMenu.categoryRows[3] = toTable(vector4);
        GameMenu.categoryRows[4] = toTable(vector5);
        GameMenu.taskRows = toTable(vector6);
        final Vector vector7 = new Vector();
        final Vector vector8 = new Vector();
        final Vector vector9 = new Vector();
        final Vector vector10 = new Vector();
        final Vector vector11 = new Vector();
        final Vector vector12 = new Vector();
        // Bag items get no equipped adjustment, so column 3 and column 10 both hold the full
        // count.
        final Enumeration keys2 = GameMenu.player.items.keys();
        while (keys2.hasMoreElements()) {
            final String key2 = (String)keys2.nextElement();
            final Item item2 = (Item)GameMenu.player.items.get(key2);
            final Vector<String> is2 = new Vector<String>();
            is2.addElement(item2.getName());
            is2.addElement(item2.getDescription());
            is2.addElement(item2.getNote());
            is2.addElement(String.valueOf(item2.props[2]));
            is2.addElement(String.valueOf(item2.getPrice()));
            is2.addElement(String.valueOf(item2.getIconId()));
            is2.addElement(key2);
            is2.addElement(String.valueOf(item2.getLevel()));
            is2.addElement(String.valueOf(item2.getType()));
            is2.addElement(String.valueOf(item2.getAttribute(2)));
            is2.addElement(String.valueOf(item2.props[2]));
            switch (item2.getType()) {
                case 0: {
                    vector8.addElement(is2);
                    break;
                }
                case 1: {
                    vector9.addElement(is2);
                    break;
                }
                case 2: {
                    vector10.addElement(is2);
                    break;
                }
                case 3: {
                    vector11.addElement(is2);
                    break;
                }
                case 4: {
                    vector12.addElement(is2);
                    break;
                }
            }
            vector7.addElement(is2);
        }
        GameMenu.allCategoryRows[0] = toTable(vector8);
        GameMenu.allCategoryRows[1] = toTable(vector9);
        GameMenu.allCategoryRows[2] = toTable(vector10);
        GameMenu.allCategoryRows[3] = toTable(vector11);
        GameMenu.allCategoryRows[4] = toTable(vector12);
        GameMenu.allRows = toTable(vector7);
        // Rows may have moved, so the equipment description is re-read from the fresh tables.
        updateDesc();
    }
    
    /**
     * Copies a Vector of Strings into an array in index order; an element that is not a String
     * fails the cast.
     */
    public static final String[] toStringArray(final Vector vector) {
        final String[] array = new String[vector.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (String)vector.elementAt(i);
        }
        return array;
    }
    
    /**
     * Turns a Vector of row Vectors into a String table, then clears the outer vector, so the
     * caller's vector is empty afterwards.
     */
    public static final String[][] toTable(final Vector vector) {
        final String[][] array = new String[vector.size()][];
        for (int i = 0; i < array.length; ++i) {
            array[i] = toStringArray((Vector)vector.elementAt(i));
        }
        vector.removeAllElements();
        return array;
    }
    
    /**
     * Per-frame input handling for currentPage. Screens without a case, such as the dialog ids 9
     * and 12, do nothing here, which is why dialogs are handled inside their owning page's update
     * method.
     */
    public static void update() {
        updateScreen(GameMenu.currentPage);
    }
    
    /**
     * Clears the screen to colour 0 and sets the menu font before dispatching, so each paint
     * method draws onto a blank frame.
     */
    public static void paint(final Graphics graphics) {
        GameCanvas.fillScreen(graphics, 0);
        graphics.setFont(Fonts.menuFont);
        paintScreen(graphics, GameMenu.pageHistory[GameMenu.historyTop]);
    }
    
    /**
     * Switches to screen nextScreen and runs its init. If the id is already on the history stack,
     * everything above it is dropped; otherwise it is pushed. Example: with history [0, 2],
     * entering 0 leaves [0] with selectedIndex -1, while entering 3 gives [0, 2, 3] with
     * selectedIndex 2.
     */
    public static void enterScreen(final int nextScreen) {
        GameMenu.keyListener = CMIDlet.gameCanvas;
        GameMenu.nextScreen = nextScreen;
        boolean found = false;
        for (int i = 0; i <= GameMenu.historyTop; ++i) {
            if (GameMenu.pageHistory[i] == nextScreen) {
                found = true;
                GameMenu.historyTop = i;
                GameMenu.currentPage = GameMenu.pageHistory[GameMenu.historyTop];
                if (GameMenu.historyTop > 0) {
                    GameMenu.selectedIndex = GameMenu.pageHistory[GameMenu.historyTop - 1];
                    break;
                }
                GameMenu.selectedIndex = -1;
                break;
            }
        }
        if (!found) {
            GameMenu.selectedIndex = GameMenu.currentPage;
            GameMenu.currentPage = nextScreen;
            GameMenu.pageHistory[++GameMenu.historyTop] = GameMenu.currentPage;
        }
        // Init runs even when returning to a screen already on the stack, so going back resets
        // that screen's cursors and rebuilds its lists.
        onEnter(GameMenu.currentPage);
    }
    
    /**
     * Runs the init method of a screen id. Ids without a case, such as 8, 9 and 12, need no set-up
     * here.
     */
    private static void onEnter(final int screen) {
        switch (screen) {
            case 0: {
                setPlayer();
                break;
            }
            case 1: {
                initStats();
                break;
            }
            case 2: {
                initEquipList();
                break;
            }
            case 3: {
                initItems();
                break;
            }
            case 4: {
                initForge();
                break;
            }
            case 5: {
                initSkills();
                break;
            }
            case 6: {
                initTasks();
                break;
            }
            case 7: {
                initMusic();
                break;
            }
            case 10: {
                initShopFront();
            }
            case 11: {
                initShop();
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Same id-to-method mapping as onEnter and paintScreen; a screen needs an entry in all three.
     */
    private static void updateScreen(final int screen) {
        switch (screen) {
            case 0: {
                updateMenu();
                break;
            }
            case 1: {
                updateStats();
                break;
            }
            case 2: {
                updateEquip();
                break;
            }
            case 3: {
                updateItems();
                break;
            }
            case 4: {
                updateForge();
                break;
            }
            case 5: {
                updateSkills();
                break;
            }
            case 6: {
                updateTasks();
                break;
            }
            case 7: {
                updateMusic();
                break;
            }
            case 10: {
                updateShop();
                break;
            }
            case 11: {
                updateShopBuy();
                break;
            }
            default:
                break;
        }
    }
    
    private static void paintScreen(final Graphics graphics, final int screen) {
        switch (screen) {
            case 0: {
                paintMenu(graphics);
                break;
            }
            case 1: {
                paintStats(graphics);
                break;
            }
            case 2: {
                paintEquip(graphics);
                break;
            }
            case 3: {
                paintItems(graphics);
                break;
            }
            case 4: {
                paintForge(graphics);
                break;
            }
            case 5: {
                paintSkills(graphics);
                break;
            }
            case 6: {
                paintTaskList(graphics);
                break;
            }
            case 7: {
                paintMusic(graphics);
                break;
            }
            case 10: {
                paintShop(graphics);
                break;
            }
            case 11: {
                paintShopBuy(graphics);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Draws every element of a layout in index order, so later elements are painted over earlier
     * ones.
     */
    public static void paintFrame(final Graphics graphics, final int layout) {
        for (int i = 0; i < MenuItemView.layouts[layout].length; ++i) {
            MenuItemView.drawElement(graphics, layout, i);
        }
    }
    
    /**
     * After this, player and GameCanvas.player refer to the same object unless GameCanvas.player
     * is replaced later; the screens below use both names.
     */
    private static void setPlayer() {
        GameMenu.player = GameCanvas.player;
    }
    
    /**
     * Keys 1 and 2 move through the five entries with wrap-around, key 20480 opens the chosen
     * screen and key 8192 leaves through GameCanvas.setScene(4).
     */
    private static void updateMenu() {
        if (InputState.isPressed(1)) {
            if (menuIndex > 0) {
                --menuIndex;
            }
            else {
                menuIndex = 4;
            }
        }
        if (InputState.isPressed(2)) {
            if (menuIndex < 4) {
                ++menuIndex;
            }
            else {
                menuIndex = 0;
            }
        }
        // Mapping: entry 0 opens screen 6, entry 4 opens screen 7, and entries 1..3 open screens
        // 2..4. For example, menuIndex 2 enters screen 3.
        if (InputState.isPressed(20480)) {
            if (menuIndex + 1 == 5) {
                enterScreen(7);
            }
            else if (menuIndex + 1 == 1) {
                enterScreen(6);
            }
            else {
                enterScreen(menuIndex + 1);
            }
        }
        if (InputState.isPressed(8192)) {
            GameCanvas.setScene(4);
        }
    }
    
    /**
     * All five labels are drawn in white, then the selected one is drawn again in red on top of
     * it.
     */
    private static void paintMenu(final Graphics graphics) {
        paintFrame(graphics, 0);
        for (int i = 0; i < 5; ++i) {
            MenuItemView.drawText(graphics, GameMenu.menuLabels[i], 0, 2 + i, 17, 16777215, -1, 0);
        }
        MenuItemView.drawText(graphics, GameMenu.menuLabels[GameMenu.menuIndex], 0, 2 + GameMenu.menuIndex, 17, 16711680, -1, 0);
    }
    
    private static void initStats() {
    }
    
    /**
     * Moves the attribute cursor over four rows. Key 20480 spends one free point from stats[6], or
     * leaves the menu when none are left, and key 8192 leaves at any time.
     */
    private static void updateStats() {
        if (GameMenu.statCursor == -1) {
            GameMenu.statCursor = 0;
        }
        if (InputState.isPressed(1) && GameMenu.statCursor > 0) {
            --GameMenu.statCursor;
        }
        if (InputState.isPressed(2) && GameMenu.statCursor < 3) {
            ++GameMenu.statCursor;
        }
        if (InputState.isPressed(8192)) {
            GameCanvas.setScene(4);
        }
        // This check runs before the spending block, so a press that spends the last point does
        // not also leave in the same frame.
        if (InputState.isPressed(20480) && GameCanvas.player.stats[6] <= 0) {
            GameCanvas.setScene(4);
        }
        // spend one free point on the chosen attribute
        if (InputState.isPressed(20480) && GameCanvas.player.stats[6] > 0) {
            // Row 0 adds 5 to stats[0] and stats[1], row 1 adds 5 to stats[2] and stats[3], and
            // rows 2 and 3 add 1 to stats[4] or stats[5]. Each row also counts the point in its
            // own counter, stats[41] to stats[44].
            --GameCanvas.player.stats[6];
            switch (GameMenu.statCursor) {
                case 0: {
                    GameCanvas.player.stats[0] += 5;
                    GameCanvas.player.stats[1] += 5;
                    ++GameCanvas.player.stats[41];
                    break;
                }
                case 1: {
                    GameCanvas.player.stats[2] += 5;
                    GameCanvas.player.stats[3] += 5;
                    ++GameCanvas.player.stats[42];
                    break;
                }
                case 2: {
                    ++GameCanvas.player.stats[4];
                    ++GameCanvas.player.stats[43];
                    break;
                }
                case 3: {
                    ++GameCanvas.player.stats[5];
                    ++GameCanvas.player.stats[44];
                    break;
                }
            }
        }
    }
    
    /**
     * Values are drawn at fixed pixel positions rather than layout elements. Money (stats[14]) and
     * free points (stats[6]) are drawn in red below the white stats.
     */
    private static void paintStats(final Graphics graphics) {
        if (GameMenu.statCursor == -1) {
            GameMenu.statCursor = 0;
        }
        paintFrame(graphics, 1);
        MenuItemView.drawCursor(graphics, 1, 10 + GameMenu.statCursor, new short[] { 0, 0 });
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append(GameCanvas.player.stats[19]).append("").toString(), 175, 54, 0);
        graphics.drawString(new StringBuffer().append(GameCanvas.player.stats[35]).append("").toString(), 175, 70, 0);
        graphics.drawString(new StringBuffer().append(GameCanvas.player.stats[0]).append("/").append(GameCanvas.player.stats[1]).toString(), 152, 94, 0);
        graphics.drawString(new StringBuffer().append(GameCanvas.player.stats[2]).append("/").append(GameCanvas.player.stats[3]).toString(), 152, 110, 0);
        graphics.drawString(new StringBuffer().append(GameCanvas.player.stats[4]).append("").toString(), 152, 126, 0);
        graphics.drawString(new StringBuffer().append(GameCanvas.player.stats[5]).append("").toString(), 152, 142, 0);
        graphics.setColor(16711680);
        graphics.drawString(new StringBuffer().append(GameCanvas.player.stats[14]).append("").toString(), 152, 158, 0);
        graphics.drawString(new StringBuffer().append(GameCanvas.player.stats[6]).append("").toString(), 152, 174, 0);
    }
    
    /**
     * Builds two strings per active quest: column 0 is the title from questTexts[id * 2] plus a
     * status suffix, and column 1 is the text from questTexts[id * 2 + 1].
     */
    private static void initTasks() {
        final int[] b = Achievements.activeQuests();
        GameMenu.taskNames = new String[b.length][2];
        for (int i = 0; i < b.length; ++i) {
            GameMenu.taskNames[i][0] = Achievements.questTexts[b[i] * 2];
            // State 99 gets one suffix and every other state gets the other.
            if (Achievements.questStates[b[i]] == 99) {
                final String[] array = GameMenu.taskNames[i];
                array[0] = new StringBuffer().append(array[0]).append("(\u672a\u63d0\u4ea4)").toString();
            }
            else {
                final String[] array2 = GameMenu.taskNames[i];
                array2[0] = new StringBuffer().append(array2[0]).append("(\u672a\u5b8c\u6210)").toString();
            }
            GameMenu.taskNames[i][1] = Achievements.questTexts[b[i] * 2 + 1];
        }
        GameMenu.taskScroll = 0;
        GameMenu.taskCursor = 0;
        // Resets MenuItemView's text scroll and selects entry 0, so the detail view starts on the
        // first quest.
        MenuItemView.textScroll = -1;
        MenuItemView.selectEntry(0);
    }
    
    /**
     * Up to four titles are visible. The cursor moves within the window first and the window
     * scrolls only at its edges. Example: with 6 quests, cursor 3 and scroll 0, a down press
     * raises scroll to 1, selecting quest 4; scroll stops at 2.
     */
    private static void updateTasks() {
        if (InputState.isPressed(8192)) {
            enterScreen(0);
        }
        else if (InputState.isPressed(1)) {
            if (GameMenu.taskCursor > 0) {
                --GameMenu.taskCursor;
            }
            else if (GameMenu.taskScroll > 0) {
                --GameMenu.taskScroll;
            }
            MenuItemView.selectEntry(GameMenu.taskCursor + GameMenu.taskScroll);
        }
        else if (InputState.isPressed(2)) {
            final int min = Math.min(4, GameMenu.taskNames.length);
            if (GameMenu.taskCursor < min - 1) {
                ++GameMenu.taskCursor;
            }
            else if (GameMenu.taskScroll < GameMenu.taskNames.length - 4) {
                ++GameMenu.taskScroll;
            }
            MenuItemView.selectEntry(GameMenu.taskCursor + GameMenu.taskScroll);
        }
    }
    
    private static void paintTaskList(final Graphics graphics) {
        paintFrame(graphics, 6);
        // The cursor is drawn only when there is a quest, and the guard below keeps an empty list
        // from indexing taskNames.
        if (GameMenu.taskNames.length > 0) {
            MenuItemView.drawCursor(graphics, 6, 17 + GameMenu.taskCursor, null);
        }
        for (int min = Math.min(4, GameMenu.taskNames.length), i = 0; i < min; ++i) {
            MenuItemView.drawText(graphics, GameMenu.taskNames[GameMenu.taskScroll + i][0], 6, 21 + i, 0, 16777215, -1, 21);
            final short[] f = MenuItemView.getBounds(6, 21 + i);
            new Rect(f[0] - MenuItemView.offsetX, f[1] - MenuItemView.offsetY, f[2], f[3]);
        }
        if (GameMenu.taskCursor + GameMenu.taskScroll < GameMenu.taskNames.length) {
            MenuItemView.drawText(graphics, GameMenu.taskNames[GameMenu.taskCursor + GameMenu.taskScroll][1], 6, 12, MenuItemView.getAlign(6, 12), 16777215, -1, GameMenu.taskCursor + GameMenu.taskScroll);
        }
    }
    
    /**
     * Resets the equipment screen to the three-slot list and rebuilds the row tables, so the
     * sub-list's candidates in categoryRows reflect current holdings.
     */
    private static void initEquipList() {
        GameMenu.equipRowCount = GameMenu.equipSlots.length;
        GameMenu.equipSubIsEmpty = true;
        GameMenu.equipSubActive = false;
        GameMenu.inEquipSub = false;
        GameMenu.equipScroll = 0;
        GameMenu.equipCursorPos = 0;
        buildLists();
        // The third slot reads stats[24], not stats[22].
        GameMenu.equipSlots[0] = GameCanvas.player.stats[20];
        GameMenu.equipSlots[1] = GameCanvas.player.stats[21];
        GameMenu.equipSlots[2] = GameCanvas.player.stats[24];
        for (int i = 0; i < GameMenu.equipSlots.length; ++i) {
            (GameMenu.equipRows[i] = new String[7])[1] = "\u672a\u88c5\u5907";
            final String[] array = GameMenu.equipRows[i];
            GameMenu.equipRows[i][3] = "";
            array[2] = "";
            if (GameMenu.equipSlots[i] >= 0) {
                final Item item = GameCanvas.player.getEquipment(GameMenu.equipSlots[i]);
                GameMenu.equipRows[i][0] = String.valueOf(item.getIconId());
                GameMenu.equipRows[i][1] = item.getName();
                GameMenu.equipRows[i][2] = item.getDescription();
                GameMenu.equipRows[i][3] = item.getNote();
                GameMenu.equipRows[i][4] = String.valueOf(item.getType());
                GameMenu.equipRows[i][5] = String.valueOf(item.getId());
                GameMenu.equipRows[i][6] = String.valueOf(item.getPrice());
            }
        }
    }
    
    /**
     * The screen has two modes. The slot list chooses a slot; the sub-list (inEquipSub) chooses a
     * replacement whose row 0 is a back entry and whose row k shows categoryRows[slot][k - 1].
     */
    private static void updateEquip() {
        // While the rejection message is up, only a key press that closes it is handled.
        if (GameMenu.equipConfirmOpen) {
            if (InputState.anyKeyPressed()) {
                GameMenu.equipConfirmOpen = false;
            }
            return;
        }
        // Key 2048 jumps to the buy screen in money mode and stops this frame's handling.
        if (InputState.isPressed(2048)) {
            setShopMode((byte)0);
            enterScreen(11);
            GameMenu.menuClosing = true;
            GameMenu.menuAction = 3;
            GameMenu.menuFlag = false;
            return;
        }
        // Three rows are visible: the scroll follows the cursor up, and moves down when the cursor
        // reaches row 3 of the window.
        if (InputState.isPressed(1) && GameMenu.equipCursorPos > 0) {
            --GameMenu.equipCursorPos;
            if (GameMenu.equipCursorPos < GameMenu.equipScroll) {
                --GameMenu.equipScroll;
            }
            updateDesc();
        }
        if (InputState.isPressed(2)) {
            if (GameMenu.equipCursorPos < GameMenu.equipRowCount - 1) {
                ++GameMenu.equipCursorPos;
                if (GameMenu.equipCursorPos - GameMenu.equipScroll == 3) {
                    ++GameMenu.equipScroll;
                }
                updateDesc();
            }
        }
        if (GameMenu.inEquipSub) {
            // The preview is recomputed every frame, so equipStats always matches the row under
            // the cursor. Both branches compute it the same way.
            if (GameMenu.equipSubIsEmpty) {
                if (GameMenu.equipCursorPos > 0) {
                    GameMenu.equipNewId = Integer.parseInt(GameMenu.categoryRows[GameMenu.equipSelected][GameMenu.equipCursorPos - 1][6]);
                }
                else {
                    GameMenu.equipNewId = -1;
                }
                GameMenu.equipStats = getStatDelta(GameMenu.equipTargetId, GameMenu.equipNewId);
            }
            else {
                if (GameMenu.equipRowCount > 0 && GameMenu.equipCursorPos > 0) {
                    GameMenu.equipNewId = Integer.parseInt(GameMenu.categoryRows[GameMenu.equipSelected][GameMenu.equipCursorPos - 1][6]);
                }
                else {
                    GameMenu.equipNewId = -1;
                }
                GameMenu.equipStats = getStatDelta(GameMenu.equipTargetId, GameMenu.equipNewId);
            }
            // Back discards the preview and rebuilds the slot list, which also leaves the
            // sub-list.
            if (InputState.isPressed(8192)) {
                GameMenu.equipStats = new short[46];
                initEquipList();
            }
            // Confirming row 0 only leaves. Any other row asks player.equip; if that refuses, the
            // sub-list stays open with the message up.
            if (InputState.isPressed(20480)) {
                if (GameMenu.equipCursorPos == 0) {
                    GameMenu.equipStats = new short[46];
                    initEquipList();
                }
                else {
                    if (!GameMenu.player.equip(GameMenu.equipNewId)) {
                        GameMenu.equipConfirmOpen = true;
                        return;
                    }
                    // On success the new piece becomes the baseline. The lists are then rebuilt so
                    // equipped counts and slot rows match the new stats.
                    GameMenu.equipTargetId = GameMenu.equipNewId;
                }
                GameMenu.inEquipSub = false;
                buildLists();
                GameMenu.equipStats = new short[46];
                initEquipList();
            }
            return;
        }
        // Back goes to the menu root unless the menu was opened from scene 15, 16 or 18, in which
        // case scene 16 is restored.
        if (InputState.isPressed(8192)) {
            if (GameCanvas.prevScene != 15 && GameCanvas.prevScene != 16 && GameCanvas.prevScene != 18) {
                enterScreen(0);
            }
            else {
                GameCanvas.setScene(16);
            }
        }
        // Opening a slot switches to its candidate list: the row count is the candidates plus the
        // back row, and the baseline is the slot's current id or -1 when the slot is empty.
        if (InputState.isPressed(20480)) {
            GameMenu.inEquipSub = true;
            GameMenu.equipSelected = GameMenu.equipCursorPos;
            if (GameMenu.equipSlots[GameMenu.equipCursorPos] < 0) {
                GameMenu.equipSubIsEmpty = false;
                GameMenu.equipRowCount = GameMenu.categoryRows[GameMenu.equipCursorPos].length + 1;
                GameMenu.equipTargetId = -1;
            }
            else {
                GameMenu.equipSubIsEmpty = true;
                GameMenu.equipRowCount = GameMenu.categoryRows[GameMenu.equipCursorPos].length + 1;
                GameMenu.equipTargetId = Integer.parseInt(GameMenu.equipRows[GameMenu.equipSelected][5]);
            }
            GameMenu.equipScroll = 0;
            GameMenu.equipCursorPos = 0;
        }
    }
    
    /**
     * Draws four stats as current value plus preview delta. The slot list then shows slot rows
     * with sprites; the sub-list adds up and down markers per stat and the candidate rows.
     */
    private static void paintEquip(final Graphics graphics) {
        paintFrame(graphics, 2);
        int n = 0;
        int gcolor;
        // Colour rule: 0x00FF00 when the delta raises the stat, 0xFF0000 when it lowers it, white
        // when it is unchanged.
        if (GameMenu.equipStats[5] > 0) {
            gcolor = 65280;
        }
        else if (GameMenu.equipStats[5] < 0) {
            gcolor = 16711680;
        }
        else {
            gcolor = 16777215;
        }
        MenuItemView.drawText(graphics, new StringBuffer().append(GameCanvas.player.stats[5] + GameMenu.equipStats[5]).append("").toString(), 2, 18, 0, gcolor, -1, 18);
        int gcolor2;
        if (GameMenu.equipStats[4] > 0) {
            gcolor2 = 65280;
        }
        else if (GameMenu.equipStats[4] < 0) {
            gcolor2 = 16711680;
        }
        else {
            gcolor2 = 16777215;
        }
        MenuItemView.drawText(graphics, new StringBuffer().append(GameCanvas.player.stats[4] + GameMenu.equipStats[4]).append("").toString(), 2, 19, 0, gcolor2, -1, 19);
        int gcolor3;
        if (GameMenu.equipStats[3] > 0) {
            gcolor3 = 65280;
        }
        else if (GameMenu.equipStats[3] < 0) {
            gcolor3 = 16711680;
        }
        else {
            gcolor3 = 16777215;
        }
        MenuItemView.drawText(graphics, new StringBuffer().append(GameCanvas.player.stats[3] + GameMenu.equipStats[3]).append("").toString(), 2, 20, 0, gcolor3, -1, 20);
        int gcolor4;
        if (GameMenu.equipStats[1] > 0) {
            gcolor4 = 65280;
        }
        else if (GameMenu.equipStats[1] < 0) {
            gcolor4 = 16711680;
        }
        else {
            gcolor4 = 16777215;
        }
        MenuItemView.drawText(graphics, new StringBuffer().append(GameCanvas.player.stats[1] + GameMenu.equipStats[1]).append("").toString(), 2, 21, 0, gcolor4, -1, 21);
        if (GameMenu.inEquipSub) {
            if (GameMenu.equipStats[5] > 0) {
                MenuItemView.drawText(graphics, "\u5347", 2, 38, 0, 65280, -1, 38);
            }
            if (GameMenu.equipStats[5] < 0) {
                MenuItemView.drawText(graphics, "\u964d", 2, 38, 0, 16711680, -1, 38);
            }
            if (GameMenu.equipStats[4] > 0) {
                MenuItemView.drawText(graphics, "\u5347", 2, 39, 0, 65280, -1, 39);
            }
            if (GameMenu.equipStats[4] < 0) {
                MenuItemView.drawText(graphics, "\u964d", 2, 39, 0, 16711680, -1, 39);
            }
            if (GameMenu.equipStats[3] > 0) {
                MenuItemView.drawText(graphics, "\u5347", 2, 40, 0, 65280, -1, 40);
            }
            if (GameMenu.equipStats[3] < 0) {
                MenuItemView.drawText(graphics, "\u964d", 2, 40, 0, 16711680, -1, 40);
            }
            if (GameMenu.equipStats[1] > 0) {
                MenuItemView.drawText(graphics, "\u5347", 2, 41, 0, 65280, -1, 41);
            }
            if (GameMenu.equipStats[1] < 0) {
                MenuItemView.drawText(graphics, "\u964d", 2, 41, 0, 16711680, -1, 41);
            }
            // With no candidates only the back row is drawn, and the method returns before the
            // scroll bar.
            if (GameMenu.categoryRows[GameMenu.equipSelected].length == 0) {
                MenuItemView.drawCursor(graphics, 2, 24, new short[] { 0, 0 });
                MenuItemView.drawText(graphics, "\u8fd4\u56de", 2, 24, 0, 16777215, -1, 24);
                return;
            }
            // Three visible rows. Row index i + equipScroll may reach categoryRows length, since
            // row 0 is the back entry; for example, with 2 candidates, indices 0..2 are drawn and
            // index 3 breaks.
            for (int i = 0; i < 3; ++i) {
                if (i + GameMenu.equipScroll == GameMenu.equipCursorPos) {
                    MenuItemView.drawCursor(graphics, 2, 24 + i, new short[] { 0, 0 });
                }
                if (i + GameMenu.equipScroll > GameMenu.categoryRows[GameMenu.equipSelected].length) {
                    break;
                }
                if (GameMenu.equipSubIsEmpty) {
                    if (i + GameMenu.equipScroll == 0) {
                        MenuItemView.drawText(graphics, "\u8fd4\u56de", 2, 24 + i, 0, 16777215, -1, 24);
                    }
                    else {
                        MenuItemView.drawText(graphics, new StringBuffer().append("\u88c5\u5907").append(GameMenu.categoryRows[GameMenu.equipSelected][i + GameMenu.equipScroll - 1][0]).toString(), 2, 24 + i, 0, 16777215, -1, 24);
                    }
                }
                else if (i + GameMenu.equipScroll == 0) {
                    MenuItemView.drawText(graphics, "\u8fd4\u56de", 2, 24 + i, 0, 16777215, -1, 24);
                }
                else {
                    MenuItemView.drawText(graphics, new StringBuffer().append("\u88c5\u5907").append(GameMenu.categoryRows[GameMenu.equipSelected][i + GameMenu.equipScroll - 1][0]).toString(), 2, 24 + i, 0, 16777215, -1, 24);
                }
            }
            drawBar(graphics, 2, 36, GameMenu.equipRowCount, 3, GameMenu.equipCursorPos, 3944224);
            MenuItemView.drawText(graphics, GameMenu.descText, 2, 23, 17, 0, -1, 24 + GameMenu.equipCursorPos);
            if (GameMenu.equipConfirmOpen) {
                ImageUtil.drawMessageBox(graphics, GameMenu.msgTooLow, "\u786e\u5b9a", "\u53d6\u6d88", 16777215, 0);
            }
            return;
        }
        // Slot rows show name, slot label and, for an occupied slot, the icon sprite, whose frame
        // is parsed from column 0.
        while (n < 3 && GameMenu.equipSlots.length > n + GameMenu.equipScroll) {
            if (n + GameMenu.equipScroll == GameMenu.equipCursorPos) {
                MenuItemView.drawCursor(graphics, 2, 24 + n, new short[] { 0, 0 });
            }
            MenuItemView.drawText(graphics, GameMenu.equipRows[n + GameMenu.equipScroll][1], 2, 29 + n * 3, 0, 16777215, -1, 29);
            MenuItemView.drawText(graphics, GameMenu.slotLabels[n + GameMenu.equipScroll], 2, 27 + n * 3, 0, 16777215, -1, 27);
            if (GameMenu.equipSlots[n + GameMenu.equipScroll] >= 0) {
                drawEquipSprite(2, 28 + n * 3, Integer.parseInt(GameMenu.equipRows[n + GameMenu.equipScroll][0]));
                GameCanvas.drawFrame(graphics, GameMenu.portrait);
            }
            ++n;
        }
        MenuItemView.drawText(graphics, GameMenu.descText, 2, 23, 17, 0, -1, 24 + GameMenu.equipCursorPos);
        drawBar(graphics, 2, 36, GameMenu.equipRowCount, 3, GameMenu.equipCursorPos, 3944224);
    }
    
    /**
     * Sets descText to the description of the piece under the cursor: a candidate in the sub-list,
     * or the equipped piece in the slot list. It stays a single space when nothing is found.
     */
    private static void updateDesc() {
        GameMenu.descText = " ";
        if (GameMenu.inEquipSub) {
            if (GameMenu.equipCursorPos > 0) {
                final Item item = (Item)GameCanvas.player.equipment.get(new StringBuffer().append(GameMenu.categoryRows[GameMenu.equipSelected][GameMenu.equipCursorPos - 1][6]).append("").toString());
                if (item != null) {
                    GameMenu.descText = item.getDescription();
                }
            }
        }
        else {
            // the third slot is stored at stat index 24
            int n = GameMenu.equipCursorPos;
            // Example: cursor 2 reads stats[24], matching the slot mapping in initEquipList.
            if (GameMenu.equipCursorPos == 2) {
                n = 4;
            }
            final Item item2 = (Item)GameCanvas.player.equipment.get(new StringBuffer().append(GameCanvas.player.stats[20 + n]).append("").toString());
            if (item2 != null) {
                GameMenu.descText = item2.getDescription();
            }
        }
    }
    
    /**
     * Loads the upgradable items and, when there are any, starts on the first with its text and
     * flags filled by refreshForge.
     */
    private static void initForge() {
        GameMenu.forgeRecipes = GameCanvas.player.getForgeableWeapons();
        if (GameMenu.forgeRecipes == null) {
            return;
        }
        GameMenu.forgeCursor = 0;
        GameMenu.forgeNoMaterial = false;
        GameMenu.forgeMaxed = false;
        GameMenu.forgeFull = false;
        refreshForge();
    }
    
    /**
     * Each frame either serves one open message, in the order success, no material, max level,
     * failure, or handles the key presses in turn.
     */
    private static void updateForge() {
        if (GameMenu.forgeSuccessShown) {
            if (InputState.anyKeyPressed()) {
                refreshForge();
                GameMenu.forgeSuccessShown = false;
            }
            return;
        }
        if (GameMenu.forgeNoMaterialShown) {
            if (InputState.anyKeyPressed()) {
                GameMenu.forgeNoMaterialShown = false;
            }
            return;
        }
        if (GameMenu.forgeMaxShown) {
            if (InputState.anyKeyPressed()) {
                GameMenu.forgeMaxShown = false;
            }
            return;
        }
        if (GameMenu.forgeFailOpen) {
            if (InputState.isPressed(8192)) {
                GameMenu.forgeFailOpen = false;
                refreshForge();
            }
            else if (InputState.isPressed(20480)) {
                // Confirming the failure applies downgrade(). The stat changes it returns are
                // added to the player only when the item is the one whose id is in stats[20].
                final short[] a = GameMenu.forgeRecipes[GameMenu.forgeCursor].downgrade();
                if (GameMenu.forgeRecipes[GameMenu.forgeCursor].getId() == GameCanvas.player.stats[20]) {
                    for (int i = 0; i < a.length; ++i) {
                        GameCanvas.player.stats[i] += a[i];
                    }
                }
                GameMenu.forgeFailOpen = false;
                refreshForge();
            }
            return;
        }
        if (InputState.isPressed(2048)) {
            setShopMode((byte)0);
            enterScreen(11);
            GameMenu.menuClosing = true;
            GameMenu.menuAction = 3;
            GameMenu.menuFlag = false;
            return;
        }
        if (InputState.isPressed(8192)) {
            if (GameCanvas.prevScene != 15 && GameCanvas.prevScene != 16 && GameCanvas.prevScene != 18) {
                enterScreen(0);
            }
            else {
                GameCanvas.setScene(16);
            }
        }
        // Without items there is nothing to upgrade or browse.
        if (GameMenu.forgeRecipes == null) {
            return;
        }
        if (InputState.isPressed(20480)) {
            // A maxed item or missing material raises the matching message instead of rolling.
            if (GameMenu.forgeMaxed) {
                GameMenu.forgeMaxShown = true;
                return;
            }
            if (GameMenu.forgeNoMaterial) {
                GameMenu.forgeNoMaterialShown = true;
                return;
            }
            // The success rate is in tenths of a percent, as refreshForge divides it by 10 for
            // display. A rate of 600 shows as 60, and rolls up to 600 succeed.
            final int roll = Dialog.randomInt(1, 1000);
            final int level = GameMenu.forgeRecipes[GameMenu.forgeCursor].props[4] + 1;
            if (roll <= Item.getSuccessRate(level)) {
                final short[] e = GameMenu.forgeRecipes[GameMenu.forgeCursor].upgrade();
                // As with the downgrade, the stat gain reaches the player only for the item whose
                // id is in stats[20].
                if (GameMenu.forgeRecipes[GameMenu.forgeCursor].getId() == GameCanvas.player.stats[20]) {
                    for (int j = 0; j < e.length; ++j) {
                        GameCanvas.player.stats[j] += e[j];
                    }
                }
                // Material is removed on success and on failure alike; its item id is the material
                // id with bit 0x1000 set.
                GameCanvas.player.removeItem(0x1000 | GameMenu.forgeRecipes[GameMenu.forgeCursor].getMaterialId(), GameMenu.forgeRecipes[GameMenu.forgeCursor].getMaterialCost(level));
                GameMenu.forgeSuccessShown = true;
                return;
            }
            GameCanvas.player.removeItem(0x1000 | GameMenu.forgeRecipes[GameMenu.forgeCursor].getMaterialId(), GameMenu.forgeRecipes[GameMenu.forgeCursor].getMaterialCost(level));
            GameMenu.forgeFailOpen = true;
            return;
        }
        // With a single item there is nothing to switch to, so key 4 and key 8 are ignored.
        if (GameMenu.forgeRecipes.length < 2) {
            return;
        }
        // Key 4 and key 8 cycle through the items with wrap-around, and each change re-reads the
        // texts and flags.
        if (InputState.isPressed(4)) {
            --GameMenu.forgeCursor;
            if (GameMenu.forgeCursor < 0) {
                GameMenu.forgeCursor = GameMenu.forgeRecipes.length - 1;
            }
            refreshForge();
        }
        else if (InputState.isPressed(8)) {
            ++GameMenu.forgeCursor;
            if (GameMenu.forgeCursor >= GameMenu.forgeRecipes.length) {
                GameMenu.forgeCursor = 0;
            }
            refreshForge();
        }
    }
    
    /**
     * Draws the item's sprite, title, cost and rate text, and effect line, then any open message
     * box on top.
     */
    private static void paintForge(final Graphics graphics) {
        paintFrame(graphics, 4);
        if (GameMenu.forgeRecipes == null) {
            return;
        }
        AnimationLoader.prepare(GameData.animationResources);
        drawEquipSprite(4, 15, GameMenu.forgeRecipes[GameMenu.forgeCursor].getIconId());
        GameCanvas.drawFrame(graphics, GameMenu.portrait);
        MenuItemView.drawText(graphics, GameMenu.forgeTitle, 4, 12, 17, 16777215, -1, 12);
        final short[] f = MenuItemView.getBounds(4, 20);
        TextBox.drawWrapped(graphics, GameMenu.forgeInfo, 0, f[0] - MenuItemView.offsetX, f[1] - MenuItemView.offsetY, f[2], f[3], 17, 16777215, -1);
        MenuItemView.drawText(graphics, GameMenu.forgeEffect, 4, 16, 17, 16777215, -1, 16);
        if (GameMenu.forgeSuccessShown) {
            ImageUtil.drawMessageBox(graphics, GameMenu.msgForgeOk, null, null, 16777215, 0);
        }
        if (GameMenu.forgeNoMaterialShown) {
            ImageUtil.drawMessageBox(graphics, GameMenu.msgNoMaterial, null, null, 16777215, 0);
        }
        if (GameMenu.forgeMaxShown) {
            ImageUtil.drawMessageBox(graphics, GameMenu.msgMaxLevel, null, null, 16777215, 0);
        }
        if (GameMenu.forgeFailOpen) {
            ImageUtil.drawMessageBox(graphics, GameMenu.msgForgeFail, "\u786e\u5b9a", "\u53d6\u6d88", 16777215, 0);
        }
    }
    
    /**
     * Fills the title, info and effect texts for the item under forgeCursor and recomputes
     * forgeMaxed and forgeNoMaterial. It must run after the cursor moves or after an upgrade or
     * downgrade changes props[4].
     */
    public static void refreshForge() {
        if (GameMenu.forgeRecipes == null) {
            return;
        }
        MenuItemView.textScroll = -1;
        final Item item = GameMenu.forgeRecipes[GameMenu.forgeCursor];
        GameMenu.forgeTitle = new StringBuffer().append(item.getName()).append(" ").append(item.props[4]).append("\u7ea7").toString();
        // props[4] is the current level and props[5] the top level; equality means no further
        // upgrade.
        if (item.props[4] == item.props[5]) {
            GameMenu.forgeInfo = "\u6b66\u5668\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7\uff01";
            GameMenu.forgeEffect = " ";
            GameMenu.forgeMaxed = true;
        }
        else {
            final int level = item.props[4] + 1;
            final short material = item.props[1];
            String materialName;
            // The material name is chosen by props[1]: 0 and 1 pick their own names, and every
            // other value shares the third.
            if (material == 0) {
                materialName = "\u94c1\u77ff\u77f3";
            }
            else if (material == 1) {
                materialName = "\u79d8\u94f6\u77f3";
            }
            else {
                materialName = "\u5723\u5149\u77f3";
            }
            final int cost = item.getMaterialCost(level);
            final int owned = GameCanvas.player.countItem(item.props[1]);
            // The material check compares the cost for the next level with the player's count of
            // the item numbered by props[1].
            if (cost > owned) {
                GameMenu.forgeNoMaterial = true;
            }
            else {
                GameMenu.forgeNoMaterial = false;
            }
            GameMenu.forgeInfo = new StringBuffer().append(materialName).append(cost).append("\u4e2a\uff08\u73b0\u6709").append(owned).append("\u4e2a\uff09&").append("\u6210\u529f\u7387\uff1a").append(Item.getSuccessRate(level) / 10).append("%").toString();
            // upgrade a copy to preview the attack gain
            final Item preview = new Item();
            // Upgrades a throwaway copy, so the shown gain comes from the same upgrade() logic
            // without touching the real item. The copy's arrays must be at least as long as the
            // source's, or arraycopy throws.
            System.arraycopy(item.stats, 0, preview.stats, 0, item.stats.length);
            System.arraycopy(item.props, 0, preview.props, 0, item.props.length);
            preview.upgrade();
            // Only stat index 4 is compared, so the line shows the change in that single stat.
            GameMenu.forgeEffect = new StringBuffer().append("\u653b\u51fb + ").append(preview.stats[4] - item.stats[4]).toString();
            GameMenu.forgeMaxed = false;
        }
    }
    
    /**
     * Closes both dialogs, rebuilds the tables and opens tab 0 at the top.
     */
    private static void initItems() {
        GameMenu.sellOpen = false;
        GameMenu.itemActionOpen = false;
        GameMenu.itemCursor = 0;
        GameMenu.itemScroll = 0;
        GameMenu.itemTab = 0;
        buildLists();
        loadItemRows(GameMenu.itemTab);
    }
    
    /**
     * Handles, in order: the cannot-sell message, the shop shortcut, the sell quantity dialog, the
     * use-or-sell dialog, and finally list navigation and confirmation.
     */
    private static void updateItems() {
        MenuItemView.getBounds(3, 22);
        if (GameMenu.cannotSellShown) {
            if (InputState.anyKeyPressed()) {
                GameMenu.cannotSellShown = false;
            }
            return;
        }
        if (InputState.isPressed(2048)) {
            setShopMode((byte)0);
            enterScreen(11);
            GameMenu.menuClosing = true;
            GameMenu.menuAction = 3;
            GameMenu.menuFlag = false;
            return;
        }
        // An empty tab clamps the cursor to -1, so the branches below must not index itemRows when
        // itemCount is 0.
        if (GameMenu.itemCursor > GameMenu.itemCount - 1) {
            GameMenu.itemCursor = GameMenu.itemCount - 1;
        }
        // choosing how many to sell
        if (GameMenu.sellOpen) {
            // Key 4 lowers the quantity and key 8 raises it, each wrapping at the ends. Example:
            // with 5 held, a key-4 press at 1 jumps to 5 and a key-8 press at 5 returns to 1.
            if (InputState.isPressed(4)) {
                if (GameMenu.sellCount > 1) {
                    --GameMenu.sellCount;
                }
                else {
                    GameMenu.sellCount = Integer.parseInt(GameMenu.itemRows[GameMenu.itemCursor][3]);
                }
            }
            if (InputState.isPressed(8)) {
                if (GameMenu.sellCount < Integer.parseInt(GameMenu.itemRows[GameMenu.itemCursor][3])) {
                    ++GameMenu.sellCount;
                }
                else {
                    GameMenu.sellCount = 1;
                }
            }
            if (InputState.isPressed(20480)) {
                // Tab 1 lists equipment rows, so those are removed from the equipment table; the
                // other tabs remove from the item table.
                switch (GameMenu.itemTab) {
                    case 1: {
                        GameMenu.player.removeEquipment(Integer.parseInt(GameMenu.itemRows[GameMenu.itemCursor][6]), GameMenu.sellCount);
                        break;
                    }
                    default: {
                        GameMenu.player.removeItem(Integer.parseInt(GameMenu.itemRows[GameMenu.itemCursor][6]), GameMenu.sellCount);
                        break;
                    }
                }
                final int cursor = GameMenu.itemCursor;
                // The payout is half the total list price, using integer division: 3 items priced
                // 25 pay 75 / 2 = 37.
                GameMenu.player.stats[14] += GameMenu.sellCount * Integer.parseInt(GameMenu.itemRows[GameMenu.itemCursor][4]) / 2;
                buildLists();
                loadItemRows(GameMenu.itemTab);
                GameMenu.sellOpen = false;
                // The cursor position is kept across the rebuild and clamped in case the row
                // vanished.
                GameMenu.itemCursor = cursor;
                if (GameMenu.itemCursor > GameMenu.itemCount - 1) {
                    GameMenu.itemCursor = GameMenu.itemCount - 1;
                }
                // Setting nextScreen back to 3 returns touch handling to the item list boxes.
                GameMenu.nextScreen = 3;
            }
            if (InputState.isPressed(8192)) {
                GameMenu.sellOpen = false;
                GameMenu.nextScreen = 3;
            }
            return;
        }
        // use or sell choice for a consumable
        if (GameMenu.itemActionOpen) {
            if (InputState.isPressed(1) || InputState.isPressed(2)) {
                // Only two choices, so either vertical key toggles between use (0) and sell (1).
                GameMenu.itemActionCursor = (GameMenu.itemActionCursor == 0) ? 1 : 0;
            }
            if (InputState.isPressed(20480)) {
                switch (GameMenu.itemActionCursor) {
                    case 0: {
                        // The cursor is saved before use, since buildLists and loadItemRows below
                        // reset it.
                        final int cursor = GameMenu.itemCursor;
                        final int id = Integer.parseInt(GameMenu.itemRows[GameMenu.itemCursor][6]);
                        final Item item = (Item)GameCanvas.player.items.get(String.valueOf(id));
                        // a used town-return scroll takes the player back to town
                        final boolean returnToTown = GameMenu.player.useItem(item) && item.getName().equals("\u56de\u57ce\u5377\u8f74");
                        buildLists();
                        loadItemRows(GameMenu.itemTab);
                        GameMenu.itemActionOpen = false;
                        GameMenu.itemCursor = cursor;
                        if (GameMenu.itemCursor > GameMenu.itemCount - 1) {
                            GameMenu.itemCursor = GameMenu.itemCount - 1;
                        }
                        if (returnToTown) {
                            enterScreen(0);
                            GameCanvas.startTransition(1, 80, 704, 1, false);
                        }
                        GameMenu.nextScreen = 3;
                        break;
                    }
                    case 1: {
                        GameMenu.itemActionOpen = false;
                        // Selling from the action dialog reuses the quantity dialog, starting at
                        // 1, with touch boxes for screen 12.
                        GameMenu.sellOpen = true;
                        GameMenu.nextScreen = 12;
                        GameMenu.sellCount = 1;
                        break;
                    }
                    default:
                        break;
                }
            }
            if (InputState.isPressed(8192)) {
                GameMenu.itemActionOpen = false;
                GameMenu.nextScreen = 3;
            }
            return;
        }
        // Four rows are visible; the scroll follows the cursor up, and moves down when the cursor
        // reaches row 4 of the window.
        if (InputState.isPressed(1) && GameMenu.itemCursor > 0) {
            --GameMenu.itemCursor;
            if (GameMenu.itemCursor < GameMenu.itemScroll) {
                --GameMenu.itemScroll;
            }
        }
        if (InputState.isPressed(2) && GameMenu.itemCursor < GameMenu.itemCount - 1) {
            ++GameMenu.itemCursor;
            if (GameMenu.itemCursor - GameMenu.itemScroll == 4) {
                ++GameMenu.itemScroll;
            }
        }
        // Keys 4 and 8 cycle tabs 0..2 with wrap-around and return to the top of the new tab.
        if (InputState.isPressed(4)) {
            if (GameMenu.itemTab > 0) {
                --GameMenu.itemTab;
            }
            else {
                GameMenu.itemTab = 2;
            }
            loadItemRows(GameMenu.itemTab);
            GameMenu.itemScroll = 0;
            GameMenu.itemCursor = 0;
        }
        if (InputState.isPressed(8)) {
            if (GameMenu.itemTab < 2) {
                ++GameMenu.itemTab;
            }
            else {
                GameMenu.itemTab = 0;
            }
            loadItemRows(GameMenu.itemTab);
            GameMenu.itemScroll = 0;
            GameMenu.itemCursor = 0;
        }
        // Tab 0 opens the use-or-sell choice. The other tabs go straight to selling, but only for
        // items whose price is above 0; others show msgCannotSell.
        if (InputState.isPressed(20480) && GameMenu.itemCount > 0) {
            switch (GameMenu.itemTab) {
                case 0: {
                    GameMenu.itemActionOpen = true;
                    GameMenu.nextScreen = 9;
                    GameMenu.itemActionCursor = 0;
                    break;
                }
                case 1: {
                    // Tab 1 rows come from equipment, so the price is read from player.equipment
                    // by the row's key in column 6.
                    if (((Item)GameCanvas.player.equipment.get(GameMenu.itemRows[GameMenu.itemCursor][6])).getPrice() > 0) {
                        GameMenu.sellOpen = true;
                        GameMenu.nextScreen = 12;
                        GameMenu.sellCount = 1;
                        break;
                    }
                    GameMenu.cannotSellShown = true;
                    return;
                }
                case 2:
                case 3: {
                    if (((Item)GameCanvas.player.items.get(GameMenu.itemRows[GameMenu.itemCursor][6])).getPrice() > 0) {
                        GameMenu.sellOpen = true;
                        GameMenu.nextScreen = 12;
                        GameMenu.sellCount = 1;
                        break;
                    }
                    GameMenu.cannotSellShown = true;
                    return;
                }
                default:
                    break;
            }
        }
        if (InputState.isPressed(8192)) {
            enterScreen(0);
        }
    }
    
    /**
     * Draws the frame with the active tab highlighted, up to four rows with name, count and
     * sprite, the selected row's description and a scroll bar, then any open dialog.
     */
    private static void paintItems(final Graphics graphics) {
        final int tabElement = 4 + GameMenu.itemTab;
        // The active tab's image and colour are overridden only for this paintFrame call and reset
        // to -1 right after, so the override does not spread to later frames.
        MenuItemView.setImageOverride(3, tabElement, MenuItemView.getActiveImage(3, tabElement));
        MenuItemView.setColorOverride(3, tabElement, MenuItemView.getActiveColor(3, tabElement));
        paintFrame(graphics, 3);
        MenuItemView.setImageOverride(3, tabElement, (short)-1);
        MenuItemView.setColorOverride(3, tabElement, (short)-1);
        for (int i = 0; i < 4 && GameMenu.itemCount > i + GameMenu.itemScroll; ++i) {
            if (i + GameMenu.itemScroll == GameMenu.itemCursor) {
                MenuItemView.drawCursor(graphics, 3, 22 + i, new short[] { 0, 0 });
            }
            MenuItemView.drawText(graphics, GameMenu.itemRows[i + GameMenu.itemScroll][0], 3, 27 + i * 3, 0, 16777215, -1, 27);
            MenuItemView.drawText(graphics, GameMenu.itemRows[i + GameMenu.itemScroll][3], 3, 28 + i * 3, 0, 16777215, -1, 28);
            drawEquipSprite(3, 26 + i * 3, Integer.parseInt(GameMenu.itemRows[i + GameMenu.itemScroll][5]));
            GameCanvas.drawFrame(graphics, GameMenu.portrait);
        }
        if (GameMenu.itemCount > 0) {
            MenuItemView.drawText(graphics, GameMenu.itemRows[GameMenu.itemCursor][1], 3, 18, 17, 0, -1, GameMenu.itemCursor);
            drawBar(graphics, 3, 39, GameMenu.itemCount, 4, GameMenu.itemCursor, 3944224);
        }
        if (GameMenu.itemActionOpen) {
            // Same temporary override for the highlighted choice in dialog layout 9.
            MenuItemView.setImageOverride(9, 2 + GameMenu.itemActionCursor, MenuItemView.getActiveImage(9, 2 + GameMenu.itemActionCursor));
            MenuItemView.setColorOverride(9, 2 + GameMenu.itemActionCursor, MenuItemView.getActiveColor(9, 2 + GameMenu.itemActionCursor));
            paintFrame(graphics, 9);
            MenuItemView.setImageOverride(9, 2 + GameMenu.itemActionCursor, (short)-1);
            MenuItemView.setColorOverride(9, 2 + GameMenu.itemActionCursor, (short)-1);
            MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.player.stats[0]).append("/").append(GameMenu.player.stats[1]).toString(), 9, 5, 17, 16777215, -1, 5);
            MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.player.stats[2]).append("/").append(GameMenu.player.stats[3]).toString(), 9, 6, 17, 16777215, -1, 6);
            MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.player.stats[35]).append("/").append(GameMenu.player.stats[15]).toString(), 9, 7, 17, 16777215, -1, 7);
        }
        if (GameMenu.sellOpen) {
            paintFrame(graphics, 12);
            MenuItemView.drawText(graphics, "\u51fa\u552e", 12, 6, 17, 0, -1, 6);
            MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.sellCount).append("").toString(), 12, 4, 17, 0, -1, 4);
            // The sale total preview uses the same half-price formula as the confirmation in
            // updateItems.
            MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.sellCount * Integer.parseInt(GameMenu.itemRows[GameMenu.itemCursor][4]) / 2).append("").toString(), 12, 5, 17, 0, -1, 5);
        }
        if (GameMenu.cannotSellShown) {
            ImageUtil.drawMessageBox(graphics, GameMenu.msgCannotSell, null, null, 16777215, 0);
        }
    }
    
    /**
     * Points itemRows at the table for a tab (0 uses item type 0, 1 the equipment rows, 2 item
     * type 4, 3 item type 1) and resets the cursor; an unknown tab leaves itemRows unchanged.
     */
    private static void loadItemRows(final int tab) {
        switch (tab) {
            case 0: {
                GameMenu.itemRows = GameMenu.allCategoryRows[0];
                break;
            }
            case 1: {
                GameMenu.itemRows = GameMenu.taskRows;
                break;
            }
            case 2: {
                GameMenu.itemRows = GameMenu.allCategoryRows[4];
                break;
            }
            case 3: {
                GameMenu.itemRows = GameMenu.allCategoryRows[1];
                break;
            }
        }
        GameMenu.itemCount = GameMenu.itemRows.length;
        GameMenu.itemCursor = 0;
    }
    
    /**
     * Starts at the first skill and builds the labels with learned or unlearned suffixes.
     */
    private static void initSkills() {
        GameMenu.skillCursor = 0;
        GameMenu.skillScroll = 0;
        GameMenu.skillList = GameCanvas.player.skills;
        buildSkillNames();
    }
    
    /**
     * Open messages block input first. Confirming the payment dialog marks the skill learned,
     * charges 1000 and rebuilds the labels.
     */
    private static void updateSkills() {
        if (GameMenu.msgLearnLow) {
            if (InputState.anyKeyPressed()) {
                GameMenu.msgLearnLow = false;
            }
            return;
        }
        if (GameMenu.msgLearned) {
            if (InputState.anyKeyPressed()) {
                GameMenu.msgLearned = false;
            }
            return;
        }
        if (GameMenu.learnConfirmOpen) {
            if (InputState.isPressed(20480)) {
                GameMenu.skillList[GameMenu.skillCursor].props[4] = 1;
                GameMenu.learnConfirmOpen = false;
                GameMenu.msgLearned = true;
                GameCanvas.player.addMoney(-1000);
                buildSkillNames();
                return;
            }
            if (InputState.isPressed(8192)) {
                GameMenu.learnConfirmOpen = false;
            }
            return;
        }
        // Three skills are visible, and MenuItemView is told the new selection after each move.
        if (InputState.isPressed(1) && GameMenu.skillCursor > 0) {
            --GameMenu.skillCursor;
            if (GameMenu.skillCursor < GameMenu.skillScroll) {
                --GameMenu.skillScroll;
            }
            MenuItemView.selectEntry(GameMenu.skillCursor);
        }
        if (InputState.isPressed(2) && GameMenu.skillCursor < GameMenu.skillList.length - 1) {
            ++GameMenu.skillCursor;
            if (GameMenu.skillCursor - GameMenu.skillScroll == 3) {
                ++GameMenu.skillScroll;
            }
            MenuItemView.selectEntry(GameMenu.skillCursor);
        }
        if (InputState.isPressed(8192)) {
            if (GameCanvas.prevScene != 15 && GameCanvas.prevScene != 16 && GameCanvas.prevScene != 18) {
                enterScreen(0);
            }
            else {
                GameCanvas.setScene(16);
            }
        }
        // Only unlearned skills can be chosen. With less than 1000 in stats[14] the money message
        // opens instead of the payment dialog.
        if (InputState.isPressed(20480) && GameMenu.skillList[GameMenu.skillCursor].props[4] == 0) {
            if (GameCanvas.player.stats[14] < 1000) {
                GameMenu.msgLearnLow = true;
            }
            else {
                GameMenu.learnConfirmOpen = true;
            }
        }
    }
    
    /**
     * Draws two stat pairs, the skill labels from skillScroll on, the selected skill's
     * description, and any message on top.
     */
    private static void paintSkills(final Graphics graphics) {
        paintFrame(graphics, 5);
        MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.player.stats[2]).append("/").append(GameMenu.player.stats[3]).toString(), 5, 14, 17, 16777215, -1, 14);
        MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.player.stats[0]).append("/").append(GameMenu.player.stats[1]).toString(), 5, 15, 17, 16777215, -1, 15);
        for (int i = 0; i < GameMenu.skillList.length - GameMenu.skillScroll; ++i) {
            if (i + GameMenu.skillScroll == GameMenu.skillCursor) {
                MenuItemView.drawCursor(graphics, 5, 20 + i, new short[] { 0, 0 });
            }
            final short[] f = MenuItemView.getBounds(5, 23 + i);
            final Rect rect = new Rect(f[0] - MenuItemView.offsetX, f[1] - MenuItemView.offsetY, f[2], f[3]);
            MenuItemView.drawTextInRect(graphics, GameMenu.skillNames[i + GameMenu.skillScroll], rect, 16777215, -1, i);
        }
        MenuItemView.drawText(graphics, GameMenu.skillList[GameMenu.skillCursor].getDescription(), 5, 17, 17, 16777215, -1, GameMenu.skillCursor);
        // The clip is reset to the full 320x240 screen before the message boxes are drawn.
        graphics.setClip(0, 0, 320, 240);
        if (GameMenu.learnConfirmOpen) {
            ImageUtil.drawMessageBox(graphics, GameMenu.msgLearnCost, "\u786e\u5b9a", "\u53d6\u6d88", 16777215, 0);
        }
        if (GameMenu.msgLearnLow) {
            ImageUtil.drawMessageBox(graphics, GameMenu.msgNeedMoney, null, null, 16777215, 0);
        }
        if (GameMenu.msgLearned) {
            ImageUtil.drawMessageBox(graphics, GameMenu.msgLearnedText, null, null, 16777215, 0);
        }
    }
    
    /**
     * Labels are rebuilt from the skills array; the suffix depends on whether props[4] is 0.
     */
    private static void buildSkillNames() {
        GameMenu.skillNames = new String[GameMenu.skillList.length];
        for (int i = 0; i < GameMenu.skillList.length; ++i) {
            GameMenu.skillNames[i] = new StringBuffer().append(GameMenu.skillList[i].getName()).append((GameMenu.skillList[i].props[4] == 0) ? "(\u672a\u4e60\u5f97)" : "(\u5df2\u4e60\u5f97)").toString();
        }
    }
    
    private static void initMusic() {
    }
    
    /**
     * Two rows with wrap-around. Row 0 toggles music through GameCanvas.musicEnabled and
     * AudioManager; row 1 unloads the scene and switches to scene 2.
     */
    private static void updateMusic() {
        if (InputState.isPressed(1)) {
            --GameMenu.musicCursor;
            if (GameMenu.musicCursor < 0) {
                GameMenu.musicCursor = 1;
            }
        }
        else if (InputState.isPressed(2)) {
            ++GameMenu.musicCursor;
            if (GameMenu.musicCursor > 1) {
                GameMenu.musicCursor = 0;
            }
        }
        else if (InputState.isPressed(20480)) {
            if (GameMenu.musicCursor == 0) {
                if (GameCanvas.musicEnabled) {
                    AudioManager.stop();
                    GameCanvas.musicEnabled = false;
                }
                else {
                    GameCanvas.musicEnabled = true;
                    AudioManager.play(0, -1);
                }
            }
            else if (GameMenu.musicCursor == 1) {
                GameCanvas.unloadScene(true);
                GameCanvas.setScene(2);
            }
        }
        else if (InputState.isPressed(8192)) {
            GameCanvas.setScene(4);
        }
    }
    
    private static void paintMusic(final Graphics graphics) {
        paintFrame(graphics, 7);
        MenuItemView.drawCursor(graphics, 7, 6 + GameMenu.musicCursor, null);
        MenuItemView.drawText(graphics, GameCanvas.musicEnabled ? "\u97f3\u4e50\u5f00" : "\u97f3\u4e50\u5173", 7, 4, 17, 16777215, -1, 0);
        MenuItemView.drawText(graphics, "\u56de\u4e3b\u83dc\u5355", 7, 5, 17, 16777215, -1, 0);
    }
    
    private static void initShopFront() {
    }
    
    /**
     * Six entries, with the cursor clamped at 0 and 5. Entry 0 opens the list in mode 1, and the
     * others open ShopMenu pages.
     */
    private static void updateShop() {
        if (InputState.isPressed(8192)) {
            GameCanvas.setScene(4);
        }
        if (InputState.isPressed(1)) {
            --GameMenu.menuIndex;
            if (GameMenu.menuIndex < 0) {
                GameMenu.menuIndex = 0;
            }
        }
        if (InputState.isPressed(2)) {
            ++GameMenu.menuIndex;
            if (GameMenu.menuIndex > 5) {
                GameMenu.menuIndex = 5;
            }
        }
        if (InputState.isPressed(20480)) {
            switch (GameMenu.menuIndex) {
                case 0: {
                    setShopMode((byte)1);
                    enterScreen(11);
                    break;
                }
                case 1: {
                    ShopMenu.openPage(3, 6, false);
                    break;
                }
                case 2: {
                    ShopMenu.openPage(2, 1, false);
                    break;
                }
                case 3: {
                    // Entries 3 and 5 do nothing once the matching ShopMenu.unlocked flag (index 2
                    // or 4) is set.
                    if (ShopMenu.unlocked[2]) {
                        break;
                    }
                    ShopMenu.openPage(3, 2, false);
                    break;
                }
                case 4: {
                    // Entry 4 is skipped when unlocked[2] is false and stats[19] has reached
                    // ShopMenu.islevel[2]; in every other case its page opens.
                    if (!ShopMenu.unlocked[2] && GameCanvas.player.stats[19] >= ShopMenu.islevel[2]) {
                        break;
                    }
                    ShopMenu.openPage(3, 3, false);
                    break;
                }
                case 5: {
                    if (ShopMenu.unlocked[4]) {
                        break;
                    }
                    ShopMenu.openPage(3, 4, false);
                    break;
                }
            }
        }
    }
    
    /**
     * The selected entry is drawn in red. For entries 3 and 5, once unlocked, the selected label
     * is replaced by a different string.
     */
    private static void paintShop(final Graphics graphics) {
        paintFrame(graphics, 10);
        for (int i = 0; i < 6; ++i) {
            // The short-circuit reads unlocked[i - 1] only for i equal to 3 or 5, so entry 0 never
            // reads index -1.
            if ((i != 3 && i != 5) || !ShopMenu.unlocked[i - 1] || GameMenu.menuIndex != i) {
                MenuItemView.drawText(graphics, GameMenu.shopItems[i], 10, 1 + i, 17, 16777215, -1, 0);
            }
        }
        if (GameMenu.menuIndex == 3 || GameMenu.menuIndex == 5) {
            MenuItemView.drawText(graphics, ShopMenu.unlocked[GameMenu.menuIndex - 1] ? "\u5df2\u8d2d\u4e70" : GameMenu.shopItems[GameMenu.menuIndex], 10, 1 + GameMenu.menuIndex, 17, 16711680, -1, 0);
            return;
        }
        MenuItemView.drawText(graphics, GameMenu.shopItems[GameMenu.menuIndex], 10, 1 + GameMenu.menuIndex, 17, 16711680, -1, 0);
    }
    
    public static void setShopMode(final byte shopMode) {
        GameMenu.shopMode = shopMode;
    }
    
    /**
     * Resets every buy state and loads the first tab for the current shopMode; setShopMode must
     * run before this.
     */
    public static void initShop() {
        GameMenu.shopNoMoney = false;
        GameMenu.shopBought = false;
        GameMenu.shopTotal = 0;
        GameMenu.shopQty = 0;
        GameMenu.shopBuyOpen = false;
        GameMenu.shopTab = 0;
        GameMenu.shopCursor = 0;
        GameMenu.shopScroll = 0;
        loadShopItems();
    }
    
    /**
     * In order: the bought message, the no-money message, the quantity dialog, then list
     * navigation and confirmation, whose effect depends on shopMode.
     */
    public static void updateShopBuy() {
        if (GameMenu.shopBought) {
            if (InputState.anyKeyPressed()) {
                GameMenu.shopBought = false;
            }
            return;
        }
        if (GameMenu.shopNoMoney) {
            if (InputState.isPressed(20480)) {
                GameMenu.shopNoMoney = false;
            }
            if (InputState.isPressed(8192)) {
                GameMenu.shopNoMoney = false;
            }
            if (InputState.anyKeyPressed()) {
                GameMenu.shopNoMoney = false;
            }
            return;
        }
        if (GameMenu.shopBuyOpen) {
            if (InputState.isPressed(4) && GameMenu.shopQty > 1) {
                --GameMenu.shopQty;
            }
            if (InputState.isPressed(8)) {
                ++GameMenu.shopQty;
            }
            // Total = price × quantity × rate / 100 with integer division. Example: price 120,
            // quantity 3 and rate 80 give 288.
            GameMenu.shopTotal = Integer.parseInt(GameMenu.shopRows[GameMenu.shopCursor][4]) * GameMenu.shopQty * GameMenu.shopRate / 100;
            if (InputState.isPressed(20480)) {
                GameMenu.shopBuyOpen = false;
                // The purchase goes through only when stats[14] covers the total. The money is
                // taken first, then one copy is added per unit.
                if (GameMenu.shopTotal > GameMenu.player.stats[14]) {
                    GameMenu.shopNoMoney = true;
                }
                else {
                    GameMenu.shopBought = true;
                    GameMenu.player.stats[14] -= GameMenu.shopTotal;
                    switch (GameMenu.shopTab) {
                        case 0: {
                            for (int i = 0; i < GameMenu.shopQty; ++i) {
                                GameMenu.player.addEquipment(GameMenu.shopList[GameMenu.shopCursor]);
                            }
                            break;
                        }
                        case 1: {
                            for (int j = 0; j < GameMenu.shopQty; ++j) {
                                GameMenu.player.addItem(GameMenu.shopList[GameMenu.shopCursor]);
                            }
                            break;
                        }
                    }
                }
                // Returning nextScreen to 11 switches touch back from the dialog boxes to the
                // list.
                GameMenu.nextScreen = 11;
            }
            if (InputState.isPressed(8192)) {
                GameMenu.shopBuyOpen = false;
                GameMenu.nextScreen = 11;
                GameMenu.shopQty = 0;
                GameMenu.shopTotal = 0;
            }
            return;
        }
        // With two tabs, either horizontal key toggles between them and reloads the list from the
        // top.
        if (InputState.isPressed(4) || InputState.isPressed(8)) {
            GameMenu.shopTab = ((GameMenu.shopTab == 0) ? 1 : 0);
            loadShopItems();
            GameMenu.shopScroll = 0;
            GameMenu.shopCursor = 0;
        }
        if (InputState.isPressed(1) && GameMenu.shopCursor > 0) {
            --GameMenu.shopCursor;
            if (GameMenu.shopCursor < GameMenu.shopScroll) {
                --GameMenu.shopScroll;
            }
        }
        if (InputState.isPressed(2) && GameMenu.shopCursor < GameMenu.shopCount - 1) {
            ++GameMenu.shopCursor;
            if (GameMenu.shopCursor - GameMenu.shopScroll == GameMenu.shopVisible) {
                ++GameMenu.shopScroll;
            }
        }
        // In mode 0, confirm opens the quantity dialog and back returns to the menu root. In mode
        // 1, confirm passes the row's id to ShopMenu, and back returns to the shop front.
        if (GameMenu.shopMode == 0) {
            if (InputState.isPressed(8192)) {
                enterScreen(0);
            }
            if (InputState.isPressed(20480)) {
                GameMenu.shopQty = 1;
                GameMenu.shopBuyOpen = true;
                GameMenu.nextScreen = 12;
            }
        }
        else {
            if (InputState.isPressed(20480)) {
                ShopMenu.ti = Integer.parseInt(GameMenu.shopRows[GameMenu.shopCursor][6]);
                ShopMenu.openPage(3, 0, false);
            }
            if (InputState.isPressed(8192)) {
                enterScreen(10);
            }
        }
    }
    
    /**
     * Draws the tab, money, up to shopVisible rows with sprites and prices, the selected row's
     * description and scroll bar, and any open dialog.
     */
    public static void paintShopBuy(final Graphics graphics) {
        GameCanvas.fillScreen(graphics, 0);
        paintFrame(graphics, 11);
        MenuItemView.drawCursor(graphics, 11, GameMenu.shopTab + 10, null);
        MenuItemView.drawText(graphics, GameMenu.shopTabNames[GameMenu.shopTab], 11, 10 + GameMenu.shopTab, 17, 16777215, -1, 0);
        MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.player.stats[14]).append("").toString(), 11, 28, 17, 16777215, -1, 28);
        for (int i = 0; i < GameMenu.shopVisible && GameMenu.shopCount > i + GameMenu.shopScroll; ++i) {
            if (i + GameMenu.shopScroll == GameMenu.shopCursor) {
                MenuItemView.drawCursor(graphics, 11, 23 + i, new short[] { 0, 0 });
            }
            MenuItemView.drawText(graphics, GameMenu.shopRows[i + GameMenu.shopScroll][0], 11, 31 + i * 2, 0, 16777215, -1, 37);
            drawEquipSprite(11, 30 + i * 2, Integer.parseInt(GameMenu.shopRows[i + GameMenu.shopScroll][5]));
            GameCanvas.drawFrame(graphics, GameMenu.portrait);
            // In mode 1 every row shows the same figure, ShopMenu.iPrice[0] times
            // ShopMenu.count[0].
            if (GameMenu.shopMode == 1) {
                MenuItemView.drawText(graphics, new StringBuffer().append(ShopMenu.iPrice[0] * ShopMenu.count[0]).append("\u5143").toString(), 11, 40 + i, 0, 16777215, -1, 40);
            }
            else {
                MenuItemView.drawText(graphics, GameMenu.shopRows[i + GameMenu.shopScroll][4], 11, 40 + i, 0, 16777215, -1, 40);
            }
        }
        if (GameMenu.shopCount > 0) {
            MenuItemView.drawText(graphics, GameMenu.shopRows[GameMenu.shopCursor][1], 11, 19, 17, 0, -1, GameMenu.shopCursor);
            drawBar(graphics, 11, 29, GameMenu.shopCount, GameMenu.shopVisible, GameMenu.shopCursor, 3944224);
        }
        if (GameMenu.shopBuyOpen) {
            if (GameMenu.shopMode == 0) {
                paintFrame(graphics, 12);
                MenuItemView.drawText(graphics, GameMenu.shopRows[GameMenu.shopCursor][0], 12, 6, 17, 0, -1, 6);
                MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.shopQty).append("").toString(), 12, 4, 17, 0, -1, 4);
                MenuItemView.drawText(graphics, new StringBuffer().append(GameMenu.shopTotal).append("").toString(), 12, 5, 17, 0, -1, 5);
            }
            else {
                System.out.println("\u77ed\u4ee3\u5546\u5e97");
            }
        }
        if (GameMenu.shopBought) {
            paintFrame(graphics, 8);
            MenuItemView.drawText(graphics, GameMenu.shopMsgs[0], 8, 2, 17, 16777215, -1, GameMenu.skillCursor);
        }
        if (GameMenu.shopNoMoney) {
            ImageUtil.drawMessageBox(graphics, "\u91d1\u94b1\u4e0d\u8db3", "\u786e\u5b9a", "\u8fd4\u56de", 16777215, -1);
        }
    }
    
    /**
     * Loads the shop's items and price rate for the current mode and tab, and builds rows in the
     * same eleven-column layout as buildLists.
     */
    public static void loadShopItems() {
        GameMenu.shopList = Item.getShopItems(GameMenu.shopMode, (byte)GameMenu.shopTab);
        GameMenu.shopRate = Item.getPriceRate(GameMenu.shopMode);
        GameMenu.shopCount = GameMenu.shopList.length;
        final Vector vector = new Vector();
        for (int i = 0; i < GameMenu.shopList.length; ++i) {
            final Item item = GameMenu.shopList[i];
            final Vector<String> is = new Vector<String>();
            is.addElement(item.getName());
            is.addElement(item.getDescription());
            is.addElement(item.getNote());
            is.addElement(String.valueOf(item.props[2]));
            is.addElement(String.valueOf(item.getPrice()));
            is.addElement(String.valueOf(item.getIconId()));
            is.addElement(String.valueOf(item.getId()));
            is.addElement(String.valueOf(item.getLevel()));
            is.addElement(String.valueOf(item.getType()));
            is.addElement(String.valueOf(item.getAttribute(2)));
            is.addElement(String.valueOf(item.props[2]));
            vector.addElement(is);
        }
        GameMenu.shopRows = toTable(vector);
    }
    
    /**
     * Turns a touch at (n, n2) into state changes or synthetic key presses on keyListener, set by
     * enterScreen. Open messages take priority, then two-button dialogs, then the global soft-key
     * boxes, then the table for nextScreen.
     */
    public static void handleTouch(final int n, final int n2) {
        // any open message box is dismissed by a touch
        if (GameMenu.cannotSellShown || GameMenu.forgeMaxShown || GameMenu.forgeSuccessShown || GameMenu.shopBought || GameMenu.msgLearned || GameMenu.msgLearnLow || GameMenu.equipConfirmOpen || GameMenu.shopNoMoney || GameMenu.forgeNoMaterialShown) {
            GameMenu.keyListener.keyPressed(5);
            return;
        }
        // Two-button dialogs use the boxes in entry 18: the first sends key 6 and the second key
        // 7.
        if (GameMenu.forgeFailOpen || GameMenu.learnConfirmOpen) {
            if (GameCanvas.hitTestBox(n, n2, GameMenu.hitAreas[18][0])) {
                GameMenu.keyListener.keyPressed(6);
            }
            else if (GameCanvas.hitTestBox(n, n2, GameMenu.hitAreas[18][1])) {
                GameMenu.keyListener.keyPressed(7);
            }
            return;
        }
        // Outside the screen 12 dialog, the global soft-key boxes are checked and handling then
        // goes on to the page's own boxes.
        if (GameMenu.nextScreen != 12) {
            if (GameCanvas.hitTestBox(n, n2, GameMenu.hitAreas[19][0])) {
                GameMenu.keyListener.keyPressed(6);
            }
            else if (GameCanvas.hitTestBox(n, n2, GameMenu.hitAreas[19][1])) {
                GameMenu.keyListener.keyPressed(7);
            }
        }
        // A miss, or a screen with an empty table, ends here.
        final int hitTest = hitTest(n, n2, GameMenu.hitAreas[GameMenu.nextScreen]);
        if (hitTest < 0) {
            return;
        }
        switch (GameMenu.nextScreen) {
            case 0: {
                // Touching the selected entry activates it with key 5; touching another entry only
                // moves the highlight. Example: hit value 102 selects entry 2.
                if (hitTest - 100 == GameMenu.menuIndex) {
                    GameMenu.keyListener.keyPressed(5);
                    break;
                }
                GameMenu.menuIndex = hitTest - 100;
                break;
            }
            case 2: {
                // Hit values are row offsets from the scroll position. A tap past the last row is
                // ignored.
                if (hitTest == GameMenu.equipCursorPos - GameMenu.equipScroll) {
                    GameMenu.keyListener.keyPressed(5);
                    break;
                }
                if (hitTest + GameMenu.equipScroll >= GameMenu.equipRowCount) {
                    break;
                }
                GameMenu.equipCursorPos = hitTest + GameMenu.equipScroll;
                updateDesc();
                break;
            }
            case 3: {
                // Values of 100 and above select a tab directly; for example, 103 opens tab 3.
                if (hitTest >= 100) {
                    GameMenu.itemTab = hitTest - 100;
                    loadItemRows(GameMenu.itemTab);
                    GameMenu.itemScroll = 0;
                    GameMenu.itemCursor = 0;
                    break;
                }
                if (hitTest == GameMenu.itemCursor - GameMenu.itemScroll) {
                    GameMenu.keyListener.keyPressed(5);
                    break;
                }
                GameMenu.itemCursor = GameMenu.itemScroll + hitTest;
                updateDesc();
                break;
            }
            case 4: {
                // Both boxes carry value 0, so they are told apart by testing each box directly,
                // which sends key 3 or key 4.
                if (GameCanvas.hitTestBox(n, n2, GameMenu.hitAreas[4][0])) {
                    GameMenu.keyListener.keyPressed(3);
                    break;
                }
                if (GameCanvas.hitTestBox(n, n2, GameMenu.hitAreas[4][1])) {
                    GameMenu.keyListener.keyPressed(4);
                }
                break;
            }
            case 5: {
                // A tap selects the skill or activates it if it is already selected, then
                // MenuItemView is told the selection.
                if (GameMenu.skillCursor == hitTest) {
                    GameMenu.keyListener.keyPressed(5);
                }
                else {
                    GameMenu.skillCursor = hitTest;
                }
                MenuItemView.selectEntry(GameMenu.skillCursor);
                break;
            }
            case 6: {
                // Quest rows only move the cursor; a tap on the selected row does nothing more.
                if (GameMenu.taskCursor != hitTest) {
                    GameMenu.taskCursor = hitTest;
                    MenuItemView.selectEntry(GameMenu.taskCursor + GameMenu.taskScroll);
                }
                break;
            }
            case 7: {
                if (GameMenu.musicCursor == hitTest) {
                    GameMenu.keyListener.keyPressed(5);
                    break;
                }
                GameMenu.musicCursor = hitTest;
                break;
            }
            case 9: {
                if (GameMenu.itemActionCursor == hitTest) {
                    GameMenu.keyListener.keyPressed(5);
                    break;
                }
                GameMenu.itemActionCursor = hitTest;
                break;
            }
            case 11: {
                // Same tab and row handling as the item screen, with taps past the end of the list
                // ignored.
                if (hitTest >= 100) {
                    GameMenu.shopTab = hitTest - 100;
                    loadShopItems();
                    GameMenu.shopScroll = 0;
                    GameMenu.shopCursor = 0;
                    break;
                }
                if (hitTest == GameMenu.shopCursor - GameMenu.shopScroll) {
                    GameMenu.keyListener.keyPressed(5);
                    break;
                }
                if (GameMenu.shopScroll + hitTest >= GameMenu.shopCount) {
                    break;
                }
                GameMenu.shopCursor = GameMenu.shopScroll + hitTest;
                updateDesc();
                break;
            }
            case 12: {
                // Every box here carries value 0, so the earlier hitTest only confirms that some
                // box was hit; only boxes 2 and 3 send keys 6 and 7.
                if (GameCanvas.hitTestBox(n, n2, GameMenu.hitAreas[12][2])) {
                    GameMenu.keyListener.keyPressed(6);
                    break;
                }
                if (GameCanvas.hitTestBox(n, n2, GameMenu.hitAreas[12][3])) {
                    GameMenu.keyListener.keyPressed(7);
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Returns the value field of the first box that contains the point, or -1 for a null table, an
     * empty table or a miss. Earlier boxes win where boxes overlap.
     */
    public static int hitTest(final int px, final int py, final short[][] areas) {
        if (areas == null || areas.length <= 0) {
            return -1;
        }
        int value = -1;
        for (int i = 0; i < areas.length; ++i) {
            if (GameCanvas.hitTestBox(px, py, areas[i])) {
                value = areas[i][4];
                break;
            }
        }
        return value;
    }
}
