/*
 * Checked exception for failed validation, with or without a message.
 */
package com.jalrorel.game.farmfrenzy;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException() {
		super();
	}

    public ValidationException(String s) {
        super(s);
    }
}
