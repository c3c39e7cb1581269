package ru.valvonex.models;

public class VersionContext extends BaseValue {
}
