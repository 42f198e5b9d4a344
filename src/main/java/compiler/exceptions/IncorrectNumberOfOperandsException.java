/*
 * Compile error for an instruction with the wrong operand count; the message gives the found count
 * first, then the expected count.
 */
package compiler.exceptions;

public class IncorrectNumberOfOperandsException extends CompileException {

	private static final long serialVersionUID = -7680720060277884504L;

	public IncorrectNumberOfOperandsException(int Line, int OprCount,
			int OprNumber) {
		super(Line, "Number of Operands " + OprCount + " should be "
				+ OprNumber);
	}

}
