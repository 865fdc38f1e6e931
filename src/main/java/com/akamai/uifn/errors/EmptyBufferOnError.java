/*
 * Unchecked exception that keeps a caught exception as its cause, so callers need no throws
 * clause.
 */
package com.akamai.uifn.errors;

public class EmptyBufferOnError extends RuntimeException{
    public EmptyBufferOnError(Exception exc)
    {
        super(exc);
    }
}
