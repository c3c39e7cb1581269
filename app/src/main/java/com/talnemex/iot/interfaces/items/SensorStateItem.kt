package com.talnemex.iot.interfaces.items

/** Passed through the IoT interfaces; the app reads none of its fields. */
class SensorStateItem
