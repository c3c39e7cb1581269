/*
 * Declares the contract for the user account and the user's IoT resources in RxJava 1. Writes
 * return Completable, one-shot reads return Single, and the sign-in state is an Observable.
 * getUser is the only synchronous call.
 */
package com.talnemex.iot.interfaces

import com.talnemex.iot.interfaces.items.ConnectionItem
import com.talnemex.iot.interfaces.items.IotControllerItem
import com.talnemex.iot.interfaces.items.IotThingItem
import com.talnemex.iot.interfaces.items.IotThingModelItem
import com.talnemex.iot.interfaces.items.IotUserItem
import com.talnemex.iot.interfaces.items.ScreenItem
import com.talnemex.iot.interfaces.items.WidgetItem
import rx.Completable
import rx.Observable
import rx.Single

interface IotUserManagerInterface {
    companion object {
        /**
         * A global slot that stays null until it is assigned.
         */
        var instance: IotUserManagerInterface? = null
    }

    /**
     * Accepts null as well as a user.
     */
    fun updateUser(user: IotUserItem?): Completable
    fun getUser(): IotUserItem?
    fun observeUserAuth(): Observable<Boolean>

    fun things(): Single<List<IotThingItem>>
    fun getThing(thingId: String): Single<IotThingItem>
    /**
     * Completes without a value; senmlString is passed as a raw string.
     */
    fun sendAction(thingId: String, senmlString: String): Completable
    fun getScreens(): Single<List<ScreenItem>>
    fun getWidgets(screenId: String): Single<List<WidgetItem>>
    /**
     * The list elements may be null, so callers must filter them.
     */
    fun getModels(): Single<List<IotThingModelItem?>>

    fun controller(deviceId: String, modelId: String): Single<IotControllerItem>
    fun controllers(): Single<List<IotControllerItem>>
    fun connections(): Single<List<ConnectionItem>>
}
