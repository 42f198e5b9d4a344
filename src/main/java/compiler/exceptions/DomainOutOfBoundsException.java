/*
 * Compile error for an operand value outside an inclusive range; the message shows the operand
 * text and bounds as [min:max].
 */
package compiler.exceptions;

public class DomainOutOfBoundsException extends CompileException {

	private static final long serialVersionUID = -4155944117896727181L;

	public DomainOutOfBoundsException(int Line, String OprCode, int DomainMin,
			int DomainMax) {
		super(Line, "Domain of Operand " + OprCode + " out of valid Bounds ["
				+ DomainMin + ":" + DomainMax + "]");
	}

}
