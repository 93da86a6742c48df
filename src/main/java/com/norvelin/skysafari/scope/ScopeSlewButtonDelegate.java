/*
 * Callback contract for the scope slew buttons, where only handleMoveButton must be implemented.
 * Tilt-to-slew is optional: the defaults report it as off and ignore requests to change it.
 */
package com.norvelin.skysafari.scope;

public interface ScopeSlewButtonDelegate {
    default boolean isTiltToSlewOn() { return false; }
    default void setTiltToSlewOn(boolean yesno) { }
    void handleMoveButton(int button, boolean active);
}
