/*
 * State of the tabular landing screen: header texts, the advantage rows, the main button texts and
 * flags for the sign-in, certificate and links-block links.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class TabularLandingState extends ScreenState {

    @Value public boolean isForSubscribers;
    @Value public String title;
    @Value public String subtitle;
    @Value public TabularLandingAdvantageState[] advantages;
    @Value public String buttonText;
    @Value public String buttonDescription;
    @Value public boolean showSignInLink;
    @Value public boolean showActivateCertificateLink;
    @Value public boolean showLinksBlock;

    public TabularLandingState() {
    }

    /**
     * The three link flags are not parameters and stay false until they are set directly.
     */
    public TabularLandingState(boolean isForSubscribers, String title, String subtitle,
                               TabularLandingAdvantageState[] advantages, String buttonText, String buttonDescription) {
        this.isForSubscribers = isForSubscribers;
        this.title = title;
        this.subtitle = subtitle;
        this.advantages = advantages;
        this.buttonText = buttonText;
        this.buttonDescription = buttonDescription;
    }
}
