package ru.valvonex.tools.view.interfaces;

import androidx.annotation.Nullable;

/**
 * Интерфейс, помогающий получить текущую страничку из groot
 */
public interface GrootInfoProvider {
    /**
     * May be null when no current page name is known.
     */
    @Nullable
    String getCurrentPageGrootName();
}
