/*
 * Checked exception that getVast(InputStream) throws when a WOW extension aborts parsing.
 */
package ru.valvonex.adv;

public class VastWowException extends Exception {
    public VastWowException(String detailMessage) {
        super(detailMessage);
    }
}
