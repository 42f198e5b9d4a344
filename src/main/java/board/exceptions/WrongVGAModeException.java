/*
 * Board warning that an action was tried in the wrong VGA mode, naming the mode and the
 * consequence.
 */
package board.exceptions;
 
public class WrongVGAModeException extends BoardException {
	
	private static final long serialVersionUID = 2359206912769232013L;

	public WrongVGAModeException( String methode, String vgamode, String consequence ){
		super("Warning: Tried to "+methode+", but VGA Mode is "+vgamode+"; so "+consequence+".");
	}
	
}
