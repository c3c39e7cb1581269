package ru.valvonex.models.format;

/** Something that is in a content format: a format itself, or a file of one. */
public interface ContentFormatBased {
    ContentFormat getContentFormat();
}
