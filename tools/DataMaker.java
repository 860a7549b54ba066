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
  static final String BIN = "src/main/resources/bin/";
  static final String IMG = "src/main/resources/img/";

  public static void main(String[] args) throws IOException 
  {
    new File(BIN).mkdirs();
    new File(IMG).mkdirs();
    helpAbout();
    write("switch.bin", new byte[]{1});
    sounds();
    shop();
    images();
  }

  static DataOutputStream out;
  static ByteArrayOutputStream bytes;

  static void begin() 
  {
    bytes = new ByteArrayOutputStream();
    out = new DataOutputStream(bytes);
  }

  static void end(String name) throws IOException 
  {
    write(name, bytes.toByteArray());
  }

  static void write(String name, byte[] data) throws IOException 
  {
    FileOutputStream f = new FileOutputStream(BIN + name);
    f.write(data);
    f.close();
  }

  static void utfs(String... texts) throws IOException 
  {
    out.writeInt(texts.length);
    for (String t : texts) 
    {
      out.writeUTF(t);
    }
  }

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
    StringBuilder help = new StringBuilder();
    String[] lines = {"【操作】", "方向键：移动角色，在菜单中选择。", "确定键：攻击，与面前的人交谈，确认。",
        "左软键：查看人物状态。", "右软键：打开游戏菜单。", "#键：在装备、道具、打造界面中打开商店。",
        "【战斗】", "靠近敌人按确定键攻击。", "打倒敌人可获得经验和金钱。", "经验满后升级，获得属性点。",
        "属性点可在人物状态中分配。", "生命为零时游戏结束。", "【道具】", "药品可恢复生命或魔法。",
        "回城卷轴可回到城镇。", "矿石可用于打造武器。", "【任务】", "与城镇中的人交谈接受任务。",
        "任务列表中可查看任务进度。", "【存档】", "每次进入地图时自动存档。", "主菜单中选择继续游戏读取存档。"};
    for (String l : lines) 
    {
      help.append(l).append('\n');
    }
    utfs(help.toString());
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
      int samples = 4000;
      ByteArrayOutputStream wav = new ByteArrayOutputStream();
      DataOutputStream w = new DataOutputStream(wav);
      w.writeBytes("RIFF");
      w.writeInt(Integer.reverseBytes(36 + samples));
      w.writeBytes("WAVEfmt ");
      w.writeInt(Integer.reverseBytes(16));
      w.writeShort(Short.reverseBytes((short) 1));
      w.writeShort(Short.reverseBytes((short) 1));
      w.writeInt(Integer.reverseBytes(8000));
      w.writeInt(Integer.reverseBytes(8000));
      w.writeShort(Short.reverseBytes((short) 1));
      w.writeShort(Short.reverseBytes((short) 8));
      w.writeBytes("data");
      w.writeInt(Integer.reverseBytes(samples));
      for (int i = 0; i < samples; i++) 
      {
        w.writeByte(0x80);
      }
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
    for (char c : "sms://5550100".toCharArray()) 
    {
      number.append((char) (c ^ 'A' ^ 'B'));
    }
    utfs(number.toString());
    utfs(key);
    String[] names = {"轩辕宝库", "充值中心", "等级上限", "快速升级", "双倍经验", "多倍金钱", "转世重生", "正版游戏",
        "商店解锁", "金钱包", "金钱包", "金钱包"};
    String[] contents = new String[12];
    for (int i = 0; i < 12; i++) 
    {
      contents[i] = "EH2 " + i;
    }
    utfs(contents);
    ints(1, 1, 1, 1, 1, 1, 1, 2, 1, 2, 3, 4);
    ints(2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2);
    ints(0, 5000, 0, 0, 0, 0, 0, 0, 0, 10000, 15000, 20000);
    ints(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0);
    ints(0, 0, 20, 5, 0, 0, 0, 0, 0, 0, 0, 0);
    String[] texts = new String[12];
    String[] says = {"购买此道具。", "获得金钱。", "突破等级上限，最高可升到99级。", "立即提升5级。", "获得双倍经验。",
        "获得多倍金钱。", "返还所有已分配的属性点，重新分配。", "开启后续全部剧情。", "解锁商店。", "获得金钱。",
        "获得金钱。", "获得金钱。"};
    for (int i = 0; i < 12; i++) 
    {
      texts[i] = "%000000" + names[i] + "#" + says[i] + "#每条短信2元，不含通信费。";
    }
    utfs(texts);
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
    image("Cursor", 8, 16, 0xffffff00);
    image("swordimg", 107, 30, 0xffc0c0c0);
    image("Load", 320, 240, 0xff203040);
    image("dead", 64, 64, 0xff800000);
    image("menicon", 16, 16, 0xffa0a0a0);
    image("proicon", 16, 16, 0xffa0a0a0);
    image("plussign", 16, 16, 0xff00ff00);
    image("face", 128, 40, 0x00000000);
    image("money", 16, 16, 0xffffd700);
    image("hp", 16, 16, 0xffff0000);
    image("border", 16, 16, 0xff806040);
    image("num1", 80, 10, 0xffffffff);
    image("num2", 80, 10, 0xffffff00);
  }

  static void image(String name, int w, int h, int argb) throws IOException 
  {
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
}
