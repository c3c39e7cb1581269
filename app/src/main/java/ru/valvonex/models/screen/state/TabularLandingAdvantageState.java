/*
 * One advantage row of a tabular landing, with texts for the with-subscription and
 * without-subscription columns. Two predicates turn marker strings in those texts into icon
 * choices.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.models.screen.TabularLandingAdvantageType;
import ru.valvonex.processor.Value;

public class TabularLandingAdvantageState extends ScreenState {

    @Value public int id;
    @Value public String icon;
    @Value public String title;
    @Value public String subtitle;
    @Value(fieldIsEnum = true) public TabularLandingAdvantageType type;
    @Value public String withoutSubscription;
    @Value public String withSubscription;

    public TabularLandingAdvantageState() {
    }

    /**
     * The parameter order puts withSubscription before withoutSubscription, the reverse of the
     * field order.
     */
    public TabularLandingAdvantageState(int id, String icon, String title, String subtitle, TabularLandingAdvantageType type,
                                        String withSubscription, String withoutSubscription) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.withSubscription = withSubscription;
        this.withoutSubscription = withoutSubscription;
    }

    /**
     * Matches the exact string "-" only, so null or any other text returns false; the
     * with-subscription column checks for "+" instead.
     */
    public boolean showWithoutSubscriptionIcon() {
        return "-".equals(withoutSubscription);
    }

    public boolean showWithSubscriptionIcon() {
        return "+".equals(withSubscription);
    }
}
