/*
 * Describes a content category by id and title, with optional branding blocks; read then selects
 * which branding to use.
 */
package ru.valvonex.models.content;

import androidx.annotation.Nullable;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public final class CategoryInfo extends BaseValue implements CustomJsonable {

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String BRANDING = "branding";

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = TITLE)
    public String title = null;

    @Value(jsonKey = BRANDING)
    public Branding[] branding = null;

    @Value
    public @Nullable
    Branding brandingForUse = null;

    public CategoryInfo() {
    }

    @Override
    public void read(JsonableReader jr) throws IOException {
        // Only the first Branding becomes brandingForUse. When ArrayUtils.isEmpty reports the
        // array empty, brandingForUse keeps its current value, which is null for a new instance.
        if (!ArrayUtils.isEmpty(branding)) {
            brandingForUse = branding[0];
        }
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {

    }
}
