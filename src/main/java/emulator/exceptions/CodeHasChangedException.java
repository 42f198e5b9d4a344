/*
 * Emulator error for an operation refused because the code changed; the message asks for a new
 * emulation to be initialised.
 */
package emulator.exceptions;

public class CodeHasChangedException extends EmulatorException {

	private static final long serialVersionUID = 4093182051919262418L;

	public CodeHasChangedException(String Operation) {
		super(Operation
				+ " could not be executed: Code has changed. Initialise a new Emulation.");
	}

}
