import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a page in the user's default browser: through Desktop where it can browse, else through
 * xdg-open, which many Linux desktops offer instead.
 */
class BareBonesBrowserLaunch
{
	public static void openURL(String url)
	{
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(URI.create(url));
			else
				new ProcessBuilder("xdg-open", url).start();
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, "Fail to launch the default web explorer.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
