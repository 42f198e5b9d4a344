package gui;

import board.Board;

import compiler.TinyCompiler;

import emulator.Emulator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * die Klasse, in der alle Elemente der Oberfläche erzeugt und angeordnet werden.
 *
 */

public class MainFrame extends JFrame implements ActionListener, KeyListener,MouseListener
{
	private static final long serialVersionUID = 4405387740099355279L;
	//die Referenzen zu Compiler und Emulator der Anwendung
	private TinyCompiler compiler;
	private Emulator emulator;
	//die GUI-Komponenten der Anwendung
	private Boardpanel boardpanel;
	private VGApanel vgapanel;
	private Puttypanel puttypanel;
	private Inputpanel inputpanel;
	private JNumberedTextArea outputpane0;
	private JNumberedTextArea outputpane1;
	private JNumberedTextArea statuspane;
	private JTabbedPane inoutputTabbedpane;
	private BoardValueViewPane boardvalueview;
	private Messagecenter messagecenter;
	//Das Werkzeugleiste mit Knoeppfe und versteckten Menüelemente
	private JToolBar toolbar;
	private JButton compilebutton;
	private JButton newemulatebutton;
	private JButton stepemulatebutton;
	private JButton resumeemulationbutton;
	private JButton stopemulationbutton;
	private JButton startemulationbutton;
	private JButton vgaviewbutton;
	private JMenuBar menubar;
	private JMenu filemenu;
	private JMenu optionsmenu;
	private JMenuItem newitem;
	private JMenuItem openitem;
	private JMenuItem saveitem;
	private JMenuItem saveasitem;
	private JMenuItem compileroutput;
	private JMenu outputformat;
	private ButtonGroup formatChooser;
	private JRadioButton hexFormat;
	private JRadioButton binFormat;
	private JMenu commentarysymbol;
	private ButtonGroup commentarysymbolchooser;
	private JRadioButton rhomb;
	private JRadioButton doubleslash;
	//die Klassen zur Anzeige der Dateienmanager-Fenstern
	private JFileChooser compilerChooser;
	private JFileChooser fileChooser;
	//Das PopMenu mit den Bearbeitungsoptionen
	private JPopupMenu popMenu;
	private JMenuItem itemCopy;
	private JMenuItem itemPaste;
	private JMenuItem itemUndo;
	private JMenuItem itemRedo;
	private JMenuItem itemComment;
	private JMenuItem itemUncomment;
	//Bild-Symbole zur Veranschaulichung des Emulationsstatuses
	private ImageIcon reddot;
	private ImageIcon greendot;
	private JLabel emulationstatuslabel;
	private GridBagLayout layout;
	private GridBagConstraints layoutconstraints;
	//Suchpfade der Eingabe-Dateien, Output-Optionen
	private String filePath;
	/**
	 * Null means no compiler output target has been chosen yet; a null filePath above means the
	 * editor holds an unnamed document.
	 */
	private String outputPath;
	/**
	 * Reflects only the last compileAction call. Export and new emulation read it right after
	 * compiling.
	 */
	private boolean compilationsucceed;
	/**
	 * Carries the result of the modal save dialog back to the New and Open branches.
	 */
	private boolean savesucceed;
	private boolean maxvgaview;
	
	/**
	 * Die Klasse stellt das Hauptfenster der Anwendung dar, in denen alle Komponenten erzeugt werden.
	 * 
	 * @param board das diese Frame zugehörige Board (kommt in Konstruktor)
	 * @param compiler das diese Frame zugehörige Compiler (kommt in Konstruktor)
	 * @param emulator der diese Frame zugehörige Emulator (kommt in Konstruktor)
	 */
	public MainFrame(Board board,TinyCompiler compiler,Emulator emulator){
		//Fenster-Titel
		super("Emulator");
		//Das Haupt-Panel erzeugen und dessen den Layout und die clippens setzen
		JPanel mainpanel = new JPanel();
		JScrollPane scrollpane=new JScrollPane(mainpanel);
		// Scrolls 20 pixels per unit instead of the small default step.
		scrollpane.getVerticalScrollBar().setUnitIncrement(20);
		this.add(scrollpane);
		layout = new GridBagLayout();
		layoutconstraints = new GridBagConstraints();
		mainpanel.setLayout(layout);
		// With a fixed preferred size, the scroll pane shows scroll bars once the window is
		// smaller than 1061x750.
		mainpanel.setPreferredSize(new Dimension(1061,750));
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.setVisible(true);
		//Referenzen-Initialisieren
		this.compiler = compiler;
		this.emulator = emulator;
		
		compilationsucceed=false;
		maxvgaview=false;
		
		//Die Bild-Symbole erstellen
		greendot = new ImageIcon(this.getClass().getResource("/images/greendot.png"));
		reddot = new ImageIcon(this.getClass().getResource("/images/reddot.png"));
		/**
		 * Console-Output Komponente bauen
		 */
		statuspane = new JNumberedTextArea("Status");
		statuspane.setAutoNumbering(false);
		statuspane.getNumberArea().setForeground(Color.RED);
		statuspane.getTextArea().setEditable(false);
		statuspane.setPreferredSize(new Dimension(200,100));
		// add copies the constraints, so this one object is reused for every component. Each block
		// sets all fields so no value carries over from the previous component.
		layoutconstraints.fill=GridBagConstraints.BOTH;
		layoutconstraints.anchor=GridBagConstraints.CENTER;
		// Main panel grid: the menu bar sits on row 0 across three columns and the editor tabs in
		// column 0 over rows 1 to 3. The component panel fills columns 1 and 2 over rows 1 and 2,
		// and the status pane is here on row 3.
		layoutconstraints.gridx=1;
		layoutconstraints.gridy=3;
		layoutconstraints.gridwidth=2;
		layoutconstraints.gridheight=1;
		layoutconstraints.weightx=0;
		layoutconstraints.weighty=0.5;
		mainpanel.add(statuspane, layoutconstraints);
		//die Comments-Center erzeugen und die Startmitteilung eintragen
		messagecenter = new Messagecenter(statuspane);
		messagecenter.addMessage(Messagecenter.WELCOMETEXT);
		/**
		 *Das Main-Panel mit Komponenten bauen
		*/
		JPanel componentpanel = new JPanel();
		//den Panel mit einem Gridbag-Layout einstellen
		componentpanel.setLayout(new GridBagLayout());
		//den Panel in die rechte Serie vom Hauptpanel legen
		layoutconstraints.fill=GridBagConstraints.BOTH;
		layoutconstraints.anchor=GridBagConstraints.CENTER;
		layoutconstraints.gridx=1;
		layoutconstraints.gridy=1;
		layoutconstraints.gridwidth=2;
		layoutconstraints.gridheight=2;
		layoutconstraints.weightx=0;
		layoutconstraints.weighty=0.5;
		mainpanel.add(componentpanel, layoutconstraints);
		//Die Boardpanel in den Componentpanel legen
		boardpanel = new Boardpanel(board);
		layoutconstraints.fill=GridBagConstraints.BOTH;
		layoutconstraints.anchor=GridBagConstraints.CENTER;
		layoutconstraints.gridx=0;
		layoutconstraints.gridy=0;
		layoutconstraints.gridwidth=1;
		layoutconstraints.gridheight=1;
		layoutconstraints.weightx=0;
		layoutconstraints.weighty=0;
		componentpanel.add(boardpanel, layoutconstraints);
		//Den VGA-Panel in den Componentpanel legen
		vgapanel = new VGApanel(board);
		layoutconstraints.fill=GridBagConstraints.NONE;
		layoutconstraints.anchor=GridBagConstraints.CENTER;
		layoutconstraints.gridx=1;
		layoutconstraints.gridy=0;
		layoutconstraints.gridwidth=1;
		layoutconstraints.gridheight=1;
		layoutconstraints.weightx=0;
		layoutconstraints.weighty=0;
		componentpanel.add(vgapanel, layoutconstraints);
		//Den Puttypanel im Componentpanel legen
		puttypanel = new Puttypanel(board);
		layoutconstraints.fill=GridBagConstraints.BOTH;
		layoutconstraints.anchor=GridBagConstraints.CENTER;
		layoutconstraints.gridx=1;
		layoutconstraints.gridy=1;
		layoutconstraints.gridwidth=1;
		layoutconstraints.gridheight=1;
		layoutconstraints.weightx=0;
		layoutconstraints.weighty=0.2;
		componentpanel.add(puttypanel, layoutconstraints);
		
		//Die Boardview Komponente erzeugen
		boardvalueview = new BoardValueViewPane(board,emulator,messagecenter);
		//Den diese_Wert_ansehens-Komponente in den Componentpanel legen
		layoutconstraints.fill=GridBagConstraints.BOTH;
		layoutconstraints.anchor=GridBagConstraints.CENTER;
		layoutconstraints.gridx=0;
		layoutconstraints.gridy=1;
		layoutconstraints.gridwidth=1;
		layoutconstraints.gridheight=1;
		layoutconstraints.weightx=0;
		layoutconstraints.weighty=0.2;
		componentpanel.add(boardvalueview, layoutconstraints);
		//Inputpanel erzeugen und auf den Inputpanel Mausklick und KeyListener verbinden
		inputpanel = new Inputpanel("Unnamed Document");
		inputpanel.addMouseListener(this);
		inputpanel.addKeyListener(this);
		outputpane0 = new JNumberedTextArea("");
		outputpane0.getTextArea().setEditable(false);
		outputpane1 = new JNumberedTextArea("");
		outputpane1.getTextArea().setEditable(false);
		//in der TaburaterPane fuegen
		inoutputTabbedpane = new JTabbedPane();
		inoutputTabbedpane.add("Eingabe", inputpanel);
		inoutputTabbedpane.add("Zwischencode", outputpane0);
		inoutputTabbedpane.add("Ausgabe", outputpane1);
		layoutconstraints.fill=GridBagConstraints.BOTH;
		layoutconstraints.anchor=GridBagConstraints.CENTER;
		layoutconstraints.gridx=0;
		layoutconstraints.gridy=1;
		layoutconstraints.gridwidth=1;
		layoutconstraints.gridheight=3;
		layoutconstraints.weightx=1;
		layoutconstraints.weighty=1;
		mainpanel.add(inoutputTabbedpane, layoutconstraints);
		//Die Toolbar bauen
			// die Komponenten erzeugen
			compilebutton = new JButton("Compile");
			compilebutton.addActionListener(this);
			JLabel vgaviewlabel = new JLabel("          VGA-View: ");
			vgaviewbutton = new JButton("Max/Min");
			vgaviewbutton.addActionListener(this);
			JLabel emulatelabel = new JLabel("          Emulation: ");
			newemulatebutton = new JButton("New");
			newemulatebutton.addActionListener(this);
			stepemulatebutton = new JButton("Next Step");
			stepemulatebutton.addActionListener(this);
			startemulationbutton = new JButton("Start");
			startemulationbutton.addActionListener(this);
			resumeemulationbutton = new JButton("Resume");
			resumeemulationbutton.addActionListener(this);
			stopemulationbutton = new JButton("Stop");
			stopemulationbutton.addActionListener(this);
			JLabel emulationrunninglabel = new JLabel(" Running: ");
			emulationstatuslabel = new JLabel(reddot);
			//deren in den Toolbar legen
			toolbar = new JToolBar();
			toolbar.add(compilebutton);
			toolbar.add(vgaviewlabel);
			toolbar.add(vgaviewbutton);
			toolbar.add(emulatelabel);
			toolbar.add(newemulatebutton);
			toolbar.add(stepemulatebutton);
			toolbar.add(startemulationbutton);
			toolbar.add(resumeemulationbutton);
			toolbar.add(stopemulationbutton);
			toolbar.add(emulationrunninglabel);
			toolbar.add(emulationstatuslabel);
			
		//Das Menüelemente bauen
			//Die Komponenten erzeugen
			filemenu = new JMenu("File");
			newitem = new JMenuItem("New                                   Ctrl+N");
			newitem.addActionListener(this);
			openitem = new JMenuItem("Open...                              Ctrl+O");
			openitem.addActionListener(this);
			saveitem = new JMenuItem("Save                    \t\t              Ctrl+S");
			saveitem.addActionListener(this);
			saveasitem = new JMenuItem("Save as...              Ctrl+Shift+S");
			saveasitem.addActionListener(this);
			//deren in den Menü einordnen
			filemenu.add(newitem);
			filemenu.add(openitem);
			filemenu.add(saveitem);
			filemenu.add(saveasitem);
			optionsmenu = new JMenu("Options");
			compileroutput = new JMenuItem("Compiler output directory");
			compileroutput.addActionListener(this);
			optionsmenu.add(compileroutput);
			outputformat = new JMenu("Compiler output format");
			hexFormat = new JRadioButton("HEX");
			binFormat = new JRadioButton("BIN");
			outputformat.add(hexFormat);
			outputformat.add(binFormat);
			optionsmenu.add(outputformat);
			commentarysymbol = new JMenu("Commentary Symbol");
			rhomb = new JRadioButton("#");
			doubleslash = new JRadioButton("//");
			commentarysymbol.add(rhomb);
			commentarysymbol.add(doubleslash);
			optionsmenu.add(commentarysymbol);
			commentarysymbolchooser = new ButtonGroup();
			commentarysymbolchooser.add(rhomb);
			commentarysymbolchooser.add(doubleslash);
			// "#" is the comment symbol until the user picks another; compileAction and the
			// comment items read this group each time.
			commentarysymbolchooser.setSelected(rhomb.getModel(), true);
			//fuegen sie die Menüelemente anhand in die eigene Menüezeile
			menubar = new JMenuBar();
			menubar.add(filemenu);
			menubar.add(optionsmenu);
			// The toolbar sits inside the menu bar, so both share row 0 of the main panel.
			menubar.add(toolbar);
		//Die Menüezeile in das Hauptpanel einfuegen
		layoutconstraints.fill=GridBagConstraints.BOTH;
		layoutconstraints.anchor=GridBagConstraints.CENTER;
		layoutconstraints.gridx=0;
		layoutconstraints.gridy=0;
		layoutconstraints.gridwidth=3;
		layoutconstraints.gridheight=1;
		layoutconstraints.weightx=1;
		layoutconstraints.weighty=0;
		mainpanel.add(menubar, layoutconstraints);
		//das PopMenu bauen
		popMenu = new JPopupMenu();
		itemCopy = new JMenuItem("Copy                   Ctrl+C");
		itemCopy.addActionListener(this);
		itemPaste = new JMenuItem("Paste                 Ctrl+V");
		itemPaste.addActionListener(this);
		itemUndo = new JMenuItem("Undo                  Ctrl+Z");
		itemUndo.addActionListener(this);
		itemRedo = new JMenuItem("Redo                  Ctrl+Y");
		itemRedo.addActionListener(this);
		itemComment = new JMenuItem("Comment         Ctrl+K");
		itemComment.addActionListener(this);
		itemUncomment = new JMenuItem("Uncomment     Ctrl+U");
		itemUncomment.addActionListener(this);
		popMenu.add(itemCopy);
		popMenu.add(itemPaste);
		popMenu.add(itemUndo);
		popMenu.add(itemRedo);
		popMenu.add(itemComment);
		popMenu.add(itemUncomment);
		
		fileChooser = new JFileChooser();
		// Approve and cancel of this chooser come back to actionPerformed. The branch there tells
		// open from save by the dialog type of the last show call.
		fileChooser.addActionListener(this);
		fileChooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Directories must be accepted so the user can navigate into them. The extension
				// test ignores case.
				return f.getName().toLowerCase().endsWith(".txt") || f.isDirectory();
			}
			@Override
			public String getDescription() {
				return ".TXT Files";
			}});
		compilerChooser = new JFileChooser();
		compilerChooser.addActionListener(this);
		formatChooser = new ButtonGroup();
		formatChooser.add(binFormat);
		formatChooser.add(hexFormat);
		// HEX is the output format until the user picks BIN.
		formatChooser.setSelected(hexFormat.getModel(), true);
		compilerChooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.getName().toLowerCase().endsWith(".mem") || f.isDirectory();
			}
			@Override
			public String getDescription() {
				return ".MEM Files";
			}});
		// pack runs after every component has been added, so the frame is sized from the preferred
		// sizes set above.
		this.pack();
	}
	
	/**
	 * die Methode, mit der die Emulation-Buttons und StatusBar nach dem Beenden der Emulation aktualisiert wird
	 */
	public void setEmulationEnded(){
		// This is the counterpart to start and resume. They lock the value view and show the green
		// icon, and this unlocks it and shows red again.
		boardvalueview.setEditable(true);
		messagecenter.addMessage(Messagecenter.EMULATIONENDED);
		emulationstatuslabel.setIcon(reddot);
	}
	
	/**
	 * die Methode, mit der die Zugriff auf die zugehörige Nachrichtenzentrale erhalten werden kann
	 * @return die aktuelle Nachrichtenzentrale
	 */
	public Messagecenter getMessagecenter(){
		return messagecenter;
	}
	
	/**
	 * die Methode, mit der die Zugriff auf die Konsole des Emulators erhalten werden kann
	 * @return die Konsole des Emulators
	 */
	public JNumberedTextArea getConsole(){
		return statuspane;
	}
	
	/**
	 * die Methode, mit der die BoardValueView-Komponente erhalten werden kann
	 * @return die BoardValueView-Komponente des Emulators
	 */
	public BoardValueViewPane getBoardValueViewPanel(){
		return boardvalueview;
	}

	/**
	 * die Methode, mit der die Boardpanel-Referenz erhalten werden kann
	 * @return die Boardpanel-Referenz
	 */
	public Boardpanel getBoardpanel() {
		return boardpanel;
	}
	
	/**
	 * die Methode, mit der die VGApanel-Referenz erhalten werden kann
	 * @return die VGApanel-Referenz
	 */
	public VGApanel getVGApanel() {
		return vgapanel;
	}
	
	/**
	 * die Methode, mit der die Puttypanel-Referenz erhalten werden kann
	 * @return die Puttypanel-Referenz
	 */
	public Puttypanel getPuttypanel() {
		return puttypanel;
	}
	
	/**
	 * die Methode, mit der die Inputpanel-Referenz erhalten werden kann
	 * @return die Inputpanel-Referenz
	 */
	public Inputpanel getInputPanel() {
		return inputpanel;
	}
	
	/**
	 * die Methode, mit der die Pörgrammcode-Output-Panel-Referenz erhalten werden kann
	 * @return die Pörgrammcode-Output-Panel-Referenz
	 */
	public JNumberedTextArea getOutputPanel0() {
		return outputpane0;
	}
	
	/**
	 * die Methode, mit der die Maschinencode-Output-Panel-Referenz erhalten werden kann
	 * @return die Maschinencode-Output-Panel-Referenz
	 */
	public JNumberedTextArea getOutputPanel1() {
		return outputpane1;
	}
	
	
	/**
	 * die Methode dienen zur Konvertierung eines Maschinencodes im compilierten Form in die 
	 * String-Form, und zwar im .MEM-File Format
	 * @param input der String-Array mit Maschinencode
	 * @return der Maschinencode im .MEM-File Format als String
	 */
	private String convertToMEMString(String[] input){
		String ret = "";
		for (int index=0;index<input.length;index++)
			ret = ret + "@" + Integer.toHexString(index) + " " + input[index] + "\n";
		return ret;
	}
	
	/**
	 * die Methode, mit der simuliert wird, das addActionListener von compilebutton betaetigt wird
	 */
	private void compileAction(){
		//Die Commentar-Symbole entsprechend lokalen Einstellungen waehlen
		if (commentarysymbolchooser.getSelection().equals(rhomb.getModel()))
		compiler.setCommentsymbol("#");
		else
		compiler.setCommentsymbol("//");
		//zuerst compilieren
		compiler.compile(getInputPanel().getText());
		//Das Output-Feld leeren
		getOutputPanel0().getTextArea().setText("");
		// Both tabs are cleared and refilled on every compile, including a failing one. Success
		// below needs a non-empty instruction list and an empty log. The empty-list check comes
		// first, so an empty program reports CODEDOESNOTEXIST even when the log has entries.
		getOutputPanel1().getTextArea().setText("");
		//Programcode-Komilat fuellen
		for (String ins:compiler.getInstructionStrings())
			getOutputPanel0().getTextArea().append(ins+"\n");
		//Maschinencode-Komilat fuellen
		for (String ins:compiler.getHex())
			getOutputPanel1().getTextArea().append(ins+"\n");
		//das Compilat-Log bearbeiten
		if (compiler.getInstructionStrings().length==0){
			compilationsucceed=false;
			messagecenter.addMessage(Messagecenter.CODEDOESNOTEXIST);}
		else if (compiler.getCompilerLog().length==0){
			compilationsucceed=true;
		}
		else{
			compilationsucceed=false;
			messagecenter.addMessage(compiler.getCompilerLog());
		}
	}

	/**
	 * Dispatch goes by the event source. Several branches re-enter this method with synthetic
	 * events: Open runs New, compile retries itself, and the key shortcuts land here.
	 */
	@Override
	/**
	 * Der Actionlistener dieser Frame
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		/**
		 * Behandlung von toolbar, compilerbutton
		 */
		if (source.equals(compilebutton)){
			//Compilationsaktion simulieren
			compileAction();
			
			if (compilationsucceed){
			//anhalten, wenn kein Outputodner angegeben wurde und dies Einstellung bearbeiten 
			if (outputPath==null){
				// CANCEL (1) or closing the dialog (-1) leaves outputPath null, and nothing is
				// written.
				int ret = JOptionPane.showOptionDialog(this, "No valid output directory!", "ERROR", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,null,new String[]{"OK","CANCEL"},null);
				if (ret==JOptionPane.OK_OPTION){
					compilerChooser.showOpenDialog(this);
					// Re-enters the compile branch after the chooser closes, which compiles again.
					// If outputPath is still null the error dialog repeats until CANCEL is pressed
					// or the dialog is closed.
					actionPerformed(new ActionEvent(compilebutton, 0, ""));}
			}
			else{
				// Hex or binary words are chosen by comparing the selected button model with the
				// HEX model by identity. The same test labels the format in both messages below.
				String[] compiledData = formatChooser.getSelection()==hexFormat.getModel() ? compiler.getHex() : compiler.getBinary();
				//Das Ergebnis-codedata-Array in das .MEM-File schrieben
				try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath))){
					writer.write(convertToMEMString(compiledData));
					writer.close();
					//bei erfolgreiche Ausfürung eine Meldung in der Nachrichtenzentrale hinzufügen
					messagecenter.addMessage("Compiler Output: "+outputPath+"\nCompiler Output Format: "+(formatChooser.getSelection()==hexFormat.getModel() ? "HEX" : "BIN") + "\nAssembler File compilated successful.", " \n \n ");
				}
				catch (IOException exceptionIO){
					//bei nicht erfolgreiche Ausfürung eine Meldung in der Nachrichtenzentrale hinzufügen
					messagecenter.addMessage("Compiler Output: "+outputPath+"\nCompiler Output Format: "+(formatChooser.getSelection()==hexFormat.getModel() ? "HEX" : "BIN") + "\nAssembler File compilated successful, but not exported to target "+outputPath,"!!!\n!!!\n!!!");
					messagecenter.addMessage(exceptionIO);}
				}
			}
		}
		
		/**
		 * Behandlung von toolbar, vgabutton
		 */
		else if (source.equals(vgaviewbutton)){
			// The first press hides the side panels and enlarges the VGA view, and the next press
			// restores both.
			maxvgaview = !maxvgaview;
			if (maxvgaview){
				puttypanel.setVisible(false);
				boardpanel.setVisible(false);
				boardvalueview.setVisible(false);
				vgapanel.maxSize();
			}
			else {
				puttypanel.setVisible(true);
				boardpanel.setVisible(true);
				boardvalueview.setVisible(true);
				vgapanel.minSize();
			}
		}
		
		/**
		 * Behandlung von toolbar, newemulatebutton
		 */
		else if (source.equals(newemulatebutton)){
			//compilieren wie bei CompileButton
			compileAction();
			//Wenn die Compilation nicht erfolgreich ausgeführt ist, keine Emulation initialisieren
			if (compilationsucceed){
				// The message list is cleared only after a successful init, so compile errors and
				// init exceptions stay visible.
				try{
					//eine neue Emulation beginnen
				emulator.initNewEmulation(compiler.getCodeLineTransfer(),compiler.getInstructionStrings());
				//die BoardValueView updaten
				boardvalueview.updateAll();
				//die Comments-Center leeren und immer mit der Startmitteilung fuellen
				messagecenter.clrMessages();
				messagecenter.addMessage(Messagecenter.EMULATIONINITIALISED);}
				//bei einer Ausnahme schreiben sie es in die Comments Center
				catch (Exception ex){
					messagecenter.addMessage(ex);
				}
			}		
		}
		
		/**
		 * Behandlung von toolbar, stepemulatebutton
		 */
		else if (source.equals(stepemulatebutton)){
			try{
				//einen Ausführungsschritt simulieren
				emulator.nextEmulationStep();
				//eine Mitteilung bekommen
				messagecenter.addMessage(Messagecenter.NEXTSTEPEMULATED);}
				//bei einer Ausnahme schreiben sie es in die Comments Center
				catch (Exception ex){
					messagecenter.addMessage(ex);}
		}
		
		/**
		 * Behandlung von toolbar, startemulationbutton
		 */
		else if (source.equals(startemulationbutton)){
				// The value view stays locked while the emulation runs. The catch unlocks it again
				// if start fails; otherwise setEmulationEnded does so.
				try{	
				//nicht erlauben, die Komponenten der BoardValueView Werte editieren
				boardvalueview.setEditable(false);
				//rote Breakpoints uebergeben und Emulation simulieren
				emulator.startEmulation(inputpanel.getBreakPoints());
				//die Emulation-Status-Icon updaten
				emulationstatuslabel.setIcon(greendot);
				//die Start-Emulation Mitteilung anzeigen
				messagecenter.addMessage(Messagecenter.EMULATIONSTARTED);}
				//bei einer Ausnahme schreiben sie es in die Comments Center
				//und erlauben dann das Editieren der Komponenten der BoardValueView wieder
				catch (Exception ex){
					messagecenter.addMessage(ex);
					boardvalueview.setEditable(true);}
		}
		
		/**
		 * Behandlung von toolbar, resumeemulationbutton
		 */
		else if (source.equals(resumeemulationbutton)){	
			try{
				//nicht erlauben, die Komponenten der BoardValueView Werte editieren
				boardvalueview.setEditable(false);
				//Emulation fortsetzen simulieren
				emulator.resumeEmulation(inputpanel.getBreakPoints());
				//die Emulation-Status-Icon updaten
				emulationstatuslabel.setIcon(greendot);
				//die Start-Emulation Mitteilung anzeigen
				messagecenter.addMessage(Messagecenter.EMULATIONSTARTED);}
				//bei einer Ausnahme schreiben sie es in die Comments Center
				//und erlauben dann das Editieren der Komponenten der BoardValueView wieder
				catch (Exception ex){
					messagecenter.addMessage(ex);
					boardvalueview.setEditable(true);}
		}
		
		/**
		 * Behandlung von toolbar, stopemulationbutton
		 */
		else if (source.equals(stopemulationbutton)){
			// This branch only asks the emulator to stop; icon and editability are not changed
			// here.
			if (emulator.isEmulating())
			emulator.stopEmulation();
			else
			messagecenter.addMessage(Messagecenter.EMULATIONSTOPERROR);
		}
		
		/**
		 * Behandlung von menüe, newitem
		 */
		else if (source.equals(newitem)){
			int ret = JOptionPane.showOptionDialog(this, "Aktuelle \u00c4nderung im Dokument speichern", "Info", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null,new String[]{"JA","NEIN"},null);
			//bei JA wird das Dokument nur nach erfolgreichem Speichern geleert, bei NEIN gleich
			savesucceed = ret!=JOptionPane.OK_OPTION;
			// showSaveDialog is modal and delivers the chooser's approve or cancel event to
			// actionPerformed before it returns. By the time savesucceed is checked below, the
			// save branch has already run, and it sets the flag true only after a completed write.
			if (ret==JOptionPane.OK_OPTION)
			fileChooser.showSaveDialog(this);
			if (!savesucceed)
			return;
			// Reset to null so the next Save asks for a file instead of writing to the previous
			// one.
			filePath=null;
			inputpanel.clrInputPanel();
			inputpanel.resetBreakPoints();
			inputpanel.setTitel("Unnamed Document");
		}
		
		/**
		 * Behandlung von menüe, openitem
		 */
		else if (source.equals(openitem)){
			// Open first runs the whole New flow through a synthetic event. That clears the
			// document and, on JA, asks to save, so the open dialog only appears when savesucceed
			// ended up true.
			actionPerformed(new ActionEvent(newitem, 0, ""));
			//wurde das Dokument nicht geleert (Speichern abgebrochen oder fehlgeschlagen), nichts oeffnen
			if (savesucceed)
			fileChooser.showOpenDialog(this);
		}
		
		/**
		 * Behandlung von menüe, saveitem
		 */
		else if (source.equals(saveitem)){
			// With a known path Save writes directly. Otherwise it goes through the chooser and
			// the save branch of the fileChooser handler.
			if (filePath!=null)
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))){
				String data = inputpanel.getText();
				writer.write(data);
				writer.close();
				messagecenter.addMessage(Messagecenter.FILESAVED);
			}
			catch (IOException exceptionIO){
				messagecenter.addMessage(exceptionIO);
			}
			else
			fileChooser.showSaveDialog(this);
		}
		
		/**
		 * Behandlung von menüe, saveasitem
		 */
		else if  (source.equals(saveasitem)){
			fileChooser.showSaveDialog(this);
		}
		
		/**
		 * die Behandlung von fileChooser
		 */
		else if (source.equals(fileChooser)){
			//beim Abbrechen gilt keine Datei als ausgewaehlt, auch keine zuvor gewaehlte
			File selectedFile = e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION) ? fileChooser.getSelectedFile() : null;
			try{
				//die Behandlung vom OPEN-Dialog
				if (JFileChooser.OPEN_DIALOG==fileChooser.getDialogType()){
					// On cancel selectedFile is null, so this call throws NullPointerException
					// before anything changes. The handler at the end of this branch reports it as
					// a load/save error, and filePath and the panel stay as they were.
					filePath = selectedFile.getAbsolutePath();
					// filePath is set and the panel cleared before the file is read. A failed read
					// therefore leaves an empty panel while filePath already holds the new path.
					inputpanel.clrInputPanel();
					//liest das File aus und speichert die ganze Daten in String-text
					try (BufferedReader reader = new BufferedReader(new FileReader(selectedFile))){
						String currentLine = reader.readLine();
						// Lines are rejoined with "\n" and no trailing newline, so a file "a\nb\n"
						// becomes "a\nb". For an empty file the first readLine gives null and text
						// stays null.
						String text=currentLine;
						while (currentLine!=null){
							currentLine = reader.readLine();
							if (currentLine!=null)
							text = text + "\n" +currentLine;
						}
						reader.close();
						inputpanel.setText(text);
						messagecenter.addMessage(Messagecenter.FILELOADED);
						inputpanel.setTitel(filePath);
					}
				}
				//die Behandlung vom SAVE-Dialog
				else{
					// Same null rule as the open branch. A cancelled save throws here, so
					// savesucceed stays false and a pending New or Open is abandoned.
					filePath = selectedFile.getAbsolutePath();
					//liest das Inputpanel aus und speichert die ganze Daten in String-text
					String data = inputpanel.getText();
					try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))){
						writer.write(data);
						writer.close();
						messagecenter.addMessage(Messagecenter.FILESAVED);
						inputpanel.setTitel(filePath);
						// After a JA answer this is the only place savesucceed becomes true. The
						// New and Open branches read it once the modal dialog has returned.
						savesucceed=true;
					}
					}
			}
			catch (FileNotFoundException exceptionNF){
				//bei einer FileNotFoundException wird eine Massage in Nachrichtenzentrale eingetragen
				messagecenter.addMessage("File Save/Load ERROR: "+exceptionNF.getMessage(),"!!!");}
			catch (IOException exceptionIO){
				//bei einer IOException wird eine Massage in Nachrichtenzentrale eingetragen
				messagecenter.addMessage("File Save/Load ERROR: "+exceptionIO.getMessage(),"!!!");}
			catch (NullPointerException exceptionNP){
				//bei einer NullPointerException wird eine Massage in Nachrichtenzentrale eingetragen
				messagecenter.addMessage("File Save/Load ERROR: "+exceptionNP.getMessage(),"!!!");}
		}
		/**
		 * Behandlung von menüe, compileroutput
		 */
		else if (source.equals(compileroutput)){
			compilerChooser.showOpenDialog(this);
		}
		/**
		 * Die Behandlung von compilerChooser
		 */
		else if (source.equals(compilerChooser)){
			//ein OutputPath entsprechende CompilerChooser-Akte eintragen, das Output Format ecv bestimmen
			//und eine Mitteilung in Nachrichtenzentrale erscheinen lassen 
			File selectedFile = e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION) ? compilerChooser.getSelectedFile() : null;
			try{
				// On cancel selectedFile is null, and the NullPointerException branch reports the
				// previous outputPath, which stays in force.
				outputPath = selectedFile.getAbsolutePath();
				messagecenter.addMessage("Compiler Output: "+outputPath+"\nCompiler Output Format: "+(formatChooser.getSelection()==hexFormat.getModel() ? "HEX" : "BIN"), " \n ");
			}
			//bei einer NullPointerException (nur ein ESCAPPE von dem Dialog)
			//wird eine Mitteilung in der Nachrichtenzentrale  hinzugefuegt
			catch(NullPointerException exceptionNP){
				messagecenter.addMessage("Compiler Output: "+(outputPath!=null ? outputPath : "Not selected") + "\nCompiler Output Format: "+(formatChooser.getSelection()==hexFormat.getModel() ? "HEX" : "BIN"), " \n ");}
		}
		/**
		 * Behandlung von popMenü, itemCopy
		 */
		else if (source.equals(itemCopy)){
			inputpanel.getTextArea().copy();
		}
		/**
		 * Behandlung von popMenü, itemPaste
		 */
		else if (source.equals(itemPaste)){
			inputpanel.getTextArea().paste();
		}
		/**
		 * Behandlung von popMenü, itemUndo
		 */
		else if (source.equals(itemUndo))
			try{
				// Having nothing left to undo is ignored silently, and the same holds for redo
				// below.
				inputpanel.undo();}
			catch (CannotUndoException e1){}
		
		/**
		 * Behandlung von popMenü, itemRedo
		 */
		else if (source.equals(itemRedo))
	     try{
			inputpanel.redo();}
	     catch (CannotRedoException e2){}
		
		/**
		 * Behandlung von popMenü, itemComment
		 */
		else if (source.equals(itemComment)){
			//zuerst die Commentary-Symbol entsprechend Einstellungen finden
			String commentsymbol;
			if (commentarysymbolchooser.getSelection().equals(rhomb.getModel()))
				commentsymbol="#";
			else
				commentsymbol="//";
			String comment = "";
			// The replacement reaches the text through the system clipboard and a paste over the
			// selection, so whatever the clipboard held before is overwritten.
			try{
				//jede markierte Zeile bearbeiten, d.h. Commentary-Symbol vorander einsetzen
				//Synax: "Commentary-Symbol" "ALTE ZEILE" "\n"
				String[] commentLines = inputpanel.getTextArea().getSelectedText().split("\n");
				// Each selected line gets the symbol in front, and the last newline is cut off
				// afterwards: selecting "a\nb" with "#" gives "#a\n#b". A trailing newline in the
				// selection is lost, because split drops trailing empty strings.
				for (String line:commentLines)
					comment=comment+commentsymbol+line+"\n";
				
				//den Zeilenumgang am Ende dieses Strings wegschneiden,
				//Da dieser am Ende der markierten Zeile im Textpanel automatisch auch existiert
				comment = comment.substring(0,comment.length()-1);
				//den modifizierten String in Zwischenablage überladen
				inputpanel.getToolkit().getSystemClipboard().setContents(new StringSelection(comment),null);	
				//den String eingesetzt im Textpanel legen
				inputpanel.getTextArea().paste();
				}
			//bei einem NullPointerException (wenn keinen Fragment im Panel markiert war) wird die Ausnahme ignoriert
		   catch (NullPointerException e3){}		
		}
		
		/**
		 * Behandlung von popMenü, itemUncomment
		 */
		else if (source.equals(itemUncomment)){
			//zuerst die Commentary-Symbol entsprechend Einstellungen finden
			String commentsymbol;
			if (commentarysymbolchooser.getSelection().equals(rhomb.getModel()))
			commentsymbol="#";
			else
			commentsymbol="//";
			//das Commentary-Symbol am Anfang jeder aufgeteilten Zeile (nach Leerzeichen) wegschneiden
			String comment = "";
			try{
				//jede markierte Zeile bearbeiten, d.h. Commentary-Symbol vorander wegschneiden
				//Synax: "geloeschtes Commentary-Symbol" "ALTE ZEILE" "\n"
				String[] commentLines = inputpanel.getTextArea().getSelectedText().split("\n");
				// Only the first symbol after leading whitespace is removed, and the whitespace is
				// kept. For example "  #x" becomes "  x", "##x" becomes "#x", and lines without
				// the symbol stay unchanged.
				for (String line:commentLines)
					comment=comment+line.replaceFirst("^(\\s*)"+commentsymbol, "$1")+"\n";
				//den Zeilenumgang am Ende dieses Strings wegschneiden,
				//Da dieser am Ende der markierten Zeile im Textpanel automatisch auch existiert
				comment = comment.substring(0,comment.length()-1);
				//diesen String in Zwischenablage überladen
				inputpanel.getToolkit().getSystemClipboard().setContents(new StringSelection(comment),null);
				//diesen String im Textpanel eingesetzt legen
				inputpanel.getTextArea().paste();
				}
			//bei einem NullPointerException (wenn keinen Fragment im Panel markiert war) wird die Ausnahme ignoriert
			catch (NullPointerException e3){}
		}

		
	}

	/**
	 * Shortcuts only come from key events on inputpanel, the one component this listener is
	 * registered with. Each is routed through actionPerformed as a synthetic event from the
	 * matching menu item. Ctrl+S tests that Shift is up so that Ctrl+Shift+S reaches Save as
	 * instead of being caught by Save first.
	 */
	@Override
	/**
	 * der KeyListener der Frame fuer Menüelementenshortcuts
	 */
	public void keyPressed(KeyEvent e) {
		//Strg + Z - Undo
		if (e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown())
			actionPerformed(new ActionEvent(itemUndo, 0, ""));
		//Str + Y - Redo
		else if (e.getKeyCode() == KeyEvent.VK_Y && e.isControlDown())
			actionPerformed(new ActionEvent(itemRedo, 0, ""));
		//Str + s - Save
		else if (e.getKeyCode() == KeyEvent.VK_S && !e.isShiftDown()&&e.isControlDown())
			actionPerformed(new ActionEvent(saveitem, 0, ""));
		//Str + N - Neu
		else if (e.getKeyCode() == KeyEvent.VK_N && e.isControlDown())
			actionPerformed(new ActionEvent(newitem, 0, ""));
		//Str + o - Öffnen
		else if (e.getKeyCode() == KeyEvent.VK_O && e.isControlDown())
			actionPerformed(new ActionEvent(openitem, 0, ""));
		//Str + Shift + S - Save as..
		else if (e.getKeyCode() == KeyEvent.VK_S && e.isShiftDown()&&e.isControlDown())
			actionPerformed(new ActionEvent(saveasitem, 0, ""));
		//Str + K - Commentieren
		else if (e.getKeyCode() == KeyEvent.VK_K && e.isControlDown())
		actionPerformed(new ActionEvent(itemComment, 0, ""));
		//Str + U - Uncommentieren
		else if (e.getKeyCode() == KeyEvent.VK_U && e.isControlDown())
			actionPerformed(new ActionEvent(itemUncomment, 0, ""));
		
	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	/**
	 * der MouseListener dieser Frame fuer PopMenü
	 */
	public void mouseClicked(MouseEvent e) {
		// BUTTON3 is the right mouse button. The event coordinates are relative to inputpanel,
		// where this listener is registered, so the popup opens at the click.
		if (e.getButton()==MouseEvent.BUTTON3){
			popMenu.requestFocus();
			popMenu.show(inputpanel, e.getX(),e.getY());
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}
}
