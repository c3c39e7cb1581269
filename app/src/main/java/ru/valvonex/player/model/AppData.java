package ru.valvonex.player.model;

import ru.valvonex.models.BaseValue;

public class AppData extends BaseValue {
}
