/*
 * Parses register operands of the form R followed by a decimal number from 0 to 31 into a five-bit
 * binary string.
 */
package compiler.instructions;

import compiler.exceptions.DomainOutOfBoundsException;
import compiler.exceptions.IllegalOperandFormatException;

public class RegOpr extends InstructionOperand {

	public RegOpr() {
		super(new String[] { "R" }, 0, 31);
	}

	public void setOperand(String Operand, int Line)
			throws IllegalOperandFormatException, DomainOutOfBoundsException {
		for (String key : this.getOprKeys()) {
			// The operand's leading characters are compared with each prefix, ignoring case. An
			// empty operand gives an empty candidate and ends in the format error.
			String keyCandidate = Operand.substring(0, Math.min(key.length(), Operand.length()));
			if (key.equalsIgnoreCase(keyCandidate)) {

				Operand = Operand.replaceFirst(keyCandidate, "");

				int domain;
				try {
					// Whatever follows the prefix must be a plain decimal integer; "R1x" raises a
					// format error.
					domain = Integer.parseInt(Operand);
				} catch (NumberFormatException excNF) {
					throw new IllegalOperandFormatException(Line, Operand,
							this.concatString(this.getOprKeys()) + " ["
									+ this.getDomainMin() + ":"
									+ this.getDomainMax() + "]");
				}

				if ((domain <= this.getDomainMax())
						&& (domain >= this.getDomainMin())) {

					// Pad on the left to five bits, which is enough for 31: R5 becomes 00101.
					String value = Integer.toBinaryString(domain);

					while (value.length() < 5) {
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

		throw new IllegalOperandFormatException(Line, Operand,
				this.concatString(this.getOprKeys()));
	}

	public String toBinaryCode() {
		return this.getBinOperand();
	}

	public InstructionOperand clone() {
		RegOpr ret = new RegOpr();
		ret.setBinOperand(this.getBinOperand());
		ret.setOperandString(this.getOperandString());
		return ret;
	}
}
