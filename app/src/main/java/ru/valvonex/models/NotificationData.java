package ru.valvonex.models;

public class NotificationData extends BaseValue {
}
