package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/** TextArea mit Zeilennummern **/
public class JNumberedTextArea extends JScrollPane implements DocumentListener,
		UndoableEditListener {

	private static final long serialVersionUID = -5356296624542867051L;

	// Instanzen fuer die Darstellung
	private JTextArea textArea;
	private JTextArea numberArea;
	private boolean autoLine = true;
	private JPanel mainPanel;
	private boolean contentSaved;
	private JLabel panelName;
	private String numbering;
	private UndoManager doundoHandler;

	public JNumberedTextArea(String name) {
		super();

		// Praeferenten setzten
		setPreferredSize(new Dimension(300, 300));
		getVerticalScrollBar().setUnitIncrement(10);

		// Panelanfang setzen
		textArea = new JTextArea();
		numberArea = new JTextArea();
		mainPanel = new JPanel();
		panelName = new JLabel(name);

		// Undo/Redo-Handler erzeugen
		doundoHandler = new UndoManager();
		doundoHandler.setLimit(25);

		// TextArea-Document mit diesem Listener ausstatten
		textArea.getDocument().addDocumentListener(this);
		textArea.getDocument().addUndoableEditListener(this);
		textArea.requestFocus();
		textArea.setAutoscrolls(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));

		// NumberArea einstellen
		numberArea.setEditable(false);
		numberArea.setBackground(Color.LIGHT_GRAY);
		numberArea.setForeground(Color.BLUE);
		numberArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));

		// Alles zusammensetzen
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(panelName, BorderLayout.NORTH);
		mainPanel.add(textArea, BorderLayout.CENTER);
		mainPanel.add(numberArea, BorderLayout.WEST);
		getViewport().add(mainPanel);
	}

	// Listener hinzufuegen
	public void addListeners(KeyListener keyLis, MouseListener mouseLis) {
		super.addKeyListener(keyLis);
		textArea.addKeyListener(keyLis);
		numberArea.addKeyListener(keyLis);
		super.addMouseListener(mouseLis);
		textArea.addMouseListener(mouseLis);
		numberArea.addMouseListener(mouseLis);
	}

	// Undomanager
	public void undoableEditHappened(UndoableEditEvent e) {
		doundoHandler.addEdit(e.getEdit());
	}

	// Etwas rueckgaengig machen
	public void undo() throws CannotUndoException {
		doundoHandler.undo();
	}

	// Etwas wiederherstellen
	public void redo() throws CannotRedoException {
		doundoHandler.redo();
	}

	// Ab einem Update
	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	// Ab einem Update
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	// Gibt die textArea zurueck
	public JTextArea getTextArea() {
		return textArea;
	}

	// Gibt die numberArea zurueck
	public JTextArea getNumberArea() {
		return numberArea;
	}

	// Bei einem Update
	public void changedUpdate(DocumentEvent e) {
		String numbers = "";

		if (autoLine) {
			int line = textArea.getLineCount();

			// Zeilennummern erzeugen
			for (int i = 0; i < line; i++) {
				numbers = numbers + " " + i + " \n";
			}
		} else {
			numbers = (numbering != null ? numbering : "");
		}

		// Nummern setzen und Inhalt als geaendert markieren
		numberArea.setText(numbers);
		contentSaved = false;
		textArea.setCaretPosition(textArea.getText().length());
	}

	// Datei ist gespeichert
	public void setContentSaved() {
		contentSaved = true;
	}

	// Datei wurde veraendert?
	public boolean isContentChanged() {
		return !contentSaved;
	}

	// Labelname setzen
	public void setPanelName(String name) {
		panelName.setText(name);
	}

	// Mit Zahlen auffuellen?
	public void setAutoNumbering(boolean auto) {
		autoLine = auto;
	}

	// Mehrere Zahlen hinzufuegen
	public void appendLineNumbers(String numbers) {
		numbering += numbers;
	}

	// Zahlenzeile setzen
	public void setLineNumbers(String numbers) {
		numbering = numbers;
	}
}
