/*
 * Base for operand parsers: each one keeps its allowed prefixes, an inclusive numeric domain, the
 * source text and the binary text. Subclasses implement setOperand to parse the operand and store
 * its binary form, which toBinaryCode returns. clone implementations copy both texts into a new
 * instance.
 */
package compiler.instructions;

import compiler.exceptions.DomainOutOfBoundsException;
import compiler.exceptions.IllegalOperandFormatException;

public abstract class InstructionOperand {

	private String[] oprKeys;
	private String operand;
	/**
	 * Binary encoding stored by setOperand; it is null until a parse succeeds.
	 */
	private String binOpr;

	/**
	 * Inclusive bounds that subclasses check parsed values against.
	 */
	private int domainMin;
	private int domainMax;

	public abstract void setOperand(String Operand, int Line)
			throws DomainOutOfBoundsException, IllegalOperandFormatException;

	public abstract String toBinaryCode();

	public abstract InstructionOperand clone();

	public InstructionOperand(String[] OprKeys, int DomainMin, int DomainMax) {
		this.oprKeys = OprKeys;
		this.domainMin = DomainMin;
		this.domainMax = DomainMax;

	}

	public String[] getOprKeys() {
		return this.oprKeys;
	}

	/**
	 * Puts a comma after every item, so {"0b","0x"} gives "0b,0x,", and an empty array gives "".
	 * It is used in format error messages.
	 */
	public String concatString(String[] input) {
		String ret = "";
		for (String item : input) {
			ret += item + ",";
		}
		return ret;
	}

	public int getDomainMax() {
		return domainMax;
	}

	public int getDomainMin() {
		return domainMin;
	}

	public String toString() {
		return this.getOperandString();
	}

	public void setOperandString(String Operand) {
		this.operand = Operand;
	}

	public String getOperandString() {
		return operand;
	}

	public void setBinOperand(String bin) {
		this.binOpr = bin;
	}

	public String getBinOperand() {
		return this.binOpr;
	}
}
