package gui;

import board.Board;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

/** Anzeige und Eingabe eines Puttylikes-Features **/
public class Puttypanel extends JPanel implements KeyListener {

	private static final long serialVersionUID = 269332710387215306L;

	private JTextArea outputconsole;
	private JTextArea inputconsole = new JTextArea(200, 30);

	private JScrollPane outputscroll;
	private JScrollPane inputscroll;

	private Board board;

	public Puttypanel(Board board) {

		// InputConsole setzen
		inputconsole.setBackground(Color.BLACK);
		inputconsole.setForeground(Color.WHITE);
		inputconsole.setCaretColor(Color.WHITE);
		inputconsole.setLineWrap(true);
		inputconsole.addKeyListener(this);
		DefaultCaret caret = (DefaultCaret) inputconsole.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		// InputScroll setzen
		inputscroll = new JScrollPane(inputconsole);
		inputscroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		inputscroll.setPreferredSize(new Dimension(300, 50));

		// OutputConsole setzen
		outputconsole = new JTextArea(200, 30);
		outputconsole.setBackground(Color.BLACK);
		outputconsole.setForeground(Color.WHITE);
		outputconsole.setLineWrap(true);
		outputconsole.setEditable(false);

		// OutputScroll setzen
		outputscroll = new JScrollPane(outputconsole);
		outputscroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		outputscroll.setPreferredSize(new Dimension(300, 100));

		this.board = board;

		// Panel zusammensetzen
		setBackground(Color.gray);
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		setLayout(new BorderLayout());
		add(new JLabel("Putty: Output / Input"), BorderLayout.NORTH);
		add(outputscroll, BorderLayout.CENTER);
		add(inputscroll, BorderLayout.SOUTH);
	}

	// Leert die Input- und Outputconsole
	public void clrPutty() {
		inputconsole.setText("");
		outputconsole.setText("");
	}

	// Fuer die InputConsole
	public JTextArea getInputConsole() {
		return inputconsole;
	}

	// Aktualisiert den Text
	public void updateOutputText() {
		// nur ein neuer, vom Programm gespeicherter Wert (SREG Bit 1 = 0)
		if (board.getSREGArray()[1] == 0)
			outputconsole.append(String.valueOf((char) board.getTXDREG()));
	}

	// Setzt die Eingabe
	public void setInput(char input) {
		board.setRXDREG(input);
	}

	// KeyPressed
	public void keyPressed(KeyEvent e) {
	}

	// KeyReleased
	public void keyReleased(KeyEvent e) {
	}

	// KeyTyped, gibt das getippte Zeichen an das Board weiter
	public void keyTyped(KeyEvent e) {
		setInput(e.getKeyChar());
	}
}
