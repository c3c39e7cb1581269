/*
 * Holds one notification, with its fields tagged by JSON key, and defines identity by the string
 * id alone. equals and hashCode both use only id, so two copies that differ in read state or text
 * still count as equal and hash alike in sets and maps.
 */
package ru.valvonex.models.notifications;

import java.util.UUID;

import ru.valvonex.models.Action;
import ru.valvonex.models.ActionParams;
import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public final class Notification extends BaseValue {
	private static final String ACTION = "action";
	private static final String ACTION_PARAMS = "action_params";
	private static final String DELIVERY_TYPES = "delivery_types";
	private static final String ID = "id";
	private static final String IMG = "img";
	private static final String MESSAGE_TYPE = "message_type";
	private static final String READ = "read";
	private static final String START_DATETIME = "start_datetime";
	private static final String TEXT = "text";
	private static final String TITLE = "title";
	private static final String URL = "url";
	private static final String VALID_UNTIL = "valid_until";

	@Value(fieldIsEnum = true,  jsonKey = ACTION)
	public Action action;
	@Value(jsonKey = ACTION_PARAMS)
	public ActionParams action_params;
	@Value(jsonKey = DELIVERY_TYPES)
	public int[] delivery_types;
	@Value(jsonKey = ID)
	public String id;
	@Value(jsonKey = IMG)
	public String img;
	@Value(jsonKey = MESSAGE_TYPE)
	public int message_type;
	@Value(jsonKey = READ)
	public boolean read;
	@Value(jsonKey = START_DATETIME)
	public long start_datetime;
	@Value(jsonKey = TEXT)
	public String text;
	@Value(jsonKey = TITLE)
	public String title;
	@Value(jsonKey = URL)
	public String url;
	@Value(jsonKey = VALID_UNTIL)
	public long valid_until;

	@Override
	public boolean equals(Object o) {
		//noinspection RedundantIfStatement
		if (o instanceof Notification && ((Notification) o).id.equals(id)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public boolean isRead() {
		return read;
	}

	/**
	 * Builds a notification with a fresh random UUID as its id, so each result has its own
	 * identity; fields not passed in keep Java defaults, such as read false and both times 0.
	 */
	public static Notification createTestNotification(String title, Action action, ActionParams action_params) {
		Notification notification = new Notification();
		notification.id = UUID.randomUUID().toString();
		notification.title = title;
		notification.action = action;
		notification.action_params = action_params;
		return notification;
	}

}
