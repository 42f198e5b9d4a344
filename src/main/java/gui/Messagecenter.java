package gui;

import compiler.exceptions.CompileException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextArea;

/** Messagecenter, gibt Nachrichten in einer JNumberedTextArea aus **/
public class Messagecenter {

	// Messagecenter Codes
	public static final int EMULATIONINITIALISED = 0;
	public static final int NEXTSTEPEMULATED = 1;
	public static final int EMULATIONSTARTED = 2;
	public static final int EMULATIONENDED = 3;
	public static final int VALUEHASBEENSET = 4;
	public static final int VGAUPDATE = 5;
	public static final int FILESAVED = 6;
	public static final int FILELOADED = 7;
	public static final int WRONGINPUT = 10;
	public static final int CODEDOESNOTEXIST = 11;
	public static final int VGAUPDATEERROR = 12;
	public static final int EMULATIONSTOPERROR = 13;
	public static final int STRIPLINE = 20;
	public static final int WELCOMETEXT = 21;

	private String[] messagetext;
	private String[] numberlines;
	private List<String[]> messages;
	private JNumberedTextArea numberedtextarea;
	private JTextArea textarea;

	public Messagecenter(JNumberedTextArea console) {
		// Vorgefertigte Nachrichten initialisieren
		initStandardMessages();

		// Control-Instanzen
		numberedtextarea = console;
		textarea = numberedtextarea.getTextArea();
		numberedtextarea.setLineNumbers("");
		messages = Collections.synchronizedList(new LinkedList<String[]>());
	}

	// Vorgefertigte Nachrichten initialisieren
	private void initStandardMessages() {
		messagetext = new String[22];
		messagetext[0] = "Emulation initialised.\nNew operations:"
				+ "\n- \"Next Step\": runs one codeline, gives some warnings"
				+ "\n- \"Start\": runs the code from the beginning"
				+ "\n- \"Resume\": runs the code from the last point"
				+ "\n- \"Stop\": stops the emulation"
				+ "\n- \"Running\": red point: emulation stopped; green point: emulation running";
		messagetext[1] = "Next codeline emulated.";
		messagetext[2] = "Emulation started."
				+ "\nHint: Emulation works on date of initialisation.";
		messagetext[3] = "Emulation stopped.";
		messagetext[4] = "Value has been successfully set.";
		messagetext[5] = "VGA-Memory Table has been updated.";
		messagetext[6] = "File has been successfully saved.";
		messagetext[7] = "File has been successfully loaded.";
		messagetext[10] = "ERROR: Wrong inputvalue.";
		messagetext[11] = "ERROR: No code exists.";
		messagetext[12] = "ERROR: Could not update VGA-Memory Table while emulating.";
		messagetext[13] = "Could not stop emulation. No emulation was running.";
		messagetext[20] = "--------------------------------------------------";
		messagetext[21] = "Welcome!";

		numberlines = new String[22];
		numberlines[0] = " \n \n \n \n \n \n ";
		numberlines[1] = " ";
		numberlines[2] = " \n ";
		numberlines[3] = " ";
		numberlines[4] = " ";
		numberlines[5] = " ";
		numberlines[6] = " ";
		numberlines[7] = " ";
		numberlines[10] = "!!!";
		numberlines[11] = "!!!";
		numberlines[12] = "!!!";
		numberlines[13] = "!!!";
		numberlines[20] = " ";
		numberlines[21] = " ";
	}

	// Gibt es neue Nachrichten?
	public boolean newMessages() {
		return !messages.isEmpty();
	}

	// Nachrichten senden und anzeigen
	public void sendMessages() {
		synchronized (messages) {
			String[] output = { "", "" };
			while (newMessages()) {
				output = messages.get(0);
				messages.remove(0);

				// Strichlinie zwischen den Nachrichten und die Nachricht anhaengen
				drawLine();
				numberedtextarea.appendLineNumbers(output[0] + "\n");
				textarea.append(output[1] + "\n");
			}
		}
	}

	// Gewuenschte Vorgefertigt Nachricht setzen
	public void addMessage(int messagenumber) {
		if (messagenumber < messagetext.length && messagenumber >= 0)
			addMessage(messagetext[messagenumber], numberlines[messagenumber]);
	}

	// Exception als Nachricht anhaengen
	public void addMessage(Exception exception) {
		String line = "!!!";
		String text = exception.getMessage();
		addMessage(text, line);
	}

	// Errors als Nachricht anhaengen
	public void addMessage(CompileException[] exception) {
		String line = "";
		String text = "";

		// Alle Error-Nachrichten sammeln
		for (CompileException exc : exception) {
			line += " " + exc.getLine() + "\n";
			text += exc.toString() + "\n";
		}

		addMessage(text, line);
	}

	// Freie Nachricht und Zahlen anhaengen
	public void addMessage(String text, String number) {
		messages.add(new String[] { number, text });
	}

	// Lösche Nachrichten
	public void clrMessages() {
		numberedtextarea.setLineNumbers("");
		textarea.setText("");
	}

	// Strichlinie erzeugen
	private void drawLine() {
		numberedtextarea.appendLineNumbers(numberlines[STRIPLINE] + "\n");
		textarea.append(messagetext[STRIPLINE] + "\n");
	}
}
