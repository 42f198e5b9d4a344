/*
 * Simulates the board's signals and a few processor values, holding everything as plain ints or
 * int bit arrays. Each setter stores its value and records the change: a name goes into the
 * changelog set, which getChangeLog drains. Display groups also set a boolean flag, which the
 * matching had...Changed method reads and clears. Bit arrays keep the least significant bit at
 * index 0, and the private converters move values between ints and these arrays. VGA writes depend
 * on the mode: mode 1 writes single pixels, while mode 2 only fills the whole memory. The receive
 * and transmit registers hand values over through the two status bits in sreg.
 */
package board;

import board.exceptions.ObjectOutOfRangeException;
import board.exceptions.UndefinedValueException;
import board.exceptions.ValueOutOfRangeException;
import board.exceptions.WrongVGAModeException;

import java.util.HashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Class that simulates the SAPR Board
 * Uses internally only int values and no complex object classes
 */
public class Board {
	
	/**
	 * Marks the reset state of sprites, VGA cells and the receive and transmit registers;
	 * flushVGAMem also accepts it as a fill colour.
	 */
	public static final int undefined = -1; // value for undefined signals
	
	private int[] switches;
	private int[] buttons;
	/**
	 * Status bits: index 0 is set by setRXDREG and cleared by getRXDREG, and index 1 is cleared by
	 * setTXDREG and set again by getTXDREG.
	 */
	private int[] sreg;
	private int leds;
	private int segment;
	private int vgamode;
	/**
	 * Indexed [x][y], 160 columns by 120 rows; each cell holds 0 to 7 or undefined.
	 */
	private int[][] vgamem;
	/**
	 * Entries 0 to 7 are logged as SPRITE0 to SPRITE7, entry 8 as SPRITEX and entry 9 as SPRITEY.
	 */
	private int[] sprite = new int[10];
	private int txdreg;
	private int rxdreg;
	
	// processor data which is not part of the SAPR Board
	private int imm;
	private boolean zeroflag;
	private boolean carryflag;
	// register funktionality
	private int[] registers;
	private int numberofregisters;
	private int registersize;
	

	/**
	 * Keys are the seven group names set in setChangeFlags; each had...Changed method reads its
	 * key and resets it to false.
	 */
	private HashMap<String, Boolean> changeflags;
	/**
	 * Lets the constructor's reset clear the switches while later calls to initAllValues keep
	 * their positions.
	 */
	private boolean firstinit;
	// names of changed values since the last getChangeLog()
	private ConcurrentSkipListSet<String> changelog;
	
	/**
	 * Erstellt ein neues Board und initialisiert alle Register im default Zustand
	 */
	public Board(){
		
		// Arrays setzen
		this.switches = new int[8];
		this.buttons = new int[4];
		this.vgamem = new int[160][120];
		
		this.sreg = new int[2];
		
		this.changeflags = new HashMap<String, Boolean>();
		
		this.numberofregisters = 32;
		this.registersize = 16;
		
		// init empty changelog
		this.changelog = new ConcurrentSkipListSet<String>();
		
		this.firstinit = true;
		
		initAllValues();
	}
	
	public void initAllValues() {
		
		this.changelog.clear();
		
		// The bound 9 matches the ten sprite entries, and the inner guards keep the buttons (4)
		// and switches (8) in range.
		for (int i = 0; i <= 9; i++) {
			// wieder alle eingaben auf den reset wert bringen
			if (i <= 3) {
				this.buttons[i] = 0;
			}
			if (this.firstinit && i <= 7) {
				// switches only on first init
				this.switches[i] = 0;
			}
			
			// reset all sprites
			this.sprite[i] = undefined;
		}
		
		for (int vgax = 0; vgax < 160; vgax++) {
			for (int vgay = 0; vgay < 120; vgay++) {
				this.vgamem[vgax][vgay] = undefined;
			}
		}
		// Replaces the register array, so an array returned earlier by getAllRegister no longer
		// follows the board.
		initRegisters();
		
		// initial values are set directly without logging changes
		this.leds = 0;
		// 2047 is eleven one-bits, so every bit of the 11-wide array from getSEGMENTArray reads 1.
		this.segment = 2047;// eigentlich x
		this.vgamode = 1;
		this.imm = 0;
		
		this.sreg[0] = 0;
		// With bit 0 clear no received value is pending, and with bit 1 set getTXDREG returns 0
		// until setTXDREG runs.
		this.sreg[1] = 1;
		this.rxdreg = undefined;
		this.txdreg = undefined;
		
		this.zeroflag = false;
		this.carryflag = false;
		
		// Every group starts as changed, so the first poll of each had...Changed method returns
		// true after a reset.
		setChangeFlags(true);
		this.firstinit = false;
	}
	
	/**
	 * Sets all boolean flags
	 *
	 * @param value the value for every change flag
	 */
	private void setChangeFlags(boolean value) {
		this.changeflags.put("SEGMENT", value);
		this.changeflags.put("LEDS", value);
		this.changeflags.put("SWITCHES", value);
		this.changeflags.put("VGA", value);
		this.changeflags.put("TXDREG", value);
		this.changeflags.put("RXDREG", value);
		this.changeflags.put("BUTTONS", value);
	}
	
	private void initRegisters() {
		// A negative count makes the array allocation throw NegativeArraySizeException; a count of
		// zero leaves every register number out of range.
		this.registers = new int[this.numberofregisters];
		for (int i = 0; i < this.numberofregisters; i++) {
			this.registers[i] = 0;
		}
	}
	
	/**
	 * Interpretes an <registersize>-bit int as 2 <registersize>/2-bit values
	 *
	 * @param bitvector
	 * @return int[x, y]
	 */
	private int[] getXandYfromVGAInt(int bitvector) {
		// The value is padded to 16 characters, split in half and each half read as a number.
		// Example: 2565 becomes 0000101000000101, giving x = 00001010 = 10 and y = 00000101 = 5.
		String binarystring = Integer.toBinaryString(bitvector);
		while(binarystring.length() < this.registersize) {
			binarystring = "0" + binarystring;
		}
		
		// A value wider than registersize bits is not padded, so x takes the first registersize/2
		// characters and y takes all the rest.
		String xstring = binarystring.substring(0, this.registersize / 2);
		String ystring = binarystring.substring(this.registersize / 2);
		int[] coords = new int[2];
		coords[0] = Integer.parseInt(xstring, 2);
		coords[1] = Integer.parseInt(ystring, 2);
		return coords;
	}
	
	/**
	 * Converts an array of binary values to an integer
	 * @param binaryarray
	 * @return an interger representation from the binary array
	 */
	private int convertBinaryArrayToInt(int[] binaryarray) {
		String binarystr = "";
		for (int i = 0; i < binaryarray.length; i++) {
			// Each element is prepended, so index 0 becomes the least significant digit: [1,0,1,0]
			// builds "0101", which is 5.
			binarystr = binaryarray[i] + binarystr;
		}
		// An empty array would give parseInt an empty string, which throws NumberFormatException.
		return Integer.parseInt(binarystr, 2);
	}
	
	/**
	 * Converts an int it into an array if binary values
	 * @param an int and the bitsizeof for the array (up to this size the array
	 * is filled with zeros
	 * @return binary value array
	 */
	private int[] convertIntToBinaryArray(int value, int binarysize) {
		// A negative value yields its 32-bit two's-complement string, so the loop below keeps its
		// low bits; for example, -1 with size 3 gives [1,1,1].
		String binarystr = Integer.toBinaryString(value);
		int[] binary = new int[binarysize];
		int length = binarystr.length();
		for (int i = 0; i <  binarysize; i++) {
			if (length <= i) {
				// the binary value is shorter than the array, pad with zeros
				binary[i] = 0;
			} else {
				// Reads the string from its right end. Example: 5 with size 4 gives "101", then
				// [1,0,1,0]. Bits above binarysize are dropped, so 9 with size 3 gives [1,0,0].
				binary[i] = Integer.valueOf(
						// index 0 holds the least significant bit
						String.valueOf(binarystr.charAt((length - 1) - i)));
			}
		}
		return binary;
	}
	
	public ConcurrentSkipListSet<String> getChangeLog() {
		// The result is a sorted set, so each name appears once no matter how often it was logged.
		ConcurrentSkipListSet<String> output = new ConcurrentSkipListSet<String>();
		// take the entries one by one, so that a change logged meanwhile is not lost
		for (String entry = this.changelog.pollFirst(); entry != null; entry = this.changelog.pollFirst()) {
			output.add(entry);
		}
		return output;
	}
	
	public boolean newChanges() {
		// Checks only the changelog; the per-group flags are not consulted.
		return !this.changelog.isEmpty();
	}
	
	public void setZeroFlag(boolean flag) {
		this.zeroflag = flag;
		// The zero and carry flags, IMM, the registers and SREG are only logged by name and have
		// no change flag.
		this.changelog.add("ZERO");
	}
	
	public boolean getZeroFlag() {
		return this.zeroflag;
	}
	
	public void setCarryFlag(boolean flag) {
		this.carryflag = flag;
		this.changelog.add("CARRY");
	}
	
	public boolean getCarryFlag() {
		return this.carryflag;
	}
	
	public void setIMM(int imm) {
		this.imm = imm;
		this.changelog.add("IMM");
	}
	
	public int getIMM() {
		return this.imm;
	}
	
	public void setNumberOfRegisters(int number) {
		// Every register is reset to zero, even if the count is unchanged.
		this.numberofregisters = number;
		// all registers are reset to zero
		initRegisters();
	}
	
	public int getNumberOfRegisters() {
		return this.numberofregisters;
	}
	
	public int getRegisterSize() {
		return this.registersize;
	}
	
	public void setRegister(int number, int value) throws ObjectOutOfRangeException {
		// The valid range is 0 to numberofregisters - 1.
		if (number >= this.numberofregisters || number < 0) {
			throw new ObjectOutOfRangeException("set Register", "0 to " + this.numberofregisters, "" + number);
		} else {
			// The value is stored as given; it is not cut to registersize bits.
			this.registers[number] = value;
			this.changelog.add("r" + number);
		}
	}
	
	public int getRegister(int number) throws ObjectOutOfRangeException {
		if (number >= this.numberofregisters || number < 0) {
			throw new ObjectOutOfRangeException("set Register", "0 to " + this.numberofregisters, "" + number);
		} else {
			return this.registers[number];
		}
	}
	
	public int[] getAllRegister() {
		// Returns the live array, so callers see later writes until initRegisters replaces it.
		return this.registers;
	}
	
	public void setSEGMENT(int segment) {
		this.segment = segment;
		this.changeflags.put("SEGMENT", true);
		this.changelog.add("SEGMENTDISPLAY");
	}
	
	public int getSEGMENT() {
		return this.segment;
	}
	
	public int[] getSEGMENTArray() {
		// Bit 0 of the segment value lands at index 0, and bits above bit 10 are dropped.
		return convertIntToBinaryArray(this.segment, 11);
	}
	
	public boolean hadSEGMENTChanged() {
		// Read-and-clear: a second call without a new setSEGMENT returns false, so only one
		// consumer can observe each change.
		boolean output = this.changeflags.get("SEGMENT");
		this.changeflags.put("SEGMENT", false);
		return output;
	}
	
	public void setLEDs(int value) {
		this.leds = value;
		this.changeflags.put("LEDS", true);
		this.changelog.add("LEDS");
	}
	
	public int getLEDs() {
		return this.leds;
	}
	
	public int[] getLEDArray() {
		return convertIntToBinaryArray(this.leds, 8);
	}
	
	public boolean hadLEDChanged() {
		boolean output = this.changeflags.get("LEDS");
		this.changeflags.put("LEDS", false);
		return output;
	}
	
	public void setSWITCHES(int value) {
		// Keeps only the low 8 bits and replaces the array, while the single-switch setter below
		// writes into the existing array.
		this.switches = convertIntToBinaryArray(value, 8);
		this.changeflags.put("SWITCHES", true);
		this.changelog.add("SWITCHES");
	}
	
	public void setSWITCHES(int number, boolean value) throws ObjectOutOfRangeException {
		if (number >= 0 && number < 8) {
			if (value) {
				this.switches[number] = 1;
			} else {
				this.switches[number] = 0;
			}
			this.changeflags.put("SWITCHES", true);
			this.changelog.add("SWITCHES");
		} else {
			throw new ObjectOutOfRangeException("set Switches", "0 to 7",
					"" + number);
		}
	}
	
	public int getSWITCHES() {
		return convertBinaryArrayToInt(this.switches);
	}
	
	public int[] getSWITCHESArray() {
		// Returns the live array, which stays current until setSWITCHES(int) or setBUTTONS(int)
		// installs a new one.
		return this.switches;
	}
	
	public boolean hadSWITCHESChanged() {
		boolean output = this.changeflags.get("SWITCHES");
		this.changeflags.put("SWITCHES", false);
		return output;
	}
	
	public void setBUTTONS(int value) {
		this.buttons = convertIntToBinaryArray(value, 4);
		this.changeflags.put("BUTTONS", true);
		this.changelog.add("BUTTONS");
	}
	
	public void setBUTTONS(int number, boolean value) throws ObjectOutOfRangeException {
		if (number >= 0 && number < 4) {
			if (value) {
				this.buttons[number] = 1;
			} else {
				this.buttons[number] = 0;
			}
			this.changeflags.put("BUTTONS", true);
			this.changelog.add("BUTTONS");
		} else {
			throw new ObjectOutOfRangeException("set Buttons", "0 to 3",
					"" + number);
		}
	}
	
	public int getBUTTONS() {
		return convertBinaryArrayToInt(this.buttons);
	}
	
	public int[] getBUTTONSArray() {
		return this.buttons;
	}
	
	public boolean hadBUTTONSChanged() {
		boolean output = this.changeflags.get("BUTTONS");
		this.changeflags.put("BUTTONS", false);
		return output;
	}
	
	public void setSREG(int value) {
		// Only the low 2 bits are kept: for example, 3 sets both status bits and 4 clears both.
		this.sreg = convertIntToBinaryArray(value, 2);
		this.changelog.add("SREG");
	}
	
	public void setSREG0(boolean one) {
		this.changelog.add("SREG");
		if (one) {
			this.sreg[0] = 1;
		} else {
			this.sreg[0] = 0;
		}
	}
	
	public void setSREG1(boolean one) {
		this.changelog.add("SREG");
		if (one) {
			this.sreg[1] = 1;
		} else {
			this.sreg[1] = 0;
		}
	}
	
	public int getSREG() {
		return convertBinaryArrayToInt(this.sreg);
	}
	
	public int[] getSREGArray() {
		return this.sreg;
	}
	
	public void setRXDREG(int value) {
		// Marks a received value as pending so the next getRXDREG returns it.
		this.sreg[0] = 1;
		this.rxdreg = value;
		this.changeflags.put("RXDREG", true);
		this.changelog.add("RXDREG");
	}
	
	public int getRXDREG() {
		// Consumes the pending value: a second call returns 0 until setRXDREG runs again, so 0
		// also means nothing pending.
		if (this.sreg[0] == 1) {
			this.sreg[0] = 0;
			return this.rxdreg;
		} else {
			// no new value - return 0
			return 0;
		}
	}
	
	public int readRXDREG() {
		// Reads without touching the status bit, returning undefined until the first setRXDREG.
		return this.rxdreg;
	}
	
	public boolean hadRXDREGChanged() {
		boolean output = this.changeflags.get("RXDREG");
		this.changeflags.put("RXDREG", false);
		return output;
	}
	
	public void setTXDREG(int value) {
		this.txdreg = value;
		// Clearing bit 1 marks the value as waiting, and getTXDREG hands it out once.
		this.sreg[1] = 0;
		this.changeflags.put("TXDREG", true);
		this.changelog.add("TXDREG");
	}
	
	public int getTXDREG() {
		if (this.sreg[1] == 0) {
			this.sreg[1] = 1;
			return this.txdreg;
		} else {
			// no new value - return 0
			return 0;
		}
	}
	
	public int readTXDREG() {
		return this.txdreg;
	}
	
	public boolean hadTXDREGChanged() {
		boolean output = this.changeflags.get("TXDREG");
		this.changeflags.put("TXDREG", false);
		return output;
	}
	
	public void setVGAMODE(int mode) throws ValueOutOfRangeException {
		// only specific modes allowed
		switch(mode) {
			case 1: this.vgamode = 1;
				break;
			case 2: this.vgamode = 2;
				break;
			// The mode becomes undefined before the throw, so later single-pixel writes do nothing
			// and flushVGAMem throws WrongVGAModeException.
			default: this.vgamode = Board.undefined;
				throw new ValueOutOfRangeException("VGA Mode", "1 or 2", "" + mode);
		}
		
		// Reached only for modes 1 and 2, so a rejected mode leaves no VGAMOD entry.
		this.changelog.add("VGAMOD");
	}
	
	public int getVGAMode() {
		return this.vgamode;
	}
	
	public void setSPRITE(int address, int value) throws ObjectOutOfRangeException, WrongVGAModeException {
		// sprite data (0-7) can only be set in VGA mode 1
		if (this.vgamode != 1 && address <= 7) {
			// The mode check runs before the range check, so a negative address outside mode 1
			// throws this exception rather than ObjectOutOfRangeException.
			throw new WrongVGAModeException("set Sprite",
					"" + this.vgamode, "Sprite not set");
		}
		if (address >= 0 && address <= 9) {
			sprite[address] = value;
			this.changeflags.put("VGA", true);
			// Sets the VGA flag for every address, but logs a name that depends on the address.
			if (address == 8) {
				this.changelog.add("SPRITEX");
			} else if (address == 9) {
				this.changelog.add("SPRITEY");
			} else {
				this.changelog.add("SPRITE" + address);
			}
		} else {
			throw new ObjectOutOfRangeException("set Sprite", "0 to 9",
					"" + address);
		}
	}
	
	public int getSprite(int position) throws ObjectOutOfRangeException {
		if (position <= 9 && position >= 0) {
			return this.sprite[position];
		}
		else {
			throw new ObjectOutOfRangeException("get Sprite", "0 to 9",
					"" + position);
		}
	}
	
	public int[] getSpriteArray(int position) throws ObjectOutOfRangeException {
		if (position <= 9 && position >= 0) {
			// An unset sprite holds undefined, which converts to an array of eight ones.
			return convertIntToBinaryArray(this.sprite[position], 8);
		}
		else {
			throw new ObjectOutOfRangeException("get Sprite", "0 to 9",
					"" + position);
		}
	}
	
	public void setVGAMem(int value, int bitvector) throws
	ValueOutOfRangeException, UndefinedValueException,
	ObjectOutOfRangeException, WrongVGAModeException {
		// The value comes first here, unlike the (x, y, value) overload it calls.
		int[] coords = getXandYfromVGAInt(bitvector);
		setVGAMem(coords[0], coords[1], value);
	}
	
	public void setVGAMem(int x, int y, int value) throws
	ValueOutOfRangeException, UndefinedValueException,
	ObjectOutOfRangeException, WrongVGAModeException {
		
		boolean sendvaluewarning = false;
		if (value < 0 || value > 7) {
			// Keeps only the low 3 bits: 9 becomes 1 and -1 becomes 7.
			value = convertBinaryArrayToInt(convertIntToBinaryArray(value, 3));
			sendvaluewarning = true;
		}
		
		// In any mode other than 1 or 2, nothing is written and no exception is thrown.
		if (this.vgamode == 1) {
			if (x >= 160 || x < 0 || y >= 120 || y < 0) {
				throw new ObjectOutOfRangeException("set VGA Memory",
						"0<=x<160 & 0<=y<120", "(" + x + "/" + y + ")");
			} else {
				// The pixel is written before the range warning is thrown, so a caller catching
				// ValueOutOfRangeException still gets the reduced colour stored.
				this.vgamem[x][y] = value;
				this.changeflags.put("VGA", true);
				if (sendvaluewarning) {
					throw new ValueOutOfRangeException("set VGA Memory", "0 to 7");
				}
			}
		} else if (this.vgamode == 2) {
			// The value is already within 0 to 7, so the flush fills everything and the exception
			// that follows tells the caller the whole screen changed.
			flushVGAMem(value);
			throw new WrongVGAModeException("set VGA Memory", 
					"" + this.vgamode, "flushed VGA Memory");
		}
	}
	
	public void flushVGAMem(int colorvalue) throws 
	WrongVGAModeException, UndefinedValueException,ValueOutOfRangeException {
		
		boolean sendvaluewarning = false;
		// Unlike setVGAMem, -1 is accepted here as the undefined colour; other values are reduced
		// to their low 3 bits.
		if (colorvalue < -1 || colorvalue > 7) {
			colorvalue = convertBinaryArrayToInt(convertIntToBinaryArray(colorvalue, 3));
			sendvaluewarning = true;
		}

		// The value is reduced first, then the mode is checked, and memory is written only in mode
		// 2.
		if (this.vgamode != 2) {
			throw new WrongVGAModeException("flush VGA Memory", 
					"" + this.vgamode, "Memory not flushed");
		} else {
			if (colorvalue < 8 && colorvalue >= -1) {
				for (int x = 0; x < 160; x++) {
					for (int y = 0; y < 120; y++) {
						this.vgamem[x][y] = colorvalue;
					}
				}
				this.changeflags.put("VGA", true);
				if (sendvaluewarning) {
					throw new ValueOutOfRangeException("set VGA Memory", "0 to 7");
				}
				// The memory is already filled with undefined when this exception is thrown.
				if (colorvalue == undefined) {
					throw new UndefinedValueException("VGA Memory");
				}
			}
		}
	}
	
	public int getVGAMem(int position) throws ObjectOutOfRangeException {
		int x,y;
		int[] coords = getXandYfromVGAInt(position);
		x = coords[0];
		y = coords[1];
		// The decoded parts come from non-negative bit strings; the two-argument overload then
		// checks all bounds again.
		if (x >= 160 || y >= 120) {
			throw new ObjectOutOfRangeException("set VGA Memory",
					"0<=x<160 & 0<=y<120", "(" + x + "/" + y + ")");
		}
		return getVGAMem(x, y);
	}
	
	public int getVGAMem(int x, int y) throws ObjectOutOfRangeException {
		if (x >= 160 || x < 0 || y >= 120 || y < 0) {
			throw new ObjectOutOfRangeException("set VGA Memory",
					"0<=x<160 & 0<=y<120", "(" + x + "/" + y + ")");
		} else {
			return vgamem[x][y];
		}
	}
	
	public int[][] getVGAMem() {
		// Returns the live array, so callers see later pixel writes and flushes.
		return vgamem;
	}
	
	public boolean hadVGAMemChanged() {
		// Covers pixel writes, flushes and sprite writes, none of which add a VGA name to the
		// changelog except the sprite setter.
		boolean output = this.changeflags.get("VGA");
		this.changeflags.put("VGA", false);
		return output;
	}
}
