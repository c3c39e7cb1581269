package ru.valvonex.models.adv;

import ru.valvonex.models.BaseValue;

public class AdvProblemContext extends BaseValue {
}
