/*
 * Drives the application end to end through its Swing windows: start launches AWASim.main once,
 * and each test then finds components by type and text with find, triggers them and answers the
 * modal dialogs they raise. press and click queue their actions with invokeLater so that a modal
 * dialog cannot block the test thread, while await polls a probe on the event thread until it
 * yields something other than null or false. All tests share the one MainFrame and the static
 * MainFrame.storage, so a test that opens a writing window closes it and shows the menu again.
 * Record files are read from the folder in GRE340, and browser launches are checked by reading the
 * file named by BROWSED.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's jobs through its own windows, started by AWASim.main on a display (Xvfb). Modal
 * dialogs are answered from the test; GRE340 and BROWSED point into target/ (see the pom).
 */
class AWASimTest {
	/**
	 * The menu window that start finds; every test reaches the program through it.
	 */
	static MainFrame main;
	/**
	 * Both paths come from environment variables, and Paths.get throws NullPointerException on a
	 * null string, so the class cannot load unless both are set.
	 */
	static final Path RECORDS = Paths.get(System.getenv("GRE340")), BROWSED = Paths.get(System.getenv("BROWSED"));

	@BeforeAll
	static void start() throws Exception {
		// Removing the file first means browsed only sees URLs opened during this run.
		Files.deleteIfExists(BROWSED);
		AWASim.main(new String[0]);
		// The frame may become visible only after main returns, so the lookup is polled rather
		// than done once.
		main = await(() -> (MainFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MainFrame && f.isShowing()).findFirst().orElse(null));
	}

	@Test
	void mainMenuHighlightsTheChoiceJoinsItToThePanelAndAsksBeforeExit() throws Exception {
		// The menu window is expected at a fixed 800 by 600, without a title bar and with an icon.
		assertEquals(new Dimension(800, 600), main.getSize());
		assertTrue(main.isUndecorated());
		assertNotNull(main.getIconImage());
		JRadioButton argument = radio("Analysis of Argument");
		press(argument);
		// Waiting for the link label gives the queued press time to run before the colours are
		// read.
		link("Randomly Allocate");
		onEdt(() -> {
			assertEquals(Color.YELLOW, argument.getForeground());
			assertEquals(Color.WHITE, radio("Analysis of Issue").getForeground());
		});
		// the white line runs from the chosen option to the panel on the right
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		// Painting the first content component into an offscreen image lets the test read the
		// drawn line pixel by pixel.
		onEdt(() -> main.getContentPane().getComponent(0).paint(img.getGraphics()));
		// Scans the column at x 370 downward to the first white pixel; y reaches 600 if there is
		// none.
		int y = 0;
		while (y < 600 && img.getRGB(370, y) != Color.WHITE.getRGB()) y++;
		// The pixel must fall strictly inside the chosen button's band shifted by 210: a button at
		// y 40 and 30 high gives 250 < y < 280.
		int top = 210 + argument.getY();
		assertTrue(y > top && y < top + argument.getHeight(), "line at " + y);

		// The exit button is the only button expected to have empty text.
		JButton exit = find(main, JButton.class, b -> b.getText().isEmpty());
		press(exit);
		// Answering No must leave the menu window showing.
		answer("Exit Application", "Exit the Application?", "No");
		assertTrue(main.isShowing());
		// Holds the code passed to System.exit, staying -1 until an exit is tried.
		int[] status = { -1 };
		// Allowing every permission keeps all other checks silent, so only exit is intercepted;
		// checkExit records the code and throws, so the JVM running the tests survives.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit caught by the test");
			}
		});
		// The SecurityException escapes from the exit call on the event thread; an empty default
		// handler swallows it instead of reporting it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {});
		try {
			press(exit);
			answer("Exit Application", null, "Yes");
			// Passes once the program has asked to exit with status 0.
			await(() -> status[0] == 0);
		} finally {
			// Restored in finally so later tests, and the test runner itself, can exit normally.
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	void selectATopicByNumberOpensItInTheWritingWindow() throws Exception {
		menu("Analysis of Argument", "Select a Topic");
		JDialog select = dialog("Analysis of Argument");
		JList<?> list = await(() -> find(select, JList.class, l -> true));
		// The Argument list is expected to hold three topics.
		assertEquals(3, list.getModel().getSize());
		assertNotNull(find(select, JLabel.class, l -> l.getText().startsWith("<html>Search on the left")));
		// Pressing OK with nothing selected must raise an error rather than open a window.
		press(button(select, "OK"));
		answer("Error", "Please select a topic and then press 'OK'.", "OK");
		onEdt(() -> list.setSelectedIndex(0));
		await(() -> find(select, JRadioButton.class, b -> b.getText().contains("Riverton")));
		JTextField number = find(select, JTextField.class, f -> true);
		onEdt(() -> {
			// A KEY_PRESSED Enter on the number field must look up topic 2, just as the Search
			// button does.
			number.setText("2");
			number.dispatchEvent(new KeyEvent(number, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		await(() -> find(select, JRadioButton.class, b -> b.getText().contains("Lakeside")));
		press(button(select, "OK"));
		// OK opens the writing window and hides the menu window.
		AWAFrame w = writingWindow();
		assertFalse(main.isShowing());
		// The caption joins the pool number with its index number.
		assertEquals("Id: 2 (Wid: 9)", caption(w));
		assertTrue(question(w).startsWith("The following appeared in a letter to the editor of the Lakeside Gazette.\n\"Since"));
		assertTrue(question(w).contains("in Lakeside.\"\n\nWrite a response in which you discuss what questions"));
		close(w);
	}

	@Test
	void selectATopicRejectsNonDigitsAndNumbersPastTheList() throws Exception {
		menu("Analysis of Issue", "Select a Topic");
		JDialog select = dialog("Analysis of Issue");
		JTextField number = await(() -> find(select, JTextField.class, f -> true));
		// "4a" holds a non-digit, so the search must refuse it and clear the field.
		onEdt(() -> number.setText("4a"));
		press(button(select, "Search"));
		answer("Error", "Please input a number", "OK");
		assertEquals("", number.getText());
		// 5 is past the end of the Issue list, so it must give the range error and leave the "No
		// topic found." label.
		onEdt(() -> number.setText("5"));
		press(button(select, "Search"));
		answer("Error", "The topic number is out of range.", "OK");
		assertNotNull(find(select, JLabel.class, l -> "No topic found.".equals(l.getText())));
		press(button(select, "Cancel"));
		// Cancel only closes the dialog; nothing opens.
		await(() -> !select.isShowing());
	}

	@Test
	void searchByKeywordsOpensTheChosenResult() throws Exception {
		menu("Analysis of Issue", "Search by Keywords");
		JDialog search = dialog("Analysis of Issue");
		JTextField words = await(() -> find(search, JTextField.class, f -> true));
		onEdt(() -> words.setText("travel teacher"));
		// Results appear as radio buttons; choosing the one about travel and pressing OK opens
		// that topic.
		press(button(search, "Search"));
		press(await(() -> find(search, JRadioButton.class, b -> b.getText().contains("travel"))));
		press(button(search, "OK"));
		AWAFrame w = writingWindow();
		assertEquals("Id: 3 (Wid: 3)", caption(w));
		assertTrue(question(w).startsWith("Some people believe that travel is the best teacher."));
		assertTrue(question(w).endsWith("journey.\n\nWrite a response in which you discuss which view more closely aligns with your own position and explain your reasoning for the position you take. In developing and supporting your position, you should address both of the views presented."));
		close(w);
	}

	@Test
	void keywordSearchIgnoresCaseOnlyWhenTheAdvancedBoxIsTicked() throws Exception {
		menu("Analysis of Argument", "Search by Keywords");
		JDialog search = dialog("Analysis of Argument");
		JTextField words = await(() -> find(search, JTextField.class, f -> true));
		JButton go = button(search, "Search");
		// Clicking inside onEdt finishes the search before the next lookup, so the result label
		// can be checked without waiting.
		onEdt(() -> {
			words.setText("RIVERTON bakery");
			go.doClick();
		});
		assertNotNull(find(search, JLabel.class, l -> "No results".equals(l.getText())));
		// The check box appears only after "+ Advanced" is clicked, hence the await that follows.
		click(find(search, JLabel.class, l -> "+ Advanced".equals(l.getText())));
		JCheckBox ignoreCase = await(() -> find(search, JCheckBox.class, c -> true));
		onEdt(() -> {
			ignoreCase.setSelected(true);
			go.doClick();
		});
		assertNotNull(find(search, JRadioButton.class, b -> b.getText().contains("Riverton")));
		// Even with case ignored, the same words in reverse order are expected to find nothing.
		onEdt(() -> {
			words.setText("bakery riverton");
			go.doClick();
		});
		assertNotNull(find(search, JLabel.class, l -> "No results".equals(l.getText())));
		press(button(search, "Cancel"));
		await(() -> !search.isShowing());
	}

	@Test
	void randomlyAllocatePrefersATopicNotYetPractised() throws Exception {
		// Key 1 marks Argument topics 1 and 3 as practised, leaving topic 2 as the only fresh one.
		MainFrame.storage.put(1, new HashSet<>(Arrays.asList(1, 3)));
		menu("Analysis of Argument", "Randomly Allocate");
		AWAFrame w = writingWindow();
		assertEquals("Id: 2 (Wid: 9)", caption(w));
		assertTrue(question(w).contains("Lakeside Gazette"));
		close(w);
	}

	@Test
	void randomChoiceSpansAllTopicsOnceEveryOneIsPractised() {
		// With all three practised, 300 draws must hit every index from 0 to 2; the chance of
		// missing one is at most 3 × (2/3)^300.
		MainFrame.storage.put(1, new HashSet<>(Arrays.asList(1, 2, 3)));
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 300; i++) seen.add(MainFrame.randomArticleIndexFromSeed(1, 3));
		assertEquals(Set.of(0, 1, 2), seen);
	}

	@Test
	void practiceRecordReadsBackAfterEachSave() throws Exception {
		// Saving 41 twice must not stop 42 from being kept beside it.
		MainFrame.updateAndSave(41, 0);
		MainFrame.updateAndSave(42, 0);
		MainFrame.updateAndSave(41, 0);
		Set<Integer> saved = new HashSet<>(MainFrame.storage.get(0));
		assertTrue(saved.containsAll(Set.of(41, 42)));
		MainFrame.storage.remove(0);
		// prepareStorage is private, so it is called through reflection to reload key 0 from
		// issue.dat and compare with what was saved.
		Method load = MainFrame.class.getDeclaredMethod("prepareStorage", String.class, int.class);
		load.setAccessible(true);
		load.invoke(null, RECORDS.resolve("issue.dat").toString(), 0);
		assertEquals(saved, MainFrame.storage.get(0));
	}

	@Test
	void writingWindowCountsWordsKeepsTimeAndExportsToTheClipboard() throws Exception {
		// Builds a writing window directly; the last argument 0 later makes End Exam record into
		// issue.dat.
		onEdt(() -> new AWAFrame(main, "Topic text\n\nDirection text", "Id: 4 (Wid: 21)", 0));
		AWAFrame w = writingWindow();
		// Punctuation and the line break separate words, so this text counts as 4.
		onEdt(() -> answerArea(w).setText("One two, three.\nFour"));
		await(() -> find(w, JLabel.class, l -> "Word Count: 4".equals(l.getText())));
		JButton clock = find(w, JButton.class, b -> b.getText().startsWith("Time Remaining"));
		// The clock starts at 30:00 and counts down, so a 29: reading proves it runs.
		await(() -> clock.getText().startsWith("Time Remaining 29:"));
		// The first click hides the time and the second shows it again.
		onEdt(clock::doClick);
		assertEquals("", clock.getText());
		onEdt(clock::doClick);
		assertTrue(clock.getText().startsWith("Time Remaining 29:"));
		JComponent bg = (JComponent) w.getContentPane().getComponent(0);
		// ctrl P pauses the timer and ctrl R restarts it from 30:00.
		type(bg, "ctrl P");
		assertFalse(w.timer.isRunning());
		type(bg, "ctrl R");
		await(() -> "Time Remaining 30:00".equals(clock.getText()));

		press(button(w, "Help"));
		// Help must show the same label instance the menu's Help uses, not a copy.
		assertSame(MainFrame.HELP_LABEL, find(dialog("Help"), JOptionPane.class, p -> true).getMessage());
		answer("Help", null, "OK");
		press(button(w, "Rating Online"));
		// Confirming copies the topic and the answer to the clipboard, joined by a blank line, and
		// opens the rating site.
		answer("End Exam", null, "OK");
		assertEquals("Topic text\n\nDirection text\n\nOne two, three.\nFour", clipboard());
		browsed("https://www.testbig.com/");

		press(button(w, "End Exam"));
		// Cancel keeps the window open.
		answer("End Exam", null, "Cancel");
		assertTrue(w.isShowing());
		press(button(w, "End Exam"));
		JDialog confirm = dialog("End Exam");
		// Closing the dialog from its frame must act like Cancel: the window stays and the
		// clipboard is unchanged.
		onEdt(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
		await(() -> !confirm.isShowing());
		assertTrue(w.isShowing());
		assertEquals("Topic text\n\nDirection text\n\nOne two, three.\nFour", clipboard());
		press(button(w, "End Exam"));
		// No exports the work to the clipboard instead of a file, then records the exam.
		answer("End Exam", null, "No");
		answer("Export", "Already place your exam content in clipboard", "OK");
		// The export uses CRLF inside each part but plain LF after each part, and both are
		// asserted as they stand.
		assertTrue(clipboard().endsWith("Question:\r\nTopic text\r\n\r\nDirection text\n\nYour work:\r\nOne two, three.\r\nFour\n"));
		assertRecorded("issue.dat", 4, w);
	}

	@Test
	void endExamSavesTheWorkToATextFileAskingBeforeOverwrite(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("essay.txt"), "older work");
		// The last argument 1 makes this exam record into argument.dat.
		onEdt(() -> new AWAFrame(main, "Argument text", "Id: 3 (Wid: 2)", 1));
		AWAFrame w = writingWindow();
		onEdt(() -> answerArea(w).setText("My essay"));
		press(button(w, "End Exam"));
		answer("End Exam", null, "Yes");
		// The chooser is hosted in its own dialog, so every showing window is searched for it.
		JFileChooser chooser = await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.map(d -> find(d, JFileChooser.class, c -> true)).filter(c -> c != null).findFirst().orElse(null));
		// Queued with invokeLater because approving returns control to the program, which then
		// opens the overwrite question that the next line answers.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(dir.resolve("essay").toFile());
			chooser.approveSelection();
		});
		answer("Confirm", "Already exists. Overwrite it?", "Yes");
		assertRecorded("argument.dat", 3, w);
		String saved = Files.readString(dir.resolve("essay.txt"));
		// The name typed without an extension was saved as essay.txt, replacing "older work".
		assertTrue(saved.contains("Question:\r\nArgument text\n\nYour work:\r\nMy essay\n"), saved);
	}

	@Test
	void helpShowsTheHelpTextAndOpensItsLinks() throws Exception {
		menu("Help", "Help Content");
		JDialog help = dialog("Help");
		assertNotNull(find(help, JLabel.class, l -> l == MainFrame.HELP_LABEL));
		// Clicking the link label inside the help text must open its address.
		click(find(help, JLabel.class, l -> l.getText().contains("cloud.toolkit.example")));
		browsed("http://cloud.toolkit.example:8085/gre-analytical-writing-toolkit/");
		answer("Help", null, "OK");
		// The menu's "Visit Here" link opens the home page.
		click(link("Visit Here"));
		browsed("http://www.homepage.example/");
	}

	/** Runs the action that the window binds to the keystroke. */
	static void type(JComponent bg, String keystroke) throws Exception {
		// Runs the bound action with a null event, so no component needs keyboard focus.
		onEdt(() -> bg.getActionMap().get(bg.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(keystroke))).actionPerformed(null));
	}

	/** The exam's id is in the record file, the writing window is gone and the menu is back. */
	static void assertRecorded(String file, int id, AWAFrame w) throws Exception {
		// Waits for the window to be disposed and the menu back, so the record file is read only
		// after the program has written it.
		await(() -> main.isShowing() && !w.isDisplayable());
		assertTrue(Files.readAllLines(RECORDS.resolve(file)).contains(Integer.toString(id)));
	}

	static void browsed(String url) throws Exception {
		// Polls because the browser launch may finish after the click returns.
		await(() -> Files.exists(BROWSED) && Files.readAllLines(BROWSED).contains(url));
	}

	static String clipboard() throws Exception {
		// Fails with an exception if the clipboard holds no text.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	static void menu(String option, String link) throws Exception {
		// An option's links are found only after the option is pressed, hence the await.
		press(await(() -> radio(option)));
		click(link(link));
	}

	static JRadioButton radio(String text) {
		return find(main, JRadioButton.class, b -> text.equals(b.getText()));
	}

	static JLabel link(String text) throws Exception {
		return await(() -> find(main, JLabel.class, l -> text.equals(l.getText())));
	}

	static AWAFrame writingWindow() throws Exception {
		return await(() -> (AWAFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof AWAFrame && f.isShowing()).findFirst().orElse(null));
	}

	static String question(AWAFrame w) {
		// The question is the read-only text area; the answer is the editable one.
		return find(w, JTextArea.class, a -> !a.isEditable()).getText();
	}

	static JTextArea answerArea(AWAFrame w) {
		return find(w, JTextArea.class, JTextArea::isEditable);
	}

	static String caption(AWAFrame w) {
		return find(w, JLabel.class, l -> l.getText().startsWith("Id: ")).getText();
	}

	static void close(AWAFrame w) throws Exception {
		onEdt(() -> {
			// Stopping the timer, disposing the window and showing the menu again resets the state
			// for the next test.
			w.timer.stop();
			w.dispose();
			main.setVisible(true);
		});
	}

	/** Waits for the dialog, checks its message when one is given and presses the button. */
	static void answer(String title, String message, String buttonText) throws Exception {
		JDialog d = dialog(title);
		// A null message skips the message check.
		if (message != null) assertEquals(message, find(d, JOptionPane.class, p -> true).getMessage());
		press(button(d, buttonText));
		// Waiting for the dialog to close stops the next lookup by the same title from finding it
		// again.
		await(() -> !d.isShowing());
	}

	static JDialog dialog(String title) throws Exception {
		return await(() -> (JDialog) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())).findFirst().orElse(null));
	}

	static JButton button(Container root, String text) {
		return find(root, JButton.class, b -> text.equals(b.getText()));
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Depth-first, checking each component before its children, and returns the first match,
		// or null when none matches.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
			T t = c instanceof Container ? find((Container) c, type, test) : null;
			if (t != null) return t;
		}
		return null;
	}

	/** Presses the button later, so that a modal dialog it opens does not hold the test. */
	static void press(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Clicks a label as the mouse does, later for the same reason. */
	static void click(JComponent c) {
		SwingUtilities.invokeLater(() -> {
			// Sends both a press and a click, so a listener on either one fires.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
	}

	static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run; invokeAndWait throws if called from the event thread itself.
		SwingUtilities.invokeAndWait(r);
	}

	/** Polls probe on the event thread until it gives something other than null or false. */
	@SuppressWarnings("unchecked")
	static <T> T await(Callable<T> probe) throws Exception {
		// At 50 ms a try, 200 tries give about 10 seconds before the timeout.
		for (int i = 0; i < 200; i++) {
			Object[] got = new Object[1];
			onEdt(() -> {
				try {
					got[0] = probe.call();
				} catch (Exception e) {
					// Any exception, such as a NullPointerException while a component is still
					// missing, counts as not ready yet.
					got[0] = null;
				}
			});
			// A non-null value, including Boolean.TRUE, ends the wait and is returned.
			if (got[0] != null && !Boolean.FALSE.equals(got[0])) return (T) got[0];
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}
}
