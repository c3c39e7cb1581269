/*
 * Six layouts of a buttons block by token: one button, accented or default, or two, with the
 * accent left or right when horizontal, top or bottom when vertical; getDefault gives ONE_ACCENT.
 */
package ru.valvonex.models.screen;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ButtonsBlockType implements TokenizedEnum<ButtonsBlockType> {
    ONE_ACCENT("one_accent"),
    ONE_DEFAULT("one_default"),
    TWO_ACCENT_LEFT_HORIZONTAL("two_accent_left_horizontal"),
    TWO_ACCENT_RIGHT_HORIZONTAL("two_accent_right_horizontal"),
    TWO_ACCENT_TOP_VERTICAL("two_accent_top_vertical"),
    TWO_ACCENT_BOTTOM_VERTICAL("two_accent_bottom_vertical"),
    ;

    public final String Token;

    ButtonsBlockType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ButtonsBlockType getDefault() {
        return ONE_ACCENT;
    }
}
