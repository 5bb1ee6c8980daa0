/*
 * Single-method callback contract; each implementer defines what goToNextActivity does.
 */
package com.lanbetro.location360;

public interface AfterJoinGroup {
    void goToNextActivity();
}
