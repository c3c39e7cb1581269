/*
 * Declares the contract for reading IoT sensor data as RxJava 1 Observables. Every method takes a
 * thing-and-channel string pair and an interval in seconds.
 */
package com.talnemex.iot.interfaces

import com.talnemex.iot.interfaces.items.ChartPointItem
import com.talnemex.iot.interfaces.items.IotItemItem
import com.talnemex.iot.interfaces.items.MessageItem
import com.talnemex.iot.interfaces.items.SensorStateItem
import rx.Observable

interface IotSensorManagerInterface {
    companion object {
        /**
         * A mutable global slot that stays null until something assigns it, so callers must handle
         * null.
         */
        var instance: IotSensorManagerInterface? = null
    }

    /**
     * By default it requests chart data with a 60-second interval.
     */
    fun sensorsWithValues(thingChannel: Pair<String, String>, requestChart: Boolean = true, intervalSec: Long = 60): Observable<List<SensorStateItem>>
    /**
     * Emits one list for the given items, while collectItemValues emits a single SensorStateItem
     * for one item.
     */
    fun collectListItemsValues(thingChannel: Pair<String, String>, items: List<IotItemItem>, requestChart: Boolean, intervalSec: Long): Observable<List<SensorStateItem>>
    fun collectItemValues(thingChannel: Pair<String, String>, item: IotItemItem, requestChart: Boolean, intervalSec: Long): Observable<SensorStateItem>

    fun observeItemValue(thingChannel: Pair<String, String>, itemId: String, intervalSec: Long): Observable<MessageItem>
    fun observeChartData(thingChannel: Pair<String, String>, itemId: String, intervalSec: Long): Observable<List<ChartPointItem>>
    fun collectChartData(thingChannel: Pair<String, String>, itemId: String, intervalSec: Long): Observable<List<ChartPointItem>>
    /**
     * Returns the messages of one item as a list per emission.
     */
    fun collectEventValues(thingChannel: Pair<String, String>, itemId: String, intervalSec: Long): Observable<List<MessageItem>>
}
