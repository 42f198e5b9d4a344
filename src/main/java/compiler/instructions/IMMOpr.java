/*
 * Parses immediate operands written with a 0b, 0x or 0d prefix into a zero-padded binary string.
 * The value is checked against the inclusive domain given at construction.
 */
package compiler.instructions;

import compiler.exceptions.DomainOutOfBoundsException;
import compiler.exceptions.IllegalOperandFormatException;

public class IMMOpr extends InstructionOperand {

	public IMMOpr(int DomainMin, int DomainMax) {
		super(new String[] { "0b", "0x", "0d" }, DomainMin, DomainMax);
	}

	public void setOperand(String Operand, int Line)
			throws IllegalOperandFormatException, DomainOutOfBoundsException {
		for (String key : this.getOprKeys()) {

			String keyCandidate;

			// A one-character candidate can never equal a two-character prefix, so such operands
			// fall through to the format error at the end.
			if (Operand.length() == 1) {
				keyCandidate = String.valueOf(Operand.charAt(0));
			} else {
				keyCandidate = Operand.substring(0, Math.min(key.length(), Operand.length()));
			}

			if (key.equalsIgnoreCase(keyCandidate)) {
				// The prefix is removed; only the digits are parsed in the base that the prefix
				// selects.
				Operand = Operand.replaceFirst(keyCandidate, "");

				int domain = -1;
				try {
					if (key.equalsIgnoreCase("0b")) {
						domain = Integer.parseInt(Operand, 2);
					} else if (key.equalsIgnoreCase("0x")) {
						domain = Integer.parseInt(Operand, 16);
					} else if (key.equalsIgnoreCase("0d")) {
						domain = Integer.parseInt(Operand);
					}
				} catch (NumberFormatException excNF) {
					throw new IllegalOperandFormatException(Line, Operand,
							this.concatString(this.getOprKeys()) + " ["
									+ this.getDomainMin() + ":"
									+ this.getDomainMax() + "]");
				}

				if ((domain <= this.getDomainMax())
						&& (domain >= this.getDomainMin())) {
					String value = Integer.toBinaryString(domain);
					// The width is the bit length of DomainMax, but never less than 5. For domain
					// 0..255 the width is 8, so a value of 7 becomes 00000111.
					int maxLength = Integer.toBinaryString(this.getDomainMax())
							.length();
					maxLength = (maxLength < 5 ? 5 : maxLength);

					while (value.length() < maxLength) {
						value = "0" + value;
					}

					this.setBinOperand(value);
					return;
				} else {
					throw new DomainOutOfBoundsException(Line, Operand,
							this.getDomainMin(), this.getDomainMax());
				}
			}
		}

		// Reached only when no prefix matched the operand's leading characters.
		throw new IllegalOperandFormatException(Line, Operand,
				this.concatString(this.getOprKeys()));
	}

	public String toBinaryCode() {
		return this.getBinOperand();
	}

	public InstructionOperand clone() {
		IMMOpr clone = new IMMOpr(this.getDomainMin(), this.getDomainMax());
		clone.setBinOperand(this.getBinOperand());
		clone.setOperandString(this.getOperandString());
		return clone;
	}
}
