/*
 * Ties each watermark position to a string token for TokenizedEnum; no constants are declared, and
 * getDefault returns null rather than a constant.
 */
package ru.valvonex.models.content;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum WatermarkPosition implements TokenizedEnum<WatermarkPosition> {
    ;

    public final String Token;

    WatermarkPosition(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public WatermarkPosition getDefault() {
        return null;
    }
}
