/*
 * Describes one widget inside a landing block: its text, an optional action with parameters, a
 * feature list and its WidgetType, each field tagged with its JSON key.
 */
package ru.valvonex.models.landing;

import ru.valvonex.models.Action;
import ru.valvonex.models.ActionParams;
import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class LandingWidget extends BaseValue {
	private static final String ACTION = "action";
	private static final String ACTION_PARAMS = "action_params";
	private static final String CAPTION = "caption";
	private static final String FEATURES = "features";
	private static final String HAS_ACTION = "has_action";
	private static final String ID = "id";
	private static final String TEXT = "text";
	private static final String TYPE = "type";

	@Value(fieldIsEnum = true,  jsonKey = ACTION)
	public Action action;
	@Value(jsonKey = ACTION_PARAMS)
	public ActionParams action_params;
	@Value(jsonKey = CAPTION)
	public String caption;
	@Value(jsonKey = FEATURES)
	public BlockFeature[] features;
	@Value(jsonKey = HAS_ACTION)
	public boolean has_action;
	@Value(jsonKey = ID)
	public int id;
	@Value(jsonKey = TEXT)
	public String text;
	/**
	 * LandingBlock.getWidgetByType matches on this field; like action, it is flagged fieldIsEnum
	 * rather than read as a plain string.
	 */
	@Value(fieldIsEnum = true,  jsonKey = TYPE)
	public WidgetType type;
}
