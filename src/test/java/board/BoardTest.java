/*
 * Unit tests for Board that drive its I/O registers, change flags, serial handshake, VGA memory
 * and sprite rows through the public setters and getters. They check the values and exceptions
 * that come back. JUnit creates a new instance for each test, so each test gets its own Board. One
 * test adds a reader thread that polls the change log at the same time as a writer.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import board.exceptions.ObjectOutOfRangeException;
import board.exceptions.UndefinedValueException;
import board.exceptions.ValueOutOfRangeException;
import board.exceptions.WrongVGAModeException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class BoardTest {

	private final Board board = new Board();

	@Test
	void switchesButtonsLedsAndSegmentAsBits() throws Exception {
		// 0x81 sets bits 0 and 7; setting bit 1 and clearing bit 7 leaves 0b011 = 0x03.
		board.setSWITCHES(0x81);
		board.setSWITCHES(1, true);
		board.setSWITCHES(7, false);
		assertEquals(0x03, board.getSWITCHES());
		board.setBUTTONS(3, true);
		// The array index is the bit number, so button 3 ends up last.
		assertArrayEquals(new int[] { 0, 0, 0, 1 }, board.getBUTTONSArray());
		board.setLEDs(6);
		// 6 is 0b110, so bits 1 and 2 show up at indexes 1 and 2.
		assertArrayEquals(new int[] { 0, 1, 1, 0, 0, 0, 0, 0 }, board.getLEDArray());
		assertEquals(11, board.getSEGMENTArray().length);
		// Valid indexes end at 7 for switches, 3 for buttons and 31 for registers.
		assertThrows(ObjectOutOfRangeException.class, () -> board.setSWITCHES(8, true));
		assertThrows(ObjectOutOfRangeException.class, () -> board.setBUTTONS(4, true));
		assertThrows(ObjectOutOfRangeException.class, () -> board.setRegister(32, 1));
		// ein neuer Start behaelt die Schalter, loescht die Buttons
		board.initAllValues();
		assertEquals(0x03, board.getSWITCHES());
		assertEquals(0, board.getBUTTONS());
	}

	@Test
	void changesAreReportedOnce() {
		// Drains any flags and log entries left by the constructor, so the asserts below see only
		// the setLEDs change.
		board.hadLEDChanged();
		board.getChangeLog();
		board.setLEDs(1);
		assertTrue(board.hadLEDChanged());
		// Reading a change flag resets it.
		assertFalse(board.hadLEDChanged());
		assertTrue(board.newChanges());
		assertTrue(board.getChangeLog().contains("LEDS"));
		// Reading the log empties it, so newChanges turns false.
		assertFalse(board.newChanges());
	}

	@Test
	void changesLoggedWhileTheLogIsReadAreNotLost() throws Exception {
		// wie der UpdateChecker: ein zweiter Thread liest das Protokoll staendig aus
		AtomicInteger reads = new AtomicInteger();
		Set<String> received = ConcurrentHashMap.newKeySet();
		Thread reader = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				received.addAll(board.getChangeLog());
				reads.incrementAndGet();
			}
		});
		reader.start();
		int lost = 0;
		// Carry is already true after the first round, so each round also relies on every
		// setCarryFlag call logging CARRY again, even when the value stays the same.
		for (int i = 0; i < 2000; i++) {
			received.clear();
			board.setCarryFlag(true);
			int read = reads.get();
			// The read running at the moment of the set may have taken its snapshot earlier.
			// Waiting for two more reads makes sure at least one full read started after the set.
			while (reads.get() < read + 2)
				Thread.onSpinWait();
			if (!received.contains("CARRY"))
				lost++;
		}
		reader.interrupt();
		reader.join();
		assertEquals(0, lost);
	}

	@Test
	void serialRegistersHandshakeThroughSreg() {
		// Bit 1 marks the transmitter free (2), and a received character adds bit 0 (3). Reading
		// the character clears bit 0 and writing TXDREG clears bit 1, which leaves 0.
		assertEquals(2, board.getSREG());
		board.setRXDREG('x');
		assertEquals(3, board.getSREG());
		assertEquals('x', board.getRXDREG());
		assertEquals(0, board.getRXDREG());
		board.setTXDREG('y');
		assertEquals(0, board.getSREG());
		assertEquals('y', board.getTXDREG());
		assertEquals(0, board.getTXDREG());
		// readTXDREG still returns the sent character after getTXDREG has consumed it.
		assertEquals('y', board.readTXDREG());
	}

	@Test
	void vgaMemoryFollowsTheMode() throws Exception {
		board.setVGAMem(4, 0x0A05);
		// 0x0A05 splits into 0x0A = 10 and 0x05 = 5, the same pixel as the two-argument read.
		assertEquals(4, board.getVGAMem(10, 5));
		assertEquals(4, board.getVGAMem(0x0A05));
		assertThrows(ObjectOutOfRangeException.class, () -> board.setVGAMem(1, 0xA000));
		assertThrows(ObjectOutOfRangeException.class, () -> board.getVGAMem(0x0078));
		assertThrows(ValueOutOfRangeException.class, () -> board.setVGAMem(0, 0, 9));
		// The rejected value 9 leaves the pixel at 1.
		assertEquals(1, board.getVGAMem(0, 0));
		assertThrows(WrongVGAModeException.class, () -> board.flushVGAMem(3));
		board.setVGAMODE(2);
		assertThrows(WrongVGAModeException.class, () -> board.setVGAMem(0, 0, 5));
		assertEquals(5, board.getVGAMem(159, 119));
		assertThrows(UndefinedValueException.class, () -> board.flushVGAMem(Board.undefined));
		assertThrows(ValueOutOfRangeException.class, () -> board.setVGAMODE(3));
		// A rejected mode leaves the mode undefined instead of keeping 2.
		assertEquals(Board.undefined, board.getVGAMode());
	}

	@Test
	void spriteOnlyInModeOne() throws Exception {
		board.setSPRITE(0, 0x81);
		board.setSPRITE(8, 20);
		// 0x81 expands into an eight-entry row with bit 0 first and bit 7 last.
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 0, 1 }, board.getSpriteArray(0));
		assertEquals(20, board.getSprite(8));
		// Valid indexes are 0 to 9, so index 10 fails for both writing and reading.
		assertThrows(ObjectOutOfRangeException.class, () -> board.setSPRITE(10, 1));
		assertThrows(ObjectOutOfRangeException.class, () -> board.getSprite(10));
		board.setVGAMODE(2);
		assertThrows(WrongVGAModeException.class, () -> board.setSPRITE(1, 1));
	}
}
