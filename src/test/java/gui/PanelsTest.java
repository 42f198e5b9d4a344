/*
 * Tests the GUI panels against a real Board, compiler and emulator held in fields, which JUnit
 * recreates for each test. Each test feeds input through synthetic mouse and key events or table
 * edits, runs a small program with load and steps, and checks board values, part visibility,
 * painted pixels or status messages.
 */
package gui;

import static gui.Components.all;
import static gui.Components.button;
import static gui.Components.count;
import static gui.Components.mouse;
import static gui.Components.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import board.Board;

import compiler.TinyCompiler;

import emulator.Emulator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class PanelsTest {

	private final Board board = new Board();
	private final TinyCompiler compiler = new TinyCompiler();
	private final Emulator emulator = new Emulator(board);

	private void load(String code) throws Exception {
		// A failed compile stops the test before the emulator is initialized.
		assertTrue(compiler.compile(code));
		emulator.initNewEmulation(compiler.getCodeLineTransfer(), compiler.getInstructionStrings());
	}

	private void steps(int count) throws Exception {
		for (int i = 0; i < count; i++)
			emulator.nextEmulationStep();
	}

	@Test
	void boardPanelSwitchesButtonsLedsAndSegments() throws Exception {
		Boardpanel panel = new Boardpanel(board);
		// 4 Buttons, 8 Schalter, 8 LEDs, 4 x 7 Segmente
		Component[] parts = panel.getComponents();
		// The program copies the switch value from address 2 to the LEDs at address 1, and the
		// button value from address 3 to the segments at address 0.
		load("ldi r1,0x2\nld r0,r1\nldi r1,0x3\nld r2,r1\nldi r1,0x1\nst r0,r1\nldi r1,0x0\nst r2,r1");
		// Switches parts[4] and parts[6] turn on bits 0 and 2, a switch value of 5.
		mouse(parts[4], MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 1, 1);
		mouse(parts[6], MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 1, 1);
		mouse(parts[1], MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 1, 1);
		steps(8);
		panel.updateLEDS();
		panel.updateSEGMENT();
		// LED value 5 lights parts[12] and parts[14] and leaves parts[13] dark.
		assertTrue(parts[12].isVisible() && !parts[13].isVisible() && parts[14].isVisible());
		// Segmentwert 2: Segment 1 jeder Stelle aus (low-aktiv), die anderen an
		assertTrue(parts[20].isVisible() && !parts[21].isVisible() && parts[22].isVisible());
		mouse(parts[1], MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1, 1);
		// Clicking parts[4] again turns bit 0 off, so the switches end at 4.
		mouse(parts[4], MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 1, 1);
		assertEquals(0, board.getBUTTONS());
		assertEquals(4, board.getSWITCHES());
	}

	@Test
	void vgaPanelDrawsMemorySpriteAndClearedScreen() throws Exception {
		VGApanel vga = new VGApanel(board);
		load("ldi r0,0x4\nldi r1,0x0A05\nstv r0,r1\nldv r2,r1\n"
				+ "ldi r3,0x81\nldi r4,0xFFF0\nst r3,r4\nldi r3,0x14\nldi r4,0xFFF8\nst r3,r4\n"
				+ "ldi r3,0x1E\nldi r4,0xFFF9\nst r3,r4\nldi r0,0x2\nldi r1,0x7\nst r0,r1\nclrv r0");
		// Thirteen steps stop before the final four instructions: cell (10,5), given as 0x0A05,
		// holds value 4 and the sprite sits at 20, 30.
		steps(13);
		assertEquals(4, board.getRegister(2));
		// Red cells under the sprite: the set bit at column 20 paints white, the clear bit at 21
		// lets red show.
		board.setVGAMem(20, 30, 4);
		board.setVGAMem(21, 30, 4);
		BufferedImage screen = paint(vga);
		// Cells are 2 pixels at offset (10,15), so cell (10,5) is pixel (30,25).
		assertEquals(Color.RED.getRGB(), screen.getRGB(10 + 2 * 10, 15 + 2 * 5));
		// Sprite bei (20/30), Zeile 0 = 10000001
		assertEquals(Color.WHITE.getRGB(), screen.getRGB(10 + 2 * 20, 15 + 2 * 30));
		assertEquals(Color.WHITE.getRGB(), screen.getRGB(10 + 2 * 27, 15 + 2 * 30));
		assertEquals(Color.RED.getRGB(), screen.getRGB(10 + 2 * 21, 15 + 2 * 30));
		steps(4);
		// After clrv r0 with r0 at 2, that pixel turns green.
		assertEquals(Color.GREEN.getRGB(), paint(vga).getRGB(10 + 2 * 10, 15 + 2 * 5));
	}

	private static BufferedImage paint(VGApanel vga) {
		vga.setSize(340, 284);
		BufferedImage image = new BufferedImage(340, 284, BufferedImage.TYPE_INT_RGB);
		vga.paintComponent(image.getGraphics());
		return image;
	}

	@Test
	void puttyPrintsTxdregAndSendsTypedInput() throws Exception {
		Puttypanel putty = new Puttypanel(board);
		load("ldi r1,0x4\nld r2,r1\nldi r1,0x5\nld r0,r1\nldi r1,0x6\nst r0,r1");
		JTextArea input = putty.getInputConsole();
		input.setText("H");
		// Shift+H: das getippte Zeichen geht einmal ans Board, das Loslassen von Shift sendet nichts
		for (KeyListener listener : input.getKeyListeners())
			listener.keyTyped(new KeyEvent(input, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'H'));
		Components.key(input, KeyEvent.KEY_RELEASED, KeyEvent.VK_H, InputEvent.SHIFT_DOWN_MASK);
		steps(4);
		assertEquals(3, board.getRegister(2));
		// 72 is the character code of 'H', read from address 5.
		assertEquals(72, board.getRegister(0));
		Components.key(input, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, 0);
		assertEquals(0, board.getSREGArray()[0]);
		steps(2);
		// Storing r0 to address 6 flags the change that updateOutputText then prints.
		assertTrue(board.hadTXDREGChanged());
		putty.updateOutputText();
		JTextArea output = all(putty, JTextArea.class).get(0);
		assertEquals("H", output.getText());
		putty.clrPutty();
		assertEquals("", output.getText() + input.getText());
	}

	@Test
	void valueTablesSetTheBoardAndRefuseWrongValues() throws Exception {
		JNumberedTextArea status = new JNumberedTextArea("Status");
		Messagecenter messagecenter = new Messagecenter(status);
		BoardValueViewPane view = new BoardValueViewPane(board, emulator, messagecenter);
		JTable memory = table(view, "SEGMENTDISPLAY");
		JTable register = table(view, "R0");
		JTable vgamemory = table(view, "0");
		JTable miscellaneous = table(view, "ZERO");
		// Register column 2 reads "101" as binary 5; memory column 4 reads "ff" as hex 255.
		memory.setValueAt("5", 1, 2);
		memory.setValueAt("ff", 0, 4);
		register.setValueAt("101", 3, 2);
		// Rows run 120 per first coordinate, so row 1205 is cell (10,5).
		vgamemory.setValueAt("3", 10 * 120 + 5, 2);
		miscellaneous.setValueAt("1", 1, 1);
		miscellaneous.setValueAt("fff", 2, 3);
		assertEquals(5, board.getLEDs());
		assertEquals(255, board.getSEGMENT());
		assertEquals(5, board.getRegister(3));
		assertEquals(3, board.getVGAMem(10, 5));
		assertTrue(board.getCarryFlag());
		assertEquals(0xfff, board.getIMM());
		assertEquals("ff", memory.getValueAt(0, 4));
		// The six edits above are accepted and these three refused with cells unchanged, matching
		// the counts checked at the end.
		register.setValueAt("70000", 0, 1);
		miscellaneous.setValueAt("2", 0, 1);
		memory.setValueAt("x", 1, 2);
		assertEquals("0", register.getValueAt(0, 1));
		assertEquals("5", memory.getValueAt(1, 2));
		assertFalse(board.getZeroFlag());
		button(view, "Update Values").doClick();
		load("loop:\njmp loop");
		emulator.startEmulation(new int[0]);
		// The endless loop keeps emulating, so the second click meets the running emulator.
		Components.waitFor(emulator::isEmulating);
		button(view, "Update Values").doClick();
		emulator.stopEmulation();
		// Collected messages reach the status area only when sent here.
		messagecenter.sendMessages();
		String text = status.getTextArea().getText();
		assertEquals(6, count(text, "Value has been successfully set."));
		assertEquals(3, count(text, "ERROR: Wrong inputvalue."));
		assertTrue(text.contains("VGA-Memory Table has been updated.\n-"));
		assertTrue(text.endsWith("ERROR: Could not update VGA-Memory Table while emulating.\n"));
	}
}
