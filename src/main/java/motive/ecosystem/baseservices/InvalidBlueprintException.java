/*
 * Checked exception carrying only a message about an invalid blueprint.
 */
package motive.ecosystem.baseservices;

public class InvalidBlueprintException extends Exception {

	public InvalidBlueprintException(String msg){
		super(msg);
	}
}
