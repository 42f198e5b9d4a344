/*
 * Abstract checked exception that the four board exceptions here extend; it only passes on the
 * message.
 */
package board.exceptions;

public abstract class BoardException extends Exception {

	private static final long serialVersionUID = -1427399359343293967L;
	
	public BoardException( String Message ){
		super(Message);
	}
	
}
