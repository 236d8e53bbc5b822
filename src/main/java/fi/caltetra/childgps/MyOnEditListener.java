/*
 * Callback pair through which an implementer reacts to move-down and move-up requests.
 */
package fi.caltetra.childgps;

public interface MyOnEditListener {
	public void moveDown();
	public void moveUp();
}
