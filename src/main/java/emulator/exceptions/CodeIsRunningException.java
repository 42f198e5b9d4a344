/*
 * Emulator error for an operation refused while an emulation is running; the message names the
 * operation.
 */
package emulator.exceptions;

public class CodeIsRunningException extends EmulatorException {

	private static final long serialVersionUID = 1777140829825194107L;

	public CodeIsRunningException(String Operation) {
		super(Operation
				+ " could not be executed: Stop running Emulation.");
	}

}
