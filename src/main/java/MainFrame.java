/*
 * Builds the main window of a writing-practice app and keeps, per type, a set of used topic ids on
 * disk. A static block picks a cache directory and reads the issue and argument id files into
 * storage. Static helpers then update those sets, rewrite the files and pick random unused topics.
 * The constructor lays out a background panel by absolute position, and choosing one of three
 * radio buttons fills the right-hand panel with links that open a SelectDialog, start an AWAFrame
 * on a random topic, or show help. afterClickRadioBt writes connector endpoints into static fields
 * that the background's paint method reads.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

import org.apache.commons.lang3.tuple.Pair;

class MainFrame extends JFrame
{
	/**
	 * len is the connector's horizontal length in pixels, and x1,y1,x2,y2 are its endpoints.
	 * afterClickRadioBt writes them and every repaint of the background reads them. They stay 0
	 * until a radio button is chosen, so early paints draw a degenerate line at the origin.
	 */
	private static int len = 110, x1, y1, x2, y2;
	private String[] mainOpt = {"Analysis of Argument","Analysis of Issue","Help"}, 
	subOpt = {"Select a Topic","Search by Keywords","Randomly Allocate"};
	/**
	 * Directory holding both cache files, fixed once in the static block.
	 */
	private static String cacheFile;
	private static final String issueCachePath, argumentCachePath;
	public static final JLabel HELP_LABEL;
	public static final String CACHE_ENV_VARIABLE = "GRE340";
	/**
	 * Maps SelectDialog.AI or AA to the ids already stored for that type; a type has no key until
	 * its file is read or updateAndSave first adds an id.
	 */
	public static Map<Integer, Set<Integer>> storage;



	/**
	 * Runs once when the class loads, before any window exists, so both cache files are read up
	 * front.
	 */
	static
	{
		// The variable is used only when it names an existing directory; otherwise the working
		// directory is used, which is what new File("") resolves to.
		String customizeLocation = System.getenv(CACHE_ENV_VARIABLE);
		if(customizeLocation != null && customizeLocation.trim() != null && Files.isDirectory(Paths.get(customizeLocation)))
			cacheFile = new File(customizeLocation).getAbsolutePath();
		else
			cacheFile = new File("").getAbsolutePath();

		// Built after cacheFile is resolved because the help text embeds that directory.
		HELP_LABEL = new JLabel("<html>Thanks for using GRE AWA Sim. "
			+ "Hope you enjoy it!<br /><br /><strong>1. Exam mode</strong><br />A little trick for the writing practice:<br />Ctrl+P: pause the timer.<br />Ctrl+R: restart the timer.<br />Please <b>DO NOT</b> use them unless necessary because"
			+" you cannot pause during the real"
			+" test.<br /><br /><strong>2. Integrate with testbig for rating purpose</strong><br />check <strong>Rating Online</strong> button or click hyperlink on <strong>\"export work\"</strong> button <br /><br /><br /><strong>3. Local filer location</strong><br />"
			+ "check text file in <strong>" + cacheFile + "</strong> <br />[or set your environment variable"
			+ CACHE_ENV_VARIABLE + "]<br/></html>");
		// Must exist before the prepareStorage calls below, which put into it.
		storage = new HashMap<>();
		issueCachePath = String.format("%s%s%s", cacheFile, File.separator, "issue.dat");
		argumentCachePath = String.format("%s%s%s", cacheFile, File.separator, "argument.dat");

		prepareStorage(issueCachePath, SelectDialog.AI);
		prepareStorage(argumentCachePath, SelectDialog.AA);


	}

	/**
	 * Reads one integer per line into a set under the given type key. A missing file leaves no
	 * key, and an IOException is swallowed so startup continues with no stored ids for that type.
	 * A line that is not an integer makes parseInt throw, which this catch does not cover.
	 */
	private static void prepareStorage(String filename, int type)
	{
		if(Files.exists(Paths.get(filename)))
			try 
			{
				Set<Integer> value = Files.readAllLines(Paths.get(filename)).parallelStream().mapToInt(Integer::parseInt).boxed().collect(Collectors.toSet());
				storage.put(type, value);	
			} 
			catch (IOException e) {
				// an unreadable cache file is ignored
			}
	}

	/**
	 * Records id under type, then rewrites that type's whole file from the set, so after a
	 * successful call the file mirrors the set. A write failure reaches the caller after the set
	 * has already been updated.
	 */
	public static void updateAndSave(int id, int type) throws IOException
	{

		if(storage.containsKey(type))
		{
			// The set ignores duplicates anyway, so this check only skips a redundant add.
			if(!storage.get(type).contains(id))
				storage.get(type).add(id);
		}
		else
			storage.put(type, new HashSet<Integer>(){{add(id);}});

		// Any type other than AI is written to the argument file.
		File file = new File(type == SelectDialog.AI ? issueCachePath : argumentCachePath);
		// Opening without append truncates the file, so every id is rewritten in the set's
		// iteration order, not insertion order; try-with-resources closes the stream.
		try(FileOutputStream fileStream = new FileOutputStream(file))
		{
			OutputStreamWriter osw = new OutputStreamWriter(fileStream);
			for(Integer item : storage.get(type))	
			{
				osw.write(item + System.lineSeparator());
				osw.flush();
			}
		}
	}

	/**
	 * Returns a zero-based index below articleNumber, while stored ids are one-based. With no
	 * stored ids the pick is uniform. Otherwise it picks uniformly among ids not yet stored, and
	 * falls back to a uniform pick once every id is stored. articleNumber must be positive or
	 * nextInt throws.
	 */
	public static int randomArticleIndexFromSeed(int type, int articleNumber)
	{
		int id = new Random().nextInt(articleNumber);

		// prefer articles whose ids are not yet stored
		if(storage.containsKey(type) && storage.get(type).size() > 0)
		{
			List<Integer> candidate = new ArrayList<>();
			// Example: articleNumber 5 with stored {1,3} gives candidates [2,4,5]; random index 1
			// picks id 4, which is returned as index 3.
			for (int i = 1; i < articleNumber + 1; ++i) 
				if(!storage.get(type).contains(i))
					candidate.add(i);
			int index = -1;
			if(candidate.size() != 0)
				index = new Random().nextInt(candidate.size());
			else
				index = new Random().nextInt(articleNumber);
			
			// Converts the one-based id back to zero-based; in the fallback, index is already
			// zero-based.
			id = candidate.size() != 0 ? candidate.get(index) - 1 : index;
		}
		return id;
	}

	public MainFrame()
	{
		// The null layout below means every child is placed by setBounds in pixel coordinates, the
		// same frame afterClickRadioBt uses for the connector.
		JPanel bg = new JPanel(){
			// The image is read and rescaled on every paint, and the connector is drawn afterwards
			// so the background never hides it. A failed read ends the process with status -1.
			@Override
			public void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				try {
					BufferedImage img = ImageIO.read(getClass().getResource("/img/background.png"));
					Image dimg = img.getScaledInstance(getWidth(), getHeight(), Image.SCALE_SMOOTH);
					g2.drawImage(new ImageIcon(dimg).getImage(), 0, 0, null);
					g2.setStroke(new BasicStroke(2f));
					g2.setPaint(Color.WHITE);
					g2.drawLine(x1, y1, x2, y2);

				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
			}
		};
		bg.setLayout(null);
		add(bg);
		
		JButton exitBt = makeButton("",new String[]{"exit_main.png","exit_over.png","exit_down.png"},
			null, null, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					int closed = JOptionPane.showConfirmDialog(bg, "Exit the Application?",
						"Exit Application", JOptionPane.YES_NO_OPTION);
					// With YES_NO_OPTION the Yes answer returns YES_OPTION, which has the same
					// value as OK_OPTION.
					if(closed==JOptionPane.OK_OPTION) System.exit(0);
				}
			});
		exitBt.setBounds(5,530,87,31);
		bg.add(exitBt);
		JLabel logo = new JLabel("GRE AWA Simulator V1.3");
		logo.setFont(new Font("Times New Roman", Font.BOLD, 18));
		logo.setForeground(Color.WHITE);
		logo.setBounds(500, 500, 240, 30);
		bg.add(logo);
		logo = new JLabel("Alex Moreau & Jamie Holt (Revised)");
		logo.setForeground(Color.WHITE);
		logo.setBounds(490, 535, 300, 35);
		bg.add(logo);
		logo = new JLabel("<html><center>All rights reserved. "
			+ "This product is free of charge. This product may not be"
			+ " resold, repackaged, or redistributed.<br /> Use permitted "
			+ "only under license; for personal use only.</center></html>",JLabel.CENTER);
		logo.setFont(new Font("Arial", Font.PLAIN, 11));
		logo.setForeground(Color.WHITE);
		logo.setBounds(0, 565, 800, 35);
		bg.add(logo);

		// Content area whose children are swapped each time a radio button is chosen; its left
		// edge is the connector's right end.
		JPanel rightP = new JPanel();
		rightP.setBounds(400,195,340,190);
		rightP.setBackground(new Color(64, 46 ,74));
		rightP.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
		bg.add(rightP);

		Font rbFont = new Font("Tahoma", Font.BOLD, 19);
		// Keeps exactly one of the three radio buttons selected once any is chosen, which
		// afterClickRadioBt relies on to find the connector's bounds.
		final ButtonGroup btGrp = new ButtonGroup();

		JRadioButton jrb1 = makeRadioButton(mainOpt[0], new String[]{"box.png","boxRollOver.png","boxPressed.png"},
			rbFont, 
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Runs first so the connector endpoints are already updated when bg.repaint
					// runs at the end of this handler.
					afterClickRadioBt(btGrp.getElements(), new Color[]{Color.YELLOW, Color.WHITE}, rightP);
					rightP.removeAll();
					// A one-cell grid makes linkWrapper fill rightP, and the empty border insets
					// the links 20 pixels from the top and 25 from the left.
					rightP.setLayout(new GridLayout(1, 1));
					JPanel linkWrapper  = new JPanel();
					linkWrapper.setLayout(new BoxLayout(linkWrapper, BoxLayout.Y_AXIS));
					linkWrapper.setBorder(BorderFactory.createEmptyBorder(20, 25, 0, 0));
					linkWrapper.setOpaque(false);

					JLabel link = makeLink(subOpt[0], rbFont, new MouseAdapter(){
						@Override
						public void mouseClicked(MouseEvent me)
						{
							// SelectDialog is modal, so setVisible blocks here until it closes.
							new SelectDialog(MainFrame.this, mainOpt[0], SelectDialog.AA, SelectDialog.SELECT).setVisible(true);	
						}
					});
					linkWrapper.add(link);		
					linkWrapper.add(Box.createRigidArea(new Dimension(0, 20)));

					
					link = makeLink(subOpt[1], rbFont, new MouseAdapter(){

						@Override
						public void mouseClicked(MouseEvent me)
						{
							new SelectDialog(MainFrame.this, mainOpt[0], SelectDialog.AA, SelectDialog.SEARCH).setVisible(true);	
						}
					});
					linkWrapper.add(link);		
					linkWrapper.add(Box.createRigidArea(new Dimension(0, 20)));

					link = makeLink(subOpt[2], rbFont, new MouseAdapter(){

						@Override
						public void mouseClicked(MouseEvent me)
						{
							// Picks a random entry of the argument type and passes both halves of
							// the pair and the type to AWAFrame.
							Pair<String, String> option = DialogPanel.getRandomTopic(SelectDialog.AA);
							new AWAFrame(MainFrame.this, option.getLeft(), option.getRight(), SelectDialog.AA);
						}
					});
					linkWrapper.add(link);
					rightP.add(linkWrapper);	
					// revalidate lays out the new links. Repainting bg rather than rightP also
					// redraws the connector, which is painted on bg.
					rightP.revalidate();
					bg.repaint();
					
				}
			});
		JRadioButton jrb2 = makeRadioButton(mainOpt[1], new String[]{"box.png","boxRollOver.png","boxPressed.png"},
			rbFont, 
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Same flow as the argument handler above, with SelectDialog.AI passed in
					// place of AA.
					afterClickRadioBt(btGrp.getElements(), new Color[]{Color.YELLOW, Color.WHITE}, rightP);
					rightP.removeAll();	
					rightP.setLayout(new GridLayout(1,1));
					JPanel linkWrapper  = new JPanel();
					linkWrapper.setLayout(new BoxLayout(linkWrapper, BoxLayout.Y_AXIS));
					linkWrapper.setBorder(BorderFactory.createEmptyBorder(20, 25, 0, 0));
					linkWrapper.setOpaque(false);
					JLabel link = makeLink(subOpt[0], rbFont, new MouseAdapter(){
						@Override
						public void mouseClicked(MouseEvent me)
						{
							new SelectDialog(MainFrame.this, mainOpt[1], SelectDialog.AI, SelectDialog.SELECT).setVisible(true);	
						}
					});
					linkWrapper.add(link);		
					linkWrapper.add(Box.createRigidArea(new Dimension(0, 20)));

					link = makeLink(subOpt[1], rbFont, new MouseAdapter(){

						@Override
						public void mouseClicked(MouseEvent me)
						{
							new SelectDialog(MainFrame.this, mainOpt[1], SelectDialog.AI, SelectDialog.SEARCH).setVisible(true);	
						}
					});
					linkWrapper.add(link);		
					linkWrapper.add(Box.createRigidArea(new Dimension(0, 20)));

					link = makeLink(subOpt[2], rbFont, new MouseAdapter(){

						@Override
						public void mouseClicked(MouseEvent me)
						{
							Pair<String, String> option = DialogPanel.getRandomTopic(SelectDialog.AI);
							new AWAFrame(MainFrame.this, option.getLeft(), option.getRight(), SelectDialog.AI);
						}
					});
					linkWrapper.add(link);	
					rightP.add(linkWrapper);	
					rightP.revalidate();
					bg.repaint();
				}
			});
		JRadioButton jrb3 = makeRadioButton(mainOpt[2], new String[]{"box.png","boxRollOver.png","boxPressed.png"},
			rbFont, 
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Help option: one link shows a help dialog and the other opens a page in the
					// browser.
					afterClickRadioBt(btGrp.getElements(), new Color[]{Color.YELLOW, Color.WHITE}, rightP);
					rightP.removeAll();
					rightP.setLayout(new GridLayout(1,1));
					JPanel linkWrapper  = new JPanel();
					linkWrapper.setLayout(new BoxLayout(linkWrapper, BoxLayout.Y_AXIS));
					linkWrapper.setBorder(BorderFactory.createEmptyBorder(20, 25, 0, 0));
					linkWrapper.setOpaque(false);

					JLabel link = makeLink("Help Content", rbFont, new MouseAdapter(){
						// Reacts on press rather than click and builds a fresh panel each time. A
						// Swing component has one parent, so adding the shared HELP_LABEL here
						// moves it out of any earlier help panel.
						@Override
						public void mousePressed(MouseEvent me)
						{
							JPanel textP = new JPanel();
							textP.setLayout(new BoxLayout(textP, BoxLayout.PAGE_AXIS));
							JLabel label1 = new JLabel("<html>GRE AWA Simulator V1.3<br/>By Alex Moreau & Jamie Holt (Revised)</html>");
							JPanel leftP = new JPanel();
							leftP.add(label1);
							leftP.add(HELP_LABEL);
							textP.add(leftP);
							JPanel linkP = new JPanel();
							JLabel label2 = new JLabel("<html><u>https://www.testbig.com/</u></html>");
							label2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
							label2.addMouseListener(new MouseAdapter(){
								@Override
								public void mouseClicked(MouseEvent me)
								{
									BareBonesBrowserLaunch.openURL("https://www.testbig.com/");
								}
							});
							JLabel label3 = new JLabel("Rating online ");
							label2.setForeground(Color.YELLOW);
							linkP.add(label3);
							linkP.add(label2);
							textP.add(linkP);

							JPanel linkP1 = new JPanel();
							JLabel label4 = new JLabel("<html><u>http://cloud.toolkit.example:8085/gre-analytical-writing-toolkit/</u></html>");
							label4.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
							label4.addMouseListener(new MouseAdapter(){
								@Override
								public void mouseClicked(MouseEvent me)
								{
									BareBonesBrowserLaunch.openURL("http://cloud.toolkit.example:8085/gre-analytical-writing-toolkit/");
								}
							});
							JLabel label5 = new JLabel("Get help from ");
							label4.setForeground(Color.YELLOW);
							linkP1.add(label5);
							linkP1.add(label4);
							textP.add(linkP1);

							JOptionPane.showMessageDialog(MainFrame.this, textP, "Help",JOptionPane.INFORMATION_MESSAGE);		
						}
					});
					linkWrapper.add(link);					
					linkWrapper.add(Box.createRigidArea(new Dimension(0, 20)));

					link = makeLink("Visit Here", rbFont, new MouseAdapter(){

						@Override
						public void mouseClicked(MouseEvent me)
						{
							BareBonesBrowserLaunch.openURL("http://www.homepage.example/");
						}
					});
					linkWrapper.add(link);		
					rightP.add(linkWrapper);
					rightP.revalidate();
					bg.repaint();
				}
			});
		
		// Group membership gives mutual exclusion; the buttons are added to rbPanel separately,
		// for layout only.
		btGrp.add(jrb1);
		btGrp.add(jrb2);
		btGrp.add(jrb3);

		// Three equal rows in a 300x140 area. Its top at y=210 is the offset afterClickRadioBt
		// adds to a button's bounds.
		JPanel rbPanel = new JPanel(new GridLayout(3,1));
		rbPanel.add(jrb1);
		rbPanel.add(jrb2);
		rbPanel.add(jrb3);
		rbPanel.setBounds(50, 210, 300, 140);
		rbPanel.setOpaque(false);
		bg.add(rbPanel);
	}

	/**
	 * imgURL holds three file names under /img/: normal, rollover and pressed icons. Text turns
	 * yellow on hover, gray while pressed, yellow again on release and white on exit. The border
	 * is painted only when bd is non-null.
	 */
	public static JButton makeButton(String text, String[] imgURL, Font font, Border bd, ActionListener lis)
	{
		JButton jb = new JButton(text, new ImageIcon(MainFrame.class.getResource("/img/"+imgURL[0])));
		jb.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("/img/"+imgURL[1])));
		jb.setRolloverEnabled(true);
		jb.setPressedIcon(new ImageIcon(MainFrame.class.getResource("/img/"+imgURL[2])));
		jb.setOpaque(false);
		jb.setContentAreaFilled(false);
		jb.setBorderPainted(bd!=null);
		jb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jb.setForeground(Color.WHITE);
		changeColorOver(jb, new Color[]{Color.YELLOW, Color.WHITE, Color.GRAY}, 1);
		if(font!=null) jb.setFont(font);
		jb.setFocusPainted(false);
		jb.setBorder(bd);
		jb.addActionListener(lis);
		return jb;
	}

	/**
	 * The pressed icon doubles as the selected icon, so the chosen button keeps its pressed look.
	 * Only two colors are passed, so there is no press color and a selected button keeps the hover
	 * color.
	 */
	public static JRadioButton makeRadioButton(String text, String[] imgURL, Font font, ActionListener lis)
	{
		JRadioButton jrb = new JRadioButton(text, new ImageIcon(MainFrame.class.getResource("/img/"+imgURL[0])));
		jrb.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("/img/"+imgURL[1])));
		jrb.setRolloverEnabled(true);
		ImageIcon pressOver = new ImageIcon(MainFrame.class.getResource("/img/"+imgURL[2]));
		jrb.setPressedIcon(pressOver);
		jrb.setSelectedIcon(pressOver);
		jrb.setOpaque(false);
		jrb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jrb.setForeground(Color.WHITE);
		changeColorOver(jrb, new Color[]{Color.YELLOW, Color.WHITE}, 1);
		if(font!=null) jrb.setFont(font);
		jrb.setFocusPainted(false);
		jrb.addActionListener(lis);
		return jrb;
	}

	/**
	 * The empty 2-pixel bottom border reserves the room the yellow underline takes on hover, so
	 * the label's size and the layout do not shift. The hover listener is added before lis, and
	 * both receive the same events.
	 */
	public static JLabel makeLink(final String text, Font font, MouseListener lis)
	{
		final JLabel jl = new JLabel(text);
		jl.setFont(font);
		jl.setForeground(Color.WHITE);
		jl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jl.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));

		jl.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseEntered(MouseEvent me)
			{
				jl.setForeground(Color.YELLOW);
				jl.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.YELLOW));
			}
			@Override
			public void mouseExited(MouseEvent me)
			{
				jl.setForeground(Color.WHITE);
				jl.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
			}

		});
		jl.addMouseListener(lis);
		return jl;
	}

	/**
	 * pos 1 recolors the foreground; any other value recolors the background. c[0] is set on enter
	 * and c[1] on exit unless the button is selected, so a selected radio button keeps its
	 * highlight. A third color, when given, shows while pressed, and c[0] returns on release.
	 */
	private static void changeColorOver(final AbstractButton jc, final Color[] c, final int pos)
	{
		jc.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseEntered(MouseEvent me)
			{
				if(pos==1) jc.setForeground(c[0]); else jc.setBackground(c[0]);

			}
			@Override
			public void mouseExited(MouseEvent me)
			{
				if(!jc.isSelected()) {if(pos==1) jc.setForeground(c[1]); else jc.setBackground(c[1]);}			
			}
		});
		if(c.length>2) jc.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent me)
			{
				if(pos==1) jc.setForeground(c[2]); else jc.setBackground(c[2]);
			}
			@Override
			public void mouseReleased(MouseEvent me)
			{
				if(pos==1) jc.setForeground(c[0]); else jc.setBackground(c[0]);
			}
		});
	}

	/**
	 * Precondition: one button in the group is selected, else rec stays null and reading rec.y
	 * throws. Colors the selected button c[0] and the rest c[1]. It then sets the connector to run
	 * from len pixels left of jp's left edge to that edge, at the vertical middle of the selected
	 * button.
	 */
	private static void afterClickRadioBt(Enumeration<AbstractButton> all,final Color[] c, final JPanel jp)
	{
		Rectangle rec = null;
		while(all.hasMoreElements()){
			JRadioButton jbt = (JRadioButton) all.nextElement();
			if (jbt.isSelected()){
				jbt.setForeground(c[0]);
				rec=jbt.getBounds();
			} else jbt.setForeground(c[1]);
		}
		x2=jp.getX();
		// rec is relative to rbPanel, so adding that panel's top of 210 converts it to bg
		// coordinates. For example, a button at y=46 with height 46 gives y=210+46+23=279, and
		// with rightP at x=400 the line runs from x=290 to 400.
		x1=x2-len; y1=y2=210+rec.y+rec.height/2;
	}
}
