/*
 * Lists, in order, the model layers that IviSdk.init initialises one by one and then passes to
 * EventBus.initInstance.
 */
package ru.valvonex.sdk;

import ru.valvonex.adv.AdvLayer;
import ru.valvonex.statistics.StatisticsLayer;
import ru.valvonex.tools.EventBus;

public class SdkModelLayers {
    public static EventBus.ModelLayerInterface[] MODEL_LAYERS = new EventBus.ModelLayerInterface[]{
            new IviPlayerModel(),
            new StatisticsLayer(),
            new AdvLayer()
    };
}
