/*
 * Compile error reporting a wrong operand count; the message puts the found count in parentheses
 * before the expected one.
 */
package compiler.exceptions;

public class MissingOperandException extends CompileException {

	private static final long serialVersionUID = -2481046081078528050L;

	public MissingOperandException(int Line, int OprCount, int OprNumber) {
		super(Line, "Number of Operands (" + OprCount
				+ ") incorrect, should be " + OprNumber);
	}

}
