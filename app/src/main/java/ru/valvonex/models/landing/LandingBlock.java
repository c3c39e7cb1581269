/*
 * Holds one block of a landing page, with its fields tagged by JSON key, and finds a widget of a
 * given type among the block's widgets.
 */
package ru.valvonex.models.landing;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public class LandingBlock extends BaseValue {
	private static final String BACKGROUND_IMAGE = "background_image";
	private static final String BLOCK_TYPE = "block_type";
	private static final String DISCLAIMER = "disclaimer";
	private static final String GROOT_IDENTIFIER = "groot_identifier";
	private static final String ID = "id";
	private static final String MAIN_ICON_IMAGE = "main_icon_image";
	private static final String MAIN_TEXT = "main_text";
	private static final String SUBTITLE = "subtitle";
	private static final String TITLE = "title";
	private static final String WIDGETS = "widgets";

	@Value(jsonKey = BACKGROUND_IMAGE)
	public LandingImage background_image;
	@Value(jsonKey = BLOCK_TYPE)
	public String block_type;
	@Value(jsonKey = DISCLAIMER)
	public String disclaimer;
	@Value(jsonKey = GROOT_IDENTIFIER)
	public String groot_identifier;
	@Value(jsonKey = ID)
	public int id;
	@Value(jsonKey = MAIN_ICON_IMAGE)
	public LandingImage main_icon_image;
	@Value(jsonKey = MAIN_TEXT)
	public String main_text;
	@Value(jsonKey = SUBTITLE)
	public String subtitle;
	@Value(jsonKey = TITLE)
	public String title;
	@Value(jsonKey = WIDGETS)
	public LandingWidget[] widgets;

	/**
	 * Scans widgets in array order and returns the first whose type is the requested one, so with
	 * duplicate types the earlier entry wins; returns null when ArrayUtils.isEmpty reports the
	 * array empty or nothing matches.
	 */
	public LandingWidget getWidgetByType(final WidgetType widgetType) {
		if (!ArrayUtils.isEmpty(widgets)) {
			for (int i = 0; i < widgets.length; i++) {
				// WidgetType is an enum, so == compares the constants directly.
				if (widgets[i].type == widgetType) {
					return widgets[i];
				}
			}
		}

		return null;
	}
}
