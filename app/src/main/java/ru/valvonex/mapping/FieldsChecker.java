/*
 * Checks, once per class, that public fields marked with Value hold values of their declared type,
 * unless the annotation sets isBaseField. The first non-null instance passed for a class decides
 * the outcome. The class is recorded before its fields are scanned, so later instances are never
 * checked again, and neither are fields that were null the first time.
 */
package ru.valvonex.mapping;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.valvonex.processor.Value;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.ReflectUtils;

public class FieldsChecker {
    private FieldsChecker() {
    }

    private static final Set<Class> sCheckedClasses = Collections.synchronizedSet(new HashSet<Class>());

    public static void checkFieldsIfNeeded(Object from, Class aClass) {
        if (from != null && aClass != Object.class && !sCheckedClasses.contains(aClass)) {
            sCheckedClasses.add(aClass);
            for (Field field : aClass.getFields()) {
                final Value valueAnnotation = field.getAnnotation(Value.class);
                if (valueAnnotation != null) {
                    try {
                        checkClasses(field.get(from), field, aClass, valueAnnotation);
                    } catch (Exception e) {
                        Log.e("FieldsChecker", e.getMessage());
                    }
                }
            }
        }
    }

    private static void checkClasses(final Object value, Field field, Class aClass, Value valueAnnotation) {
        if (value != null) {
            // Arrays are compared by component type: a Foo[] value in a Foo[] field compares Foo
            // with Foo. Both sides then go through the same wrapper conversion before the
            // comparison.
            final Class valueClass = unwrapClass(value.getClass());
            final Class fieldClass = unwrapClass(field.getType());
            // A polymorphic field value must be declared with isBaseField
            if (isClassNeedsToBeChecked(fieldClass) && valueClass != fieldClass) {
                Assert.assertTrue("please add isBaseField = true to annotation for field " + field.getName()
                        + " in class " + aClass.getName(), valueAnnotation.isBaseField());
            }
        }
    }

    private static boolean isClassNeedsToBeChecked(Class aClass) {
        // True for any class other than Object that lacks at least one of the three Custom
        // interfaces; only a class that implements all three is exempt.
        return aClass != Object.class && (!CustomCloneable.class.isAssignableFrom(aClass) ||
                !CustomSerializable.class.isAssignableFrom(aClass) ||
                !CustomJsonable.class.isAssignableFrom(aClass));
    }

    private static Class unwrapClass(Class aClass) {
        if (aClass.isArray()) {
            aClass = aClass.getComponentType();
        }
        return ReflectUtils.convertWrapperToPrimitive(aClass);
    }
}
