package gui;

import static gui.Components.all;
import static gui.Components.button;
import static gui.Components.count;
import static gui.Components.mouse;
import static gui.Components.table;
import static gui.Components.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import board.Board;

import compiler.TinyCompiler;

import emulator.Emulator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainFrameTest {

	private Board board;
	private TinyCompiler compiler;
	private Emulator emulator;
	private MainFrame frame;
	private JTextArea editor;

	@TempDir
	Path dir;

	@BeforeEach
	void open() throws Exception {
		// zusammengesetzt wie in gui.Main
		board = new Board();
		compiler = new TinyCompiler();
		emulator = new Emulator(board);
		SwingUtilities.invokeAndWait(() -> frame = new MainFrame(board, compiler, emulator));
		Thread checker = new Thread(new UpdateChecker(board, frame, emulator));
		checker.setDaemon(true);
		checker.start();
		editor = frame.getInputPanel().getTextArea();
		waitFor(() -> status().contains("Welcome!"));
	}

	@AfterEach
	void close() throws Exception {
		emulator.stopEmulation();
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	private String status() {
		return frame.getConsole().getTextArea().getText();
	}

	private void click(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(frame, text).doClick());
	}

	// fuer Aktionen, die einen modalen Dialog oeffnen
	private void clickLater(String text) {
		SwingUtilities.invokeLater(() -> button(frame, text).doClick());
	}

	private void key(int keycode, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> Components.key(editor, KeyEvent.KEY_PRESSED, keycode, modifiers));
	}

	private void keyLater(int keycode, int modifiers) {
		SwingUtilities.invokeLater(() -> Components.key(editor, KeyEvent.KEY_PRESSED, keycode, modifiers));
	}

	private void setCode(String code) throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.getInputPanel().setText(code));
		waitFor(() -> !frame.getInputPanel().hasInputChanged());
	}

	private JDialog dialog() {
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing())
				return (JDialog) window;
		return null;
	}

	private void answer(String option) throws Exception {
		waitFor(() -> dialog() != null);
		SwingUtilities.invokeAndWait(() -> button(dialog(), option).doClick());
	}

	private void choose(File file) throws Exception {
		choose(file, true);
	}

	// waehlt die Datei im Dialog und bestaetigt oder bricht ab
	private void choose(File file, boolean approve) throws Exception {
		waitFor(() -> dialog() != null && !all(dialog(), JFileChooser.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = all(dialog(), JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			if (approve)
				chooser.approveSelection();
			else
				chooser.cancelSelection();
		});
	}

	private String icon(Object value) {
		return ((ImageIcon) value).getDescription();
	}

	private JTable navigation() {
		return all(frame.getInputPanel(), JTable.class).get(0);
	}

	private String running() {
		return icon(((JLabel) button(frame, "Stop").getParent().getComponent(10)).getIcon());
	}

	@Test
	void filesSaveAndLoad() throws Exception {
		File file = dir.resolve("program.txt").toFile();
		setCode("nop");
		clickLater("Save as...");
		choose(file);
		waitFor(() -> status().contains("File has been successfully saved."));
		assertEquals("nop", Files.readString(file.toPath()));
		assertEquals(1, all(frame.getInputPanel(), JLabel.class).stream()
				.filter(label -> file.getAbsolutePath().equals(label.getText())).count());
		setCode("ldi r0,0x1");
		key(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		waitFor(() -> count(status(), "File has been successfully saved.") == 2);
		assertEquals("ldi r0,0x1", Files.readString(file.toPath()));
		// Abbrechen von Save as... schreibt nichts, auch nicht in die zuvor gewaehlte Datei
		setCode("nop");
		clickLater("Save as...");
		choose(file, false);
		waitFor(() -> dialog() == null);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("ldi r0,0x1", Files.readString(file.toPath()));
		keyLater(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
		answer("NEIN");
		waitFor(() -> editor.getText().isEmpty());
		keyLater(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
		answer("NEIN");
		choose(file);
		waitFor(() -> status().contains("File has been successfully loaded."));
		assertEquals("ldi r0,0x1", editor.getText());
		// JA, dann Abbrechen oder Fehler beim Speichern: New leert nichts, Open oeffnet nichts
		keyLater(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
		answer("JA");
		choose(file, false);
		keyLater(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
		answer("JA");
		choose(dir.resolve("missing").resolve("program.txt").toFile());
		keyLater(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
		answer("JA");
		choose(file, false);
		waitFor(() -> dialog() == null);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(null, dialog());
		assertEquals("ldi r0,0x1", editor.getText());
	}

	@Test
	void editingMenuAndShortcuts() throws Exception {
		SwingUtilities.invokeAndWait(() -> editor.append("nop"));
		key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals("", editor.getText());
		key(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
		assertEquals("nop", editor.getText());
		SwingUtilities.invokeAndWait(() -> {
			editor.setText("nop\nldi r0,0x1");
			button(frame, "//").doClick();
			editor.selectAll();
		});
		key(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK);
		waitFor(() -> editor.getText().equals("//nop\n//ldi r0,0x1"));
		// mit "//" als Kommentarsymbol bleibt kein Code uebrig
		click("Compile");
		waitFor(() -> status().contains("ERROR: No code exists."));
		SwingUtilities.invokeAndWait(() -> editor.selectAll());
		key(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK);
		waitFor(() -> editor.getText().equals("nop\nldi r0,0x1"));
		SwingUtilities.invokeAndWait(() -> {
			editor.select(0, 3);
			mouse(editor, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, 5, 5);
			button(frame.getInputPanel().getRootPane(), "Copy").doClick();
			editor.setCaretPosition(editor.getText().length());
			button(frame.getInputPanel().getRootPane(), "Paste").doClick();
		});
		waitFor(() -> editor.getText().equals("nop\nldi r0,0x1nop"));
	}

	@Test
	void compileWritesMemFileInHexAndBin() throws Exception {
		File mem = dir.resolve("out.mem").toFile();
		setCode("ldi r1,0x20\nloop:\ndec r1\nbrne loop");
		// noch kein Ausgabeziel: das Programm fragt danach
		clickLater("Compile");
		answer("OK");
		choose(mem);
		waitFor(() -> status().contains("Assembler File compilated successful."));
		assertEquals("@0 F002\n@1 DC20\n@2 7420\n@3 FFFF\n@4 840E\n", Files.readString(mem.toPath()));
		assertEquals("IMM 0x2\nldi r1,0x0\ndec r1\nIMM 0xfff\nbrne 0xe\n", frame.getOutputPanel0().getTextArea().getText());
		assertEquals("F002\nDC20\n7420\nFFFF\n840E\n", frame.getOutputPanel1().getTextArea().getText());
		click("BIN");
		click("Compile");
		assertTrue(Files.readString(mem.toPath()).startsWith("@0 1111000000000010\n@1 1101110000100000\n"));
		// Abbrechen der Auswahl laesst das Ausgabeziel, wie es war
		File other = dir.resolve("other.mem").toFile();
		clickLater("Compiler output directory");
		choose(other, false);
		waitFor(() -> dialog() == null);
		click("Compile");
		assertFalse(other.exists());
		setCode("foo r1\nadd r1");
		click("Compile");
		waitFor(() -> status().contains("Unknown Instruction Word foo r1"));
		// die Ausgabe des UpdateCheckers auf dem EDT zu Ende laufen lassen
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(status().contains("Number of Operands 1 should be 2"));
		assertTrue(frame.getConsole().getNumberArea().getText().endsWith(" 0\n 1\n\n"));
	}

	@Test
	void newCompilesAndResetsTheEmulation() throws Exception {
		board.setTXDREG('x');
		JTextArea putty = all(frame.getPuttypanel(), JTextArea.class).get(0);
		waitFor(() -> putty.getText().endsWith("x"));
		setCode("ldi r0,0x1\nldi r1,0x1\nst r0,r1");
		click("New");
		click("Next Step");
		click("Next Step");
		click("Next Step");
		waitFor(() -> "1".equals(table(frame, "SEGMENTDISPLAY").getValueAt(1, 2)));
		// LED 0 des Boards leuchtet
		waitFor(() -> frame.getBoardpanel().getComponent(12).isVisible());
		click("New");
		waitFor(() -> status().startsWith("-----") && status().contains("Emulation initialised."));
		assertFalse(status().contains("Welcome!"));
		assertEquals(0, board.getLEDs());
		assertEquals("0", table(frame, "SEGMENTDISPLAY").getValueAt(1, 2));
		assertEquals("ldi r0,0x1\nldi r1,0x1\nst r0,r1\n", frame.getOutputPanel0().getTextArea().getText());
		waitFor(() -> putty.getText().isEmpty());
	}

	@Test
	void nextStepRunsOneLineAndMovesTheArrow() throws Exception {
		setCode("ldi r0,0x20\nldi r1,0x1\nst r0,r1");
		click("Next Step");
		waitFor(() -> status().contains("Emulation is not initialised."));
		click("New");
		click("Next Step");
		waitFor(() -> "32".equals(table(frame, "R0").getValueAt(0, 1)));
		waitFor(() -> icon(navigation().getValueAt(1, 0)).endsWith("redarrow.png"));
		assertTrue(icon(navigation().getValueAt(0, 0)).endsWith("empty.png"));
		assertEquals("0", table(frame, "ZERO").getValueAt(2, 1));
		assertTrue(status().endsWith("Next codeline emulated.\n"));
		setCode("nop");
		click("Next Step");
		waitFor(() -> status().contains("Code has changed."));
	}

	@Test
	void startResumeAndStopWithBreakpoints() throws Exception {
		setCode("ldi r0,0x0\nloop:\ninc r0\njmp loop");
		JTable navigation = navigation();
		Rectangle row = navigation.getCellRect(2, 1, true);
		SwingUtilities.invokeAndWait(() -> mouse(navigation, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, row.x + 1, row.y + 1));
		assertTrue(icon(navigation.getValueAt(2, 1)).endsWith("reddot.png"));
		click("New");
		click("Start");
		waitFor(() -> count(status(), "Emulation stopped.") == 1 && running().endsWith("reddot.png"));
		click("Resume");
		waitFor(() -> count(status(), "Emulation stopped.") == 2);
		waitFor(() -> "1".equals(table(frame, "R0").getValueAt(0, 1)));
		SwingUtilities.invokeAndWait(() -> mouse(navigation, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, row.x + 1, row.y + 1));
		assertTrue(icon(navigation.getValueAt(2, 1)).endsWith("empty.png"));
		click("Start");
		waitFor(() -> emulator.isEmulating() && running().endsWith("greendot.png"));
		click("Next Step");
		waitFor(() -> status().contains("Stop running Emulation."));
		click("Stop");
		waitFor(() -> count(status(), "Emulation stopped.") == 3 && running().endsWith("reddot.png"));
		// der UpdateChecker aendert die Konsole nur im Event-Dispatch-Thread
		AtomicBoolean offedt = new AtomicBoolean();
		frame.getConsole().getTextArea().getDocument().addUndoableEditListener(edit -> {
			if (!SwingUtilities.isEventDispatchThread())
				offedt.set(true);
		});
		click("Stop");
		waitFor(() -> status().contains("Could not stop emulation. No emulation was running."));
		assertFalse(offedt.get());
	}

	@Test
	void newFileClearsBreakpoints() throws Exception {
		setCode("ldi r0,0x0\nloop:\ninc r0\njmp loop");
		JTable navigation = navigation();
		Rectangle row = navigation.getCellRect(2, 1, true);
		SwingUtilities.invokeAndWait(() -> mouse(navigation, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, row.x + 1, row.y + 1));
		keyLater(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
		answer("NEIN");
		waitFor(() -> editor.getText().isEmpty());
		// New auf dem EDT zu Ende laufen lassen, bevor die Haltepunkte gelesen werden
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(0, frame.getInputPanel().getBreakPoints().length);
		// geloeschte Zeilen nehmen ihren Haltepunkt mit
		setCode("nop\nnop\nnop");
		SwingUtilities.invokeAndWait(() -> mouse(navigation, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, row.x + 1, row.y + 1));
		setCode("nop");
		assertEquals(0, frame.getInputPanel().getBreakPoints().length);
		setCode("ldi r0,0x0\nloop:\ninc r0\njmp loop");
		click("New");
		click("Start");
		// laeuft ueber Zeile 2 hinaus, statt dort anzuhalten
		waitFor(() -> board.getAllRegister()[0] > 1);
		assertTrue(emulator.isEmulating());
		assertFalse(status().contains("Emulation stopped."));
	}

	@Test
	void puttyShowsOnlyWhatTheProgramStores() throws Exception {
		board.setTXDREG('x');
		JTextArea putty = all(frame.getPuttypanel(), JTextArea.class).get(0);
		waitFor(() -> putty.getText().endsWith("x"));
		setCode("ldi r2,0x3fff\nwait:\ndec r2\nbrne wait\nldi r0,0x4\nldi r1,0x6\nst r0,r1\nend:\njmp end");
		click("New");
		waitFor(() -> putty.getText().isEmpty());
		click("Start");
		waitFor(() -> !putty.getText().isEmpty());
		Thread.sleep(200);
		assertEquals("\u0004", putty.getText());
	}

	@Test
	void vgaViewMaxMin() throws Exception {
		click("Max/Min");
		assertFalse(frame.getBoardpanel().isVisible() || frame.getPuttypanel().isVisible()
				|| frame.getBoardValueViewPanel().isVisible());
		assertEquals(new Dimension(680, 568), frame.getVGApanel().getPreferredSize());
		click("Max/Min");
		assertTrue(frame.getBoardpanel().isVisible() && frame.getPuttypanel().isVisible()
				&& frame.getBoardValueViewPanel().isVisible());
		assertEquals(new Dimension(340, 284), frame.getVGApanel().getPreferredSize());
	}
}
