/*
 * Checked exception pairing a message with an array of error strings.
 */
package ru.valvonex.adv;

public class VastEmptyWithErrorsException extends Exception {

    public String[] mErrors;

    public VastEmptyWithErrorsException(String message, String[] errors) {
        super(message);
        mErrors = errors;
    }
}
