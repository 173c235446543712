/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.evrovan.plus.model;

/**
 * A value given to SogouPlus (app id, channel, event id) does not have the required form.
 */
public class InvalidFormatException extends RuntimeException {

    public InvalidFormatException(String message) {
        super(message);
    }
}
