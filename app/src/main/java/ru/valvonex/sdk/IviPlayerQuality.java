package ru.valvonex.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.valvonex.tools.EventBus;

/**
 * Перечисление доступных значений качества видео:<br>
 * <ul>
 * <li>LOW (512x288)</li>
 * <li>NORMAL (768x432)</li>
 * <li>HIGH (1024x576)</li>
 * <li>HD720 (1280x720)</li>
 * <li>HD1080 (1920x1080)</li>
 * <li>UHD4K (3840x2160)</li>
 * <li>AUTO</li>
 * </ul>
 */
public enum IviPlayerQuality {
    LOW(512, 288, R.string.quality_low),
    NORMAL(768, 432, R.string.quality_high),
    HIGH(1024, 576, R.string.quality_super_high),
    HD720(1280, 720, R.string.quality_hd_720),
    HD1080(1920, 1080, R.string.quality_hd_1080),
    UHD4K(3840, 2160, R.string.quality_ultra_hd_4k),
    AUTO(0, 0, R.string.quality_auto);

    public final int Width, Height;
    @NonNull
    public final String Name;

    /**
     * Enum constants are built once, when the class is first initialized. If no application
     * context exists at that moment, Name stays empty for the life of the process.
     */
    IviPlayerQuality(int width, int height, int labelResId) {
        Width = width;
        Height = height;
        final EventBus eventBus = EventBus.getInst();
        final Context context = eventBus != null ? eventBus.getApplicationContext() : null;
        Name = context != null ? context.getString(labelResId) : "";
    }

    /**
     * Площадь кадра в этом качестве (ширина × высота, в px).
     */
    public int getSize() {
        // For example, HD1080 gives 1920 × 1080 = 2073600. AUTO always gives 0.
        return Width * Height;
    }

    @Override
    public String toString() {
        return Name;
    }
}
