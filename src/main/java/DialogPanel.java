/*
 * Builds the topic-picker panel that sits inside a dialog and lets the user choose one essay
 * topic, either by typing a topic number and picking from a numbered list, or by keyword search
 * with an optional case-insensitive mode. Every search first calls getArticles, which re-parses
 * the AI or AA XML resource into shared static fields. Results are rebuilt inside resultList by
 * updateResult or searchResult. Each selection path stores the topic text and Id caption in
 * selected and selectedId, and the OK button later passes them to a new AWAFrame. getRandomTopic
 * reads the same data without any panel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.tuple.Pair;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Entry point for user selects topic. Can search by keyword or topic ID.
 *
 */
@SuppressWarnings("serial")
class DialogPanel extends JPanel {
	
	/**
	 * Number of punctuation or space characters, not words, after which addHtmlNewLineForQuestion
	 * inserts a line break in the tooltip.
	 */
	public static final int WORD_COUNT_FOR_SPLIT = 15;
	private JDialog parentDialog;
	/**
	 * doc, articles and awas are static and are overwritten by every getArticles call, so all
	 * panels and getRandomTopic share the most recently parsed file.
	 */
	private static Document doc;
	private static NodeList articles;
	private static Node awas;
	/**
	 * Bit 0 picks the file (0 AI, 1 AA) and bit 1 picks the keyword-search layout; the code masks
	 * it with & 1 and & 2 wherever it needs one of them.
	 */
	private int panelNo;
	private JFrame owner;
	/**
	 * Id caption and full topic text ("content\n\nquestion") of the current choice; both stay null
	 * until updateResult or a search result click sets them, and the OK button reads them.
	 */
	private String selectedId;
	private String selected;
	/**
	 * Vertical box on the right whose children are fully replaced on each number lookup or keyword
	 * search.
	 */
	private JPanel resultList;
	
	// writing directions mapped to their short category names
	private Map<String, String> stdCategories = new HashMap<String, String>() {
		{
			put("Write a response in which you discuss what specific evidence is needed to evaluate the argument and explain how the evidence would weaken or strengthen the argument.",
					"Evidence");
			put("Write a response in which you discuss one or more alternative explanations that could rival the proposed explanation and explain how your explanation(s) can plausibly account for the facts presented in the argument.",
					"Explanation");
			put("Write a response in which you discuss what questions would need to be answered in order to decide whether the recommendation is likely to have the predicted result. Be sure to explain how the answers to these questions would help to evaluate the recommendation.",
					"Question");
			put("Write a response in which you examine the stated and/or unstated assumptions of the argument. Be sure to explain how the argument depends on these assumptions and what the implications are for the argument if the assumptions prove unwarranted.",
					"Assumption");
			put("Write a response in which you discuss the extent to which you agree or disagree with the statement and explain your reasoning for the position you take. In developing and supporting your position, you should consider ways in which the statement might or might not hold true and explain how these considerations shape your position.",
					"Ways");
			put("Write a response in which you discuss the extent to which you agree or disagree with the claim. In developing and supporting your position, be sure to address the most compelling reasons and/or examples that could be used to challenge your position.",
					"Rival");
			put("Write a response in which you discuss the extent to which you agree or disagree with the claim and the reason on which that claim is based.",
					"Reason/Claim");
			put("Write a response in which you discuss which view more closely aligns with your own position and explain your reasoning for the position you take. In developing and supporting your position, you should address both of the views presented.",
					"Two Views");
			put("Write a response in which you discuss the extent to which you agree or disagree with the recommendation and explain your reasoning for the position you take. In developing and supporting your position, describe specific circumstances in which adopting the recommendation would or would not be advantageous and explain how these examples shape your position.",
					"Suggestion 1");
			put("Write a response in which you discuss your views on the policy and explain your reasoning for the position you take. In developing and supporting your position, you should consider the possible consequences of implementing the policy and explain how these consequences shape your position.",
					"Suggestion 2");
		}
	};

	/**
	 * Creates the topic selection panel
	 * @param jd dialog
	 * @param owner select dialog
	 * @param panelNo bit 0 selects the type (0:AI 1:AA), bit 1 selects keyword search
	 */
	public DialogPanel(JDialog jd, JFrame owner, int panelNo) {
		super(new BorderLayout());
		this.owner = owner;
		this.panelNo = panelNo;
		parentDialog = jd;
		// The panel adds itself to the dialog, so callers only construct it and do not add it
		// again.
		parentDialog.add(this);

		this.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));

		// south
		JPanel bottomP = new JPanel();
		bottomP.setLayout(new BoxLayout(bottomP, BoxLayout.X_AXIS));
		
		
		JButton okBt = MainFrame.makeButton("OK", new String[] {
				"ok.png", "okRollOver.png", "okPressed.png" }, AWAFrame.btFont, null, new ActionListener(){
			
			/**
			 * When ok button is clicked, close the dialog and hide the frame.
			 * Then create new writing frame
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Without a stored topic there is nothing to hand to the writing frame, so the
				// dialog stays open and only a warning is shown.
				if(selected == null) {
					JOptionPane.showMessageDialog(parentDialog, "Please select a topic and then press 'OK'." , "Error" ,JOptionPane.WARNING_MESSAGE);
					return;
				}
				// The dialog is disposed and the owner hidden before the writing frame is created,
				// so only the new frame remains visible.
				parentDialog.dispose();
				owner.setVisible(false);
				// Only bit 0 of panelNo is passed on, which is the AI/AA type; the search-mode bit
				// does not matter to the writing frame.
				new AWAFrame(owner, selected, selectedId, DialogPanel.this.panelNo & 1);
			}
		});

		JButton cancelBt = MainFrame.makeButton("Cancel", new String[] {
				"cancel.png", "cancelRollOver.png", "cancelPressed.png" }, AWAFrame.btFont, null, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				parentDialog.dispose();
			}
		});
		
		//hot key O and C
		okBt.setMnemonic('O');
		cancelBt.setMnemonic('C');
		
		bottomP.add(Box.createHorizontalGlue());
		bottomP.add(okBt);
		bottomP.add(Box.createHorizontalStrut(10));
		bottomP.add(cancelBt);
		bottomP.add(Box.createHorizontalStrut(15));
		bottomP.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		bottomP.setOpaque(false);
		
		add(bottomP, BorderLayout.SOUTH);
		
		// center
		JPanel centerP = new JPanel();
		centerP.setLayout(new BoxLayout(centerP, BoxLayout.X_AXIS));
		centerP.setOpaque(false);
		centerP.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));

		
		add(centerP, BorderLayout.CENTER);
		
		
		// right panel
		JPanel rightP = new JPanel();
		rightP.setLayout(new BoxLayout(rightP, BoxLayout.Y_AXIS));
		rightP.setBorder(BorderFactory.createLineBorder(Color.WHITE, 10));
		rightP.setPreferredSize(new Dimension(670, 400));
		rightP.setMaximumSize(new Dimension(670, 400));
		
	
		// The list model only wraps the instruction label; firstElement takes it back out so it
		// shows in resultList until the first lookup or search clears it.
		DefaultListModel dlm = new DefaultListModel();
		dlm.addElement(getCustLabel("<html>Search on the left and then select one of the results shown here.<br />Then click 'OK' to proceed.<br /> <br/><b>Note:</b> Timer will start immediately after 'OK' is clicked.</html>"));
		
		resultList = new JPanel();
		resultList.setLayout(new BoxLayout(resultList, BoxLayout.PAGE_AXIS));
		resultList.setOpaque(false);
		resultList.add((JLabel) dlm.firstElement());
		
		JScrollPane tmpScrP = new JScrollPane(resultList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tmpScrP.setOpaque(false);
		tmpScrP.getViewport().setOpaque(false);
		rightP.add(tmpScrP);
		
		// Bit 1 clear gives the topic-number panel, and bit 1 set gives the keyword panel; the
		// result area on the right is the same in both cases.
		if((panelNo & 2) == 0) {
			centerP.add(selectPanel());
		}
		else {
			centerP.add(searchPanel());
		}
		centerP.add(Box.createRigidArea(new Dimension(15, 0)));
		centerP.add(rightP);
	}

	/**
	 * Get random article from the given xml file
	 * @param type 0 or 1 if 0, article is AI text otherwise article is AA text
	 * @return topic text (content and question) and topic Id
	 */
	public static Pair<String, String> getRandomTopic(byte type) {

		// Called first so the static articles field matches this type before its length bounds the
		// random index.
		getArticles(type);
		int itemId = MainFrame.randomArticleIndexFromSeed(type, articles.getLength());
		Element article = (Element) articles.item(itemId);
		// The text joins content and question with a blank line, the same format updateResult
		// stores in selected, so both paths feed AWAFrame identically.
		String Id = generateId(article);
		String selected = ((CharacterData) article.getElementsByTagName("content")
				.item(0).getFirstChild()).getData();
		selected += "\n\n" + ((CharacterData) article.getElementsByTagName("question")
				.item(0).getFirstChild()).getData();
		
		return Pair.of(selected, Id);
	}
	
	/**
	 * Generate Id caption 
	 * @param article
	 * @return
	 */
	private static String generateId(Element article) {
		// For an article with id="7" and weichenid="21" this gives "Id: 7 (Wid: 21)"; searchResult
		// also uses this caption as part of its map keys.
		return "Id: " 
				+ article.getAttribute("id") 
				+ " (Wid: " 
				+ article.getAttribute("weichenid") 
				+ ")";
	}
	
	/**
	 * Does user know the topic number? then use it.
	 *
	 * @return select topic panel
	 */
	private JPanel selectPanel() {
		JPanel leftP = new JPanel(new BorderLayout());
		JPanel searchWr = new JPanel(new BorderLayout());
		JPanel searchP = new JPanel(new GridLayout(1, 1));

		// label
		JLabel jl = new JLabel("Topic No: ");
		jl.setFont(SelectDialog.panelFt);
		jl.setForeground(Color.WHITE);
		searchP.add(jl);
		
		// text field
		JTextField textIn = new JTextField(3);
		textIn.setFont(SelectDialog.panelFt);
		textIn.setBorder(null);
		searchP.add(textIn);
		
		
		searchP.setOpaque(false);
		searchP.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		searchWr.add(searchP, BorderLayout.NORTH);
		


		// search button
		searchP = new JPanel();
		JButton sBt = MainFrame.makeButton("Search",
				new String[] { "answerkey.png",
						"answerkey_over.png", "answerkey_down.png" },
						AWAFrame.btFont.deriveFont(14.0f), 
						BorderFactory.createLineBorder(Color.WHITE, 2), new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								String num = textIn.getText().trim();
								// Only plain digits pass, so "-3" or "4a" are rejected here, while
								// "0" passes and becomes index -1, which updateResult reports as
								// out of range.
								if(!num.matches("\\d+")) {
									JOptionPane.showMessageDialog(DialogPanel.this, "Please input a number", "Error", JOptionPane.WARNING_MESSAGE);
									textIn.setText("");
									return;
								}
								// Topic numbers are one-based, so typing 5 shows the article at
								// index 4.
								updateResult(getArticles(DialogPanel.this.panelNo & 1), Integer.parseInt(num) - 1);
							}
						});
		
		textIn.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter in the field reuses the button's action, so both run the same
					// validation.
					sBt.doClick();
				}
			}
		});
		
		searchP.add(sBt);
		searchP.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 15));
		searchP.setOpaque(false);
		searchWr.add(searchP, BorderLayout.EAST);
		searchWr.setBorder(BorderFactory.createLineBorder(Color.WHITE, 10));
		
		leftP.add(searchWr, BorderLayout.NORTH);
		// The numbered list fills the space below the search row, and clicking an entry shows that
		// topic through updateResult.
		leftP.add(new JScrollPane(getTopics()), BorderLayout.CENTER);
		return leftP;
	}
	
	/**
	 * Search by keyword
	 * @return keyword search panel
	 */
	private JPanel searchPanel() {

		JPanel leftP = new JPanel(new BorderLayout());
		leftP.setOpaque(false);
		
		/* create case insensitive option */
		JPanel searchAdvP = new JPanel(new GridLayout(1, 1));
		
		JCheckBox caseSel = new JCheckBox("Case Insensative", false);
		caseSel.setForeground(Color.WHITE);
		caseSel.setOpaque(false);
		searchAdvP.add(caseSel);
		searchAdvP.setBorder(BorderFactory.createLineBorder(Color.WHITE, 10));

		/* create keyword search */
		JPanel searchWr = new JPanel(new BorderLayout());
		JPanel searchP = new JPanel(new GridLayout(3, 1));

		// label
		JLabel jl = new JLabel("Keyword: ");
		jl.setFont(SelectDialog.panelFt);
		jl.setForeground(Color.WHITE);
		searchP.add(jl);

		// text field
		JTextField textIn = new JTextField(14);
		textIn.setBorder(null);
		searchP.add(textIn);

		// show advance option
		String[] labelTog = { "+ Advanced", "- Advanced" };
		JLabel advanceOpt = new JLabel(labelTog[0]);
		advanceOpt.setForeground(Color.WHITE);
		advanceOpt.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		advanceOpt.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				JLabel lb = (JLabel) e.getSource();
				if (lb.getText().equals(labelTog[0])) {
					lb.setText(labelTog[1]);
					leftP.add(searchAdvP, BorderLayout.CENTER);
				} else {
					lb.setText(labelTog[0]);
					leftP.remove(searchAdvP);
				}
				leftP.repaint();
				leftP.revalidate();
			}

			@Override
			public void mouseEntered(MouseEvent me) {
				JLabel lb = (JLabel) me.getSource();
				lb.setForeground(Color.YELLOW);
			}

			@Override
			public void mouseExited(MouseEvent me) {
				JLabel lb = (JLabel) me.getSource();
				lb.setForeground(Color.WHITE);
			}
			
		});
		searchP.add(advanceOpt);
		searchP.setOpaque(false);
		searchP.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		searchWr.add(searchP, BorderLayout.NORTH);

		// search button
		searchP = new JPanel();
		JButton sBt = MainFrame.makeButton("Search",
				new String[] { "answerkey.png",
						"answerkey_over.png", "answerkey_down.png" },
						AWAFrame.btFont.deriveFont(14.0f), 
						BorderFactory.createLineBorder(Color.WHITE, 2), new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
									// Each whitespace-separated word becomes a fragment of one
									// regex, so "city park" gives ".*city.*park.*", which matches
									// text with "city" somewhere before "park"; an empty field
									// gives ".*.*", which matches every article.
									String[] words = textIn.getText().trim().split("\\s");
									String regexp = ".*";
									for(String w: words) {
										regexp += w + ".*";
									}
									
									// A one-element flag array sends searchResult into its case 1
									// branch, where the flag chooses case-insensitive or exact
									// matching.
									searchResult(getArticles(DialogPanel.this.panelNo & 1), regexp, new boolean[] {caseSel.isSelected()});
							}
						});
		searchP.add(sBt);
		
		textIn.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					sBt.doClick();
				}
			}
		});

		searchP.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 15));
		searchP.setOpaque(false);
		searchWr.add(searchP, BorderLayout.EAST);
		searchWr.setBorder(BorderFactory.createLineBorder(Color.WHITE, 10));
		leftP.add(searchWr, BorderLayout.NORTH);
		return leftP;
	}
	
	/**
	 * Get all topics from the given type in file
	 * @param type 0 or 1 if 0, article is AI text otherwise article is AA text
	 * @return topics
	 */
	private static NodeList getArticles(int type) {
		// The type is mapped to a resource name, so 0 reads "/AI.xml" and 1 reads "/AA.xml" from
		// the classpath root, matched against SelectDialog's AI and AA constants.
		DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
		String filename = ""; // file name
		switch (type) {
		case SelectDialog.AI:
			filename = "AI";
			break;
		case SelectDialog.AA:
			filename = "AA";
			break;
		}
		try {
			// get register from xml file
			doc = docFac.newDocumentBuilder().parse(
					SelectDialog.class.getResourceAsStream("/" + filename
							+ ".xml"));

		} catch (Exception e) {
		}

		// Articles are looked up under the first awa element only.
		awas = doc.getElementsByTagName("awa").item(0);
		articles = ((Element) awas).getElementsByTagName("article");
		return articles;
	}
	
	/**
	 * Get all topics
	 * 
	 * @return a list of topics
	 */
	private JList getTopics() {
		DefaultListModel lsM = new DefaultListModel();
		final JList list = new JList(lsM);
		list.setFont(SelectDialog.panelFt);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Called for its side effect: it sets the static awas used just below and the static
		// articles read later by the selection listener.
		getArticles(this.panelNo & 1);

		// get all titles
		Node awaNo = ((Element) awas).
				getElementsByTagName("no").item(0);
		// The entry count comes from the text of the no element, not from the number of article
		// elements, so an entry past the last article leads to the range warning in updateResult.
		String num = ((CharacterData) awaNo.getLastChild()).getData();
		for (int i = 0; i < Integer.parseInt(num); i++) {
			lsM.addElement(i + 1);
		}

		// on select topic, showing its content
		list.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) {
				// getSelectedIndex returns -1 when no entry is selected, and updateResult treats
				// -1 as out of range.
				updateResult(articles, list.getSelectedIndex());
			}
		});
		return list;
	}
	
	/**
	 * These two patterns form a pair: the first wraps the Id caption in h5 tags, and the second, a
	 * reluctant match, strips that block again in recoverForQuestion.
	 */
	final String IdHtmlPattern = "<h5>%s</h5>";
	final String IdHtmlRegexPattern = "<h5>(.+?)</h5>";
	
	/**
	 * Wrap the question as html, breaking the line after every
	 * WORD_COUNT_FOR_SPLIT separators, and append the Id caption
	 * @param content question
	 * @param selectedId Id caption
	 * @return html tooltip text
	 */
	private String addHtmlNewLineForQuestion(String content, String selectedId) {
		StringBuilder refineContent = new StringBuilder();
		
		int newWordCounter = 0;
		int start = 0;
		
		// Every punctuation character and every space character counts as one separator, so "a, b"
		// has two separators: the comma and the space.
		Pattern pattern = Pattern.compile("\\p{Punct}|\\p{javaSpaceChar}");
		Matcher matcher = pattern.matcher(content);
		
		refineContent.append("<html><b>Writing direction:</b><br/>");
		
		while (matcher.find()) {	
			// The pre-increment always gives a positive value, so only the modulo decides. With
			// 15, the text up to and including the 15th separator is copied, a break follows, and
			// counting restarts from there; 32 separators give two breaks.
			if (++newWordCounter  > 0 && newWordCounter % WORD_COUNT_FOR_SPLIT == 0) {
				refineContent.append(content.substring(start, matcher.end()));
				refineContent.append("<br/>");
				start = matcher.end();
				newWordCounter = 0;
			}
		}
		
		// Copies whatever follows the last break, so text with fewer than 15 separators is copied
		// whole with no break.
		if (start < content.length()) {
			refineContent.append(content.substring(start));
		}
		
		// The Id caption is appended only when it has non-blank text; recoverForQuestion removes
		// it again.
		if (selectedId != null && selectedId.trim().length() > 0) {
			refineContent.append(String.format(IdHtmlPattern, selectedId));
		}
		
		refineContent.append("</html>");

		return refineContent.toString();
	}
	
	/**
	 * Extract question from cleaner html format
	 * @param htmlContent
	 * @return question
	 */
	private String recoverForQuestion(String htmlContent) {
		// Reverses addHtmlNewLineForQuestion: the breaks were inserted without dropping any
		// characters, so removing the prefix, the suffix, every break and the h5 Id block gives
		// back the plain question text that searchResult uses as a lookup key.
		String content = htmlContent.replaceAll("<html><b>Writing direction:</b><br/>", "");
		content = content.replaceAll("</html>", "");
		content = content.replaceAll("<br/>", "");
		content = content.replaceAll(IdHtmlRegexPattern, "");
		return content;
	}
	
	/**
	 * Show single topic 
	 * 
	 * @param articles
	 * @param index
	 */
	private void updateResult(NodeList articles, int index) {
		resultList.removeAll();
		// Indexes from a typed number or a list click are checked here; anything outside 0 to
		// length-1 shows a warning and a "No topic found." label instead.
		if (index>= 0 && index< articles.getLength()) {
			String itemText = "<html>";
			Element article = (Element) articles.item(index);
			selectedId = generateId(article);
			selected = ((CharacterData) article.getElementsByTagName("content")
					.item(0).getFirstChild()).getData();
			// The radio button shows only the content, with newlines turned into space-separated
			// br tokens that addBreak recognises, while selected goes on to add the question for
			// the writing frame.
			itemText += selected.replace("\n", " <br> ") + "</html>";
			selected += "\n\n" + ((CharacterData) article.getElementsByTagName("question")
					.item(0).getFirstChild()).getData();
			
			itemText = addBreak(itemText);
			
			JRadioButton control = MainFrame.makeRadioButton(itemText,
					new String[] { "box.png",
							"boxRollOver.png", "boxPressed.png" },
							SelectDialog.panelFt, null);
			
			// The question appears only as a wrapped tooltip carrying the Id caption.
			control.setToolTipText(addHtmlNewLineForQuestion(((CharacterData) article.getElementsByTagName("question")
					.item(0).getFirstChild()).getData(), selectedId));
			resultList.add(control);
		} else {
			JOptionPane.showMessageDialog(this, "The topic number is out of range." , "Error" ,JOptionPane.WARNING_MESSAGE);
			resultList.add(getCustLabel("No topic found."));
		}
		resultList.revalidate();
		resultList.repaint();
	}
	
	/**
	 * Search
	 * @param articles
	 * @param regexp
	 * @param attr
	 */
	private void searchResult(NodeList articles, String regexp, boolean[] attr) {
		resultList.removeAll();
		// topics maps (Id, (html content, question)) to the plain "content\n\nquestion" text;
		// categories maps (html content, question) to the question. HashMap iteration means
		// results are not listed in file order.
		Map<Pair<String, Pair<String, String>>, String> topics = new HashMap<>(5);
		Map<Pair<String, String>, String> categories = new HashMap(5);
		for(int i = 0; i < articles.getLength(); i++) {
			Element article = (Element) articles.item(i);
			String content = ((CharacterData) article.getElementsByTagName("content")
					.item(0).getFirstChild()).getData();
			boolean condi = false;
			// When the case flag is set, the case 1 branch matches lowercase content against the
			// lowercase regex and breaks. When it is not set, execution falls through into case 0
			// and matches case-sensitively, which is also what an empty flag array gets.
			switch(attr.length) {
			case 1:
				if(attr[0]){
					// Newlines are removed because "." does not match line terminators by default
					// and matches() must cover the whole string, so multi-line content would
					// otherwise fail every search.
					condi = (content.toLowerCase().replaceAll("\n", "").matches(regexp.toLowerCase()));
					break;
				}
			case 0:
				condi = (content.replaceAll("\n", "").matches(regexp));
			}
			if(condi) {
				// The button text is built the same way as in updateResult, with the same addBreak
				// wrapping, so the same html string later serves as the lookup key.
				String htmlContent = addBreak("<html>"+ content.replace("\n", " <br> ") + "</html>");
				String question = ((CharacterData) article.getElementsByTagName("question")
						.item(0).getFirstChild()).getData();
				String Id = generateId(article);
				Pair<String, String> contentToQuestion = Pair.of(htmlContent, question); 
				// The same (html content, question) pair keys both maps, which lets the click
				// handler rebuild the pair from the button and find its entry.
				categories.put(contentToQuestion, question);
				topics.put(Pair.of(Id, contentToQuestion), content + "\n\n" + question);
			}
		}
		
		// One-element array so the anonymous listeners can replace the shared current button; a
		// plain local would have to be effectively final.
		final JRadioButton [] curBt = new JRadioButton[1];
		
		for(Pair<String, Pair<String, String>> contents: topics.keySet()) {
			
			final String _Id = contents.getLeft();
			Pair<String, String> contentToQuestion = contents.getRight();
			final String _content = contentToQuestion.getLeft();
			
			JRadioButton tmpRadBt = MainFrame.makeRadioButton(_content, new String[] { "box.png",
					"boxRollOver.png", "boxPressed.png" }, SelectDialog.panelFt, new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								
								// The question comes back from the tooltip text and the content
								// from the action command, which Swing returns as the button text
								// when no command is set; together they rebuild the (content,
								// question) pair used as a key.
								JRadioButton tmpRadBt = (JRadioButton) e.getSource();
								
								String question = recoverForQuestion(tmpRadBt.getToolTipText());
								String content = e.getActionCommand();
								
								
								if(question == null 
										|| content == null) {
									throw new IllegalArgumentException("Potential bug to select question or content, both of fields mustn't be null");
								}
								
								// Clicking the previously chosen button toggles it off. This runs
								// that button's own listener, which briefly stores its topic in
								// selected, but the assignment further down runs afterwards, so
								// the newly clicked topic ends up stored.
								if(curBt[0] != null && curBt[0] != tmpRadBt) {
									curBt[0].doClick();
									curBt[0].setForeground(Color.WHITE);
								}
								curBt[0] = tmpRadBt;
								
								// Finds the stored plain text whose key holds the rebuilt pair;
								// get(0) takes the first match.
								String searchValue = topics.entrySet().parallelStream()
										.filter(s -> s.getKey().getRight().equals(Pair.of(content, question)))
										.map(s -> s.getValue())
										.collect(Collectors.toList())
										.get(0);
								
								selected = searchValue;
								if(selected == null) {
									throw new IllegalArgumentException("Potential bug to extract content of selected topic");
								}
								
								selectedId = _Id;
							}
				});
			
			// The tooltip shows the question wrapped every 15 separators, with the Id caption;
			// recoverForQuestion later reads the question back from it.
			tmpRadBt.setToolTipText(addHtmlNewLineForQuestion(categories.get(contentToQuestion), _Id));
			resultList.add(tmpRadBt);
			
			// A thin translucent strip, 3 pixels tall, separates consecutive results.
			JPanel colorP = new JPanel();
			colorP.setBackground(new Color(60,60,60,60));
			colorP.setPreferredSize(new Dimension(0, 3));
			resultList.add(colorP);
		}
		// No article matched, so a label replaces the empty list.
		if(topics.keySet().isEmpty()) {
			resultList.add(getCustLabel("No results"));
		}
		resultList.revalidate();
		resultList.repaint();
	}

	private static JLabel getCustLabel(String text) {
		JLabel instruc = new JLabel(text);
		instruc.setForeground(Color.WHITE);
		instruc.setFont(SelectDialog.panelFt);
		return instruc;
	}
	
	/**
	 * Make tokens for the given paragraph and then change the structure for it
	 * as new format that auto changes line after
	 * 
	 * @param input
	 * @return new structure of paragraph
	 */
	private static String addBreak(String input) {

		// Counts tokens per line and starts a new line after defaultLen tokens, so plain text
		// wraps at 9 words per line.
		String output = "";
		int i = 0;
		int defaultLen = 9;

		// when all words in one line
		String[] token = input.split(" ");
		for (String s : token) {
			// if reaches the max words then change the line
			if (i == defaultLen) {
				if(!s.equals("<br>")) {
					output += "<br />";
				}
				i = 1;
			} else {
				// An existing br already ends the line, so the count restarts at zero.
				if (s.equals("<br>"))
					i = 0;
				else
					i++;
			}
			output += s + " ";
		}
		return output;
	}
}
