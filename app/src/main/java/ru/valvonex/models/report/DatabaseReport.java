package ru.valvonex.models.report;

import android.content.ContentValues;
import android.database.Cursor;

import ru.valvonex.mapping.Jsoner;
import ru.valvonex.models.BaseValue;

/** A report kept in the report table until it is sent: the report's JSON in body, under its row id. */
public class DatabaseReport extends BaseValue {
    public long id;
    public String body;

    public DatabaseReport() {
    }

    public DatabaseReport(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("id"));
        body = c.getString(c.getColumnIndexOrThrow("body"));
    }

    public static ContentValues getContentValues(BaseReport report) {
        final ContentValues values = new ContentValues();
        values.put("body", Jsoner.toString(report));
        return values;
    }
}
