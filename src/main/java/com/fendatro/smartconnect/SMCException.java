package com.fendatro.smartconnect;

/**
 * Raised by the SmartConnect API when a call cannot be done (not initialized, bad argument, ...).
 */
public class SMCException extends Exception
{
    public SMCException(String message)
    {
        // Checked, so every API caller must handle or declare it.
        super(message);
    }
}
