/*
 * Opens a fixed-size, modal 650x500 dialog centred on its owner and hands it to DialogPanel as one
 * flag: AI/AA set bit 0 and SELECT/SEARCH set bit 1, so file|type yields 0 to 3.
 */
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SelectDialog extends JDialog
{
	public static final int WID = 650, HEI = 500;
	public static final byte AI = 0, AA = 1, SELECT = 0, SEARCH = 2;
	public static Font panelFt = new Font(null, Font.PLAIN,14);
	public SelectDialog(JFrame owner, String text, int file, int type)
	{
		super(owner, text, true);
		setSize(WID, HEI);
		setResizable(false);
		setLocationRelativeTo(owner);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		new DialogPanel(this,owner,file|type);
	}
}
