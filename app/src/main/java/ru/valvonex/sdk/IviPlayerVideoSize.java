package ru.valvonex.sdk;

/** The size of the video that plays, in pixels. */
public class IviPlayerVideoSize {
    public final int Width;
    public final int Height;

    public IviPlayerVideoSize(int width, int height) {
        Width = width;
        Height = height;
    }
}
