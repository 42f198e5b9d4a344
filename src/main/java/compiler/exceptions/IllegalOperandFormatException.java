/*
 * Compile error for operand text that cannot be parsed; the message names the operand and the
 * expected prefixes or format.
 */
package compiler.exceptions;

public class IllegalOperandFormatException extends CompileException {

	private static final long serialVersionUID = -5717991285979404294L;

	public IllegalOperandFormatException(int Line, String OprCode,
			String IllegalFormat) {
		super(Line, "Illegal Operand Format " + OprCode
				+ ", should be " + IllegalFormat);
	}

}
