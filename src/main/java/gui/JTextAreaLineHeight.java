package gui;

import javax.swing.JTextArea;

/** TextArea fuer die Inputarea von Emulator **/
public class JTextAreaLineHeight extends JTextArea {

	// Liefert die Zeilenhoehe
	public int getLineHeight() {
		return getRowHeight();
	}
}
