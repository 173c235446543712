/*
 * Unchecked exception with a message only; throwing it needs no throws clause.
 */
package com.evrovan.plus.model;

/**
 * SogouPlus was called out of order, e.g. onPause without a matching onResume.
 */
public class InvalidUseException extends RuntimeException {

    public InvalidUseException(String message) {
        super(message);
    }
}
