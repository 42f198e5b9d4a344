/*
 * Board error whose message names an attempted action, the actual value and the expected one.
 * Arguments come as action, expected and actual, but the message puts the actual value first.
 */
package board.exceptions;

public class ObjectOutOfRangeException extends BoardException {

	private static final long serialVersionUID = -3487237555316690838L;
	
	public ObjectOutOfRangeException( String object, String shouldbe, String is ) {
		super("Tried to "+object+" at "+is+", but should be "+shouldbe);
	}
	
}
