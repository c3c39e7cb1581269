/*
 * Extends TvApplication so that, once the base onCreate has run, the shared
 * SentenceWithLinksFactory instance becomes the Beeline factory.
 */
package com.talnemex.beekztv;

import com.talnemex.app.TvApplication;
import com.talnemex.utils.SentenceWithLinksFactory;

public class TvBeelineKZApplication extends TvApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SentenceWithLinksFactory.useInstance(new BeelineSentenceWithLinksFactory());
    }
}
