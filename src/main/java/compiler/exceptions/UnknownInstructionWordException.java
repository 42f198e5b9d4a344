/*
 * Compile error carrying the full instruction text when its leading word does not match the
 * expected mnemonic.
 */
package compiler.exceptions;

public class UnknownInstructionWordException extends CompileException {

	private static final long serialVersionUID = 2998693270010193753L;

	public UnknownInstructionWordException(int Line, String insWord) {
		super(Line, "Unknown Instruction Word " + insWord);
	}

}
