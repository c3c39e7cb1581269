package ru.valvonex.player.model;

import ru.valvonex.models.BaseValue;

public class ContentData extends BaseValue {
}
