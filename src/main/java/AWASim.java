/*
 * Entry point that sets blue-and-white Swing defaults, then opens an 800x600 undecorated MainFrame
 * centred on screen, with an icon loaded from the classpath.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class AWASim {

  static final String NAME = "GER AWA Simulator V1.3";
  static final Color BLUE = new Color(0, 109, 170);

  /**
   * Tooltips stay visible for 30000 ms, that is 30 seconds.
   */
  static final int delayTimeDesired = 30000;

  public static void main(String[] args) throws UnsupportedLookAndFeelException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    ToolTipManager.sharedInstance().setDismissDelay(delayTimeDesired);
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

    // These UIManager defaults are set before any component is created, so later option panes,
    // panels, labels and buttons pick them up.
    UIManager.put("OptionPane.messageForeground", Color.WHITE);
    UIManager.put("OptionPane.background", BLUE);
    UIManager.put("Panel.background", BLUE);
    UIManager.put("Label.font", AWAFrame.btFont.deriveFont(14f));
    UIManager.put("Label.foreground", Color.WHITE);
    UIManager.put("Button.background", BLUE);

    final URL resourceURL = AWASim.class.getResource("/img/GMATPrep.png");

    EventQueue.invokeLater(() -> {
      int WID = 800, HEI = 600;
      final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

      JFrame frame = new MainFrame();
      frame.setSize(WID, HEI);
      // Centring example: a 1920x1080 screen gives the location (560, 240).
      frame.setLocation(((int) dim.getWidth() - WID) / 2, ((int) dim.getHeight() - HEI) / 2);
      // Undecoration can only be set while the frame is not yet displayable, which is why it comes
      // before setVisible.
      frame.setUndecorated(true);
      // The assert is checked only when assertions are enabled with -ea.
      assert resourceURL != null;
      frame.setIconImage(new ImageIcon(resourceURL).getImage());
      frame.setVisible(true);
    });
  }
}
