/*
 * Abstract base for emulator errors, carrying only a message.
 */
package emulator.exceptions;

public abstract class EmulatorException extends Exception {

	private static final long serialVersionUID = -6123318997246274876L;
	
	public EmulatorException(String Message){
		super(Message);
	}

}
