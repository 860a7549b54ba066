/*
 * Runs an in-game shop: the player picks an item from a menu, reads its description and confirms,
 * a text message is then sent from a background thread, and the item is granted once enough
 * messages have gone through. The constructor reads a bundled binary resource into static arrays
 * (phone numbers and keys, message texts, send counts, prices and item parameters) and then
 * restores purchase progress from a record store. The static `state` field selects the screen: the
 * main menu (0), the goods screen run by GameMenu (1), the money packs (2) or the confirmation
 * page (3). The SmsSending, SmsSendOK and SmsSendFailed flags take priority over it in both update
 * and paintMenu. saveGame stores the unlock flags, the per-item send counts and the rotating
 * number index in one record.
 */
package unnamed;

import game.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class ShopMenu {
   public static GameCanvas canvas;
   /**
    * Set by openPage and cleared by closeMenu.
    */
   public static boolean active = false;
   /**
    * Screen selector read by update, paintMenu and onPointer; refreshPrices is the only method
    * that writes it.
    */
   public static int state = 0;
   /**
    * True only when the shop was opened on page 0. Finishing or cancelling then returns to the
    * main menu through refreshPrices(0) instead of closing the shop.
    */
   public static boolean inPurchase = false;
   public static int shopCursor = 0;
   public static int menuCursor = 0;
   public static boolean hasGameLink = false;
   public static boolean hasRecommendLink = false;
   /**
    * Item slot from 0 to 11, used to index count, imoney, strtexts, strContents, unlocked and
    * buyCount.
    */
   public static int selectedIndex = 0;
   /**
    * One flag per item slot; saveGame and loadSave read and write exactly twelve of them.
    */
   public static boolean[] unlocked = new boolean[12];
   /**
    * Taken from the second entry of the recommend list in readData.
    */
   public static String linkUrl = null;
   private static String recordStoreName = "eHunterCharge001";
   private static String dataPath = "/bin/l1.bin";
   public static boolean adsEnabled = false;
   private static final String[] itemCodes = new String[]{
      "04 00",
      "06 01",
      "11 02",
      "15 03",
      "13 04",
      "14 05",
      "17 06",
      "01 07",
      "17 08",
      "06 09",
      "06 10",
      "06 11"
   };
   /**
    * Encoded entries from the resource. number2 holds the result of passing each one through
    * xorDecode with its matching Password entry, and those results are the addresses that messages
    * go to.
    */
   public static String[] number;
   public static String[] number2;
   private static String[] Password;
   public static String[] strContents;
   public static String[] strAbout;
   /**
    * Number of successful sends an item needs before it unlocks; update compares it with buyCount.
    */
   public static int[] count;
   /**
    * Only element 0 is read, as the amount per message shown on page 3.
    */
   public static int[] iPrice;
   /**
    * Money granted by items 1, 9, 10 and 11, also shown in priceTexts.
    */
   public static int[] imoney;
   public static int[] iExp;
   /**
    * Element 2 is the level limit that applies until item 2 is unlocked. Element 3 is the number
    * of levels gained from item 3.
    */
   public static int[] islevel;
   public static String[] strgamelist;
   public static String[] strRecommand;
   private static String[] strtexts;
   /**
    * Selects which entry of number2 the next message goes to. It advances after each successful
    * send, wraps to 0, and is persisted by saveGame.
    */
   private static int changeNumIndex = 0;
   /**
    * Last value in the resource. When true, sendSms appends pakegeList[1] to the address and
    * sendPurchaseSms skips clamping the content index.
    */
   public static boolean flag;
   public static String[] pakegeList;
   private static MessageConnection msgConn = null;
   /**
    * The update switch uses cursor 0 to open the goods screen and cursor 1 to open the money list.
    * Cursor 3 is the level-up item, and cursors 2, 4, 5 and 6 are used directly as item indexes.
    */
   private static String[] menuItems = new String[]{"超值商店", "充值中心", "等级上限", "快速升级", "多倍经验", "多倍金钱", "多倍掉宝"};
   /**
    * Rows for the four money packs, which are items 1, 9, 10 and 11 in that order. They are filled
    * only when refreshPrices receives 2.
    */
   private static String[] priceTexts = new String[4];
   /**
    * Successful sends so far per item. It is incremented by the send thread, reset to 0 on unlock,
    * and persisted.
    */
   private static byte[] buyCount = new byte[12];
   private static boolean SmsSending = false;
   private static boolean SmsSendOK = false;
   private static boolean SmsSendFailed = false;
   /**
    * Incremented once per painted frame while sending; the remainder modulo 4 gives between zero
    * and three trailing dots.
    */
   private static byte SMSSendCount = 0;
   /**
    * Raised when a one-time item that is already unlocked is chosen; any key clears it.
    */
   private static boolean mustHaveOnce = false;
   private static String mustHaveOnceText = "已经购买过";
   private static boolean playerLvOver99 = false;
   private static String playerLvOver99Text = "已达最高等级";
   /**
    * Packed item for slot 0: ti >> 12 is the kind and the low 12 bits are the id. For example
    * 0x1005 gives kind 1, id 5.
    */
   public static int ti;
   /**
    * Assigned in drawWrappedText; the sending screen in paintMenu measures with whatever font was
    * stored there last.
    */
   private static Font font;
   /**
    * Each box holds four coordinates and a row index. Group 0 holds the soft-key areas passed to
    * hitTestBox. Group 1 has seven rows matching menuItems and is used on state 0. Group 2 has
    * four rows matching priceTexts and is used on state 2.
    */
   private static final short[][][] rects = new short[][][]{
      {{0, 215, 40, 240, 0}, {280, 215, 320, 240, 0}, {176, 216, 243, 236, 0}, {244, 216, 312, 236, 0}},
      {{73, 78, 166, 96, 0}, {73, 101, 166, 118, 1}, {73, 124, 166, 142, 2}, {73, 147, 166, 165, 3}, {73, 170, 166, 187, 4}, {73, 193, 166, 211, 5}, {73, 216, 166, 234, 6}},
      {{120, 79, 200, 94, 0}, {120, 95, 200, 109, 1}, {120, 110, 200, 124, 2}, {120, 125, 200, 139, 3}}
   };

   /**
    * readData runs before loadSave, so the static tables exist before any screen reads them.
    */
   public ShopMenu() {
      this.init();
   }

   private void init() {
      readData();
      loadSave();
      if (flag) {
      }
   }

   /**
    * Always switches the screen. Only screen 2 rebuilds the money rows as money, a space, the
    * count and "条"; for example imoney[1]=5000 and count[1]=2 give "5000 2条".
    */
   public static void refreshPrices(int newState) {
      state = newState;
      if (newState == 2) {
         priceTexts[0] = imoney[1] + " " + count[1] + "条";
         priceTexts[1] = imoney[9] + " " + count[9] + "条";
         priceTexts[2] = imoney[10] + " " + count[10] + "条";
         priceTexts[3] = imoney[11] + " " + count[11] + "条";
      }
   }

   /**
    * Returns false and changes nothing when checkUnlocked is set and the item is already unlocked;
    * an index below 0 skips that check. Otherwise it clears the send flags, switches to the given
    * page and marks the shop active. Page 0 enters GameMenu screen 10 in purchase mode, and page 1
    * enters screen 11.
    */
   public static boolean openPage(int page, int index, boolean checkUnlocked) {
      canvas = CMIDlet.gameCanvas;
      if (checkUnlocked && index >= 0 && unlocked[index]) {
         return false;
      } else {
         SmsSending = false;
         SmsSendOK = false;
         SmsSendFailed = false;
         refreshPrices(page);
         selectedIndex = index;
         active = true;
         if (page == 0) {
            inPurchase = true;
            GameMenu.enterScreen(10);
         } else {
            inPurchase = false;
         }

         if (page == 1) {
            GameMenu.enterScreen(11);
         }

         return true;
      }
   }

   /**
    * The resource is a fixed sequence of sections, each an int length followed by that many
    * entries. The order is numbers, keys, message texts, counts, prices, money, exp, levels,
    * descriptions, about texts, recommend entries and game list, followed by one boolean. Any
    * exception stops reading, so every later array stays null and flag stays false.
    */
   private void readData() {
      DataInputStream stream;
      // getResourceAsStream returns null for a missing resource; the first readInt then throws,
      // and the catch below handles it.
      stream = new DataInputStream(this.getClass().getResourceAsStream(dataPath));

      try {
         int len = stream.readInt();
         System.out.println("number len =" + len);
         number = new String[len];

         for (int i = 0; i < len; ++i) {
            number[i] = stream.readUTF();
            System.out.println("number=" + number[i]);
         }

         len = stream.readInt();
         System.out.println("PASSWORD len =" + len);
         Password = new String[len];
         number2 = new String[len];

         for (int i = 0; i < len; ++i) {
            Password[i] = stream.readUTF();
            System.out.println("PASSWORD[" + i + "] read");
            // Pairs key i with number i, so the number section must hold at least as many entries
            // as the key section.
            number2[i] = xorDecode(number[i], Password[i]);
            System.out.println("number[" + i + "]=" + number2[i]);
         }

         len = stream.readInt();
         strContents = new String[len];
         System.out.println("contents len =" + len);

         for (int i = 0; i < len; ++i) {
            strContents[i] = stream.readUTF();
            System.out.println("contents[" + i + "]=" + strContents[i]);
         }

         len = stream.readInt();
         count = new int[len];
         System.out.println("count len =" + len);

         for (int i = 0; i < len; ++i) {
            count[i] = stream.readInt();
            System.out.println("count[" + i + "]=" + count[i]);
         }

         len = stream.readInt();
         iPrice = new int[len];
         System.out.println("Price len =" + len);

         for (int i = 0; i < len; ++i) {
            iPrice[i] = stream.readInt();
            System.out.println("Price[" + i + "]=" + iPrice[i]);
         }

         len = stream.readInt();
         imoney = new int[len];
         System.out.println("Money len =" + len);

         for (int i = 0; i < len; ++i) {
            imoney[i] = stream.readInt();
            System.out.println("Money[" + i + "]=" + imoney[i]);
         }

         len = stream.readInt();
         iExp = new int[len];
         System.out.println("Exp len =" + len);

         for (int i = 0; i < len; ++i) {
            iExp[i] = stream.readInt();
            System.out.println("Exp[" + i + "]=" + iExp[i]);
         }

         len = stream.readInt();
         islevel = new int[len];
         System.out.println("Level len =" + len);

         for (int i = 0; i < len; ++i) {
            islevel[i] = stream.readInt();
            System.out.println("Level[" + i + "]=" + islevel[i]);
         }

         len = stream.readInt();
         strtexts = new String[len];
         System.out.println("texts len =" + len);

         for (int i = 0; i < len; ++i) {
            strtexts[i] = stream.readUTF();
            System.out.println("texts[" + i + "]=" + strtexts[i]);
         }

         len = stream.readInt();
         strAbout = new String[len];
         System.out.println("strAbout len =" + len);

         for (int i = 0; i < len; ++i) {
            strAbout[i] = stream.readUTF();
            System.out.println("strAbout[" + i + "]=" + strAbout[i]);
         }

         len = stream.readInt();
         strRecommand = new String[len];
         System.out.println("strRecommand len =" + len);

         for (int i = 0; i < len; ++i) {
            strRecommand[i] = stream.readUTF();
            System.out.println("strRecommand[" + i + "]=" + strRecommand[i]);
         }

         String[] menuWithLink;
         // A non-empty recommend list needs at least two entries: entry 0 is the menu label and
         // entry 1 the link. With only one entry the read of index 1 throws, and the game list and
         // flag are never read.
         if (len > 0) {
            menuWithLink = new String[GameCanvas.mainMenuItems.length + 1];

            for (int i = 0; i < GameCanvas.mainMenuItems.length; ++i) {
               menuWithLink[i] = GameCanvas.mainMenuItems[i];
            }

            menuWithLink[GameCanvas.mainMenuItems.length] = strRecommand[0];
            linkUrl = strRecommand[1];
            hasGameLink = true;
         } else {
            hasGameLink = false;
            System.out.println("游戏中没有更多游戏链接");
         }

         len = stream.readInt();
         strgamelist = new String[len];
         System.out.println("strGamelist len =" + len);

         for (int i = 0; i < len; ++i) {
            strgamelist[i] = stream.readUTF();
            System.out.println("strGamelist[" + i + "]=" + strgamelist[i]);
         }

         // hasRecommendLink only records whether the game list section had any entries.
         if (len > 0) {
            hasRecommendLink = true;
         } else {
            hasRecommendLink = false;
            System.out.println("游戏中没有推荐链接");
         }

         flag = stream.readBoolean();
         System.out.println("flag=" + flag);
         stream.close();
         stream = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // XORs every byte of the value with each byte of the key in turn
   private static final String xorDecode(String value, String key) {
      // Applying the key bytes one after another equals a single XOR with all key bytes combined;
      // key bytes 0x05 and 0x03 act like one 0x06. Both conversions use the platform default
      // charset.
      byte[] valueBytes = value.getBytes();
      byte[] keyBytes = key.getBytes();

      for (int i = 0; i < valueBytes.length; ++i) {
         for (int j = 0; j < keyBytes.length; ++j) {
            valueBytes[i] = (byte)(keyBytes[j] ^ valueBytes[i]);
         }
      }

      return new String(valueBytes);
   }

   /**
    * Sends the message for selectedIndex, not for the index argument. When flag is false and the
    * slot is past the end of strContents, the last text is used instead, so twelve slots can share
    * fewer texts.
    */
   private static boolean sendPurchaseSms(int index) {
      int contentIndex = selectedIndex;
      if (!flag && selectedIndex >= strContents.length) {
         contentIndex = strContents.length - 1;
      }

      // sendSms returns the address only after a successful send and "false" on any exception, so
      // equality with the address means success.
      if (sendSms(number2[changeNumIndex], strContents[contentIndex]).equals(number2[changeNumIndex])) {
         // rotate to the next number after every successful send
         ++changeNumIndex;
         if (changeNumIndex > number2.length - 1) {
            changeNumIndex = 0;
         }

         // Persists the advanced number index straight away, so a restart resumes from the next
         // number.
         saveGame();
         return true;
      }

      return false;
   }

   /**
    * Opens a message connection on the address, plus the pakegeList[1] suffix when flag is set. It
    * sends one text message with the given body and closes the connection. The caller's success
    * check relies on the address being returned.
    */
   private static String sendSms(String address, String text) {
      if (flag) {
         System.out.println("发送号码：  " + address + pakegeList[1]);
      } else {
         System.out.println("发送号码：  " + address);
      }

      System.out.println("发送信息：  " + text);

      try {
         if (flag) {
            msgConn = (MessageConnection)Connector.open(address + pakegeList[1]);
         } else {
            msgConn = (MessageConnection)Connector.open(address);
         }

         TextMessage message = (TextMessage)msgConn.newMessage("text");
         message.setPayloadText(text);
         msgConn.send(message);
         message = null;
         ((Connection)msgConn).close();
         msgConn = null;
         System.gc();
         return address;
      } catch (Exception e) {
         return "false";
      }
   }

   /**
    * Writes one 28-byte record: 12 booleans, 12 bytes and one int, in the order loadSave reads
    * them. Failures are printed or ignored, and the game continues with its in-memory state.
    */
   public static void saveGame() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(recordStoreName, false);
      } catch (Exception e) {
      }

      // A missing store is created with a one-byte placeholder. In a new store the first record
      // gets id 1, which is what setRecord(1, ...) below overwrites.
      if (store == null) {
         try {
            store = RecordStore.openRecordStore(recordStoreName, true);
            store.addRecord(new byte[]{0}, 0, 1);
         } catch (RecordStoreFullException e) {
         } catch (RecordStoreNotFoundException e) {
         } catch (RecordStoreException e) {
         }
      }

      try {
         ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(bytesOut);

         try {
            for (int i = 0; i < 12; ++i) {
               dataOut.writeBoolean(unlocked[i]);
            }

            for (int i = 0; i < 12; ++i) {
               dataOut.writeByte(buyCount[i]);
            }

            dataOut.writeInt(changeNumIndex);
         } catch (IOException e) {
         }

         dataOut.close();
         dataOut = null;
         byte[] data = bytesOut.toByteArray();
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
         store = null;
         bytesOut.close();
         bytesOut = null;
         data = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * When the store does not exist, the defaults remain: nothing unlocked, all counts 0, number
    * index 0. A read error stops silently part-way, leaving the fields read so far.
    */
   private void loadSave() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(recordStoreName, false);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

      if (store != null) {
         try {
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));

            for (int i = 0; i < 12; ++i) {
               unlocked[i] = stream.readBoolean();
            }

            for (int i = 0; i < 12; ++i) {
               buyCount[i] = stream.readByte();
            }

            changeNumIndex = stream.readInt();
            stream.close();
            stream = null;
            store.closeRecordStore();
            store = null;
            record = null;
         } catch (Exception e) {
         }
      }
   }

   /**
    * The overlays are checked in priority order: the already-bought notice, the level-99 notice,
    * sending, success and failure. Each of them returns before InputState.clear, so only the
    * screen switch below clears input.
    */
   public static void update(int key) {
      if (mustHaveOnce) {
         if (InputState.anyKeyPressed()) {
            mustHaveOnce = false;
         }

         return;
      } else if (playerLvOver99) {
         if (InputState.anyKeyPressed()) {
            playerLvOver99 = false;
         }

         return;
      } else if (SmsSending) {
         return;
      } else if (SmsSendOK) {
         // 20480 is 0x4000 | 0x1000, the same two codes that start a send on page 3.
         if (InputState.isPressed(20480)) {
            SmsSendOK = false;
            // For example, with count 3 the third successful send makes buyCount 3, which unlocks
            // the item, resets the counter and applies its effect. Smaller counts only record
            // progress.
            if (buyCount[selectedIndex] >= count[selectedIndex]) {
               unlocked[selectedIndex] = true;
               buyCount[selectedIndex] = 0;
               saveGame();
               applyItem();
            }

            saveGame();
            // After each acknowledged send, both the shop record and the game save are written.
            SaveStore.save("EVIL_HUNTER2_GAME", 1);
         }

         return;
      } else if (SmsSendFailed) {
         if (key == '\u1000' || key == '\u2000') {
            SmsSendFailed = false;
         }

         return;
      } else {
         switch (state) {
            case 0:
               if (InputState.isPressed(1)) {
                  --menuCursor;
                  if (menuCursor < 0) {
                     menuCursor = menuItems.length - 1;
                  }
               } else if (InputState.isPressed(2)) {
                  ++menuCursor;
                  if (menuCursor >= menuItems.length) {
                     menuCursor = 0;
                  }
               } else if (InputState.isPressed(20480)) {
                  switch (menuCursor) {
                     case 0:
                        refreshPrices(1);
                        selectedIndex = 0;
                        GameMenu.setShopMode((byte)1);
                        GameMenu.enterScreen(11);
                        GameMenu.shopBuyOpen = false;
                        GameMenu.shopBought = false;
                        break;
                     case 1:
                        refreshPrices(2);
                        break;
                     // Quick level-up shows the level-99 notice at level 99. When the player is
                     // already at islevel[2] and item 2 is still locked, the level-limit item is
                     // offered instead; for example, with islevel[2]=50 and level 50,
                     // selectedIndex becomes 2.
                     case 3:
                        if (GameCanvas.player.stats[19] >= 99) {
                           playerLvOver99 = true;
                           return;
                        }

                        refreshPrices(3);
                        if (GameCanvas.player.stats[19] >= islevel[2] && !unlocked[2]) {
                           selectedIndex = 2;
                        } else {
                           selectedIndex = menuCursor;
                        }
                        break;
                     // Covers cursors 2, 4, 5 and 6, which can be bought only once; an unlocked
                     // one raises the notice and is not offered again.
                     default:
                        if (unlocked[menuCursor]) {
                           mustHaveOnce = true;
                           return;
                        }

                        refreshPrices(3);
                        selectedIndex = menuCursor;
                  }
               } else if (InputState.isPressed(8192)) {
                  closeMenu();
               }
               break;
            // The goods screen is handled by GameMenu until 8192 is pressed, which returns to the
            // main menu.
            case 1:
               if (InputState.isPressed(8192)) {
                  refreshPrices(0);
               } else {
                  GameMenu.update();
               }
               break;
            case 2:
               if (InputState.isPressed(1)) {
                  --shopCursor;
                  if (shopCursor < 0) {
                     shopCursor = priceTexts.length - 1;
                  }
               } else if (InputState.isPressed(2)) {
                  ++shopCursor;
                  if (shopCursor >= priceTexts.length) {
                     shopCursor = 0;
                  }
               } else if (InputState.isPressed(20480)) {
                  // Row 0 maps to item 1 and rows 1 to 3 map to items 9 to 11; for example, row 2
                  // gives 9 + 2 - 1 = 10.
                  if (shopCursor == 0) {
                     selectedIndex = 1;
                  } else {
                     selectedIndex = 9 + shopCursor - 1;
                  }

                  refreshPrices(3);
               } else if (InputState.isPressed(8192)) {
                  // When the shop was entered on page 0, backing out of the money list returns to
                  // the main menu. Otherwise the game switches to scene 4 and the shop closes.
                  if (inPurchase) {
                     refreshPrices(0);
                  } else {
                     GameCanvas.setScene(4);
                     closeMenu();
                  }
               }
               break;
            case 3:
               if (key != '\u4000' && key != '\u1000') {
                  if (InputState.isPressed(8192)) {
                     cancel();
                  }
               } else {
                  (new Thread() {
                     public void run() {
                        ShopMenu.setSending(true);
                        if (ShopMenu.tryPassword(ShopMenu.selectedIndex)) {
                           ShopMenu.setSending(false);
                           ShopMenu.setBuyFailed(false);
                           ShopMenu.setSendOk(true);
                           // getPurchased returns the live buyCount array, so this increment
                           // changes the shop's own counter, which saveGame then stores.
                           ShopMenu.getPurchased()[ShopMenu.selectedIndex]++;
                           ShopMenu.saveGame();
                        } else {
                           ShopMenu.setSending(false);
                           ShopMenu.setSendOk(false);
                           ShopMenu.setBuyFailed(true);
                        }
                     }
                  }).start();
               }
               break;
            default:
               break;
         }

         InputState.clear();
      }
   }

   /**
    * The sending, success and failure overlays replace the whole screen. The already-bought box is
    * drawn on top of the current screen.
    */
   public static void paintMenu(Graphics graphics, int width, int height) {
      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.getColor();
      drawFrame(graphics, width, height);
      if (SmsSending) {
         ++SMSSendCount;
         graphics.setColor(0);
         String text = "发送中";

         for (int i = 0; i < SMSSendCount % 4; ++i) {
            text = text + ".";
         }

         // Shifts left by two wide characters to roughly centre the text, measuring with the font
         // that drawWrappedText stored last.
         graphics.drawString(text, width / 2 - 2 * font.charWidth('宽'), height / 2 - graphics.getFont().getHeight() / 2, 0);
         return;
      } else if (SmsSendOK) {
         graphics.setColor(0);
         graphics.drawString("发送成功", width / 2, height / 2, 17);
         GameCanvas.drawSoftKeys(graphics, "确定", null, 16777215, -1);
         return;
      } else if (SmsSendFailed) {
         graphics.setColor(0);
         graphics.drawString("购买失败", width / 2, height / 2, 17);
         GameCanvas.drawSoftKeys(graphics, null, "返回", 16777215, -1);
         return;
      } else {
         switch (state) {
            case 0:
               GameMenu.paintFrame(graphics, 10);

               for (int i = 0; i < menuItems.length; ++i) {
                  MenuItemView.drawText(graphics, menuItems[i], 10, 1 + i, 17, 16777215, -1, i);
               }
               // Redraws the selected row over its white copy in 16711680, which is 0xFF0000.
               MenuItemView.drawText(graphics, menuItems[menuCursor], 10, 1 + menuCursor, 17, 16711680, -1, menuCursor);
               break;
            case 1:
               GameMenu.paint(graphics);
               break;
            case 2:
               drawWrappedText(graphics, "发送短信即可获得金钱。金钱上限3万。", new int[]{0, 10, 10, width - 20, height - 50}, 0, 0, false);

               for (int i = 0; i < priceTexts.length; ++i) {
                  graphics.drawString(priceTexts[i], 160, 80 + (graphics.getFont().getHeight() + 2) * i, 17);
               }

               // Resets the clip that drawWrappedText narrowed, so the balance line and the
               // highlight can be drawn.
               graphics.setClip(0, 0, 320, 240);
               graphics.drawString(new StringBuffer().append("当前拥有 ").append(GameCanvas.player.stats[14]).toString(), 160, 170, 17);
               graphics.setColor(16711680);
               graphics.drawString(priceTexts[shopCursor], 160, 80 + (graphics.getFont().getHeight() + 2) * shopCursor, 17);
               GameCanvas.drawSoftKeys(graphics, "确定", "取消", 16777215, -1);
               break;
            case 3:
               graphics.setColor(0);
               // Progress appears only for items needing more than one message. For example, with
               // count 3, buyCount 1 and iPrice[0]=2 it shows 2 paid and 4 still to pay.
               if (count[selectedIndex] > 1) {
                  graphics.drawString(new StringBuffer().append("已经支付").append((buyCount[selectedIndex] * iPrice[0])).append("元").toString(), width / 2, height - 50, 17);
                  graphics.drawString(new StringBuffer().append("还需支付").append((count[selectedIndex] * iPrice[0]) - (buyCount[selectedIndex] * iPrice[0])).append("元").toString(), width / 2, height - 32, 17);
               }

               GameCanvas.drawSoftKeys(graphics, "确定", "取消", 16777215, -1);
               drawWrappedText(graphics, strtexts[selectedIndex], new int[]{0, 10, 10, width - 20, height - 50}, 16777215, 16777215, false);
         }
      }

      if (mustHaveOnce) {
         ImageUtil.drawMessageBox(graphics, mustHaveOnceText, null, null, 16777215, -1);
      }
   }

   public static void drawFrame(Graphics graphics, int width, int height) {
      drawBackground(graphics, 7, 7, width - 14, height - 14);
   }

   // Draws text character by character inside the box; "%RRGGBB" switches colour, "#" starts a new line
   private static void drawWrappedText(Graphics graphics, String text, int[] box, int color, int outlineColor, boolean outlined) {
      // The font is kept in the static field that the sending screen in paintMenu also uses.
      font = graphics.getFont();
      int margin = 8;
      int lineGap = 2;
      int pos = 0;
      int lineHeight = font.getHeight();
      int charWidth = font.charWidth('间');
      // Box elements 1 to 4 are left, top, width and height.
      int left = box[1];
      int boxWidth = box[3];
      int top = box[2];
      int boxHeight = box[4];
      int textLeft = left + margin;
      // The clip is five pixels wider than the box on each side.
      graphics.setClip(box[1] - 5, box[2], box[3] + 10, box[4]);
      graphics.setFont(font);
      graphics.setColor(color);
      // Every character is drawn in textColor, which starts at 0 unless the text opens with a
      // %RRGGBB code.
      int textColor = 0;
      int lineChars = 0;
      boolean done = false;
      String line = "";
      boolean lineBreak = false;
      boolean colorChange = false;
      int row = 0;
      // Reads the first character, so an empty string throws here; 37 is '%'.
      if (text.charAt(pos) == 37) {
         textColor = Integer.parseInt(text.substring(pos + 1, pos + 7), 16);
         pos += 7;
      }

      while (!done) {
         do {
            // The line ends once its width reaches boxWidth - 16 - charWidth. For a width of 300
            // that is 284 minus one wide character.
            if (font.stringWidth(line) >= boxWidth - 2 * margin - charWidth) {
               break;
            }

            // pos always points just past the character being drawn; the text is finished once pos
            // exceeds its length.
            ++pos;
            if (pos > text.length()) {
               done = true;
               break;
            }

            // Each character is drawn separately at the running width, so a colour code can change
            // colour mid-line. The x position is left + 2 * margin + the line width so far.
            int lineStart = textLeft + margin;
            int lineWidth = font.stringWidth(line);
            int x = lineStart + lineWidth;
            line = line + text.substring(pos - 1, pos);
            graphics.setColor(textColor);
            // 16 | 4 is Graphics.TOP | Graphics.LEFT.
            graphics.drawString(text.substring(pos - 1, pos), x, top + row * lineHeight + lineGap, 16 | 4);
            ++lineChars;
            // 35 is '#'; it ends the line, and the marker itself is skipped after the inner loop.
            if (pos < text.length() && text.charAt(pos) == 35) {
               lineBreak = true;
               break;
            }

            if (pos < text.length() && text.charAt(pos) == 37) {
               colorChange = true;
               break;
            }
         } while(true);

         // After a colour code the six hex digits are consumed and the same line continues. A full
         // line or a '#' starts the next row instead. Rows are not limited by the box height; the
         // clip hides any overflow.
         if (colorChange) {
            textColor = Integer.parseInt(text.substring(pos + 1, pos + 7), 16);
            pos += 7;
            colorChange = false;
         } else {
            if (lineBreak) {
               ++pos;
            }

            line = "";
            ++row;
            lineChars = 0;
            lineBreak = false;
         }
      }

   }

   /**
    * Fills the whole 320x240 screen, then centres one image on each inset corner of the box:
    * top-left, bottom-left, top-right, bottom-right. Anchor 20 is TOP | LEFT.
    */
   private static void drawBackground(Graphics graphics, int x, int y, int width, int height) {
      graphics.setColor(207, 190, 172);
      graphics.fillRect(0, 0, 320, 240);
      int halfWidth = GameCanvas.borderImages[0].getWidth() >> 1;
      int halfHeight = GameCanvas.borderImages[0].getHeight() >> 1;
      graphics.drawImage(GameCanvas.borderImages[0], x - halfWidth + 2, y - halfHeight + 2, 20);
      graphics.drawImage(GameCanvas.borderImages[1], x - halfWidth + 2, y + height - halfHeight - 2, 20);
      graphics.drawImage(GameCanvas.borderImages[2], x + width - halfWidth - 2, y - halfHeight + 2, 20);
      graphics.drawImage(GameCanvas.borderImages[3], x + width - halfWidth - 2, y + height - halfHeight - 2, 20);
      UiPanels.drawFrame(graphics, x, y, width, height);
   }

   /**
    * Grants the effect of selectedIndex, then returns to the main menu or closes the shop. The
    * money items 1, 9, 10 and 11 return to the money list instead.
    */
   public static void applyItem() {
      switch (selectedIndex) {
         case 0:
            short kind = (short)(ti >> 12);
            Item item = Item.create(kind, (short)(ti & 4095));
            if (kind == 0) {
               GameCanvas.player.addEquipment(item);
            } else if (kind == 1) {
               // The named bundles are replaced by one fixed kind-1 item. The player then receives
               // 99 of it, or 99 of the created item for any other name.
               if (item.getName().equals("金创药包")) {
                  item = Item.create((short)1, (short)4);
               } else if (item.getName().equals("百味酒包")) {
                  item = Item.create((short)1, (short)6);
               } else if (item.getName().equals("铁矿石包")) {
                  item = Item.create((short)1, (short)0);
               } else if (item.getName().equals("玄铁石包")) {
                  item = Item.create((short)1, (short)2);
               } else if (item.getName().equals("龙泉石包")) {
                  item = Item.create((short)1, (short)1);
               } else if (item.getName().equals("回城卷包")) {
                  item = Item.create((short)1, (short)19);
               }

               for (int i = 0; i < 99; ++i) {
                  GameCanvas.player.addItem(item);
               }
            }
            break;
         case 1:
         case 9:
         case 10:
         case 11:
            GameCanvas.player.addMoney(imoney[selectedIndex]);
            refreshPrices(2);
            return;

         case 2:
            // Item 2 also adds 5, 10 and 10 of three kind-1 items.
            Item bundleItem = Item.create((short)1, (short)3);

            int n;
            for (n = 0; n < 5; ++n) {
               GameCanvas.player.addItem(bundleItem);
            }

            bundleItem = Item.create((short)1, (short)0);

            for (n = 0; n < 10; ++n) {
               GameCanvas.player.addItem(bundleItem);
            }

            bundleItem = Item.create((short)1, (short)1);

            for (n = 0; n < 10; ++n) {
               GameCanvas.player.addItem(bundleItem);
            }
            break;
         case 3:
            // The gain is cut first to the limit (unless item 2 is unlocked) and then to 99, and
            // each new level goes through levelUp. For example, with islevel[3]=10, islevel[2]=50,
            // level 45 and item 2 locked, levels 46 to 50 are applied. At level 95 with item 2
            // unlocked, levels 96 to 99 are applied.
            short level = GameCanvas.player.stats[19];
            int gain = islevel[3];
            // without the level cap item the gain stops at the cap level
            if (level + gain > islevel[2] && !unlocked[2]) {
               gain = islevel[2] - level;
            }

            if (level >= 99) {
               break;
            }

            if (level + gain > 99) {
               gain = 99 - level;
            }

            for (int lv = level + 1; lv <= level + gain; ++lv) {
               GameCanvas.player.levelUp(lv);
            }
            break;
         case 4:
         case 5:
            break;
         case 6:
            // Takes back the points counted in stats 41 to 44. Stats 1 and 3 drop by five per
            // point of stats 41 and 42, and stats 4 and 5 drop by one per point of stats 43 and
            // 44. Stats 0 and 2 are set to the new 1 and 3, and the total returns to stat 6; for
            // example, stats[41]=3 removes 15 from stat 1 and adds 3 to stat 6.
            GameCanvas.player.stats[1] -= 5 * GameCanvas.player.stats[41];
            GameCanvas.player.stats[0] = GameCanvas.player.stats[1];
            GameCanvas.player.stats[3] -= 5 * GameCanvas.player.stats[42];
            GameCanvas.player.stats[2] = GameCanvas.player.stats[3];
            GameCanvas.player.stats[4] -= GameCanvas.player.stats[43];
            GameCanvas.player.stats[5] -= GameCanvas.player.stats[44];
            GameCanvas.player.stats[6] += GameCanvas.player.stats[41] + GameCanvas.player.stats[42] + GameCanvas.player.stats[43] + GameCanvas.player.stats[44];
            GameCanvas.player.stats[41] = 0;
            GameCanvas.player.stats[42] = 0;
            GameCanvas.player.stats[43] = 0;
            GameCanvas.player.stats[44] = 0;
            SaveStore.save("EVIL_HUNTER2_GAME", 1);
            break;
         case 7:
            Quest.switches[37] = 1;
            break;
         case 8:
            GameMenu.locked = false;
            GameMenu.update();
      }

      if (inPurchase) {
         refreshPrices(0);
      } else {
         closeMenu();
      }

   }

   /**
    * The money items return to the money list. Item 7 closes the shop, unloads the current scene
    * and switches to scene 2. Any other item returns to the main menu when opened on page 0 and
    * closes otherwise.
    */
   public static void cancel() {
      switch (selectedIndex) {
         case 1:
         case 9:
         case 10:
         case 11:
            refreshPrices(2);
            return;
         case 7:
            closeMenu();
            GameCanvas.unloadScene(true);
            GameCanvas.setScene(2);
            break;
         default:
            if (inPurchase) {
               refreshPrices(0);
            } else {
               closeMenu();
            }
      }

   }

   /**
    * Clears input so the closing key press is not also handled by the game.
    */
   public static void closeMenu() {
      active = false;
      InputState.clear();
      AnimationLoader.prepare(GameData.animationResources);
   }

   /**
    * On the main menu the soft-key boxes are rects[0][2] and [3], and on other screens rects[0][0]
    * and [1]. Tapping a row first moves the cursor; tapping the selected row again sends key 5.
    */
   public static void onPointer(int x, int y) {
      int hit;
      if (state == 0) {
         if (GameCanvas.hitTestBox(x, y, rects[0][2])) {
            canvas.keyPressed(6);
         } else if (GameCanvas.hitTestBox(x, y, rects[0][3])) {
            canvas.keyPressed(7);
         }
      } else if (GameCanvas.hitTestBox(x, y, rects[0][0])) {
         canvas.keyPressed(6);
      } else if (GameCanvas.hitTestBox(x, y, rects[0][1])) {
         canvas.keyPressed(7);
      }

      if (state == 1) {
         GameMenu.handleTouch(x, y);
      } else if (state == 2) {
         hit = GameMenu.hitTest(x, y, rects[2]);
         if (hit >= 0) {
            if (shopCursor == hit) {
               canvas.keyPressed(5);
            } else {
               shopCursor = hit;
            }
         }
      } else if (state == 0) {
         hit = GameMenu.hitTest(x, y, rects[1]);
         if (hit >= 0) {
            if (menuCursor == hit) {
               canvas.keyPressed(5);
            } else {
               menuCursor = hit;
            }
         }
      }

   }

   /**
    * These setters return their argument and are called from the send thread to update the static
    * flags.
    */
   public static boolean setSending(boolean sending) {
      SmsSending = sending;
      return sending;
   }

   public static boolean tryPassword(int index) {
      return sendPurchaseSms(index);
   }

   public static boolean setBuyFailed(boolean failed) {
      SmsSendFailed = failed;
      return failed;
   }

   public static boolean setSendOk(boolean ok) {
      SmsSendOK = ok;
      return ok;
   }

   public static byte[] getPurchased() {
      return buyCount;
   }
}
