/*
 * Board warning built from one name, reporting that it was set with an undefined value.
 */
package board.exceptions;

public class UndefinedValueException extends BoardException {
	
	private static final long serialVersionUID = -8348463674478794752L;
	
	public UndefinedValueException(String object){
		super("Warning: "+object+" was set with an undefined value");
	}
	
}
