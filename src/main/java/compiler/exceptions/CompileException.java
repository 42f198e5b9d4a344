/*
 * Abstract base for assembler errors; it keeps the source line where the error was found, which
 * getLine returns.
 */
package compiler.exceptions;

public abstract class CompileException extends Exception {

	private int srcLine;

	private static final long serialVersionUID = 1663282481189215889L;

	public int getLine() { return(this.srcLine); }

	public CompileException(int Line, String Message) {
		super(Message);
		srcLine = Line;
	}

}
