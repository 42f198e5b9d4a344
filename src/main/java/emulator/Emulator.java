/*
 * Runs a small assembly program against a Board, which holds the registers, flags, IMM value,
 * memory-mapped peripherals and VGA memory. initNewEmulation must come first: it splits the source
 * into an opcode and two operands per instruction and stores which source line each instruction
 * came from. startEmulation or resumeEmulation then run instructions on a new thread until
 * stopEmulation or a breakpoint ends the loop, while nextEmulationStep runs one source line on the
 * caller's thread. Arithmetic stays in 0..65535 through the registerSize helpers, and LD and ST
 * reach peripherals through the address-to-name map. Callers poll the read-and-clear flags to
 * learn when to redraw the program counter arrow.
 */
package emulator;

import board.Board;
import board.exceptions.BoardException;

import emulator.exceptions.CodeHasChangedException;
import emulator.exceptions.CodeIsRunningException;
import emulator.exceptions.EmulationNotInitialisedException;

import java.util.HashMap;

/**
 * Runnable so run() can execute the program loop on the thread made by startEmulation or
 * resumeEmulation; calling run() any other way does nothing, because correctstart is set only by
 * those two methods.
 */
public class Emulator implements Runnable {

	private Board board;
	/**
	 * One row per instruction: opcode, first operand, second operand, with null where the source
	 * line gave fewer tokens; null until initNewEmulation.
	 */
	private String[][] code;
	/**
	 * Maps each memory-mapped address to a peripheral name; loadMemory and storeMemory dispatch on
	 * that name.
	 */
	private HashMap<Integer, String> memorymap;
	private int[] memoryaddresses;
	/**
	 * Source line number for each instruction index; equal neighbouring entries mean several
	 * instructions came from one source line, and emulate runs them together.
	 */
	private int[] codelinetransfer;
	/**
	 * Source line numbers where run() stops; codeAtBreakpointAfterCode reads only the last entry.
	 */
	private int[] breakpoints;
	/**
	 * Pause in milliseconds after each step in run(); zero skips the sleep.
	 */
	private int delay = 0;

	private int registersize = 16;
	/**
	 * 65536, so every arithmetic result is reduced into 0..65535.
	 */
	private int maxregistervalue = (int) Math.pow(2, registersize);

	/**
	 * Index into code of the next instruction, not a source line; getProgramCounter converts it.
	 */
	private int programcounter;

	/**
	 * Volatile because stopEmulation runs on another thread than the run() loop that polls it;
	 * true whenever no emulation thread should be running.
	 */
	private volatile boolean stop;
	private boolean emulationinitialised;
	/**
	 * Set by the start methods and cleared by run(), so a run() not started through them returns
	 * at once.
	 */
	private boolean correctstart;
	/**
	 * Whether the program counter arrow should be shown: false during a run, true after run() ends
	 * or after a single step.
	 */
	private boolean pcarrowshouldbeset;
	/**
	 * Pending redraw signal for the arrow, consumed by pcArrowUpdate.
	 */
	private boolean pcarrowupdate;
	/**
	 * Set by codeHasChanged; start, resume and step refuse to run until initNewEmulation clears
	 * it.
	 */
	private boolean codehaschanged;
	/**
	 * When true, the next run() skips the breakpoint test on the instruction it begins with, so a
	 * resumed run can leave the line it stopped on.
	 */
	private boolean ignorestartbreakpoint;
	private boolean emulationjustended;
	private boolean emulationjustinitialised;

	/**
	 * Leaves code and codelinetransfer null, so getProgramCounter and the run methods need
	 * initNewEmulation first.
	 */
	public Emulator(Board board) {
		this.board = board;
		programcounter = 0;
		initMemoryAddresses();
		initMemoryMap();
		stop = true;
		emulationinitialised = false;
		correctstart = false;
		pcarrowshouldbeset = false;
		codehaschanged = false;
		pcarrowupdate = false;
		emulationjustinitialised = false;
	}

	private void initMemoryAddresses() {
		// Eight low addresses 0..7 and ten high addresses 65520..65529 at the top of the 16-bit
		// space; entry i pairs with the i-th name put into memorymap.
		memoryaddresses = new int[18];
		memoryaddresses[0] = 0;
		memoryaddresses[1] = 1;
		memoryaddresses[2] = 2;
		memoryaddresses[3] = 3;
		memoryaddresses[4] = 4;
		memoryaddresses[5] = 5;
		memoryaddresses[6] = 6;
		memoryaddresses[7] = 7;
		memoryaddresses[8] = 65520;
		memoryaddresses[9] = 65521;
		memoryaddresses[10] = 65522;
		memoryaddresses[11] = 65523;
		memoryaddresses[12] = 65524;
		memoryaddresses[13] = 65525;
		memoryaddresses[14] = 65526;
		memoryaddresses[15] = 65527;

		memoryaddresses[16] = 65528;
		memoryaddresses[17] = 65529;
	}

	private void initMemoryMap() {
		memorymap = new HashMap<Integer, String>();
		memorymap.put(memoryaddresses[0], "SEGMENTDISPLAY");
		memorymap.put(memoryaddresses[1], "LEDS");
		memorymap.put(memoryaddresses[2], "SWITCHES");
		memorymap.put(memoryaddresses[3], "BUTTONS");
		memorymap.put(memoryaddresses[4], "SREG");
		memorymap.put(memoryaddresses[5], "RXDREG");
		memorymap.put(memoryaddresses[6], "TXDREG");
		memorymap.put(memoryaddresses[7], "VGAMOD");
		memorymap.put(memoryaddresses[8], "SPRITE0");
		memorymap.put(memoryaddresses[9], "SPRITE1");
		memorymap.put(memoryaddresses[10], "SPRITE2");
		memorymap.put(memoryaddresses[11], "SPRITE3");
		memorymap.put(memoryaddresses[12], "SPRITE4");
		memorymap.put(memoryaddresses[13], "SPRITE5");
		memorymap.put(memoryaddresses[14], "SPRITE6");
		memorymap.put(memoryaddresses[15], "SPRITE7");
		memorymap.put(memoryaddresses[16], "SPRITEX");
		memorymap.put(memoryaddresses[17], "SPRITEY");
	}

	public int[] getMemoryAddresses() {
		return memoryaddresses;
	}

	public HashMap<Integer, String> getMemoryMap() {
		return memorymap;
	}

	/**
	 * Converts the instruction index to its source line; needs initNewEmulation first, since
	 * codelinetransfer is null until then.
	 */
	public int getProgramCounter() {
		return codelinetransfer[programcounter];
	}

	public boolean shouldPCArrowBeSet() {
		return pcarrowshouldbeset;
	}

	/**
	 * Read-and-clear: true once per pending update, then false until another method sets the flag
	 * again.
	 */
	public boolean pcArrowUpdate() {
		boolean output = pcarrowupdate;
		pcarrowupdate = false;
		return output;
	}

	/**
	 * Only marks the loaded code as stale; the new source is not read here.
	 */
	public void codeHasChanged() {
		codehaschanged = true;
	}

	/**
	 * Same read-and-clear pattern as pcArrowUpdate, signalling once that a run() loop has ended.
	 */
	public boolean emulationJustEnded() {
		boolean output = emulationjustended;
		emulationjustended = false;
		return output;
	}

	public boolean emulationJustInitialised() {
		boolean output = emulationjustinitialised;
		emulationjustinitialised = false;
		return output;
	}

	/**
	 * Allowed only while stopped: tokenizes the source, resets the board and program counter, and
	 * clears the changed flag so runs are allowed again. codelineTransfer needs an entry for every
	 * instruction, since both arrays are indexed by the same program counter.
	 */
	public void initNewEmulation(int[] codelineTransfer, String[] code) throws CodeIsRunningException {
		if (!isEmulating()) {
			setCode(code);
			board.initAllValues();
			programcounter = 0;
			this.codelinetransfer = codelineTransfer;
			emulationinitialised = true;
			pcarrowshouldbeset = false;
			pcarrowupdate = true;
			codehaschanged = false;
			ignorestartbreakpoint = false;
			emulationjustinitialised = true;
		} else {
			throw new CodeIsRunningException("Initalisation");
		}

	}

	/**
	 * Upper-cases each line, turns spaces into commas and keeps the first three comma-separated
	 * tokens; e.g. "add r1,r2" becomes ADD, R1, R2 and "nop" becomes NOP, null, null. The
	 * normalized strings are also written back into the caller's array.
	 */
	private void setCode(String[] code) {
		if (!isEmulating()) {
			this.code = new String[code.length][3];
			for (int i = 0; i < code.length; i++) {
				code[i] = code[i].toUpperCase();
				code[i] = code[i].replaceAll(" ", ",");
				String[] temp = code[i].split(",");
				for (int j = 0; j < 3; j++) {
					if (j < temp.length) {
						this.code[i][j] = temp[j];
					} else {
						this.code[i][j] = null;
					}

				}
			}
		}
	}

	public boolean isEmulating() {
		return !stop;
	}

	/**
	 * Only requests the stop; run() sees it before its next instruction, so the current source
	 * line finishes first.
	 */
	public void stopEmulation() {
		stop = true;
	}

	/**
	 * Continues from the current program counter without resetting the board;
	 * ignorestartbreakpoint lets the first check pass the breakpoint it stopped on. Checks run in
	 * order: already running, not initialised, code changed.
	 */
	public Thread resumeEmulation(int[] breakpoints)
			throws CodeIsRunningException, EmulationNotInitialisedException, CodeHasChangedException {
		if (isEmulating()) {
			throw new CodeIsRunningException("Rusume Emulation");
		} else {
			if (!emulationinitialised) {
				throw new EmulationNotInitialisedException("Rusume Emulation");
			} else {
				if (codehaschanged) {
					throw new CodeHasChangedException("Rusume Emulation");
				} else {
					ignorestartbreakpoint = true;
					this.breakpoints = breakpoints;
					correctstart = true;
					// running from here on, so that a second call before the thread has started is refused
					stop = false;
					Thread emulation = new Thread(this);
					emulation.start();
					return emulation;
				}
			}
		}
	}

	/**
	 * Restarts at instruction 0 with a reset board; unlike resume, a breakpoint on the first
	 * source line stops the run before anything executes.
	 */
	public Thread startEmulation(int[] breakpoints)
			throws CodeIsRunningException, EmulationNotInitialisedException, CodeHasChangedException {
		if (isEmulating()) {
			throw new CodeIsRunningException("Run Emulation");
		} else {
			if (!emulationinitialised) {
				throw new EmulationNotInitialisedException("Run Emulation");
			} else {
				if (codehaschanged) {
					throw new CodeHasChangedException("Run Emulation");
				} else {
					ignorestartbreakpoint = false;
					programcounter = 0;
					board.initAllValues();
					this.breakpoints = breakpoints;
					correctstart = true;
					// running from here on, so that a second call before the thread has started is refused
					stop = false;
					Thread emulation = new Thread(this);
					emulation.start();
					return emulation;
				}
			}
		}
	}

	@Override
	public void run() {
		// Ignores calls that did not come through startEmulation or resumeEmulation.
		if (correctstart) {
			correctstart = false;
			pcarrowshouldbeset = false;
			pcarrowupdate = true;
			boolean breakpointreached = false;
			// On resume, skip the breakpoint test once so the line it stopped on can execute.
			boolean firstrun = ignorestartbreakpoint;
			while (!stop) {
				// A hit skips execution in this iteration, ends the loop, and marks the next
				// resume to pass this same breakpoint.
				if (codeAtBreakpoint() && !firstrun) {
					stop = true;
					breakpointreached = true;
					ignorestartbreakpoint = true;
				}
				// At the last instruction with a breakpoint beyond it, that instruction still
				// executes below and then the loop ends instead of wrapping to instruction 0.
				if (codeAtBreakpointAfterCode()) {
					stop = true;
				}
				if (!breakpointreached) {
					try {
						emulate();
					} catch (BoardException e) {
						System.out.println(e.getMessage());
					}
					if (delay > 0) {
						try {
							Thread.sleep(delay);
						} catch (Exception e) {
						}
					}
				}
				firstrun = false;
			}
			// Tell pollers the run has ended and the arrow should show the current line.
			pcarrowshouldbeset = true;
			pcarrowupdate = true;
			emulationjustended = true;
		}
	}

	/**
	 * Runs one source line on the caller's thread; board errors reach the caller, yet the arrow
	 * flags are still set and the next resume will not stop on the line the step left it on.
	 */
	public void nextEmulationStep()
			throws EmulationNotInitialisedException, BoardException, CodeIsRunningException, CodeHasChangedException {
		if (isEmulating()) {
			throw new CodeIsRunningException("Next Step");
		} else {
			if (!emulationinitialised) {
				throw new EmulationNotInitialisedException("Next Step");
			} else {
				if (codehaschanged) {
					throw new CodeHasChangedException("Next Step");
				} else {
					try {
						emulate();
					} finally {
						pcarrowshouldbeset = true;
						pcarrowupdate = true;
						ignorestartbreakpoint = true;
					}
				}
			}
		}
	}

	/**
	 * Executes the instruction at programcounter and, through the finally block, the rest of its
	 * source line. Every opcode except branches and JMP first advances programcounter by one, so
	 * relative branch offsets count from the branch itself. Opcodes are matched by separate if
	 * tests on the upper-case token.
	 */
	private void emulate() throws BoardException {
		String order = code[programcounter][0];
		String operand0 = code[programcounter][1];
		String operand1 = code[programcounter][2];
		try {
			if (order.equals("ADD")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value0 = board.getRegister(registerno0);
				int value1 = board.getRegister(registerno1);
				int output = registerSizeAddition(value0, value1);
				if (output == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				// Carry test: the reduced sum is smaller than the true sum only when it wrapped,
				// e.g. 65535 + 1 gives 0 < 65536, so carry is set.
				if (output < value0 + value1) {
					board.setCarryFlag(true);
				} else {
					board.setCarryFlag(false);
				}
				board.setRegister(registerno0, output);
			}
			// ADI and SBI use the IMM-combined immediate and update only the zero flag; carry
			// keeps its old value.
			if (order.equals("ADI")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				int value1 = getdecimalValue(operand1);
				value1 = allocateIMMvalue(value1);
				int output = registerSizeAddition(value0, value1);
				if (output == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				board.setRegister(registerno0, output);
			}
			if (order.equals("ADC")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value0 = board.getRegister(registerno0);
				int value1 = board.getRegister(registerno1);
				// An incoming carry raises the first operand by one before the sum, and the carry
				// test then compares against that raised operand.
				if (board.getCarryFlag()) {
					value0++;
				}
				int output = registerSizeAddition(value0, value1);
				if (output == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				if (output < value0 + value1) {
					board.setCarryFlag(true);
				} else {
					board.setCarryFlag(false);
				}
				board.setRegister(registerno0, output);
			}
			if (order.equals("SUB")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value0 = board.getRegister(registerno0);
				int value1 = board.getRegister(registerno1);
				int output = registerSizeSubtraction(value0, value1);
				if (output == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				// Borrow test: registerSizeSubtraction lifts negatives by 65536, e.g. 3 - 5 gives
				// 65534 > -2, so carry is set; without a wrap the output equals value0 - value1.
				if (output > value0 - value1) {
					board.setCarryFlag(true);
				} else {
					board.setCarryFlag(false);
				}
				board.setRegister(registerno0, output);
			}
			if (order.equals("SBI")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				int value1 = getdecimalValue(operand1);
				value1 = allocateIMMvalue(value1);
				int output = registerSizeSubtraction(value0, value1);
				if (output == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				board.setRegister(registerno0, output);
			}
			if (order.equals("SBC")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value0 = board.getRegister(registerno0);
				int value1 = board.getRegister(registerno1);
				if (board.getCarryFlag()) {
					// An incoming carry lowers the first operand by one before the difference.
					value0--;
				}
				int output = registerSizeSubtraction(value0, value1);
				if (output == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				if (output > value0 - value1) {
					board.setCarryFlag(true);
				} else {
					board.setCarryFlag(false);
				}
				board.setRegister(registerno0, output);
			}
			// Keeps the product reduced to 0..65535 and sets only the zero flag.
			if (order.equals("MUL")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value0 = board.getRegister(registerno0);
				int value1 = board.getRegister(registerno1);
				int output = registerSizeMultiplication(value0, value1);
				if (output == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				board.setRegister(registerno0, output);
			}
			// Sets flags like SUB but never writes the register, so later branches can test the
			// comparison.
			if (order.equals("CP")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value0 = board.getRegister(registerno0);
				int value1 = board.getRegister(registerno1);
				int output = registerSizeSubtraction(value0, value1);
				if (output == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				if (output > value0 - value1) {
					board.setCarryFlag(true);
				} else {
					board.setCarryFlag(false);
				}
			}

			// INC and DEC change only the zero flag; 65535 incremented gives 0 and sets it.
			if (order.equals("INC")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				value0 = registerSizeAddition(value0, 1);
				if (value0 == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				board.setRegister(registerno0, value0);
			}
			if (order.equals("DEC")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				value0 = registerSizeSubtraction(value0, 1);
				if (value0 == 0) {
					board.setZeroFlag(true);
				} else {
					board.setZeroFlag(false);
				}
				board.setRegister(registerno0, value0);
			}
			// Logic, move, load and shift opcodes leave both flags unchanged.
			if (order.equals("AND")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				int registerno1 = getRegister(operand1);
				int value1 = board.getRegister(registerno1);
				value0 = booleanLogicOperation(value0, value1, "AND");
				board.setRegister(registerno0, value0);
			}
			if (order.equals("OR")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				int registerno1 = getRegister(operand1);
				int value1 = board.getRegister(registerno1);
				value0 = booleanLogicOperation(value0, value1, "OR");
				board.setRegister(registerno0, value0);
			}
			if (order.equals("XOR")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				int registerno1 = getRegister(operand1);
				int value1 = board.getRegister(registerno1);
				value0 = booleanLogicOperation(value0, value1, "XOR");
				board.setRegister(registerno0, value0);
			}
			if (order.equals("NOT")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				value0 = booleanLogicOperation(value0, 0, "NOT");
				board.setRegister(registerno0, value0);
			}
			// When taken, a branch adds its IMM-combined operand to its own index, otherwise it
			// moves one on; e.g. at index 4 with zero set, BRE 0X03 goes to index 7.
			if (order.equals("BRE")) {
				if (board.getZeroFlag()) {
					int value0 = getdecimalValue(operand0);
					value0 = allocateIMMvalue(value0);
					programcounter = registerSizeAddition(programcounter, value0);
				} else {
					programcounter = registerSizeAddition(programcounter, 1);
				}
			}
			if (order.equals("BRNE")) {
				if (!board.getZeroFlag()) {
					int value0 = getdecimalValue(operand0);
					value0 = allocateIMMvalue(value0);
					programcounter = registerSizeAddition(programcounter, value0);
				} else {
					programcounter = registerSizeAddition(programcounter, 1);
				}
			}
			// Taken only when neither flag is set; after CP that means the first register was
			// greater.
			if (order.equals("BRG")) {
				if (!board.getZeroFlag() && !board.getCarryFlag()) {
					int value0 = getdecimalValue(operand0);
					value0 = allocateIMMvalue(value0);
					programcounter = registerSizeAddition(programcounter, value0);
				} else {
					programcounter = registerSizeAddition(programcounter, 1);
				}
			}
			if (order.equals("BRL")) {
				if (board.getCarryFlag()) {
					int value0 = getdecimalValue(operand0);
					value0 = allocateIMMvalue(value0);
					programcounter = registerSizeAddition(programcounter, value0);
				} else {
					programcounter = registerSizeAddition(programcounter, 1);
				}
			}
			if (order.equals("BRGE")) {
				if (!board.getCarryFlag()) {
					int value0 = getdecimalValue(operand0);
					value0 = allocateIMMvalue(value0);
					programcounter = registerSizeAddition(programcounter, value0);
				} else {
					programcounter = registerSizeAddition(programcounter, 1);
				}
			}
			// Taken when either flag is set; after CP R0,R1 that means R0 was less than or equal
			// to R1.
			if (order.equals("BRLO")) {
				if (!board.getCarryFlag() && !board.getZeroFlag()) {
					programcounter = registerSizeAddition(programcounter, 1);
				} else {
					int value0 = getdecimalValue(operand0);
					value0 = allocateIMMvalue(value0);
					programcounter = registerSizeAddition(programcounter, value0);
				}
			}
			// Sets an absolute instruction index rather than adding to programcounter.
			if (order.equals("JMP")) {
				int value0 = getdecimalValue(operand0);
				value0 = allocateIMMvalue(value0);
				programcounter = value0;
			}
			// LD reads the peripheral at the address held in the second register; ST below writes
			// the first register's value to the address in the second.
			if (order.equals("LD")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value1 = board.getRegister(registerno1);
				int value0 = loadMemory(value1);
				board.setRegister(registerno0, value0);
			}
			if (order.equals("ST")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value0 = board.getRegister(registerno0);
				int value1 = board.getRegister(registerno1);
				storeMemory(value0, value1);
			}
			// LDV and STV address VGA memory on the board instead of the peripheral map, with the
			// address in the second register.
			if (order.equals("LDV")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value1 = board.getRegister(registerno1);
				value1 = board.getVGAMem(value1);
				board.setRegister(registerno0, value1);
			}
			if (order.equals("STV")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value0 = board.getRegister(registerno0);
				int value1 = board.getRegister(registerno1);
				board.setVGAMem(value0, value1);
			}
			if (order.equals("MOV")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int registerno1 = getRegister(operand1);
				int value1 = board.getRegister(registerno1);
				board.setRegister(registerno0, value1);
			}
			// The immediate's upper part comes from a preceding IMM; e.g. IMM 0X02 then LDI
			// R1,0X05 loads 5 + 2 * 16 = 37.
			if (order.equals("LDI")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value1 = getdecimalValue(operand1);
				value1 = allocateIMMvalue(value1);
				board.setRegister(registerno0, value1);
			}

			if (order.equals("CLR")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				board.setRegister(registerno0, 0);
			}
			if (order.equals("CLRV")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				board.flushVGAMem(value0);
			}
			if (order.equals("ROL")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				value0 = bitRotationToLeft(value0);
				board.setRegister(registerno0, value0);
			}
			if (order.equals("ROR")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				value0 = bitRotationToRight(value0);
				board.setRegister(registerno0, value0);
			}
			if (order.equals("LSL")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				value0 = bitShiftingToLeft(value0);
				board.setRegister(registerno0, value0);
			}
			if (order.equals("LSR")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int registerno0 = getRegister(operand0);
				int value0 = board.getRegister(registerno0);
				value0 = bitShiftingToRight(value0);
				board.setRegister(registerno0, value0);
			}
			// IMM only records its operand; the finally block leaves it in place for the next
			// instruction.
			if (order.equals("IMM")) {
				programcounter = registerSizeAddition(programcounter, 1);
				int value0 = getdecimalValue(operand0);
				board.setIMM(value0);
			}
			if (order.equals("NOP")) {
				programcounter = registerSizeAddition(programcounter, 1);
			}
		} catch (BoardException e) {
			throw e;
		} finally {
			// the upper part set by IMM only counts for the instruction right after it
			if (!order.equals("IMM")) {
				board.setIMM(0);
			}
			// Running past the last instruction wraps to index 0, so a program loops until
			// stopped.
			if (programcounter >= code.length) {
				programcounter = 0;
			}
			// keep executing while the next instruction belongs to the same source line
			if (programcounter == 0 || codelinetransfer[programcounter] != codelinetransfer[programcounter - 1]) {
			} else {
				// Each further instruction of the same source line runs in a nested call, so
				// callers see the whole line as one step.
				emulate();
			}
		}
	}

	private boolean codeAtBreakpoint() {
		if (breakpoints.length == 0) {
			return false;
		} else {
			int line = codelinetransfer[programcounter];
			for (int i = 0; i < breakpoints.length; i++) {
				int linebefore;
				if (programcounter == 0) {
					linebefore = -1;
				} else {
					linebefore = codelinetransfer[programcounter - 1];
				}
				if (line >= breakpoints[i] && linebefore < breakpoints[i]) {
					return true;
				}
			}
			return false;
		}

	}

	private boolean codeAtBreakpointAfterCode() {
		if (programcounter == codelinetransfer.length - 1 && breakpoints.length != 0
				&& codelinetransfer[programcounter] < breakpoints[breakpoints.length - 1]) {
			return true;
		}

		return false;
	}

	/**
	 * Drops the first character and parses the rest, so "R12" gives 12; a non-numeric rest throws
	 * NumberFormatException from Integer.parseInt.
	 */
	private int getRegister(String registerstr) {
		registerstr = registerstr.substring(1);
		int register = Integer.parseInt(registerstr);
		return register;
	}

	/**
	 * Needs a 0B, 0X or 0D prefix at position 0, in upper case as setCode leaves it; e.g. "0X1F"
	 * gives 31 and "0B101" gives 5, while a value without a prefix gives -1.
	 */
	private int getdecimalValue(String text) {
		int bin = text.indexOf("0B");
		int hex = text.indexOf("0X");
		int dec = text.indexOf("0D");
		int radix = -1;
		if (bin == 0) {
			radix = 2;
		} else {
			if (hex == 0) {
				radix = 16;
			} else {
				if (dec == 0)
					radix = 10;
			}
		}
		int value = -1;
		if (radix != -1) {
			String digit = text.substring(2);
			value = Integer.parseInt(digit, radix);
		}
		return value;
	}

	// combines the value with the upper part previously set by IMM
	private int allocateIMMvalue(int value) {
		// E.g. value 5 with IMM 2 gives 5 + 2 * 16 = 37; once emulate has reset IMM to 0 the value
		// passes unchanged.
		int imm = board.getIMM();
		return value + imm * 16;

	}

	private int registerSizeAddition(int val0, int val1) {
		// For non-negative inputs; e.g. 65530 + 10 = 65540 reduces to 4.
		return (val0 + val1) % maxregistervalue;
	}

	private int registerSizeSubtraction(int val0, int val1) {
		// Adds 65536 at most once, so operands within 0..65535 land in range; e.g. 3 - 5 = -2
		// becomes 65534.
		val0 -= val1;
		if (val0 < 0)
		{
			val0 += maxregistervalue;
		}
		return val0;
	}

	private int registerSizeMultiplication(int val0, int val1) {
		// Multiplies as long so 65535 * 65535 does not overflow int before the reduction.
		return (int) (((long) val0 * val1) % maxregistervalue);
	}

	/**
	 * Walks the lowest 16 bits of each binary string from the right, counting missing high digits
	 * as 0, and prepends each result bit. E.g. 12 AND 10: 1100 and 1010 give 1000 = 8; NOT 0 gives
	 * sixteen ones = 65535. An unknown operator returns -1.
	 */
	private int booleanLogicOperation(int value0, int value1, String operator) {
		String binarystr0 = Integer.toBinaryString(value0);
		String binarystr1 = Integer.toBinaryString(value1);
		String binaryoutput = "";
		String tmpstr = "";
		for (int i = 0; i < registersize; i++) {
			boolean tmp0, tmp1;

			if (binarystr0.length() <= i) {
				tmp0 = false;
			} else {
				if (binarystr0.charAt(binarystr0.length() - 1 - i) == '0') {
					tmp0 = false;
				} else {
					tmp0 = true;
				}
			}

			if (binarystr1.length() <= i) {
				tmp1 = false;
			} else {
				if (binarystr1.charAt(binarystr1.length() - 1 - i) == '0') {
					tmp1 = false;
				} else {
					tmp1 = true;
				}
			}

			if (operator.equals("AND")) {
				tmp0 = tmp0 && tmp1;
			} else {
				if (operator.equals("OR")) {
					tmp0 = tmp0 || tmp1;
				} else {
					if (operator.equals("XOR")) {
						tmp0 = tmp0 ^ tmp1;
					} else {
						if (operator.equals("NOT")) {
							tmp0 = !tmp0;
						} else {
							return -1;
						}
					}
				}
			}

			if (tmp0 == true) {
				tmpstr = "1";
			} else {
				tmpstr = "0";
			}
			binaryoutput = tmpstr + binaryoutput;
		}

		return Integer.valueOf(binaryoutput, 2);
	}

	private int bitRotationToLeft(int input) {
		// Adding 65536 gives a 17-character string whose leading 1 is a guard that keeps all
		// sixteen bits, for inputs 0..65535. Bits 14..0 move up and bit 15 (charAt(1)) goes to the
		// end, so 0x8001 becomes 3.
		String binarystr = Integer.toBinaryString((int) (input + Math.pow(2, registersize)));
		binarystr = binarystr.substring(2, registersize + 1) + binarystr.charAt(1);
		return Integer.valueOf(binarystr, 2);
	}

	private int bitRotationToRight(int input) {

		// Same 17-character guard; bit 0 (charAt(16)) moves in front of bits 15..1, so 3 becomes
		// 0x8001 = 32769.
		String binarystr = Integer.toBinaryString((int) (input + Math.pow(2, registersize)));
		binarystr = binarystr.charAt(registersize) + binarystr.substring(1, registersize);
		return Integer.valueOf(binarystr, 2);
	}

	private int bitShiftingToLeft(int input) {

		// Appends a zero and, past 16 digits, drops the top one: 0x8000 gives 0 and 5 gives 10.
		String binarystr = Integer.toBinaryString(input);
		binarystr += "0";
		if (binarystr.length() > registersize) {
			binarystr = binarystr.substring(1);
		}
		return Integer.valueOf(binarystr, 2);
	}

	private int bitShiftingToRight(int input) {
		// Drops the lowest digit; a one-digit string (0 or 1) gives 0, and 5 (101) gives 2.
		String binarystr = Integer.toBinaryString(input);
		if (binarystr.length() < 2) {
			return 0;
		}
		binarystr = binarystr.substring(0, binarystr.length() - 1);
		return Integer.valueOf(binarystr, 2);
	}

	/**
	 * Resolves the address to a name, then reads the matching board value; SPRITEX and SPRITEY are
	 * board sprite slots 8 and 9. Addresses not in memorymap return -1.
	 */
	public int loadMemory(int memoryaddr) throws BoardException {
		String address = memorymap.get(memoryaddr);
		int output = -1;
		if (address == null) {
			address = "DOESNOTEXIST";
		}
		if (address.equals("SEGMENTDISPLAY")) {
			output = board.getSEGMENT();
		}
		if (address.equals("LEDS")) {
			output = board.getLEDs();
		}
		if (address.equals("SWITCHES")) {

			output = board.getSWITCHES();
		}
		if (address.equals("BUTTONS")) {

			output = board.getBUTTONS();
		}
		if (address.equals("SREG")) {
			output = board.getSREG();
		}
		if (address.equals("RXDREG")) {

			output = board.getRXDREG();
		}
		if (address.equals("TXDREG")) {
			output = board.getTXDREG();
		}
		if (address.equals("VGAMOD")) {
			output = board.getVGAMode();
		}

		if (address.equals("SPRITE0")) {
			output = board.getSprite(0);
		}
		if (address.equals("SPRITE1")) {
			output = board.getSprite(1);
		}
		if (address.equals("SPRITE2")) {
			output = board.getSprite(2);
		}
		if (address.equals("SPRITE3")) {
			output = board.getSprite(3);
		}
		if (address.equals("SPRITE4")) {
			output = board.getSprite(4);
		}
		if (address.equals("SPRITE5")) {
			output = board.getSprite(5);
		}
		if (address.equals("SPRITE6")) {
			output = board.getSprite(6);
		}
		if (address.equals("SPRITE7")) {
			output = board.getSprite(7);
		}
		if (address.equals("SPRITEX")) {
			output = board.getSprite(8);
		}
		if (address.equals("SPRITEY")) {
			output = board.getSprite(9);
		}
		return output;
	}

	/**
	 * Writes to SWITCHES, BUTTONS, SREG, RXDREG and to unmapped addresses change nothing; the
	 * other names go to the matching board setter.
	 */
	public void storeMemory(int value, int memoryaddr) throws BoardException {
		String address = memorymap.get(memoryaddr);
		if (address == null) {
			address = "DOESNOTEXIST";
		}
		if (address.equals("SEGMENTDISPLAY")) {
			board.setSEGMENT(value);
		}
		if (address.equals("LEDS")) {
			board.setLEDs(value);
		}
		if (address.equals("SWITCHES")) {
		}
		if (address.equals("BUTTONS")) {
		}
		if (address.equals("SREG")) {
		}
		if (address.equals("RXDREG")) {
		}
		if (address.equals("TXDREG")) {
			board.setTXDREG(value);
		}
		if (address.equals("VGAMOD")) {
			board.setVGAMODE(value);
		}

		if (address.equals("SPRITE0")) {
			board.setSPRITE(0, value);
		}
		if (address.equals("SPRITE1")) {
			board.setSPRITE(1, value);
		}
		if (address.equals("SPRITE2")) {
			board.setSPRITE(2, value);
		}
		if (address.equals("SPRITE3")) {
			board.setSPRITE(3, value);
		}
		if (address.equals("SPRITE4")) {
			board.setSPRITE(4, value);
		}
		if (address.equals("SPRITE5")) {
			board.setSPRITE(5, value);
		}
		if (address.equals("SPRITE6")) {
			board.setSPRITE(6, value);
		}
		if (address.equals("SPRITE7")) {
			board.setSPRITE(7, value);
		}
		if (address.equals("SPRITEX")) {
			board.setSPRITE(8, value);
		}
		if (address.equals("SPRITEY")) {
			board.setSPRITE(9, value);
		}
	}
}
