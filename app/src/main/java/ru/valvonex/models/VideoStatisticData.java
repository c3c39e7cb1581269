/*
 * Holds the counters LastSec and SecCount, plus four flags telling which statistics events were
 * already sent.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class VideoStatisticData extends BaseValue {
    @Value
    public int LastSec;
    @Value
    public int SecCount;
    @Value
    public boolean IsCpaViewActionSent;
    @Value
    public boolean IsVideoWatchedSent;
    @Value
    public boolean IsVideoStartSent;
    @Value
    public boolean IsVideoFinishSent;
}
