/*
 * Opens the problem screen in one of two modes chosen by isPropose: createForReport sets it to
 * false and createForPropose to true.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.processor.Value;

/*
 * Данные для инициализации ReportProblemScreen.
 */
public class ReportProblemInitData extends PopupScreenInitData {
    /**
     * The public no-arg constructor leaves isPropose false, the same as createForReport.
     */
    public ReportProblemInitData() {}

    @Value
    public boolean isPropose;

    private ReportProblemInitData(boolean isPropose) {
        this.isPropose = isPropose;
    }

    public static ReportProblemInitData createForReport() {
        return new ReportProblemInitData(false);
    }

    public static ReportProblemInitData createForPropose() {
        return new ReportProblemInitData(true);
    }

}
