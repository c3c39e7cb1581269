/*
 * Holds one property of downloaded content as two numeric ids, one for the property and one for
 * its value, plus their text forms; equality and hashing cover all four fields.
 */
package ru.valvonex.sdk.download.model;

/**
 * Свойство загруженного контента.
 */

public class DownloadedProperty {
    private int mPropertyId;
    private int mValueId;
    private String mProperty;
    private String mValue;

    public int getPropertyId() {
        return mPropertyId;
    }

    public void setPropertyId(int propertyId) {
        this.mPropertyId = propertyId;
    }

    public int getValueId() {
        return mValueId;
    }

    public void setValueId(int valueId) {
        this.mValueId = valueId;
    }

    public String getProperty() {
        return mProperty;
    }

    public void setProperty(String property) {
        this.mProperty = property;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadedProperty)) return false;

        DownloadedProperty that = (DownloadedProperty) o;

        if (mPropertyId != that.mPropertyId) return false;
        if (mValueId != that.mValueId) return false;
        // The check is null-safe: two null names are equal, while a null and a non-null name are
        // not.
        if (mProperty != null ? !mProperty.equals(that.mProperty) : that.mProperty != null)
            return false;
        return mValue != null ? mValue.equals(that.mValue) : that.mValue == null;

    }

    @Override
    public int hashCode() {
        // Example: property id 2, value id 5 and both strings null give ((2*31+5)*31+0)*31+0 =
        // 64387.
        int result = mPropertyId;
        result = 31 * result + mValueId;
        result = 31 * result + (mProperty != null ? mProperty.hashCode() : 0);
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }
}
