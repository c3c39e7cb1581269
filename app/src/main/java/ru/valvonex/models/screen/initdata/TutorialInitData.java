/*
 * Empty popup init data whose factory returns a new instance.
 */
package ru.valvonex.models.screen.initdata;

public class TutorialInitData extends PopupScreenInitData {
    public static TutorialInitData create() {
        return new TutorialInitData();
    }
}
