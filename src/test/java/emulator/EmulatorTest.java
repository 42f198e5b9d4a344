/*
 * Tests for Emulator that compile source with TinyCompiler, load the result and then step or run
 * it against a fresh Board. They check registers, flags, board I/O and the program counter. A step
 * runs one source line, so an IMM runs together with the instruction it extends, and
 * getProgramCounter reports a source line. Start and resume return a thread that the tests join.
 * The last test covers the exceptions for code that is missing, outdated or still running.
 */
package emulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import board.Board;

import compiler.TinyCompiler;

import emulator.exceptions.CodeHasChangedException;
import emulator.exceptions.CodeIsRunningException;
import emulator.exceptions.EmulationNotInitialisedException;

import org.junit.jupiter.api.Test;

class EmulatorTest {

	private final Board board = new Board();
	private final TinyCompiler compiler = new TinyCompiler();
	private final Emulator emulator = new Emulator(board);

	/**
	 * Fails the test if compilation fails, then hands the line map and instruction strings to a
	 * new emulation; a second call reloads.
	 */
	private void load(String code) throws Exception {
		assertTrue(compiler.compile(code));
		emulator.initNewEmulation(compiler.getCodeLineTransfer(), compiler.getInstructionStrings());
	}

	private void steps(int count) throws Exception {
		for (int i = 0; i < count; i++)
			emulator.nextEmulationStep();
	}

	@Test
	void immCountsOnlyForTheNextInstruction() throws Exception {
		// 0x41 needs an IMM and 0x6 doesn't. If the IMM also applied to the second ldi, r3 would
		// be 0x46 and the store would miss TXDREG at address 6.
		load("ldi r2,0x41\nldi r3,0x6\nst r2,r3");
		steps(3);
		assertEquals(6, board.getRegister(3));
		assertEquals(0x41, board.readTXDREG());
	}

	@Test
	void notTakenBackwardBranchLeavesNoUpperPart() throws Exception {
		load("ldi r0,0x2\nloop:\ndec r0\nbrne loop\nldi r5,0x3");
		steps(4);
		assertEquals(0, board.getRegister(0));
		assertEquals(3, emulator.getProgramCounter());
		// This time the branch is not taken, and ldi r5 must load a plain 3 with no upper part
		// left over from the branch's IMM 0xfff.
		steps(2);
		assertEquals(3, board.getRegister(5));
	}

	@Test
	void arithmeticSetsZeroAndCarry() throws Exception {
		load("ldi r0,0xFFFF\nldi r1,0x1\nadd r0,r1\nadc r1,r1\nsub r2,r1\nsbc r1,r1\n"
				+ "ldi r3,0x3\nmul r3,r3\nadi r3,0x7\nsbi r3,0x10\ninc r4\ndec r4\ncp r3,r4");
		// 0xFFFF + 1 wraps to 0 and sets both zero and carry.
		steps(3);
		assertEquals(0, board.getRegister(0));
		assertTrue(board.getZeroFlag() && board.getCarryFlag());
		steps(1); // 1 + 1 + carry
		assertEquals(3, board.getRegister(1));
		assertFalse(board.getCarryFlag());
		steps(1); // 0 - 3 borgt
		// The borrow wraps the result to 65533.
		assertEquals(65533, board.getRegister(2));
		assertTrue(board.getCarryFlag());
		steps(1); // 3 - carry - 3
		// 3 - 1 - 3 wraps to 65535.
		assertEquals(65535, board.getRegister(1));
		steps(2);
		// ldi r3,0x3 and mul give 9.
		assertEquals(9, board.getRegister(3));
		steps(2); // 9 + 7 - 16
		assertEquals(0, board.getRegister(3));
		assertTrue(board.getZeroFlag());
		steps(1);
		// inc r4 gives 1, which clears zero.
		assertFalse(board.getZeroFlag());
		steps(2); // r4 wieder 0, cp 0,0
		assertEquals(0, board.getRegister(4));
		assertTrue(board.getZeroFlag());
		assertFalse(board.getCarryFlag());
		load("ldi r0,0xFFFF\nmul r0,r0"); // 0xFFFF * 0xFFFF = 0xFFFE0001
		steps(2);
		// Only the low 16 bits, 0x0001, remain.
		assertEquals(1, board.getRegister(0));
	}

	@Test
	void logicShiftsAndRotations() throws Exception {
		load("ldi r0,0xC\nldi r1,0xA\nmov r2,r0\nand r2,r1\nmov r3,r0\nor r3,r1\nmov r4,r0\nxor r4,r1\n"
				+ "mov r5,r0\nnot r5\nldi r0,0x8001\nmov r6,r0\nrol r6\nmov r7,r0\nror r7\n"
				+ "mov r8,r0\nlsl r8\nmov r9,r0\nlsr r9\nclr r0");
		// Twenty source lines take one step each; ldi r0,0x8001 runs with its IMM in a single
		// step.
		steps(20);
		// 0xC and 0xA give 8, 0xE and 6 for and, or and xor, and not 0xC gives 0xFFF3. From
		// 0x8001, rol wraps bit 15 to bit 0 (0x0003) and ror wraps bit 0 to bit 15 (0xC000). lsl
		// drops bit 15 (0x0002) and lsr drops bit 0 (0x4000).
		int[] expected = { 0, 0xA, 0x8, 0xE, 0x6, 0xFFF3, 0x0003, 0xC000, 0x0002, 0x4000 };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], board.getRegister(i), "r" + i);
	}

	@Test
	void branchesFollowTheFlags() throws Exception {
		// je Zweig: Flags setzen, springen, bei nicht genommenem Sprung r1 erhoehen
		String[] branches = { "bre", "brne", "brg", "brl", "brge", "brlo" };
		// Rows match branches and columns match compare. brne takes both unequal cases, brge takes
		// equal or greater, and brlo takes equal or less.
		boolean[][] taken = { // bei gleich, bei groesser, bei kleiner
				{ true, false, false }, { false, true, true }, { false, true, false },
				{ false, false, true }, { true, true, false }, { true, false, true } };
		String[] compare = { "ldi r2,0x5\nldi r3,0x5", "ldi r2,0x6\nldi r3,0x5", "ldi r2,0x4\nldi r3,0x5" };
		for (int b = 0; b < branches.length; b++) {
			for (int c = 0; c < compare.length; c++) {
				load(compare[c] + "\ncp r2,r3\n" + branches[b] + " end\ninc r1\nend:\nnop");
				// Two ldi, cp and the branch take four steps. The fifth step runs inc r1 only when
				// the branch falls through, and nop otherwise.
				steps(5);
				assertEquals(taken[b][c] ? 0 : 1, board.getRegister(1), branches[b] + " " + c);
			}
		}
	}

	@Test
	void loadsAndStoresReachEachBoardAddress() throws Exception {
		// The addresses used here are 0 segment, 1 LEDs, 2 switches, 3 buttons, 4 SREG, 5 RXDREG,
		// 6 TXDREG, and 7, which returns what was stored there.
		load("ldi r0,0x5\nldi r1,0x1\nst r0,r1\nldi r1,0x0\nst r0,r1\n"
				+ "ldi r1,0x2\nld r2,r1\nldi r1,0x3\nld r3,r1\nldi r1,0x4\nld r4,r1\n"
				+ "ldi r1,0x5\nld r5,r1\nld r6,r1\nldi r1,0x4\nld r7,r1\nldi r1,0x6\nst r5,r1\n"
				+ "ldi r0,0x2\nldi r1,0x7\nst r0,r1\nld r9,r1\nldi r1,0x1\nld r10,r1");
		board.setSWITCHES(0x81);
		board.setBUTTONS(2, true);
		// The inputs are set before stepping; button 2 reads back as 4.
		board.setRXDREG('A');
		steps(24);
		assertEquals(5, board.getLEDs());
		assertEquals(5, board.getSEGMENT());
		assertEquals(0x81, board.getRegister(2));
		assertEquals(4, board.getRegister(3));
		assertEquals(3, board.getRegister(4)); // Zeichen da, Sender frei
		assertEquals('A', board.getRegister(5));
		assertEquals(0, board.getRegister(6)); // kein neues Zeichen
		assertEquals(2, board.getRegister(7)); // Zeichen gelesen, Sender frei
		assertEquals('A', board.readTXDREG());
		// Address 7 returns the 2 stored there.
		assertEquals(2, board.getRegister(9));
		// Address 1 reads back the LED value 5.
		assertEquals(5, board.getRegister(10));
	}

	@Test
	void spriteAddressesStoreAndLoadEachRow() throws Exception {
		StringBuilder code = new StringBuilder();
		// Each row stores row+1 at 65520+row and loads it back. The ldi needs an IMM but still
		// takes one step, so each row takes four steps.
		for (int row = 0; row < 10; row++)
			code.append("ldi r0,0x" + Integer.toHexString(row + 1) + "\nldi r1,0x" + Integer.toHexString(65520 + row)
					+ "\nst r0,r1\nld r" + (2 + row) + ",r1\n");
		load(code.toString());
		steps(40);
		for (int row = 0; row < 10; row++) {
			assertEquals(row + 1, board.getSprite(row));
			assertEquals(row + 1, board.getRegister(2 + row));
		}
	}

	@Test
	void breakpointsStopStartAndResume() throws Exception {
		load("ldi r0,0x0\nloop:\ninc r0\njmp loop");
		emulator.startEmulation(new int[] { 2 }).join(5000);
		assertEquals(0, board.getRegister(0));
		assertEquals(2, emulator.getProgramCounter());
		assertTrue(emulator.emulationJustEnded());
		// Each resume runs past the breakpoint it stands on for one loop round, so two resumes
		// give r0 = 2.
		emulator.resumeEmulation(new int[] { 2 }).join(5000);
		emulator.resumeEmulation(new int[] { 2 }).join(5000);
		assertEquals(2, board.getRegister(0));
		emulator.startEmulation(new int[] { 2 }).join(5000);
		assertEquals(0, board.getRegister(0));
		assertFalse(emulator.isEmulating());
	}

	@Test
	void refusesWhenNotInitialisedChangedOrRunning() throws Exception {
		assertThrows(EmulationNotInitialisedException.class, () -> emulator.nextEmulationStep());
		assertThrows(EmulationNotInitialisedException.class, () -> emulator.startEmulation(new int[0]));
		assertThrows(EmulationNotInitialisedException.class, () -> emulator.resumeEmulation(new int[0]));
		load("loop:\njmp loop");
		// Marks the loaded code as outdated until the next load.
		emulator.codeHasChanged();
		assertThrows(CodeHasChangedException.class, () -> emulator.nextEmulationStep());
		assertThrows(CodeHasChangedException.class, () -> emulator.startEmulation(new int[0]));
		assertThrows(CodeHasChangedException.class, () -> emulator.resumeEmulation(new int[0]));
		load("loop:\njmp loop");
		Thread running = emulator.startEmulation(new int[0]);
		// The thread may not have started emulating yet, so the test spins until it has.
		while (!emulator.isEmulating())
			Thread.sleep(1);
		assertThrows(CodeIsRunningException.class, () -> emulator.nextEmulationStep());
		assertThrows(CodeIsRunningException.class, () -> emulator.resumeEmulation(new int[0]));
		assertThrows(CodeIsRunningException.class,
				() -> emulator.initNewEmulation(compiler.getCodeLineTransfer(), compiler.getInstructionStrings()));
		// The loop never ends on its own, so stopEmulation has to end the thread within the join
		// timeout.
		emulator.stopEmulation();
		running.join(5000);
		assertFalse(running.isAlive());
	}
}
