/*
 * Holds the progress, texts, error flag and status of one video download, together with the item
 * and tab positions it belongs to.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.models.screen.DownloadStatusType;
import ru.valvonex.processor.Value;

/*
 * Состояние прогресса загрузки видео
 */
public class DownloadProgressState extends ScreenState implements UniquePositionState {

    @Value
    public String uniqId;
    @Value
    public int itemPos;
    @Value
    public int tabPos;
    @Value
    public int progress;
    @Value
    public String subtitle;
    @Value
    public String footerText;
    @Value
    public boolean changeSubtitle;
    @Value
    public boolean isError;
    @Value
    public boolean changeFooter;
    @Value
    public DownloadStatusType statusType;

    /**
     * Exposes the uniqId string as the identity UniquePositionState requires; it is null until
     * assigned.
     */
    @Override
    public Object uniqId() {
        return uniqId;
    }
}
