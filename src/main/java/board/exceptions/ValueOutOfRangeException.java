/*
 * Board error for a value outside its allowed range, with one message that names the actual value
 * and one that does not.
 */
package board.exceptions;

public class ValueOutOfRangeException extends BoardException {
	
	private static final long serialVersionUID = 8662182219595011343L;

	public ValueOutOfRangeException( String location, String shouldbe, String is ) {
		super("Tried to set "+location+" with "+is+", but should be "+shouldbe);
	}
	
	/**
	 * Without an actual value, the message suggests that a wrong color was set.
	 */
	public ValueOutOfRangeException( String location, String shouldbe ) {
		super("Tried to "+location+", but value was not "+shouldbe+", so perhaps a wrong color has been set.");
	}
	
}
