/*
 * Builds each binary file in memory and writes it only when complete: begin opens a fresh byte
 * buffer that out writes into, and end copies it to a file under bin. The writers share that one
 * static buffer, so they run one after another and each calls begin before writing. The map file
 * is put together from a global section and one record per map; each record's sections are written
 * to the shared buffer and moved into the record by section. Scripts are built as commands with
 * string labels that script turns into jump targets, while text and cond number each map's dialog
 * texts and conditions.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files under src/main/resources (bin/*.bin and the blank placeholder images img/*.png).
 * Run by hand from the project's root, and commit what it writes:  java tools/DataMaker.java
 */
public class DataMaker
{
  /**
   * The paths are relative to the working directory, so running from anywhere but the project's
   * root writes the files under that directory instead.
   */
  static final String BIN = "src/main/resources/bin/";
  static final String IMG = "src/main/resources/img/";

  public static void main(String[] args) throws IOException 
  {
    // mkdirs also creates missing parents; write, image and strip open their files without
    // creating directories, so these two calls must come first.
    new File(BIN).mkdirs();
    new File(IMG).mkdirs();
    helpAbout();
    // switch.bin is a single byte, the value 1, written without the shared buffer.
    write("switch.bin", new byte[]{1});
    sounds();
    shop();
    images();
    items();
    menus();
    maps();
    animations();
  }

  /**
   * begin replaces both streams, so a writer must copy out bytes it still needs before any nested
   * begin; maps keeps its global section that way.
   */
  static DataOutputStream out;
  static ByteArrayOutputStream bytes;

  static void begin() 
  {
    bytes = new ByteArrayOutputStream();
    out = new DataOutputStream(bytes);
  }

  /**
   * end neither closes nor clears the buffer; only the next begin starts a new one.
   */
  static void end(String name) throws IOException 
  {
    write(name, bytes.toByteArray());
  }

  /**
   * FileOutputStream truncates an existing file, so each run replaces the previous output instead
   * of appending to it.
   */
  static void write(String name, byte[] data) throws IOException 
  {
    FileOutputStream f = new FileOutputStream(BIN + name);
    f.write(data);
    f.close();
  }

  /**
   * Layout: an int count, then each text as writeUTF writes it (a two-byte length, then modified
   * UTF-8). writeUTF throws UTFDataFormatException past 65535 encoded bytes, which limits the long
   * help and about texts.
   */
  static void utfs(String... texts) throws IOException 
  {
    out.writeInt(texts.length);
    for (String t : texts) 
    {
      out.writeUTF(t);
    }
  }

  /**
   * Same layout as utfs, with int values: twelve values take 4 + 48 = 52 bytes.
   */
  static void ints(int... values) throws IOException 
  {
    out.writeInt(values.length);
    for (int v : values) 
    {
      out.writeInt(v);
    }
  }

  // int n, n help pages; int m, m about texts
  static void helpAbout() throws IOException 
  {
    begin();
    // Every line, the last one too, ends in '\n', and the whole help goes out as one string, so
    // its list has the count 1.
    StringBuilder help = new StringBuilder();
    String[] lines = {"【操作】", "方向键：移动角色，在菜单中选择。", "确定键：攻击，与面前的人交谈，确认。",
        "左软键：查看人物状态。", "右软键：打开游戏菜单。", "#键：在装备、道具、打造界面中打开商店。",
        "【战斗】", "靠近敌人按确定键攻击。", "数字键1、2、3：使用学会的技能。",
        "打倒敌人可获得经验和金钱。", "经验满后升级，获得属性点。",
        "属性点可在人物状态中分配。", "生命为零时游戏结束。", "【道具】", "药品可恢复生命或魔法。",
        "回城卷轴可回到城镇。", "矿石可用于打造武器。", "【任务】", "与城镇中的人交谈接受任务。",
        "任务列表中可查看任务进度。", "【存档】", "每次进入地图时自动存档。", "主菜单中选择继续游戏读取存档。"};
    for (String l : lines) 
    {
      help.append(l).append('\n');
    }
    utfs(help.toString());
    // The title, a blank line, three copies of the paragraph each followed by a blank line, then
    // the version line, all in one string.
    StringBuilder about = new StringBuilder("邪恶猎人2\n\n");
    for (int i = 0; i < 3; i++) 
    {
      about.append("在遥远的大陆上，邪恶的力量正在苏醒。研究所的实验失控，怪物从森林中涌出。")
          .append("作为一名猎人，你必须穿越男爵森林与厄运森林，直面末路前厅中的黑暗。\n\n");
    }
    about.append("版本 1.0");
    utfs(about.toString());
    end("help_about.bin");
  }

  // four silent tracks, each an int length and a WAV file (8 kHz, 8 bit, mono, half a second)
  static void sounds() throws IOException 
  {
    begin();
    for (int t = 0; t < 4; t++) 
    {
      // 4000 samples at 8000 a second last half a second; at 8 bits each they fill 4000 data
      // bytes.
      int samples = 4000;
      ByteArrayOutputStream wav = new ByteArrayOutputStream();
      DataOutputStream w = new DataOutputStream(wav);
      // WAV numbers are little-endian while DataOutputStream writes big-endian, so every number
      // below goes through reverseBytes.
      w.writeBytes("RIFF");
      // The RIFF size counts everything after this field: 4 bytes of "WAVE", 24 of the fmt chunk,
      // 8 of the data header and the samples, so 36 + 4000 = 4036.
      w.writeInt(Integer.reverseBytes(36 + samples));
      w.writeBytes("WAVEfmt ");
      w.writeInt(Integer.reverseBytes(16));
      // Format 1 is PCM, followed by 1 channel.
      w.writeShort(Short.reverseBytes((short) 1));
      w.writeShort(Short.reverseBytes((short) 1));
      w.writeInt(Integer.reverseBytes(8000));
      // Byte rate = 8000 samples × 1 channel × 1 byte = 8000; block align 1; 8 bits a sample.
      w.writeInt(Integer.reverseBytes(8000));
      w.writeShort(Short.reverseBytes((short) 1));
      w.writeShort(Short.reverseBytes((short) 8));
      w.writeBytes("data");
      w.writeInt(Integer.reverseBytes(samples));
      for (int i = 0; i < samples; i++) 
      {
        // 8-bit PCM is unsigned with its midpoint at 0x80, so every sample is silence.
        w.writeByte(0x80);
      }
      // Each track: an int length of 44 header bytes + 4000 samples = 4044, then the WAV bytes.
      out.writeInt(wav.size());
      out.write(wav.toByteArray());
    }
    end("s.bin");
  }

  // in ShopMenu.readData's order; the SMS number is stored XORed with its password
  static void shop() throws IOException 
  {
    begin();
    String key = "AB";
    StringBuilder number = new StringBuilder();
    // XOR with 'A' (0x41) and then 'B' (0x42) is XOR with 3, which flips the two low bits of each
    // char; XORing again with the two chars of the key gives the text back, e.g. ':' 0x3A becomes
    // '9' 0x39 and back.
    for (char c : "sms://5550100".toCharArray()) 
    {
      number.append((char) (c ^ 'A' ^ 'B'));
    }
    // The encoded number is written before the key, each as a one-element list.
    utfs(number.toString());
    utfs(key);
    String[] names = {"轩辕宝库", "充值中心", "等级上限", "快速升级", "双倍经验", "多倍金钱", "转世重生", "正版游戏",
        "商店解锁", "金钱包", "金钱包", "金钱包"};
    // One content string per entry: "EH2 0" to "EH2 11".
    String[] contents = new String[12];
    for (int i = 0; i < 12; i++) 
    {
      contents[i] = "EH2 " + i;
    }
    utfs(contents);
    // Each of these five lists holds one value per entry, entries 0..11 in the same order as
    // names.
    ints(1, 1, 1, 1, 1, 1, 1, 2, 1, 2, 3, 4);
    ints(2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2);
    ints(0, 5000, 0, 0, 0, 3, 0, 0, 0, 10000, 15000, 20000);
    ints(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0);
    ints(0, 0, 20, 5, 0, 0, 0, 0, 0, 0, 0, 0);
    String[] texts = new String[12];
    String[] says = {"购买此道具。", "获得金钱。", "突破等级上限，最高可升到99级。", "立即提升5级。", "获得双倍经验。",
        "获得多倍金钱。", "返还所有已分配的属性点，重新分配。", "开启后续全部剧情。", "解锁商店。", "获得金钱。",
        "获得金钱。", "获得金钱。"};
    for (int i = 0; i < 12; i++) 
    {
      // Each text joins "%000000", the entry's name, '#', its description, '#' and the same
      // closing line, e.g. entry 9 "%000000金钱包#获得金钱。#每条短信2元，不含通信费。".
      texts[i] = "%000000" + names[i] + "#" + says[i] + "#每条短信2元，不含通信费。";
    }
    utfs(texts);
    // A one-element title list, then two empty lists (only an int 0 each), then a false flag.
    utfs("短信商店");
    utfs();
    utfs();
    out.writeBoolean(false);
    end("l1.bin");
  }

  // blank placeholders at the sizes the drawing code needs
  static void images() throws IOException 
  {
    image("logo_1", 120, 60, 0xffd0d0d0);
    image("logo_2", 120, 60, 0xffb0b0b0);
    image("MainMenuBKG", 320, 240, 0xff6080a0);
    image("Cloud", 320, 30, 0x80ffffff);
    image("MainMenuChar", 64, 112, 0xffe0c060);
    // The image just written is read back and repainted in 7 opaque grey bands of 16 rows: y/16+1
    // runs from 1 to 7, so the colour goes from 0x202020 on rows 0..15 to 0xE0E0E0 on rows
    // 96..111. The first fill colour is fully overwritten.
    BufferedImage rows = ImageIO.read(new File(IMG + "MainMenuChar.png"));
    for (int y = 0; y < 112; y++) 
    {
      for (int x = 0; x < 64; x++) 
      {
        rows.setRGB(x, y, 0xff000000 | 0x202020 * (y / 16 + 1));
      }
    }
    ImageIO.write(rows, "png", new File(IMG + "MainMenuChar.png"));
    image("Cursor", 8, 16, 0xffffff00);
    image("swordimg", 107, 30, 0xffc0c0c0);
    image("Load", 320, 240, 0xff203040);
    image("dead", 64, 64, 0x40800000);
    image("menicon", 16, 16, 0xffa0a0a0);
    image("proicon", 16, 16, 0xffa0a0a0);
    image("plussign", 16, 16, 0xff00ff00);
    // Alpha 0: a fully transparent image of that size.
    image("face", 128, 40, 0x00000000);
    image("money", 16, 16, 0xffffd700);
    image("hp", 16, 16, 0xffff0000);
    image("border", 16, 16, 0xff806040);
    image("num1", 80, 10, 0xffffffff);
    image("num2", 80, 10, 0xffffff00);
  }

  static void image(String name, int w, int h, int argb) throws IOException 
  {
    // TYPE_INT_ARGB keeps alpha in the PNG, so partly transparent colours such as Cloud's 0x80 or
    // dead's 0x40 survive.
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < h; y++) 
    {
      for (int x = 0; x < w; x++) 
      {
        img.setRGB(x, y, argb);
      }
    }
    ImageIO.write(img, "png", new File(IMG + name + ".png"));
  }

  // /bin/item.bin in Item's layout. A row: kind, id, type, shops (1 merchant, 2 SMS), level, price, name, words,
  // stats and props as {index, value, ...}. Icons are the frames of the hero animation, one a row in order.
  static void items() throws IOException 
  {
    // A row without stats or props writes a count byte of 0 for them.
    int[] none = {};
    Object[][] rows = {
        {0, 0, 0, 1, 1, 100, "铁剑", "普通的铁制长剑。", new int[]{4, 5}, new int[]{1, 0, 3, 2, 5, 5}},
        {0, 1, 0, 1, 5, 600, "钢刀", "锋利的精钢大刀。", new int[]{4, 12}, new int[]{1, 0, 3, 3, 5, 5}},
        {0, 2, 0, 1, 10, 2000, "秘银剑", "秘银锻造的宝剑。", new int[]{4, 25}, new int[]{1, 1, 3, 5, 5, 5}},
        {0, 3, 0, 2, 15, 6000, "圣光剑", "蕴含圣光之力的神剑。", new int[]{4, 45}, new int[]{1, 2, 3, 8, 5, 5}},
        {0, 4, 1, 1, 1, 80, "布衣", "粗布缝制的衣服。", new int[]{5, 3}, none},
        {0, 5, 1, 1, 5, 500, "皮甲", "兽皮制成的护甲。", new int[]{5, 8, 1, 20}, none},
        {0, 6, 1, 1, 10, 1800, "锁子甲", "铁环相扣的重甲。", new int[]{5, 15, 1, 50}, none},
        {0, 7, 1, 2, 15, 5000, "圣光铠", "圣光祝福的铠甲。", new int[]{5, 28, 1, 100}, none},
        {0, 8, 4, 1, 1, 150, "护身符", "驱邪的护身符。", new int[]{3, 10}, none},
        {0, 9, 4, 1, 5, 700, "玉佩", "温润的古玉。", new int[]{1, 20, 3, 20}, none},
        {0, 10, 4, 1, 10, 2500, "灵珠", "闪着灵光的宝珠。", new int[]{4, 3, 5, 3, 3, 40}, none},
        {0, 11, 4, 2, 15, 7000, "圣光坠", "圣光凝成的吊坠。", new int[]{1, 60, 3, 80}, none},
        {1, 0, 4, 1, 0, 100, "铁矿石", "打造铁制武器用的矿石。", none, none},
        {1, 1, 4, 1, 0, 300, "秘银石", "打造秘银武器用的宝石。", none, none},
        {1, 2, 4, 1, 0, 800, "圣光石", "打造圣光武器用的宝石。", none, none},
        {1, 3, 0, 1, 0, 400, "大还丹", "恢复300点生命和300点魔法。", new int[]{0, 300, 2, 300}, none},
        {1, 4, 0, 1, 0, 30, "金创药", "恢复50点生命。", new int[]{0, 50}, none},
        {1, 5, 0, 1, 0, 120, "大金创药", "恢复200点生命。", new int[]{0, 200}, none},
        {1, 6, 0, 1, 0, 40, "百味酒", "恢复30点魔法。", new int[]{2, 30}, none},
        {1, 7, 0, 1, 0, 150, "琼浆玉液", "恢复120点魔法。", new int[]{2, 120}, none},
        {1, 8, 1, 2, 0, 0, "金创药包", "内有99个金创药。", none, none},
        {1, 9, 1, 2, 0, 0, "百味酒包", "内有99个百味酒。", none, none},
        {1, 10, 1, 2, 0, 0, "铁矿石包", "内有99个铁矿石。", none, none},
        {1, 11, 1, 2, 0, 0, "玄铁石包", "内有99个圣光石。", none, none},
        {1, 12, 1, 2, 0, 0, "龙泉石包", "内有99个秘银石。", none, none},
        {1, 13, 1, 2, 0, 0, "回城卷包", "内有99个回城卷轴。", none, none},
        {1, 19, 0, 1, 0, 100, "回城卷轴", "立刻回到城镇。", none, none},
        {2, 0, 0, 0, 0, 1000, "旋风斩", "消耗10点魔法，横扫身边的敌人，攻击+20。", new int[]{2, 10, 4, 20}, none},
        {2, 1, 0, 0, 0, 1000, "雷霆击", "消耗20点魔法，以雷电打击前方的敌人，攻击+40。", new int[]{2, 20, 4, 40}, none},
        {2, 2, 0, 0, 0, 1000, "治疗术", "消耗15点魔法，恢复80点生命。", new int[]{2, 15, 0, 80}, none}};
    // Indexed by stat number. Indices 0 and 2 are blank, and the note is built only for kind 0
    // rows, which use stats 1, 3, 4 and 5.
    String[] statNames = {"", "生命上限", "", "魔法上限", "攻击", "防御"};
    begin();
    out.writeInt(rows.length);
    for (int i = 0; i < rows.length; i++) 
    {
      Object[] r = rows[i];
      int kind = (Integer) r[0];
      int[] stats = (int[]) r[8];
      int[] props = (int[]) r[9];
      StringBuilder note = new StringBuilder();
      // E.g. 皮甲 with stats {5, 8, 1, 20} gives "防御+8 生命上限+20 ", trailing space included.
      for (int k = 0; kind == 0 && k < stats.length; k += 2) 
      {
        note.append(statNames[stats[k]]).append('+').append(stats[k + 1]).append(' ');
      }
      String words = (String) r[7];
      if (kind == 0) 
      {
        // The untrimmed note is appended, then the level: 皮甲 gets "兽皮制成的护甲。防御+8 生命上限+20 需要等级5。".
        words += note + "需要等级" + r[4] + "。";
      }
      // Kind goes in the top four bits and id in the low twelve: 大还丹 {1, 3} is 0x1003, 治疗术 {2, 2}
      // is 0x2002. FIGHTERS' drop codes use the same form.
      out.writeShort(kind << 12 | (Integer) r[1]);
      out.writeByte((Integer) r[2]);
      out.writeByte((Integer) r[3]);
      out.writeShort((Integer) r[4]);
      out.writeInt((Integer) r[5]);
      // The icon number is the row's place, 0..29 for the 30 rows, which stays within the 32
      // frames of the icon sequence.
      out.writeShort(i);
      out.writeUTF((String) r[6]);
      out.writeUTF(words);
      // Here the note is trimmed, unlike the copy inside words.
      out.writeUTF(note.toString().trim());
      // Stats first, then props: a count byte of pairs, then per pair a byte index and a short
      // value; 铁剑's props {1, 0, 3, 2, 5, 5} give count 3.
      for (int[] pairs : new int[][]{stats, props}) 
      {
        out.writeByte(pairs.length / 2);
        for (int k = 0; k < pairs.length; k += 2) 
        {
          out.writeByte(pairs[k]);
          out.writeShort(pairs[k + 1]);
        }
      }
    }
    end("item.bin");
  }

  // /bin/menu.bin in Initializer's layout: the menu screens 0..12 (GameMenu, ShopMenu) as elements of MenuItemView.
  // Colours: 0 black, 1 white, 2 panel, 3 paper (for black text), 4 gold, 5 row, 6 title, 7 bar track.
  static java.util.List<String> menuTexts = new java.util.ArrayList<>();
  /**
   * The screen being built; el writes into it, and each menuFrame or menuPopup call replaces it.
   */
  static short[][] menuScreen;

  static void menus() throws IOException 
  {
    // Each s[k] = menuFrame or menuPopup starts a new screen, so the box, label and el calls after
    // it fill that screen until the next one starts.
    short[][][] s = new short[13][][];
    s[0] = menuFrame(13, "游戏菜单");
    String[] tiles = {"任", "装", "道", "武", "系"};
    for (int i = 0; i < 5; i++) 
    {
      // Screen 0: five boxes 2..6 at y 40, 72, 104, 136, 168, and five bottom tabs 7..11 at x 32
      // to 132 in steps of 25.
      box(2 + i, 100, 40 + 32 * i, 120, 26, 5, 4);
      el(7 + i, 32 + 25 * i, 216, 25, 20, 5, -1, 4, -1, -1, tiles[i], 1, 17);
    }
    label(12, 176, 216, 136, 20, "右软键：返回", 1, 17);
    s[1] = menuFrame(15, "人物状态");
    String[] names = {"等级", "经验", "生命", "魔法", "攻击", "防御", "金钱", "属性点"};
    int[] ys = {52, 68, 92, 108, 124, 140, 156, 172};
    for (int i = 0; i < 8; i++) 
    {
      label(2 + i, 100, ys[i], 48, 16, names[i], 1, 0);
    }
    // Value boxes 10..13 at y 92..140 line up with labels 4..7 (生命, 魔法, 攻击, 防御).
    for (int i = 0; i < 4; i++) 
    {
      box(10 + i, 148, 92 + 16 * i, 84, 16, -1, -1);
    }
    label(14, 16, 196, 288, 36, "有属性点时选中一项按确定键：生命+5，魔法+5，攻击+1，防御+1", 1, 17);
    s[2] = menuFrame(42, "装备切换");
    String[] stats = {"防御", "攻击", "魔法上限", "生命上限"};
    for (int i = 0; i < 4; i++) 
    {
      label(14 + i, 40, 40 + 18 * i, 60, 18, stats[i], 1, 0);
      box(18 + i, 100, 40 + 18 * i, 60, 18, -1, -1);
      box(38 + i, 160, 40 + 18 * i, 20, 18, -1, -1);
    }
    box(23, 188, 40, 124, 160, 3, 4);
    for (int i = 0; i < 3; i++) 
    {
      box(24 + i, 50, 140 + 20 * i, 132, 20, 5, -1);
      // Each of the three rows gets three cells numbered 27+3i to 29+3i, so row 2 uses 33..35, and
      // 36 is the bar after them.
      box(27 + 3 * i, 52, 140 + 20 * i, 30, 20, -1, -1);
      box(28 + 3 * i, 84, 140 + 20 * i, 20, 20, -1, -1);
      box(29 + 3 * i, 106, 140 + 20 * i, 74, 20, -1, -1);
    }
    // Colour 7 on a 4-pixel-wide box: the list's bar track beside the rows.
    box(36, 184, 140, 4, 60, 7, -1);
    label(37, 16, 206, 296, 28, "确定键：选择、装备　#键：商店　右软键：返回", 1, 17);
    s[3] = menuFrame(42, "道具使用");
    String[] tabs = {"药", "装", "材", "杂"};
    int[] tabX = {54, 88, 124, 160};
    for (int i = 0; i < 4; i++) 
    {
      // The tabs show image 0 and, when active, image 1 (menutab and menutabon in the name list
      // written below).
      el(4 + i, tabX[i], 72, 26, 24, -1, -1, 4, 0, 1, tabs[i], 1, 17);
    }
    box(18, 188, 72, 124, 120, 3, 4);
    for (int i = 0; i < 4; i++) 
    {
      box(22 + i, 49, 116 + 19 * i, 131, 19, 5, -1);
      box(26 + 3 * i, 50, 116 + 19 * i, 19, 19, -1, -1);
      box(27 + 3 * i, 72, 116 + 19 * i, 80, 19, -1, -1);
      box(28 + 3 * i, 152, 116 + 19 * i, 26, 19, -1, -1);
    }
    box(39, 182, 116, 4, 76, 7, -1);
    label(40, 54, 97, 126, 18, "左右键：换一类", 1, 0);
    label(41, 16, 206, 296, 28, "确定键：使用、出售　#键：商店　右软键：返回", 1, 17);
    s[4] = menuFrame(22, "武器打造");
    el(2, 82, 70, 25, 21, 5, -1, 4, -1, -1, "<", 1, 17);
    el(3, 133, 70, 20, 21, 5, -1, 4, -1, -1, ">", 1, 17);
    box(12, 40, 44, 160, 22, -1, -1);
    box(15, 107, 70, 26, 21, -1, 4);
    box(16, 40, 146, 160, 18, -1, -1);
    box(20, 40, 100, 160, 40, -1, -1);
    label(18, 188, 44, 124, 150, "用矿石提升武器的等级，等级越高越难成功。矿石不论成败都会用掉；失败后可让武器降一级。", 1, 0);
    label(21, 16, 206, 296, 28, "左右键：选武器　确定键：打造　#键：商店", 1, 17);
    s[5] = menuFrame(27, "技能学习");
    label(12, 48, 44, 56, 16, "魔法", 1, 0);
    label(13, 48, 60, 56, 16, "生命", 1, 0);
    box(14, 104, 44, 76, 16, -1, -1);
    box(15, 104, 60, 76, 16, -1, -1);
    label(16, 48, 80, 131, 48, "学一个技能要1000金币", 1, 0);
    box(17, 188, 70, 124, 123, 5, 4);
    for (int i = 0; i < 3; i++) 
    {
      box(20 + i, 48, 133 + 20 * i, 131, 20, 5, -1);
      box(23 + i, 48, 133 + 20 * i, 131, 20, -1, -1);
    }
    label(26, 16, 206, 296, 28, "确定键：学习　右软键：返回", 1, 17);
    s[6] = menuFrame(26, "任务列表");
    el(12, 188, 82, 124, 120, 5, -1, 4, -1, -1, null, 1, 0);
    for (int i = 0; i < 4; i++) 
    {
      box(17 + i, 48, 82 + 20 * i, 131, 20, 5, -1);
      box(21 + i, 48, 82 + 20 * i, 131, 20, -1, -1);
    }
    label(25, 16, 206, 296, 28, "上下键：选任务　右软键：返回", 1, 17);
    s[7] = menuFrame(9, "系统设置");
    for (int i = 0; i < 2; i++) 
    {
      box(4 + i, 72, 138 + 40 * i, 96, 20, 5, 4);
      box(6 + i, 72, 138 + 40 * i, 96, 20, -1, -1);
    }
    label(8, 16, 206, 296, 28, "确定键：选择　右软键：返回", 1, 17);
    s[8] = menuPopup(3, 80, 100, 160, 40, 2);
    box(2, 80, 100, 160, 40, -1, -1);
    s[9] = menuPopup(11, 50, 100, 190, 82, 2);
    label(1, 50, 102, 190, 18, "请选择", 6, 17);
    // Buttons use images 2 and 3 (menubtn and menubtnon).
    el(2, 102, 122, 38, 19, -1, -1, 4, 2, 3, "使用", 1, 17);
    el(3, 102, 140, 38, 18, -1, -1, 4, 2, 3, "出售", 1, 17);
    String[] shown = {"生命", "魔法", "经验"};
    for (int i = 0; i < 3; i++) 
    {
      box(5 + i, 180, 122 + 18 * i, 58, 18, -1, -1);
      label(8 + i, 146, 122 + 18 * i, 34, 18, shown[i], 1, 0);
    }
    s[10] = menuFrame(10, "商城");
    for (int i = 0; i < 7; i++) 
    {
      box(1 + i, 73, 78 + 23 * i, 93, 18, 5, 4);
    }
    label(8, 4, 8, 312, 20, "商城", 6, 17);
    label(9, 176, 216, 136, 20, "确定键：选择　右软键：返回", 1, 17);
    s[11] = menuFrame(45, "商店");
    el(10, 45, 73, 38, 17, 5, -1, 4, -1, -1, "装备", 1, 17);
    el(11, 83, 73, 39, 17, 5, -1, 4, -1, -1, "道具", 1, 17);
    label(12, 188, 200, 40, 16, "金钱", 1, 0);
    box(28, 228, 200, 84, 16, -1, -1);
    box(19, 188, 73, 124, 123, 3, 4);
    for (int i = 0; i < 5; i++) 
    {
      box(23 + i, 50, 96 + 20 * i, 130, 20, 5, -1);
      box(30 + 2 * i, 52, 96 + 20 * i, 18, 20, -1, -1);
      box(31 + 2 * i, 72, 96 + 20 * i, 70, 20, -1, -1);
      box(40 + i, 142, 96 + 20 * i, 38, 20, -1, -1);
    }
    box(29, 182, 96, 4, 100, 7, -1);
    label(13, 16, 200, 170, 34, "左右键换类　确定键购买", 1, 17);
    s[12] = menuPopup(10, 56, 116, 128, 96, 3);
    el(1, 87, 156, 19, 14, 5, -1, -1, -1, -1, "<", 1, 17);
    el(2, 133, 156, 19, 14, 5, -1, -1, -1, -1, ">", 1, 17);
    label(3, 62, 174, 40, 16, "总价", 0, 0);
    box(4, 106, 156, 27, 14, -1, -1);
    box(5, 104, 174, 76, 16, -1, -1);
    box(6, 56, 120, 128, 18, -1, -1);
    el(7, 67, 191, 27, 13, 5, -1, -1, -1, -1, "确定", 1, 17);
    el(8, 148, 191, 27, 13, 5, -1, -1, -1, -1, "取消", 1, 17);
    label(9, 56, 138, 128, 16, "左右键：数量", 0, 17);
    begin();
    // The palette: an element's fill, border and text colour index this list of 8.
    ints(0x000000, 0xFFFFFF, 0x202850, 0xE8DCB8, 0xC8A040, 0x303870, 0xFFD700, 0x606060);
    // Image names; an element's image fields index this list, and PNGs with these names are
    // written after the file.
    utfs("menutab", "menutabon", "menubtn", "menubtnon");
    utfs(menuTexts.toArray(new String[0]));
    // A byte screen count (13), then per screen a short element count and 12 shorts per element;
    // screen 0 takes 2 + 13 × 24 = 314 bytes.
    out.writeByte(s.length);
    for (short[][] screen : s) 
    {
      out.writeShort(screen.length);
      for (short[] e : screen) 
      {
        for (short v : e) 
        {
          out.writeShort(v);
        }
      }
    }
    end("menu.bin");
    image("menutab", 26, 24, 0xff505890);
    image("menutabon", 26, 24, 0xffc06020);
    image("menubtn", 38, 19, 0xff505890);
    image("menubtnon", 38, 19, 0xffc06020);
  }

  // a screen of n elements: 0 the panel over the whole screen, 1 the title; the rest empty until set
  static short[][] menuFrame(int n, String title) 
  {
    // The panel at 4,4 sized 312×232 leaves a 4-pixel margin on a 320×240 screen; the title is
    // centred (align 17, as in TextBox) in colour 6.
    short[][] s = menuPopup(n, 4, 4, 312, 232, 2);
    label(1, 4, 8, 312, 20, title, 6, 17);
    return s;
  }

  static short[][] menuPopup(int n, int x, int y, int w, int h, int fill) 
  {
    // Every element starts as a zero-sized box with fill and border -1, so indices a screen never
    // sets still take their 12 shorts; screen 2, for one, leaves 2..13 and 22 that way.
    menuScreen = new short[n][];
    for (int i = 0; i < n; i++) 
    {
      box(i, 0, 0, 0, 0, -1, -1);
    }
    box(0, x, y, w, h, fill, 4);
    return menuScreen;
  }

  static void box(int i, int x, int y, int w, int h, int fill, int border) 
  {
    // A box has no text or image, with text colour 1 and align 0.
    el(i, x, y, w, h, fill, -1, border, -1, -1, null, 1, 0);
  }

  static void label(int i, int x, int y, int w, int h, String text, int color, int align) 
  {
    // A label has no fill, border or image.
    el(i, x, y, w, h, -1, -1, -1, -1, -1, text, color, align);
  }

  static void el(int i, int x, int y, int w, int h, int fill, int activeFill, int border, int image, int activeImage, 
      String text, int color, int align) 
  {
    int t = -1;
    if (text != null) 
    {
      t = menuTexts.indexOf(text);
      if (t < 0) 
      {
        t = menuTexts.size();
        menuTexts.add(text);
      }
    }
    // The field order every reader of menu.bin depends on; the short casts keep only the low 16
    // bits, which all values here fit in.
    menuScreen[i] = new short[]{(short) x, (short) y, (short) w, (short) h, (short) fill, (short) activeFill, 
        (short) border, (short) image, (short) activeImage, (short) t, (short) color, (short) align};
  }

  // actor types {class id, animation set}: 0 the player, 1 an entry point (never in play), 2 a plain thing
  static final int[][] ACTOR_TYPES = {{0, 0}, {1, -1}, {0, 1}};

  // /bin/map.bin (layout in ResourceFile and GameData): the global section, map 0 (the field where a new
  // game starts) and map 1 (the town; its entry 1 at 80,704, where the town-return scroll leads)
  static void maps() throws IOException 
  {
    begin();
    // Nine types: types appends SCRIPT_TYPES as 3..5, and fightTypes then appends FIGHT_TYPES as
    // 6..8, which are the type numbers the actor tables use.
    out.writeShort(ACTOR_TYPES.length + SCRIPT_TYPES.length + FIGHT_TYPES.length);
    for (int[] t : fightTypes(types(ACTOR_TYPES))) 
    {
      out.writeShort(t[0]);
      out.writeShort(t[1]);
    }
    // Five pairs, each written as two shorts after a short count.
    int[][] styles = {{0, 0}, {1, 0}, {2, 0}, {3, 1}, {4, 2}};
    out.writeShort(styles.length);
    for (int[] t : styles) 
    {
      out.writeShort(t[0]);
      out.writeShort(t[1]);
    }
    out.writeShort(2);
    out.writeShort(4);
    choices();
    // Copied now because map() calls begin, which would throw these bytes away.
    byte[] global = bytes.toByteArray();
    // an actor: type, layer, flags, direction, p4, p5, p6, animation, x, y, then its bounds, then properties 14..
    int[][] field = {{0, 1, 12, 1, 0, 0, 0, 1, 328, 248}, {1, 0, 2, 1, 0, 0, 0, 0, 328, 248},
        {2, 0, 8, 0, 0, 0, 0, 1, 290, 250}, {2, 2, 8, 0, 0, 0, 0, 0, 360, 250}, {2, 2, 8, 0, 0, 0, 0, 0, 600, 440},
        {2, 1, 8, 0, 0, 0, 0, 3, 60, 60}};
    int[][] town = {{0, 1, 12, 0, 0, 0, 0, 0, 80, 704}, {1, 0, 2, 0, 1, 0, 0, 0, 80, 704},
        {2, 1, 8, 0, 0, 0, 0, 2, 120, 600}, {2, 1, 8, 0, 0, 0, 0, 2, 300, 400}, {2, 2, 8, 0, 0, 0, 0, 0, 400, 120}};
    // join runs as an argument, before map, so npcBase[map] is set before map's scripts(id) reads
    // it. The field's FIGHTERS come after its script actors, at table numbers 6 + 6 = 12 to 16;
    // the town has 5 + 6 = 11 actors.
    byte[][] records = {map(0, 40, 30, fighters(join(field, 0, FIELD_NPCS))), map(1, 30, 48, join(town, 1, TOWN_NPCS))};
    begin();
    out.writeShort(records.length);
    // Map 0's record starts after the count (2), the two offsets (8), the global section's length
    // (4) and its bytes, i.e. at 14 + global.length; each later record adds the previous one's
    // length. ResourceFile.section skips offsets[m] - 2 - 4·maps after reading the header to get
    // there.
    int at = 2 + 4 * records.length + global.length + 4;
    for (byte[] r : records) 
    {
      out.writeInt(at);
      at += r.length;
    }
    out.writeInt(global.length);
    out.write(global);
    for (byte[] r : records) 
    {
      out.write(r);
    }
    end("map.bin");
    // Three 16-pixel cells: tile value 1 draws cell 0 (grass), 2 draws cell 1 (path) and 3 draws
    // cell 2 (rock), since value n means cell n-1.
    strip("tiles", 16, 16, 0xff3c8c3c, 0xffc8b478, 0xff707070);
  }

  // a map's record: grass with paths (tiles 1, 2), rocks on layer 1 (tile 3) off the paths and the border, its
  // actors and sections
  static byte[] map(int id, int cols, int rows, int[][] actors) throws IOException 
  {
    // The record collects the finished sections while the shared buffer holds the section being
    // written.
    ByteArrayOutputStream record = new ByteArrayOutputStream();
    DataOutputStream r = new DataOutputStream(record);
    begin();
    out.writeShort(cols);
    out.writeShort(rows);
    out.writeShort(16);
    out.writeUTF("tiles");
    out.writeByte(2);
    for (int l = 0; l < 2; l++) 
    {
      for (int y = 0; y < rows; y++) 
      {
        for (int x = 0; x < cols; x++) 
        {
          // The paths are column 5 and the middle row: row 15 in the field's 30 rows, row 24 in
          // the town's 48.
          boolean path = x == 5 || y == rows / 2;
          // E.g. x 17, y 2: 17 + 6 = 23, so a rock; the border test keeps the two outer rows and
          // columns on each side free of rocks.
          boolean rock = (x + 3 * y) % 23 == 0 && !path && x > 1 && y > 1 && x < cols - 2 && y < rows - 2;
          // Layer 0 is never 0 (grass or path); layer 1 is 0 except under rocks, which
          // ResourceFile.blocked treats as walls.
          out.writeShort(l == 0 ? (path ? 2 : 1) : (rock ? 3 : 0));
        }
      }
    }
    section(r);
    out.writeShort(actors.length);
    for (int[] a : actors) 
    {
      // The number of shorts after it: 10 fields + 4 bounds + the extra properties, so a script
      // actor with 12 values writes 16 and a fighter with 14 writes 18.
      out.writeShort(a.length + 4);
      for (int k = 0; k < 10; k++) 
      {
        out.writeShort(a[k]);
      }
      // The player's bounds are the whole map, in the field 0, 0, 639, 479; any other actor gets
      // 32 either side, 48 above and 8 below, so the field tree at 290,250 gets 258, 202, 322,
      // 258.
      int w = a[0] == 0 ? 16 * cols : 32;
      int h = a[0] == 0 ? 16 * rows : 48;
      int[] bounds = a[0] == 0 ? new int[]{0, 0, w - 1, h - 1} : new int[]{a[8] - w, a[9] - h, a[8] + w, a[9] + 8};
      for (int v : bounds) 
      {
        out.writeShort(v);
      }
      for (int k = 10; k < a.length; k++) 
      {
        out.writeShort(a[k]);
      }
    }
    section(r);
    // Section 2: four animation sets, 0, 1, 3 and 5.
    out.writeShort(4);
    out.writeShort(0);
    out.writeShort(1);
    out.writeShort(3);
    out.writeShort(5);
    section(r);
    // scripts reads npcBase[id] and refills texts and conds for this map.
    scripts(id);
    section(r);
    scenes(id);
    section(r);
    return record.toByteArray();
  }

  // the bytes written since begin(), as a section of the record: an int length, the bytes; then begin() again
  static void section(DataOutputStream record) throws IOException 
  {
    // The record is written as an int length, then the bytes; begin then leaves an empty buffer
    // for the next section.
    record.writeInt(bytes.size());
    record.write(bytes.toByteArray());
    begin();
  }

  // /bin/animation.bin (layout in AnimationLoader). Images: 0 hero, 1 props, 2 icons. Sets: 0 the player
  // (0..3 standing, 4..7 walking, up/down/left/right; 8..11 striking, once; 12..49 empty; 50 dying, 16
  // frames), 1 things of the map (0 tree, 1 flower, 2 house, 3 sign), 2 the item icons (GameData.heroIndex:
  // frame n the icon n)
  static void animations() throws IOException 
  {
    // Nine 24×32 cells (216 wide): 0..3 standing per direction, 4..7 the walking step, 8 dying.
    strip("hero", 24, 32, 0xff2040a0, 0xff3060e0, 0xff4090ff, 0xff1020c0, 0xff5070b0, 0xff70a0f0, 0xff80c0ff, 
        0xff5060d0, 0xff800000);
    strip("props", 64, 48, 0xff105010, 0xffe060e0, 0xff905030, 0xffc0a060);
    image("icons", 512, 16, 0xffc0c0c0);
    ByteArrayOutputStream sets = new ByteArrayOutputStream();
    DataOutputStream s = new DataOutputStream(sets);
    // offsets[0] keeps its default 0, since set 0 starts at the first byte of the set data; every
    // offset counts from that point.
    int[] offsets = new int[6];
    // 51 sequences; sequence q faces d = q % 4.
    s.writeShort(51);
    for (int q = 0; q < 51; q++) 
    {
      int d = q % 4;
      // The walking sequence's second frame comes from cell 4+d (x 96 + 24d), raised 2 pixels by
      // its -34 offset.
      int[][] frames = q < 4 ? new int[][]{{0, 24 * d, 0, 24, 32, -12, -32}} 
          : q < 8 ? new int[][]{{0, 24 * d, 0, 24, 32, -12, -32}, {0, 96 + 24 * d, 0, 24, 32, -12, -34}} 
          : q < 12 ? swing(d) : new int[q == 50 ? 16 : 0][];
      // Dying shrinks from the top: f 0 is 32 high with offset -32, f 15 is 17 high with offset
      // -17, all from cell 8 at x 192.
      for (int f = 0; q == 50 && f < 16; f++) 
      {
        frames[f] = new int[]{0, 192, 0, 24, 32 - f, -12, f - 32};
      }
      // Mode 1 for 8..11 (q / 4 == 2) and for 50, mode 0 for the rest; 12..49 go out with 0
      // frames.
      sequence(s, q == 50 || q / 4 == 2 ? 1 : 0, 3, frames);
    }
    offsets[1] = sets.size();
    s.writeShort(4);
    // Frames are {image, x, y, w, h, dx, dy}, with dx = -w/2 and dy = -h here; the house's 64×48
    // cell at x 128 gives -32, -48.
    int[][] props = {{0, 0, 0, 32, 48, -16, -48}, {0, 64, 0, 16, 16, -8, -16}, {0, 128, 0, 64, 48, -32, -48}, 
        {0, 192, 0, 16, 24, -8, -24}};
    for (int[] p : props) 
    {
      sequence(s, 2, 1, new int[][]{{1, p[1], p[2], p[3], p[4], p[5], p[6]}});
    }
    offsets[2] = sets.size();
    s.writeShort(1);
    int[][] icons = new int[32][];
    for (int i = 0; i < 32; i++) 
    {
      // Icon i is the 16×16 cell at x 16i of the 512-wide image, offset -8, -8.
      icons[i] = new int[]{2, 16 * i, 0, 16, 16, -8, -8};
    }
    sequence(s, 2, 1, icons);
    // Both append sets 3..5 to the same stream and record its size at each set's start in
    // offsets[3..5].
    scriptSets(s, offsets);
    fightSets(s, offsets);
    begin();
    out.writeShort(6);
    // This order fixes the image number that each frame's first value names: hero 0, props 1,
    // icons 2, npc 3, portrait 4, fight 5.
    for (String n : new String[]{"hero", "props", "icons", "npc", "portrait", "fight"}) 
    {
      out.writeUTF(n);
    }
    out.writeShort(offsets.length);
    for (int o : offsets) 
    {
      out.writeInt(o);
    }
    out.write(sets.toByteArray());
    end("animation.bin");
  }

  /**
   * Layout: byte mode, byte delay, short frame count, then each frame's values as shorts (seven
   * per frame everywhere here).
   */
  static void sequence(DataOutputStream s, int mode, int delay, int[][] frames) throws IOException 
  {
    s.writeByte(mode);
    s.writeByte(delay);
    s.writeShort(frames.length);
    for (int[] f : frames) 
    {
      for (int v : f) 
      {
        s.writeShort(v);
      }
    }
  }

  // blank cells side by side, each of one colour
  static void strip(String name, int w, int h, int... argb) throws IOException 
  {
    // The width is w times the number of colours, and x / w picks the cell: in tiles (48 wide), x
    // 20 falls in cell 1.
    BufferedImage img = new BufferedImage(w * argb.length, h, BufferedImage.TYPE_INT_ARGB);
    for (int x = 0; x < img.getWidth(); x++) 
    {
      for (int y = 0; y < h; y++) 
      {
        img.setRGB(x, y, argb[x / w]);
      }
    }
    ImageIO.write(img, "png", new File(IMG + name + ".png"));
  }

  // ---- the scripts: their actors, dialog texts, choices and cut-scenes (layouts in Quest and GameData) ----

  static final int END = 0, DIALOG = 1, CHOICE = 2, IF = 3, GOTO = 4, SET = 5, ADD = 6, CAMERA = 7, SCENE = 8,
      WALK = 9, ACT = 10, MAP = 11, TIMER = 12, FREEZE = 13, MENU = 14, PURCHASE = 15, ENDING = 16;
  // actor types 3 a person (NpcActor, set 3), 4 a thing that runs a script (NpcActor, set 1), 5 a cut-scene's
  // camera (no figure)
  static final int[][] SCRIPT_TYPES = {{2, 3}, {2, 1}, {0, -1}};
  // the actors of the scripts, after the others of each map's table: type, layer, flags, direction, script,
  // 1 when stepping on it starts it, 0, animation, x, y[, properties 14, 15]
  static final int[][] FIELD_NPCS = {{3, 1, 8, 1, 0, 0, 0, 1, 328, 204}, {3, 1, 0x1c, 2, 1, 0, 0, 2, 440, 248},
      {5, 0, 6, 0, -1, 0, 0, 0, 440, 248, 0, 0}, {4, 1, 8, 0, 2, 0, 0, 3, 200, 208},
      {4, 1, 8, 0, 3, 1, 0, 2, 88, 440}, {4, 0, 8, 0, 4, 1, 0, 1, 88, 100}};
  /**
   * Here the fifth values run 0..5 in table order, so town actor n+k runs town script k; the gate
   * (type 4, started by stepping on it) stands at 80,750.
   */
  static final int[][] TOWN_NPCS = {{3, 1, 8, 1, 0, 0, 0, 1, 80, 668}, {3, 1, 8, 2, 1, 0, 0, 2, 116, 704},
      {3, 1, 8, 3, 2, 0, 0, 3, 44, 704}, {3, 1, 8, 1, 3, 0, 0, 1, 80, 610}, {4, 1, 8, 0, 4, 1, 0, 3, 80, 750},
      {3, 1, 8, 2, 5, 0, 0, 2, 116, 640}};
  // the table number of each map's first script actor
  static int[] npcBase = new int[2];

  static int[][] join(int[][] actors, int map, int[][] npcs) 
  {
    // npcBase keeps the count before the join; Arrays.copyOf copies the row references only, so
    // both tables share their rows.
    npcBase[map] = actors.length;
    int[][] all = java.util.Arrays.copyOf(actors, actors.length + npcs.length);
    System.arraycopy(npcs, 0, all, actors.length, npcs.length);
    return all;
  }

  static int[][] types(int[][] types) 
  {
    // Appended after the base types, so SCRIPT_TYPES become types 3..5.
    int[][] all = java.util.Arrays.copyOf(types, types.length + SCRIPT_TYPES.length);
    System.arraycopy(SCRIPT_TYPES, 0, all, types.length, SCRIPT_TYPES.length);
    return all;
  }

  // the global section's end: the choices (GameData), the switches' types and the quests (Quest.loadGlobals)
  static void choices() throws IOException 
  {
    // One choice group, number 0, the one the elder's CHOICE 0 opens.
    out.writeShort(1);
    // "你愿意帮助我们吗？" is 9 chars, so '<3>' adds sign {9, 2, 3}, and after "森林" '</>' adds {11, 3, 0}.
    writeText("你愿意帮助我们吗？<3>森林</>里的怪物越来越多了。");
    String[] options = {"愿意", "不愿意", "让我想想", "这是哪里？"};
    out.writeShort(options.length);
    for (String o : options) 
    {
      writeText(o);
    }
    // Four switch types: only switch 3 is type 2 (cleared on every map load), so the stone
    // script's first branch comes back after any map change.
    out.writeShort(4);
    out.write(new byte[]{0, 0, 0, 2});
    String[] quests = {"森林的异变", "村长请你去东边找守卫，查看森林里的情况。",
        "拜访城镇", "从南边的城门进入城镇，和城里的人谈谈。"};
    // Two quests; loadGlobals reads 2n strings, name and text in turn.
    out.writeShort(quests.length / 2);
    for (String q : quests) 
    {
      out.writeUTF(q);
    }
  }

  static java.util.List<String> texts = new java.util.ArrayList<>();
  static java.util.List<short[]> conds = new java.util.ArrayList<>();

  // a text and its signs: '^' a new line, '[n]' the speaker plays action n-1, '<n>' style n, '</>' reset
  static void writeText(String markup) throws IOException 
  {
    // Sign positions count the chars of the plain text written so far, in UTF-16 units.
    StringBuilder plain = new StringBuilder();
    java.util.List<Integer> signs = new java.util.ArrayList<>();
    for (int i = 0; i < markup.length(); i++) 
    {
      char ch = markup.charAt(i);
      if (ch == '^' || ch == '[' || ch == '<') 
      {
        // '^' has no argument: end = i, the argument is empty and the sign is {position, 0, 0}. A
        // '[' or '<' that is never closed makes indexOf return -1, and substring then throws.
        int end = ch == '^' ? i : markup.indexOf(ch == '[' ? ']' : '>', i);
        String arg = markup.substring(Math.min(i + 1, end), end);
        // In the elder's first text the '^' after the 12 chars of "年轻的猎人，你终于来了。" gives {12, 0, 0},
        // and "[3]" two chars later gives {14, 1, 3}.
        signs.addAll(java.util.List.of(plain.length(), ch == '^' ? 0 : arg.equals("/") ? 3 : ch == '[' ? 1 : 2, 
            ch == '^' || arg.equals("/") ? 0 : Integer.parseInt(arg)));
        i = end;
      }
      else 
      {
        plain.append(ch);
      }
    }
    out.writeUTF(plain.toString());
    // The count is in shorts, three per sign, which is how Quest reads short[n].
    out.writeShort(signs.size());
    for (int v : signs) 
    {
      out.writeShort(v);
    }
  }

  // a dialog text of the map being made: its number
  static int text(String markup) 
  {
    // Numbers restart at 0 for each map, because scripts clears the list first.
    texts.add(markup);
    return texts.size() - 1;
  }

  // a condition of terms {kind, index, op, value}: its number
  static int cond(int... terms) 
  {
    // Terms come in fours, so the length must be a multiple of 4; each value is cut to a short.
    short[] t = new short[terms.length];
    for (int i = 0; i < t.length; i++) 
    {
      t[i] = (short) terms[i];
    }
    conds.add(t);
    return conds.size() - 1;
  }

  static Object[] c(Object... parts) 
  {
    return parts;
  }

  // a script: commands c(...), and labels (a String) that a jump names in place of its target
  static short[] script(Object... items) 
  {
    // Two passes, so a jump can name a label placed after it.
    java.util.Map<String, Integer> labels = new java.util.HashMap<>();
    int at = 0;
    for (Object i : items) 
    {
      if (i instanceof String) 
      {
        // A label's value is the total length of the commands before it: in the elder's script the
        // ten commands before "no" take 3+6+2+3+4+4+6+4+6+1 = 39 shorts, so "no" is 39.
        labels.put((String) i, at);
      }
      else 
      {
        // Positions count shorts, so each c(...) must hold exactly as many values as Quest.step
        // moves past for its opcode (SIZES, or 4 + 2n for WALK), or every later label points to
        // the wrong place.
        at += ((Object[]) i).length;
      }
    }
    short[] code = new short[at];
    at = 0;
    for (Object i : items) 
    {
      for (Object v : i instanceof String ? new Object[0] : (Object[]) i) 
      {
        // A string inside a command is looked up as a label; a name that is never placed gives
        // null from get, and the unboxing throws NullPointerException.
        code[at++] = (short) (int) (v instanceof String ? labels.get(v) : (Integer) v);
      }
    }
    return code;
  }

  // map section 3: the scripts, their conditions and the dialog texts
  static void scripts(int map) throws IOException 
  {
    // texts and conds are static and shared by both maps, so they must be emptied before this
    // map's scripts are built.
    texts.clear();
    conds.clear();
    int n = npcBase[map];
    // Building the scripts fills texts and conds as it goes, so their counts are known only after
    // this line and are written after the scripts.
    short[][] scripts = map == 0 ? fieldScripts(n) : townScripts(n);
    out.writeShort(scripts.length);
    for (short[] code : scripts) 
    {
      out.writeShort(code.length);
      for (short v : code) 
      {
        out.writeShort(v);
      }
    }
    out.writeShort(conds.size());
    for (short[] t : conds) 
    {
      out.writeShort(t.length);
      for (short v : t) 
      {
        out.writeShort(v);
      }
    }
    out.writeShort(texts.size());
    for (String t : texts) 
    {
      writeText(t);
    }
  }

  // the field: 0 the elder (dialog, choice, switch 1, variable 0 counts refusals, quest 0, camera move), 1 the
  // guard (walk, act, cut-scene), 2 the stone (timer, switch 3 cleared on map load), 3 the gate to the town, 4 the
  // portal (goes on after it)
  static short[][] fieldScripts(int n) 
  {
    // With npcBase[0] = 6 the elder is table number 6 and the guard 7; n + 2 = 8 is the cut-scene
    // camera that the guard's SCENE names.
    int elder = n, guard = n + 1;
    // The elder's first IF jumps to "again" once switch 1 is set. Answer 0 sets switch 1 and quest
    // 0 to 1; any other answer adds 1 to variable 0, which is still below 2 after the first
    // refusal, so only the second reaches "stubborn". Camera speed 1280 is 5 pixels a frame. On
    // later visits, quest 0 at 99 becomes 100 and quest 1 starts; below 99 he repeats the errand,
    // above it he points to the town. The guard walks only while switch 1 and quest 0 are both 1,
    // and afterwards sets quest 0 to 99.
    return new short[][]{
        script(c(IF, cond(0, 1, 0, 0), "again"),
            c(DIALOG, text("年轻的猎人，你终于来了。^最近[3]森林里不太平，<1>怪物</>越来越多，"
                + "村里的人都不敢出门了。我们需要一个<4>勇敢</>的人去东边看看。"), elder, 0, 0, 0),
            c(CHOICE, 0),
            c(IF, cond(2, 0, 0, 0), "no"),
            c(SET, 0, 1, 1),
            c(SET, 3, 0, 1),
            c(DIALOG, text("守卫在东边等你。"), -1, 1, 0, -1),
            c(CAMERA, 440, 248, 1280),
            c(DIALOG, text("就是他，去和他谈谈吧。"), guard, 2, 1, 1),
            c(END),
            "no",
            c(ADD, 0, 1),
            c(IF, cond(1, 0, 2, 2), "stubborn"),
            c(DIALOG, text("那你再想想吧。"), elder, 0, 1, 0),
            c(GOTO, "end"),
            "stubborn",
            c(DIALOG, text("你已经拒绝好几次了……"), elder, 0, 1, 0),
            "end",
            c(END),
            "again",
            c(IF, cond(3, 0, 0, 99), "wait"),
            c(SET, 3, 0, 100),
            c(SET, 3, 1, 1),
            c(DIALOG, text("干得好！西南的城门通往城镇，去看看吧。"), elder, 0, 0, 0),
            c(END),
            "wait",
            c(IF, cond(3, 0, 2, 99), "town"),
            c(DIALOG, text("快去东边找守卫吧。"), elder, 3, 0, 0),
            c(END),
            "town",
            c(DIALOG, text("城镇在西南边。"), elder, 3, 0, 0),
            c(END)),
        script(c(IF, cond(0, 1, 0, 1), "who"),
            c(IF, cond(3, 0, 0, 1), "done"),
            c(DIALOG, text("村长让你来的？跟我来！"), guard, 2, 1, 1),
            c(WALK, guard, 1, 2, 440, 280, 500, 280),
            c(ACT, guard, 2, 1),
            c(SCENE, n + 2),
            c(SET, 3, 0, 99),
            c(DIALOG, text("怪物就是从那片树林里来的。回去告诉村长吧。"), guard, 0, 1, 1),
            c(END),
            "done",
            c(DIALOG, text("回去告诉村长吧。"), guard, 0, 1, 1),
            c(END),
            "who",
            c(DIALOG, text("我在这里站岗。有事先去找村长。"), guard, 0, 1, 1),
            c(END)),
        script(c(IF, cond(0, 3, 0, 0), "freeze"),
            c(DIALOG, text("石碑：<2>十五秒</>后你将倒下。再读一次石碑可以冻结时间。"), -1, 1, 0, -1),
            c(TIMER, 15),
            c(SET, 0, 3, 1),
            c(END),
            "freeze",
            c(FREEZE, 1),
            c(DIALOG, text("时间冻结了。"), -1, 1, 0, -1),
            c(END)),
        script(c(MAP, 1, 80, 704, 1, 0), c(END)),
        script(c(DIALOG, text("传送阵发出了光芒……"), -1, 1, 0, -1),
            c(MAP, 1, 80, 704, 1, 1),
            c(DIALOG, 0, -1, 1, 0, -1),
            c(END))};
  }

  // the town: 0 the master (skills, screen 5, and back), 1 the clerk (the SMS shop, screen 10), 2 the merchant
  // (screen 11), 3 the sage (the ending, behind purchase 7), 4 the gate back to the field, 5 the SMS shop's own
  // menu (ShopMenu page 0)
  static short[][] townScripts(int n) 
  {
    // Town text 0. The field portal's DIALOG 0 runs after its MAP command with the go-on flag,
    // when the event already uses the town's texts, so it shows this line.
    text("你被传送到了城镇。");
    // The master sets quest 1 from 1 to 99 on the first visit after the elder's report and skips
    // that SET otherwise. The sage runs PURCHASE 3, 7 only while switch 37 is 0; the ENDING
    // command comes next in order either way.
    return new short[][]{
        script(c(DIALOG, text("想学技能吗？每个技能一千金币。"), n, 0, 0, 2),
            c(IF, cond(3, 1, 0, 1), "menu"),
            c(SET, 3, 1, 99),
            "menu",
            c(MENU, 5),
            c(DIALOG, text("好好修炼吧。"), n, 0, 0, 2),
            c(END)),
        script(c(DIALOG, text("欢迎光临商城。"), n + 1, 0, 1, 3), c(MENU, 10), c(END)),
        script(c(DIALOG, text("看看我的货物吧。"), n + 2, 0, 0, 3), c(MENU, 11), c(END)),
        script(c(DIALOG, text("你想知道这个故事的结局吗？"), n + 3, 0, 0, 2),
            c(IF, cond(0, 37, 0, 0), "end"),
            c(PURCHASE, 3, 7),
            "end",
            c(ENDING, text("森林恢复了平静，\n城镇的人们又过上了安宁的日子。\n\n全剧终\n感谢您的游玩")),
            c(END)),
        script(c(MAP, 0, 328, 248, 0, 0), c(END)),
        script(c(DIALOG, text("超值商店，短信购买。"), n + 5, 0, 1, 3), c(PURCHASE, 0, -1), c(END))};
  }

  // map section 4: the field's cut-scene (the guard shows the wood; its camera the actor after him, mode 0)
  static void scenes(int map) throws IOException 
  {
    // The number of cut-scenes: 1 in the field, 0 in the town.
    out.writeShort(map == 0 ? 1 : 0);
    if (map == 0) 
    {
      short[] k = {0, 0, 500, 280, 0, 1, 0, 30, 600, 420, 0, 1, 1, 0, 500, 280, 1, 3, 1, 30, 600, 420, 0, 1};
      out.writeShort(45);
      out.writeShort(2);
      // The camera actor (6 + 2 = 8), then the guard (6 + 1 = 7), then the 24 values of k with
      // their count.
      out.writeShort(npcBase[0] + 2);
      out.writeShort(npcBase[0] + 1);
      out.writeShort(k.length);
      for (short v : k) 
      {
        out.writeShort(v);
      }
    }
  }

  // animation sets 3 the people of the scripts (0..3 standing, 4..7 walking, 8..11 acting once; up, down,
  // left, right) and 4 the dialog portraits (one held sequence, a face a frame): images 3 npc, 4 portrait
  static void scriptSets(DataOutputStream s, int[] offsets) throws IOException 
  {
    // npc: five 24×32 cells, 120 wide; portrait: four 48×48 cells.
    strip("npc", 24, 32, 0xff206020, 0xff308030, 0xff40a040, 0xff50c050, 0xffe0a020);
    strip("portrait", 48, 48, 0xffc0a080, 0xff8090c0, 0xffa0c080, 0xffc080c0);
    offsets[3] = s.size();
    s.writeShort(12);
    for (int q = 0; q < 12; q++) 
    {
      // Standing uses cell q % 4; the wave frame is cell 4 at x 96.
      int[] stand = {3, 24 * (q % 4), 0, 24, 32, -12, -32};
      int[] wave = {3, 96, 0, 24, 32, -12, -34};
      // 0..3 hold one frame, 4..7 stand then rise 2 pixels, 8..11 play wave, stand, wave once
      // (mode 1).
      sequence(s, q < 8 ? 0 : 1, 3, q < 4 ? new int[][]{stand} : q < 8 ? new int[][]{stand, 
          {3, 24 * (q % 4), 0, 24, 32, -12, -34}} : new int[][]{wave, stand, wave});
    }
    offsets[4] = s.size();
    s.writeShort(1);
    int[][] faces = new int[4][];
    for (int i = 0; i < 4; i++) 
    {
      // A DIALOG's frame argument picks one of these faces: frame 2 is the cell at x 96.
      faces[i] = new int[]{4, 48 * i, 0, 48, 48, -24, -48};
    }
    sequence(s, 2, 1, faces);
  }

  // ---- the fights: the enemies, the things to take and the player's swing (EnemyActor, PickupActor) ----

  // actor types 6 an enemy (class 3), 7 a thing to take (class 7), 8 a chest (class 9), all of set 5
  static final int[][] FIGHT_TYPES = {{3, 5}, {7, 5}, {9, 5}};
  // in the field's top right, after the script actors: type, layer, flags, direction, then an enemy's HP,
  // attack, defence, 0, x, y, experience, money, drop (code), its chance (per cent); a thing's item (code, -1
  // money), count, switch, animation, x, y. Enemies come back once out of sight (flag 0x40).
  static final int[][] FIGHTERS = {{6, 1, 0x48, 1, 30, 12, 3, 0, 544, 112, 40, 25, 0x1000, 100},
      {6, 1, 0x48, 1, 80, 14, 4, 0, 608, 24, 60, 40, 0x1004, 30}, {7, 0, 8, 0, -1, 50, 60, 16, 392, 136},
      {7, 0, 8, 0, 0x1004, 2, 61, 17, 456, 136}, {8, 1, 8, 0, 0x1005, 3, 62, 18, 424, 72}};

  static int[][] fightTypes(int[][] types) 
  {
    // Appended after the script types, so these become types 6..8.
    int[][] all = java.util.Arrays.copyOf(types, types.length + FIGHT_TYPES.length);
    System.arraycopy(FIGHT_TYPES, 0, all, types.length, FIGHT_TYPES.length);
    return all;
  }

  static int[][] fighters(int[][] actors) 
  {
    // Only the field's table gets the fighters, appended after its script actors.
    int[][] all = java.util.Arrays.copyOf(actors, actors.length + FIGHTERS.length);
    System.arraycopy(FIGHTERS, 0, all, actors.length, FIGHTERS.length);
    return all;
  }

  // the player's swing facing d: two frames stepping 4 and 8 pixels that way
  static int[][] swing(int d) 
  {
    // Direction d is 0 up, 1 down, 2 left, 3 right; facing right (d 3) the offsets go from -8 to
    // -4, facing up the dy goes from -36 to -40.
    int x = d == 2 ? -1 : d == 3 ? 1 : 0;
    int y = d == 0 ? -1 : d == 1 ? 1 : 0;
    return new int[][]{{0, 24 * d, 0, 24, 32, -12 + 4 * x, -32 + 4 * y}, {0, 24 * d, 0, 24, 32, -12 + 8 * x, -32 + 8 * y}};
  }

  // set 5, image 5 "fight" (cells of 24x24: enemy standing, walking, striking, dying; money, an item, a chest
  // shut, open): 0..15 the enemy's actions (standing, walking, striking once, dying once; up, down, left,
  // right), 16 money, 17 an item, 18 a chest shut, 19 open
  static void fightSets(DataOutputStream s, int[] offsets) throws IOException 
  {
    // Eight 24×24 cells, 192 wide.
    strip("fight", 24, 24, 0xffa03030, 0xffc04040, 0xffff6060, 0xff602020, 0xffffd700, 0xffe0e0ff, 0xff8b5a2b, 
        0xffd2a060);
    // 20 sequences: 16 enemy actions and 4 single frames.
    offsets[5] = s.size();
    s.writeShort(20);
    for (int q = 0; q < 16; q++) 
    {
      int[] stand = {5, 0, 0, 24, 24, -12, -24};
      // Every direction uses the same cells: walking lifts cell 1 by 2 pixels, striking shows cell
      // 2 (x 48) then stands, dying shows cell 3 (x 72) at 24, 16 and 8 pixels high.
      int[][] frames = q < 4 ? new int[][]{stand} : q < 8 ? new int[][]{stand, {5, 24, 0, 24, 24, -12, -26}} 
          : q < 12 ? new int[][]{{5, 48, 0, 24, 24, -12, -24}, stand} 
          : new int[][]{{5, 72, 0, 24, 24, -12, -24}, {5, 72, 0, 24, 16, -12, -16}, {5, 72, 0, 24, 8, -12, -8}};
      // Mode 1 for 8..15 (strike, die), mode 0 for standing and walking.
      sequence(s, q < 8 ? 0 : 1, 3, frames);
    }
    for (int i = 0; i < 4; i++) 
    {
      // i 0 and 1 are 16×16 at x 100 and 124, inside cells 4 and 5; i 2 and 3 are 24×20 at x 144
      // and 168, cells 6 and 7; all start at y 4.
      sequence(s, 2, 1, new int[][]{i < 2 ? new int[]{5, 100 + 24 * i, 4, 16, 16, -8, -16} 
          : new int[]{5, 96 + 24 * i, 4, 24, 20, -12, -20}});
    }
  }
}
