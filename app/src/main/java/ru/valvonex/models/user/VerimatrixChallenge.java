/*
 * A challenge value made of an identifier, seed, size, count, valid_thru string, xored string and
 * signature. Each is kept as received.
 */
package ru.valvonex.models.user;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class VerimatrixChallenge extends BaseValue {
    @Value
    public String verimatrix_id;
    @Value
    public String seed;
    @Value
    public int size;
    @Value
    public int count;
    @Value
    public String valid_thru;
    @Value
    public String xored;
    @Value
    public String sign;
}
