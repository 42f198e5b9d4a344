/*
 * Holds one instruction template: a mnemonic, a required operand count, up to two operand parsers
 * and two opcode bit strings. setInstruction checks a source line against the template and fills
 * the operand objects with their binary forms. toBinaryCode then joins the opcode bits and operand
 * bits. Parsing changes the operand objects, so clone gives a separate copy, and each source line
 * can keep its own encoded operands.
 */
package compiler.instructions;

import compiler.exceptions.DomainOutOfBoundsException;
import compiler.exceptions.IllegalOperandFormatException;
import compiler.exceptions.IncorrectNumberOfOperandsException;
import compiler.exceptions.UnknownInstructionWordException;

public class AssemblerInstruction {

	private String instruction;
	private String insKey;
	private String binOpcA;
	private String binOpcB;

	private int insOprCount;

	private InstructionOperand oprA;
	private InstructionOperand oprB;

	public AssemblerInstruction(String InsKey, int InsOprCount,
			InstructionOperand OprA, InstructionOperand OprB, String BinOpcA,
			String BinOpcB) {
		this.insKey = InsKey;
		this.insOprCount = InsOprCount;
		this.oprA = OprA;
		this.oprB = OprB;
		this.binOpcA = BinOpcA;
		this.binOpcB = BinOpcB;
	}

	public void setInstruction(String insString, int Line)
			throws IncorrectNumberOfOperandsException,
			DomainOutOfBoundsException, IllegalOperandFormatException,
			UnknownInstructionWordException {

		String opc = null;
		String[] oprs = null;
		// Text before the first space is the mnemonic, and the rest is split on commas: "ADD
		// R1,R2" gives opc "ADD" and oprs ["R1","R2"]. A line with no space has zero operands.
		if (insString.indexOf(' ') != -1) {
			opc = insString.substring(0, insString.indexOf(' '));
			oprs = insString.substring(insString.indexOf(' ') + 1,
					insString.length()).split(",");
		} else {
			opc = insString;
			oprs = new String[] {};
		}

		// The mnemonic comparison ignores case, so "add" matches a template keyed "ADD".
		if (insKey.equalsIgnoreCase(opc)) {
			// The count must match exactly, so the indexing of oprs below stays in range.
			if ((this.insOprCount > oprs.length)
					|| (this.insOprCount < oprs.length)) {
				throw new IncorrectNumberOfOperandsException(Line, oprs.length,
						this.insOprCount);
			}

			// With one operand object, the first token goes to whichever object is present. With
			// both, the tokens map to A and B in order.
			if (this.oprA != null || this.oprB != null) {

				if (this.oprA == null) {
					this.oprB.setOperand(oprs[0], Line);
				} else if (this.oprB == null) {
					this.oprA.setOperand(oprs[0], Line);
				} else {
					this.oprA.setOperand(oprs[0], Line);
					this.oprB.setOperand(oprs[1], Line);
				}
			}

			instruction = insString;

		} else {
			throw new UnknownInstructionWordException(Line, insString);
		}
	}

	public String toBinaryCode() {

		// Opcode bits come first, then operand A, which is five zeros if A is absent.
		String ret = this.binOpcA + this.binOpcB;
		String binOprA = oprA != null ? oprA.toBinaryCode() : "00000";
		String binOprB = oprB != null ? oprB.toBinaryCode() : "00000";
		ret += binOprA;
		// B is appended only while the result is shorter than 16 characters. For example, if the
		// opcode parts total 6 bits, A adds 5 for 11, and B's 5 bits bring the total to 16. If A
		// is wide enough to reach 16, B is dropped.
		ret += (ret.length() < 16 ? binOprB : "");

		return ret;
	}

	public String getInsKey() {
		return this.insKey;
	}

	public int getOperandCount() {
		return this.insOprCount;
	}

	public InstructionOperand getOperandA() {
		return this.oprA;
	}

	public InstructionOperand getOperandB() {
		return this.oprB;
	}

	public String getInstructionString() {
		return instruction;
	}

	public String getBinOpcodeA() {
		return this.binOpcA;
	}

	public String getBinOpcodeB() {
		return this.binOpcB;
	}

	public String toString() {
		return this.getInstructionString();
	}

	public void setInstructionString(String Instruction) {
		this.instruction = Instruction;
	}

	public AssemblerInstruction clone() {
		// Operands are cloned, so parsing into the copy leaves this template's operand state
		// untouched.
		AssemblerInstruction clone = new AssemblerInstruction(
				this.getInsKey(), this.getOperandCount(),
				this.oprA != null ? this.getOperandA().clone() : null,
				this.oprB != null ? this.getOperandB().clone() : null,
				this.getBinOpcodeA(), this.getBinOpcodeB());
		clone.setInstructionString(this.getInstructionString());
		return clone;
	}
	
	
}
