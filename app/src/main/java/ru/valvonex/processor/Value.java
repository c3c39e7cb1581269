package ru.valvonex.processor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field that the mapping reads from JSON, writes to a Parcel and copies. The processor
 * module's ValueProcessor writes one ObjectMap entry per field; FieldsChecker reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Value {
    /** The JSON key; empty means the field name. */
    String jsonKey() default "";

    /** The value is an enum, read from its token. */
    boolean fieldIsEnum() default false;

    /** The field is part of the key that UniqueFieldsMapFiller builds for the class. */
    boolean uniqueField() default false;

    /** The server sends the field in another form, which the model's own read and write handle. */
    boolean serverField() default false;

    /** The value may be a subclass of the declared type, so its class travels with it. */
    boolean isBaseField() default false;

    /** The model's own read and write handle the field; the map only copies it. */
    boolean skipReadWrite() default false;

    /** The classes the value may have; like isBaseField, its class travels with it. */
    Class<?>[] alternatives() default {};
}
