/*
 * Checks what is in place once Robolectric has started the app. That covers the Application
 * subclass, its registration as TvApplication's instance, its ':Main' process name, the tracking
 * key set by a module's init receiver, and the installed SentenceWithLinksFactory. The sentence
 * test builds a ConfigItem from JSON and compares the formatted text with the string resources it
 * is assembled from. It then checks the URL spans laid over the link words.
 */
package com.talnemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.appsflyer.AppsFlyerProperties;
import com.google.gson.Gson;
import com.talnemex.beekztv.R;
import com.talnemex.beekztv.TvBeelineKZApplication;
import com.talnemex.utils.SentenceWithLinksFactory;
import com.talnemex.v3.dto.configs.ConfigDto;
import com.talnemex.v3.items.ConfigItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsInMainProcess() {
        assertTrue(app instanceof TvBeelineKZApplication);
        assertSame(app, TvApplication.getInstance());
        assertEquals("com.talnemex.beekztv:Main", app.getApplicationInfo().processName);
    }

    @Test
    public void initIntentReachesReceiverDeclaredForIt() {
        // The appsflyer module's init receiver started tracking with the app's key.
        assertEquals(app.getString(R.string.app_flyer_key),
                AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void installedSentenceFactoryBuildsSentences() {
        // Only the three link fields are filled, each with a distinct URL so every span can be
        // told apart.
        ConfigItem config = new ConfigItem(new Gson().fromJson(
                "{\"eula_path\":\"http://eula\",\"privacy_path\":\"http://privacy\",\"fixline_path\":\"http://fixline\"}",
                ConfigDto.class));
        SentenceWithLinksFactory factory = SentenceWithLinksFactory.getInstance();

        CharSequence license = factory.createSignUpLicenseSentence(config).format(app);
        String agreement = app.getString(R.string.license_links_in_sentence_user_agreement);
        String fixline = app.getString(R.string.fixline_info_sign_up_in_sentence_link);
        assertEquals(app.getString(R.string.license_links_sign_up_v3_with_fixline, agreement,
                app.getString(R.string.license_links_in_sentence_privacy_policy), fixline), license.toString());
        URLSpan[] links = ((Spanned) license).getSpans(0, license.length(), URLSpan.class);
        assertEquals(3, links.length);
        assertEquals("http://eula", links[0].getURL());
        // The agreement span must start exactly where the agreement word sits in the sentence, not
        // merely exist somewhere.
        assertEquals(license.toString().indexOf(agreement), ((Spanned) license).getSpanStart(links[0]));
        assertEquals("http://fixline", links[2].getURL());

        // The fixline message reuses the same link word, placed into a different string resource.
        CharSequence fixlineMessage = factory.createSignUpFixlineRegistrationMessage(config).format(app);
        assertEquals(app.getString(R.string.fixline_info_sign_up, fixline), fixlineMessage.toString());
    }
}
