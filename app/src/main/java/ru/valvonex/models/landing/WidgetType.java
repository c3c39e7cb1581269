/*
 * Lists the widget kinds, each paired with the token returned by getToken; getDefault names BUTTON
 * as the fallback constant.
 */
package ru.valvonex.models.landing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum WidgetType implements TokenizedEnum<WidgetType> {
	BUTTON("button"),
	CONTENTS("contents"),
	GALLERY("gallery"),
	INFO("info");
	
	private final String mToken;
	
	WidgetType(String token) {
		mToken = token;
	}

	@Override
	public String getToken() {
		return mToken;
	}

	@Override
	public WidgetType getDefault() {
		return BUTTON;
	}
}
