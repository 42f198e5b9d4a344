package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/** Input-Panel **/
public class Inputpanel extends JScrollPane implements DocumentListener,
		UndoableEditListener, MouseListener {

	private static final long serialVersionUID = -4772818414573351919L;
	public static final int UNDEFINED = -1;

	// Inputarea und Navigationstabelle
	private JTextAreaLineHeight inputarea;
	private JTable navigation;
	private DefaultTableModel navigationmodel;

	// Grundgeruest
	private JPanel mainpanel;
	private ImageIcon reddot;
	private ImageIcon emptyicon;
	private ImageIcon redarrow;
	private LinkedList<Integer> breakpoints;
	private JLabel name;
	private UndoManager doundoHandler;

	// Stellung des Pfeils
	private int arrowposition;
	private boolean inputchanged;

	public Inputpanel(String titel) {
		super();

		// Initialisieren der Komponenten
		getVerticalScrollBar().setUnitIncrement(20);
		setPreferredSize(new Dimension(300, 300));
		mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());

		doundoHandler = new UndoManager();
		doundoHandler.setLimit(35);
		name = new JLabel(titel);
		breakpoints = new LinkedList<Integer>();
		reddot = new ImageIcon(getClass().getResource("/images/reddot.png"));
		emptyicon = new ImageIcon(getClass().getResource("/images/empty.png"));
		redarrow = new ImageIcon(getClass().getResource("/images/redarrow.png"));
		inputchanged = false;

		// Inputarea erzeugen
		inputarea = new JTextAreaLineHeight();
		inputarea.getDocument().addDocumentListener(this);
		inputarea.getDocument().addUndoableEditListener(this);
		inputarea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));

		// Navigationsmodell initialisieren
		navigationmodel = new DefaultTableModel();
		arrowposition = UNDEFINED;
		navigationmodel.addColumn("");
		navigationmodel.addColumn("");
		navigationmodel.addColumn("");
		Object[] zeile = { emptyicon, emptyicon, "0" };
		navigationmodel.addRow(zeile);

		// Navigationstabelle erzeugen
		navigation = new JTable(navigationmodel) {
			private static final long serialVersionUID = 5498178769249296856L;

			// Zellen nicht editierbar machen
			public boolean isCellEditable(int row, int col) {
				return false;
			}

			// In der 3.Column sind Strings drinne
			public Class<?> getColumnClass(int c) {
				if (c == 2)
					return String.class;
				else
					return ImageIcon.class;
			}
		};

		// Renderer der Tabelle setzen
		navigation.setBackground(Color.LIGHT_GRAY);
		navigation.setForeground(Color.BLUE);
		navigation.setShowHorizontalLines(false);
		navigation.setShowVerticalLines(false);
		navigation.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		navigation.addMouseListener(this);
		navigation.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		navigation.setIntercellSpacing(new Dimension(0, 0));
		navigation.setRowMargin(0);
		navigation.setRowHeight(inputarea.getLineHeight());

		// Columns in der Breite anpassen
		TableColumnModel model = navigation.getColumnModel();
		model.getColumn(0).setPreferredWidth(15);
		model.getColumn(1).setPreferredWidth(15);
		model.getColumn(2).setPreferredWidth(15);

		// Panel zusammensetzen
		mainpanel.add(name, BorderLayout.NORTH);
		mainpanel.add(inputarea, BorderLayout.CENTER);
		mainpanel.add(navigation, BorderLayout.WEST);
		getViewport().add(mainpanel);
	}

	// Titel setzen
	public void setTitel(String titel) {
		name.setText(titel);
	}

	// Text rausbekommen
	public String getText() {
		return inputarea.getText();
	}

	// Text setzen
	public void setText(String text) {
		inputarea.setText(text);
		inputchanged = true;
	}

	// InputPanel leeren
	public void clrInputPanel() {
		inputarea.setText("");
		inputchanged = true;
	}

	// Haltepunkte holen
	public int[] getBreakPoints() {
		int[] output = new int[breakpoints.size()];

		for (int i = 0; i < breakpoints.size(); i++) {
			output[i] = breakpoints.get(i);
		}

		return output;
	}

	// Loescht den Pfeil
	public void delArrow() {
		if (arrowposition != UNDEFINED
				&& navigation.getRowCount() > arrowposition)
			navigationmodel.setValueAt(emptyicon, arrowposition, 0);

		arrowposition = UNDEFINED;
	}

	// Setzt den Pfeil
	public void setArrow(int position) {
		delArrow();
		navigationmodel.setValueAt(redarrow, position, 0);
		arrowposition = position;
	}

	// Hat sich der Inhalt verändert?
	public boolean hasInputChanged() {
		return inputchanged;
	}

	// Reset fuer den Inhalt
	public void resetInputChangedFlag() {
		inputchanged = false;
	}

	// Loescht alle Haltepunkte
	public void resetBreakPoints() {
		breakpoints.clear();
		for (int i = 0; i < inputarea.getLineCount(); i++) 
			navigationmodel.setValueAt(emptyicon, i, 1);
	}

	// Gibt die Textarea zurueck
	public JTextArea getTextArea() {
		return inputarea;
	}

	// KeyListener verschmelzen
	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);
		inputarea.addKeyListener(listener);
		navigation.addKeyListener(listener);
	}

	// MouseListener verschmelzen
	public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		inputarea.addMouseListener(listener);
		navigation.addMouseListener(listener);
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

	// Break-Point setzen
	public void mouseClicked(MouseEvent e) {
		int row = navigation.rowAtPoint(e.getPoint());

		// Haltepunkt umschalten
		if (row >= 0 && row < inputarea.getLineCount()) {
			Object value = navigationmodel.getValueAt(row, 1);
			if (value.equals(emptyicon)) {
				navigationmodel.setValueAt(reddot, row, 1);
				breakpoints.add(row);
			} else {
				navigationmodel.setValueAt(emptyicon, row, 1);
				breakpoints.remove(breakpoints.indexOf(row));
			}

			Collections.sort(breakpoints);
		}
	}

	// Unbenoetigte Methoden
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	// Bei einer Textaenderung
	public void changedUpdate(DocumentEvent e) {
		inputchanged = true;
		int inputarealines = 0;
		int navigationlines = 1;

		// Bis Zeilen-Differenz 0 ist
		while (inputarealines != navigationlines) {
			inputarealines = inputarea.getLineCount();
			navigationlines = navigation.getRowCount();
			Object zeile[] = { emptyicon, emptyicon,
					String.valueOf(navigationlines) };

			// Navigationstabelle vergroessern
			if (inputarealines > navigationlines)
				navigationmodel.addRow(zeile);

			// Navigationstabelle verkleinern, ein Haltepunkt der Zeile geht mit
			if (inputarealines < navigationlines) {
				breakpoints.remove(Integer.valueOf(navigationlines - 1));
				navigationmodel.removeRow(navigationlines - 1);
			}
		}

		// Column entsprechend proportional zum Inhalt setzen
		TableColumnModel model = navigation.getColumnModel();

		if (inputarealines <= 10) {
			model.getColumn(2).setPreferredWidth(15);
		} else if (inputarealines <= 100) {
			model.getColumn(2).setPreferredWidth(20);
		} else if (inputarealines <= 1000) {
			model.getColumn(2).setPreferredWidth(30);
		} else if (inputarealines <= 10000) {
			model.getColumn(2).setPreferredWidth(35);
		} else if (inputarealines <= 100000) {
			model.getColumn(2).setPreferredWidth(40);
		}
	}

	// An changedUpdate weiterleiten
	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}
}
