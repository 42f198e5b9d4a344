/*
 * Compile error whose message names something defined more than once, tagged with its source line.
 */
package compiler.exceptions;

public class ReDefinitionException extends CompileException {

	private static final long serialVersionUID = 9007720866689398678L;

	public ReDefinitionException(int Line, String define) {
		super(Line, "Multiple/Redefinition of " + define);
	}

}
