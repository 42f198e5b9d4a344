/*
 * Emulator error for an operation attempted before the emulation was initialised; the operation
 * name leads the message.
 */
package emulator.exceptions;

public class EmulationNotInitialisedException extends EmulatorException {

	private static final long serialVersionUID = 2371043567020674774L;

	public EmulationNotInitialisedException(String Operation) {
		super(Operation
				+ " could not be executed: Emulation is not initialised.");
	}

}
