package ru.valvonex.mapping;

/** A model that completes itself once JacksonJsoner or Serializer has read it. */
public interface CustomAfterRead {
    void afterRead();
}
