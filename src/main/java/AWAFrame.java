/*
 * Runs a full-screen timed essay session: a read-only question pane sits above an editable answer
 * pane, and everything is laid out with absolute bounds scaled to 90% of the screen. A one-second
 * Swing timer counts down from 30 minutes and refreshes the time label and a live word count on
 * each tick. Ctrl+P pauses the countdown and Ctrl+R restarts it. Both the End Exam button and the
 * timer reaching zero call exportWork, which writes the text from extractExamContent to a .txt
 * file or to the clipboard. Only a successful export disposes this frame, shows the invoking frame
 * again and records progress through MainFrame.updateAndSave.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

public class AWAFrame extends JFrame{
	/**
	 * Pixel width and height of the usable area, 90% of the screen size; every setBounds call
	 * below is computed from them.
	 */
	private int WID, HEI;
	public static final Font btFont= new Font("Arial", Font.PLAIN, 18);
	private JTextArea ansPart;
	private JFrame invoker;
	private String text;
	/**
	 * When false, the time button stays blank and the timer skips refreshing its text until the
	 * button is clicked again.
	 */
	private boolean isTextShown= true;
	static final double screenPercentage= 0.90;
	/**
	 * The countdown listener, the Ctrl+P and Ctrl+R actions and exportWork all stop or restart
	 * this one timer.
	 */
	final Timer timer;
	final String ratelink= "https://www.testbig.com/";
	/**
	 * Both type and Id are passed to MainFrame.updateAndSave after export; Id must contain "Id: "
	 * followed later by "(Wid: ", as parsed in exportWork.
	 */
	final int type;
	final String Id;
	
	public AWAFrame(JFrame invoker, String text, String Id, final int type) {
	  this.invoker= invoker;
	  this.text= text;
	  this.Id= Id;
	  this.type=type;
		this.setUndecorated(true);
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		this.setVisible(true);
		final Dimension screenSize= Toolkit.getDefaultToolkit().getScreenSize();
		
		// Example: a 1920x1080 screen gives WID 1728 and HEI 972 after truncation to int.
		this.WID= (int)(screenSize.width* screenPercentage);
		this.HEI= (int)(screenSize.height* screenPercentage);
		
		JPanel bg= new JPanel();
		// With a null layout every child needs explicit setBounds, or it has zero size and does
		// not show.
		bg.setLayout(null);
		this.add(bg);
		
		Font conFont= new Font("Helvetica", Font.PLAIN, 16);
		JButton endExamBt= MainFrame.makeButton("End Exam", new String[] {"exit.png", "exitRollOver.png", "exitPressed.png"}, btFont, BorderFactory.createLineBorder(Color.WHITE, 2), new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				exportWork(false);
			}
		});
		// The three bottom buttons share the row at HEI-36; Help starts at x 20, Rating Online at
		// 106 and End Exam at 256.
		endExamBt.setBounds(256, HEI- 36, 133, 38);
		bg.add(endExamBt);
		
		JButton helpBt= MainFrame.makeButton("Help", new String[] {"help.png", "helpRollOver.png", "helpPressed.png"}, btFont, BorderFactory.createLineBorder(Color.WHITE, 2), new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(AWAFrame.this, MainFrame.HELP_LABEL, "Help", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		helpBt.setBounds(20, HEI- 36, 86, 38);
		bg.add(helpBt);
		
		JButton ratingBt= MainFrame.makeButton("Rating Online", new String[] {"rating.png", "ratingRollOver.png", "ratingPressed.png"}, btFont, BorderFactory.createLineBorder(Color.WHITE, 2), new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				final String msg= "<html>Click OK to navigate to <u>" + ratelink + "</u> for AWA rating<br/><br/><strong>"
		        + "1, Register Your Own Account for testbig</strong><br/>"
		        + "<strong>2, Both question and writing in clipboard already, paste and tailored directly</strong></html>";

			  // Question and answer go to the clipboard before the dialog opens, so they are there
			  // even if the user cancels.
			  String content= String.format("%s\n\n%s", text, ansPart.getText());
			  Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(content), null);
				
				JPanel message= new JPanel() {{ add(new JLabel(msg)); }};
				int closed= JOptionPane.showConfirmDialog(AWAFrame.this, message, "End Exam",
				    JOptionPane.OK_CANCEL_OPTION);
				if (closed== JOptionPane.OK_OPTION) BareBonesBrowserLaunch.openURL(ratelink);
			}
		});
		ratingBt.setBounds(106, HEI- 36, 154, 38);
		bg.add(ratingBt);
		
		JPanel topP= new JPanel();
		topP.setLayout(new BoxLayout(topP, BoxLayout.X_AXIS));
		topP.setOpaque(false);
		topP.setBorder(BorderFactory.createMatteBorder(0,0,2,0,Color.WHITE));
		topP.setBounds(0, 0, WID, 48);
		bg.add(topP);
		
		JPanel sepP= new JPanel();
		Color lightBlue= new Color(128, 174, 225);
		sepP.setBackground(lightBlue);
		sepP.setBorder(BorderFactory.createMatteBorder(0,0,2,2,Color.WHITE));
		sepP.setBounds(0, 48, WID- 20, 34);
		bg.add(sepP);
		
		// The question area starts at y 82, below the 48-pixel top bar and the 34-pixel strip. It
		// takes 266/670 of the height left after 130 reserved pixels, and the answer area gets the
		// rest minus the 41-pixel separator. Example with HEI 900: areaH1 = 770*266/670 = 305 by
		// integer division, and areaH2 = 900-130-305-41 = 424. The separator then ends at
		// 82+305+14+41 = 442, exactly where the answer pane starts (900-34-424).
		int areaY1= 82, areaH1= ((HEI- 130)* 266/ 670), areaH2= HEI- 130- areaH1- 41;
		
		JTextArea qPart= new JTextArea(text);
		qPart.setMargin(new Insets(20, 15, 20, 15));
		qPart.setLineWrap(true);
		qPart.setWrapStyleWord(true);
		qPart.setFont(conFont);
		qPart.setEditable(false);
		
		JScrollPane qPartScroll= new JScrollPane(qPart);
		qPartScroll.setBorder(null);
		qPartScroll.setBounds(20, areaY1, WID- 40, areaH1);
		bg.add(qPartScroll);
		
		sepP= new JPanel();
		sepP.setBackground(lightBlue);
		sepP.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
		sepP.setBounds(20, areaY1+ areaH1+ 14, WID- 40, 41);
		bg.add(sepP);
		
		ansPart= new JTextArea();
		ansPart.setMargin(new Insets(20, 15, 20, 15));
		ansPart.setLineWrap(true);
		ansPart.setWrapStyleWord(true);
		ansPart.setFont(conFont);
		
		// Clipboard shortcuts use Command on macOS and Ctrl elsewhere
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, System.getProperty("os.name").toLowerCase().startsWith("mac") ? InputEvent.META_MASK : InputEvent.CTRL_MASK, false);
    KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, System.getProperty("os.name").toLowerCase().startsWith("mac") ? InputEvent.META_MASK : InputEvent.CTRL_MASK, false);
    KeyStroke selectAll= KeyStroke.getKeyStroke(KeyEvent.VK_A, System.getProperty("os.name").toLowerCase().startsWith("mac") ? InputEvent.META_MASK : InputEvent.CTRL_MASK, false);
    KeyStroke cut= KeyStroke.getKeyStroke(KeyEvent.VK_X, System.getProperty("os.name").toLowerCase().startsWith("mac") ? InputEvent.META_MASK : InputEvent.CTRL_MASK, false);
    // One listener serves all four shortcuts by matching the command strings registered below, so
    // a renamed command must change in both places.
    ActionListener action= new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equalsIgnoreCase("Copy")) ansPart.copy();
				if (e.getActionCommand().equalsIgnoreCase("Paste")) ansPart.paste();
				if (e.getActionCommand().equalsIgnoreCase("Cut")) ansPart.cut();
				if (e.getActionCommand().equalsIgnoreCase("SelectAll")) ansPart.selectAll();
			}
		
		};
    // WHEN_FOCUSED limits these bindings to times when the answer area holds keyboard focus.
    ansPart.registerKeyboardAction(action, "Copy", copy, JComponent.WHEN_FOCUSED);
    ansPart.registerKeyboardAction(action, "Paste", paste, JComponent.WHEN_FOCUSED);
    ansPart.registerKeyboardAction(action, "SelectAll", selectAll, JComponent.WHEN_FOCUSED);
    ansPart.registerKeyboardAction(action, "Cut", cut, JComponent.WHEN_FOCUSED);
		
		qPartScroll= new JScrollPane(ansPart);
		qPartScroll.setBorder(null);
		qPartScroll.setBounds(20, HEI- 34- areaH2, WID- 40, areaH2);
		bg.add(qPartScroll);
		
		// Only the minute and second fields serve as the 30-minute countdown
		final Calendar time= Calendar.getInstance();
		time.set(Calendar.MINUTE, 30);
		time.set(Calendar.SECOND, 0);
		// The label starts at "30:00" because only the minute and second are formatted.
		JButton timeBt= MainFrame.makeButton("Time Remaining " + String.format("%1$tM:%1$tS", time.getTime()), new String[] {"clock.png", "clockRollOver.png", "clockPressed.png"}, btFont.deriveFont(15f), null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JButton timeBt= (JButton) e.getSource();
				// Clicking the time button toggles between hiding and showing the countdown; when
				// shown again it displays the current remaining time.
				if (isTextShown) { timeBt.setText(""); isTextShown= false; }
				else
					{ timeBt.setText("Time Remaining " + String.format("%1$tM:%1$tS", time.getTime())); isTextShown= true; }
			}
		});
		topP.add(Box.createGlue());
		topP.add(Box.createRigidArea(new Dimension(12, 0)));
		JLabel puzzleId= MainFrame.makeLink(Id, btFont.deriveFont(15f), null);
		topP.add(puzzleId);
		topP.add(Box.createRigidArea(new Dimension(12, 0)));
		topP.add(Box.createHorizontalStrut(20));
		String wordCountPattern = "Word Count: %s";
		final JLabel wordCount= MainFrame.makeLink(String.format(wordCountPattern, "0"), btFont.deriveFont(15f), null);
		topP.add(wordCount);
		topP.add(Box.createRigidArea(new Dimension(12, 0)));
		topP.add(Box.createHorizontalStrut(20));
		topP.add(timeBt);
		
		timer= new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isTextShown) timeBt.setText("Time Remaining " + String.format("%1$tM:%1$tS", time.getTime()));

				// Any punctuation or space character splits, so "don't" counts as two words, and
				// empty pieces from adjacent separators are filtered out. Example: "Hi, there."
				// splits into "Hi", "" and "there" (split drops the trailing empty piece), giving
				// a count of 2.
				String[] words= ansPart.getText().split("\\p{Punct}|\\p{javaSpaceChar}");
				wordCount.setText(String.format(wordCountPattern, Long.toString(Arrays.stream(words).filter(s -> s.trim().length() > 0).count())));

				// The label is updated before this decrement, so the export fires on the tick that
				// displayed 00:01 and 00:00 is never shown.
				time.add(Calendar.SECOND, -1);
				if (time.get(Calendar.MINUTE)== 0 && time.get(Calendar.SECOND)== 0) {
					// Stopping the timer and disabling the answer first keeps further ticks and
					// edits from happening while exportWork's modal dialogs are open.
					timer.stop();
					ansPart.setEnabled(false);
					
					exportWork(true);
				}
			}
		});
		
		// Ctrl+P pauses or resumes the countdown
		bg.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ctrl P"), "pause");
		bg.getActionMap().put("pause", new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				// The remaining time lives in the Calendar, so resuming continues from where the
				// pause left it.
				if (timer.isRunning())
					timer.stop();
				else
					timer.start();
			}
		
		});
		
		// Ctrl+R resets the countdown to 30 minutes
		bg.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ctrl R"), "restart");
		bg.getActionMap().put("restart", new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				timer.stop();
				// This six-argument set writes year, month, day, hour, minute and second; only
				// minute 30 and second 0 matter to the countdown.
				time.set(0, 0, 0, 0, 30, 0);
				timer.start();
			}
		
		});

		timer.start();
	}
	
	/**
	 * isForced is true only when time ran out; the dialog then offers Yes/No without Cancel, and
	 * closing it does not abort, so the work still goes to the clipboard.
	 */
	private void exportWork(boolean isForced) {
		final String msg= "<html>Export your work? Unexported data will be lost.<br/>For Rating, go to <u>" + ratelink + "</u>"
										+ "</html>";
		JLabel url= new JLabel(msg) {{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					BareBonesBrowserLaunch.openURL(ratelink);
				}
			});
		}};
		JPanel message= new JPanel() {{ add(url); }};
		int closed= JOptionPane.showConfirmDialog(this, message, "End Exam",
		    isForced? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_CANCEL_OPTION);
		// In the unforced case, Cancel or closing the dialog returns here and the exam keeps
		// running.
		if (closed== JOptionPane.CANCEL_OPTION || (closed== JOptionPane.CLOSED_OPTION && !isForced)) return;
		else {
		  boolean success= true;
			// Yes exports to a file; No, or a closed forced dialog, copies to the clipboard
			// instead.
			if (closed== JOptionPane.YES_OPTION) {
				// The chooser opens in the parent of the working directory and offers only .txt
				// files.
				JFileChooser chooser = new JFileChooser(new File("../"));
				chooser.setFileFilter(new FileNameExtensionFilter("Text Files", "txt"));
				chooser.setAcceptAllFileFilterUsed(false);
				chooser.setMultiSelectionEnabled(false);
				
				String fPath= "";
				boolean chooseAgain= false;
				do {
					// Cancelling the save dialog returns without exporting and leaves this frame
					// open; after a timeout the timer stays stopped and the answer stays disabled.
					if (chooser.showSaveDialog(this) != JFileChooser.CANCEL_OPTION) {
						File file= chooser.getSelectedFile();
						
						fPath= file.getPath();
						// The extension is added before the existence check, so a chosen name
						// "essay" is checked and written as "essay.txt".
						if (!fPath.endsWith(".txt")) {
							fPath+= ".txt";
							file= new File(fPath);
						}
						
						if (file.exists()) {
							int conf= JOptionPane.showConfirmDialog(this, "Already exists. Overwrite it?", "Confirm", JOptionPane.YES_NO_OPTION);
							// Declining to overwrite reopens the chooser.
							if (conf== JOptionPane.YES_OPTION) chooseAgain= false;
							else chooseAgain= true;
						} else
							chooseAgain= false;
					} else return;
				} while (chooseAgain);
				
			  // Try-with-resources closes the writer; an existing file is truncated and replaced.
			  try (PrintWriter fileOut= new PrintWriter(new BufferedWriter(new FileWriter(fPath)))) {
			    fileOut.println(this.extractExamContent());
			  } catch (IOException ex) {
			    // success stays false, so the frame remains open for another attempt.
			    success= false;
			    JOptionPane.showMessageDialog(this, "Fail to write to the specified file.", "Export", JOptionPane.ERROR_MESSAGE);
			  }
			} else {
				Toolkit.getDefaultToolkit().
			          getSystemClipboard().setContents(new StringSelection(extractExamContent()),null);
				JOptionPane.showMessageDialog(this, "Already place your exam content in clipboard", "Export", JOptionPane.INFORMATION_MESSAGE);			  
			}
			// Both file and clipboard export reach this point; only a failed file write skips it.
			if (success) {
			  timer.stop();
			  this.dispose();
			  invoker.setVisible(true);
			  // Example: "Id: 12 (Wid: 3)" gives "12 " between the two markers, which is trimmed
			  // to 12 below; an Id without "(Wid: " makes indexOf return -1 and substring throw.
			  String Id= this.Id.substring("Id: ".length(), this.Id.indexOf("(Wid: "));
			  try {
          MainFrame.updateAndSave(Integer.parseInt(Id.trim()), type);
        } catch (IOException e) {
          e.printStackTrace();
          // The error is shown on the invoking frame because this one has already been disposed.
          JOptionPane.showMessageDialog(invoker, "Fail to save your progress.", "Export", JOptionPane.ERROR_MESSAGE);
        }
			}
		}
	}
	
	/**
	 * Builds the exported text: a header with the current time, then the question and the answer,
	 * each with "\n" turned into "\r\n".
	 */
	private String extractExamContent() {
	  StringBuilder stringBuilder= new StringBuilder();
    stringBuilder.append("Essay -- Retrieved from AWASim at " + Calendar.getInstance().getTime() + "\n");
    stringBuilder.append("\n");
    stringBuilder.append("Question:\r\n" + text.replaceAll("\n", "\r\n") + "\n");
    stringBuilder.append("\n");
    stringBuilder.append("Your work:\r\n" + ansPart.getText().replaceAll("\n", "\r\n") + "\n");
    return stringBuilder.toString();
	}	
}
