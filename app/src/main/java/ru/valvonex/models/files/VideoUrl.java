package ru.valvonex.models.files;

import ru.valvonex.models.BaseValue;

public class VideoUrl extends BaseValue {
}
