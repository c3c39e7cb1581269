/*
 * Generates source for one field-map class per model, once per compilation. process gathers every
 * type from the root elements, keeps public classes that isModel accepts, and skips a map name
 * already taken by another model or already present as a type. write turns each own @Value field
 * into one map entry by filling the code templates from entry or arrayEntry, where $m stands for
 * the model's name and $f for the field's. It also joins the field keys and types into a signature
 * whose hash becomes the map's version. isModel results are cached in mModels for the whole run.
 */
package ru.valvonex.processor;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;

/**
 * Writes ru.valvonex.processor.&lt;Model&gt;ObjectMap for every model of the sources being compiled: a
 * public class that declares fields annotated with ru.valvonex.processor.Value, or that extends such
 * a class. A map that the sources already hold is left to them. Each map has one entry per own
 * annotated field, keyed by its jsonKey (or the field name), that reads the field from JSON, reads and
 * writes it in a Parcel and copies it, in the form of the maps written by hand.
 */
@SupportedAnnotationTypes("*")
public final class ValueProcessor extends AbstractProcessor {
    private static final String PACKAGE = "ru.valvonex.processor";
    /**
     * Annotations are matched by this qualified name on their mirrors, so the processor never
     * needs the annotation's class itself.
     */
    private static final String VALUE = PACKAGE + ".Value";

    /**
     * Caches isModel per class, including superclasses outside the sources, so each inheritance
     * chain is walked once.
     */
    private final Map<TypeElement, Boolean> mModels = new HashMap<>();
    /**
     * Set on the first round; later rounds, which also see the maps generated here, return at once
     * and write nothing.
     */
    private boolean mDone;

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment env) {
        if (mDone) {
            return false;
        }
        mDone = true;
        final List<TypeElement> types = new ArrayList<>();
        // Root elements are the top-level types; collect adds the nested ones.
        for (Element element : env.getRootElements()) {
            collect(element, types);
        }
        final Set<String> names = new HashSet<>();
        for (TypeElement type : types) {
            // Only the simple name counts, so two models called Item in different packages or
            // outer classes would want the same map, which the check below reports as an error.
            final String name = type.getSimpleName() + "ObjectMap";
            if (!isModel(type) || !isVisible(type)) {
                continue;
            }
            if (!names.add(name)) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "another model already has the map " + name, type);
            } else if (processingEnv.getElementUtils().getTypeElement(PACKAGE + "." + name) == null) {
                write(type, name);
            }
        }
        // Claiming no annotation leaves them all to other processors.
        return false;
    }

    /**
     * Descends only through types, so nested classes at any depth are found but classes declared
     * inside methods are not.
     */
    private static void collect(Element element, List<TypeElement> out) {
        if (element instanceof TypeElement) {
            out.add((TypeElement) element);
            for (Element inner : element.getEnclosedElements()) {
                collect(inner, out);
            }
        }
    }

    /**
     * Counts enclosing types: 0 for a top-level class, 1 for Outer.Inner, 2 for Outer.Mid.Inner.
     */
    private static int depth(TypeElement type) {
        int depth = 0;
        for (Element e = type.getEnclosingElement(); e instanceof TypeElement; e = e.getEnclosingElement()) {
            depth++;
        }
        return depth;
    }

    /**
     * The generated class in PACKAGE must name the model, so the type and each type around it must
     * be public.
     */
    private static boolean isVisible(TypeElement type) {
        for (Element e = type; e instanceof TypeElement; e = e.getEnclosingElement()) {
            if (!e.getModifiers().contains(Modifier.PUBLIC)) {
                return false;
            }
        }
        return true;
    }

    private boolean isModel(TypeElement type) {
        if (type.getKind() != ElementKind.CLASS) {
            return false;
        }
        Boolean model = mModels.get(type);
        if (model == null) {
            model = !fields(type).isEmpty();
            final TypeMirror superclass = type.getSuperclass();
            if (!model && superclass.getKind() == TypeKind.DECLARED) {
                model = isModel((TypeElement) ((DeclaredType) superclass).asElement());
            }
            // Stored only after the superclass answer, so each class in a chain gets its own
            // cached result.
            mModels.put(type, model);
        }
        return model;
    }

    /**
     * Static fields are left out even when annotated; the order follows declaration, and the
     * version signature depends on it.
     */
    private static List<VariableElement> fields(TypeElement type) {
        final List<VariableElement> fields = new ArrayList<>();
        for (Element e : type.getEnclosedElements()) {
            if (e.getKind() == ElementKind.FIELD && value(e) != null && !e.getModifiers().contains(Modifier.STATIC)) {
                fields.add((VariableElement) e);
            }
        }
        return fields;
    }

    private static AnnotationMirror value(Element e) {
        for (AnnotationMirror mirror : e.getAnnotationMirrors()) {
            if (((TypeElement) mirror.getAnnotationType().asElement()).getQualifiedName().contentEquals(VALUE)) {
                return mirror;
            }
        }
        return null;
    }

    private Object member(Element field, String name) {
        // With defaults, a member not written on the field still yields its declared default.
        final Map<? extends ExecutableElement, ? extends AnnotationValue> values =
                processingEnv.getElementUtils().getElementValuesWithDefaults(value(field));
        for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry : values.entrySet()) {
            if (entry.getKey().getSimpleName().contentEquals(name)) {
                // Gives the raw constant: a String or Boolean for those members, a List of
                // AnnotationValue for an array member such as alternatives.
                return entry.getValue().getValue();
            }
        }
        return null;
    }

    private String name(TypeMirror type) {
        // The qualified name spells nested classes with dots, the form the generated source needs.
        return ((TypeElement) processingEnv.getTypeUtils().asElement(type)).getQualifiedName().toString();
    }

    private boolean isEnum(TypeMirror type) {
        return type.getKind() == TypeKind.DECLARED && ((DeclaredType) type).asElement().getKind() == ElementKind.ENUM;
    }

    private void write(TypeElement type, String mapName) {
        final String model = type.getQualifiedName().toString();
        final StringBuilder entries = new StringBuilder();
        final StringBuilder signature = new StringBuilder(model);
        boolean needsClassOf = false;
        for (VariableElement field : fields(type)) {
            // An empty jsonKey means the JSON key is the field's own name.
            final String key = ((String) member(field, "jsonKey")).isEmpty() ? field.getSimpleName().toString() : (String) member(field, "jsonKey");
            // Erasure turns a generic type into its raw class, so the name can appear in a .class
            // literal.
            final TypeMirror fieldType = processingEnv.getTypeUtils().erasure(field.asType());
            // Alternatives on a field count like isBaseField, so the field takes the form that
            // records each value's runtime class.
            final Entry entry = entry(fieldType, Boolean.TRUE.equals(member(field, "fieldIsEnum")),
                    Boolean.TRUE.equals(member(field, "isBaseField")) || !((List<?>) member(field, "alternatives")).isEmpty());
            if (entry == null) {
                // Reported as an error, then skipped so the remaining fields are still checked in
                // the same pass.
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "no mapping for the type of this field", field);
                continue;
            }
            if (Boolean.TRUE.equals(member(field, "skipReadWrite"))) {
                // Read and written by the model's own code; the map only copies it.
                entry.json = entry.readParcel = entry.writeParcel = "";
            }
            // Only maps with a polymorphic field need the classOf helper emitted below.
            needsClassOf |= entry.readParcel.contains("classOf(");
            // For example, a model a.B with fields id (int) and title (String) gives
            // a.B;id:int;title:java.lang.String; its hashCode is the version, so renaming a key,
            // changing a type or adding, removing or reordering fields changes the version that
            // stored bytes are checked against.
            signature.append(';').append(key).append(':').append(fieldType);
            final StringBuilder code = new StringBuilder()
                    .append("        map.put(\"").append(key).append("\", new JacksonJsoner.").append(entry.info.replace("$m", model)).append("() {\n")
                    .append("            @Override\n            public void read(").append(model).append(" object, JsonParser jp, JsonNode node) throws IOException {\n")
                    .append(body(entry.json)).append("            }\n")
                    .append("            @Override\n            public void read(").append(model).append(" object, Parcel parcel) {\n")
                    .append(body(entry.readParcel)).append("            }\n")
                    .append("            @Override\n            public void write(").append(model).append(" object, Parcel parcel) {\n")
                    .append(body(entry.writeParcel)).append("            }\n")
                    .append("            @Override\n            public void clone(").append(model).append(" to, ").append(model).append(" from) {\n")
                    .append(body(entry.copy)).append("            }\n")
                    .append("            @Override\n            public String getName() {\n                return \"")
                    .append(model).append('.').append(key).append("\";\n            }\n        });\n");
            // $f is filled in last across the whole entry, so every body names the Java field even
            // when the JSON key differs.
            entries.append(code.toString().replace("$f", field.getSimpleName()));
        }
        // create returns a new instance only for a concrete class with a usable no-argument
        // constructor that is top-level or static; an inner class would need an outer instance, so
        // it gets null.
        final boolean creatable = !type.getModifiers().contains(Modifier.ABSTRACT) && hasDefaultConstructor(type)
                && (depth(type) == 0 || type.getModifiers().contains(Modifier.STATIC));
        final StringBuilder out = new StringBuilder()
                .append("package ").append(PACKAGE).append(";\n\n")
                .append("import com.fasterxml.jackson.core.JsonParser;\nimport com.fasterxml.jackson.databind.JsonNode;\n\n")
                .append("import java.io.IOException;\nimport java.util.Map;\n\n")
                .append("import ru.valvonex.mapping.Copier;\nimport ru.valvonex.mapping.IFieldInfo;\nimport ru.valvonex.mapping.JacksonJsoner;\n")
                .append("import ru.valvonex.mapping.ObjectMap;\nimport ru.valvonex.mapping.Parcel;\nimport ru.valvonex.mapping.Serializer;\n\n")
                .append("/**\n * Field table for ").append(type.getSimpleName())
                .append(", written by ValueProcessor from its own @Value fields.\n */\n")
                .append("@SuppressWarnings({\"unchecked\", \"rawtypes\"})\n")
                .append("public final class ").append(mapName).append(" extends ObjectMap<String, IFieldInfo> {\n")
                .append("    @Override\n    public void fill(Map map) {\n").append(entries).append("    }\n")
                .append("    @Override\n    public int getCurrentVersion() {\n        return ").append(signature.toString().hashCode()).append(";\n    }\n")
                .append("    @Override\n    public <T> T create(Class<T> type) {\n        return ")
                .append(creatable ? "(T) new " + model + "()" : "null").append(";\n    }\n")
                .append("    @Override\n    public <T> T[] createArray(int size) {\n        return (T[]) new ").append(model).append("[size];\n    }\n");
        // classOf falls back to the declared class when the stored name cannot be loaded.
        if (needsClassOf) {
            out.append("    private static Class classOf(String name, Class fallback) {\n        try {\n            return Class.forName(name);\n")
                    .append("        } catch (Exception e) {\n            return fallback;\n        }\n    }\n");
        }
        out.append("}\n");
        // Passing the model as originating element ties the generated file to it; a write failure
        // becomes a compile error.
        try (Writer writer = processingEnv.getFiler().createSourceFile(PACKAGE + "." + mapName, type).openWriter()) {
            writer.write(out.toString());
        } catch (IOException e) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "cannot write " + mapName + ": " + e, type);
        }
    }

    /**
     * True for a public no-argument constructor, or when no constructor is listed at all, as the
     * implicit one then applies; a class with only other constructors gives false.
     */
    private static boolean hasDefaultConstructor(TypeElement type) {
        boolean any = false;
        for (Element e : type.getEnclosedElements()) {
            if (e.getKind() == ElementKind.CONSTRUCTOR) {
                any = true;
                if (((ExecutableElement) e).getParameters().isEmpty() && e.getModifiers().contains(Modifier.PUBLIC)) {
                    return true;
                }
            }
        }
        return !any;
    }

    private static String body(String code) {
        // Indents each line by 16 spaces to sit inside a generated method; an empty body gives an
        // empty method, which is how skipReadWrite fields read and write nothing.
        return code.isEmpty() ? "" : "                " + code.replace("\n", "\n                ") + "\n";
    }

    /** What one entry does: its FieldInfo kind ($m stands for the model) and the four bodies ($f is the field). */
    private static final class Entry {
        final String info;
        /**
         * The three read and write bodies are not final because write blanks them for
         * skipReadWrite fields.
         */
        String json;
        String readParcel;
        String writeParcel;
        final String copy;

        Entry(String info, String json, String readParcel, String writeParcel, String copy) {
            this.info = info;
            this.json = json;
            this.readParcel = readParcel;
            this.writeParcel = writeParcel;
            this.copy = copy;
        }
    }

    /**
     * Chooses templates by the field's kind: int, long, float and boolean get their own FieldInfo
     * kinds and Parcel calls, arrays go to arrayEntry, and any other primitive, such as double or
     * char, gets null, which write reports as an error.
     */
    private Entry entry(TypeMirror type, boolean fieldIsEnum, boolean isBaseField) {
        final String assign = "to.$f = from.$f;";
        switch (type.getKind()) {
            case INT:
                return new Entry("FieldInfoInt<$m>", "object.$f = JacksonJsoner.tryParseInteger(jp);",
                        "object.$f = parcel.readInt();", "parcel.writeInt(object.$f);", assign);
            case LONG:
                return new Entry("FieldInfoLong<$m>", "object.$f = JacksonJsoner.tryParseLong(jp);",
                        "object.$f = parcel.readLong();", "parcel.writeLong(object.$f);", assign);
            case FLOAT:
                return new Entry("FieldInfoFloat<$m>", "object.$f = JacksonJsoner.tryParseFloat(jp);",
                        "object.$f = parcel.readFloat();", "parcel.writeFloat(object.$f);", assign);
            case BOOLEAN:
                return new Entry("FieldInfoBoolean<$m>", "object.$f = JacksonJsoner.tryParseBoolean(jp);",
                        "object.$f = parcel.readByte() == 1;", "parcel.writeByte(object.$f ? (byte) 1 : (byte) 0);", assign);
            case ARRAY:
                return arrayEntry(((ArrayType) type).getComponentType(), isBaseField);
            case DECLARED:
                break;
            default:
                return null;
        }
        final String cls = name(type);
        final String info = "FieldInfo<$m, " + cls + ">";
        // Strings are interned after both reads, so equal values read into many models share one
        // instance.
        if (cls.equals("java.lang.String")) {
            final String intern = "\nif (object.$f != null) {\n    object.$f = object.$f.intern();\n}";
            return new Entry(info, "object.$f = jp.getValueAsString();" + intern, "object.$f = parcel.readString();" + intern,
                    "parcel.writeString(object.$f);", assign);
        }
        // A field flagged fieldIsEnum takes this path even when its declared type is not an enum.
        if (isEnum(type) || fieldIsEnum) {
            return new Entry(info, "object.$f = JacksonJsoner.readEnum(jp.getValueAsString(), " + cls + ".class);",
                    "object.$f = Serializer.readEnum(parcel, " + cls + ".class);", "Serializer.writeEnum(parcel, object.$f);", assign);
        }
        // The read evaluates parcel.readString() before Serializer.read runs, matching the write's
        // order of name then value; a null value is written under the declared class's name.
        if (isBaseField) {
            // The Parcel carries the runtime class name ahead of the value, so a subclass reads back as itself.
            return new Entry(info, "object.$f = JacksonJsoner.readObject(jp, node, " + cls + ".class);",
                    "object.$f = (" + cls + ") Serializer.read(parcel, classOf(parcel.readString(), " + cls + ".class));",
                    "final Class type = object.$f == null ? " + cls + ".class : object.$f.getClass();\n"
                            + "parcel.writeString(type.getName());\nSerializer.write(parcel, object.$f, type);",
                    "to.$f = (" + cls + ") Copier.cloneObject(from.$f, from.$f == null ? " + cls + ".class : from.$f.getClass());");
        }
        // A plain object field is written, read and copied as its declared class, whatever its
        // runtime class.
        return new Entry(info, "object.$f = JacksonJsoner.readObject(jp, node, " + cls + ".class);",
                "object.$f = Serializer.read(parcel, " + cls + ".class);", "Serializer.write(parcel, object.$f, " + cls + ".class);",
                "to.$f = Copier.cloneObject(from.$f, " + cls + ".class);");
    }

    private Entry arrayEntry(TypeMirror component, boolean isBaseField) {
        // int arrays have dedicated readers and writers, and the copy is a fresh array of the same
        // length, or null for null.
        if (component.getKind() == TypeKind.INT) {
            return new Entry("FieldInfo<$m, int[]>", "object.$f = JacksonJsoner.readIntArray(jp);",
                    "object.$f = Serializer.readIntArray(parcel);", "Serializer.writeIntArray(parcel, object.$f);",
                    "to.$f = from.$f == null ? null : java.util.Arrays.copyOf(from.$f, from.$f.length);");
        }
        if (component.getKind().isPrimitive()) {
            // Other primitive arrays use the general calls with the array class itself, for
            // example long[] and long[].class.
            final String cls = component + "[]";
            return new Entry("FieldInfo<$m, " + cls + ">", "object.$f = JacksonJsoner.readObject(jp, node, " + cls + ".class);",
                    "object.$f = Serializer.read(parcel, " + cls + ".class);", "Serializer.write(parcel, object.$f, " + cls + ".class);",
                    "to.$f = Copier.cloneObject(from.$f, " + cls + ".class);");
        }
        // Arrays of arrays, such as int[][], have no mapping and come back as null.
        if (component.getKind() != TypeKind.DECLARED) {
            return null;
        }
        final String cls = name(component);
        final String info = "FieldInfo<$m, " + cls + "[]>";
        final String copy = "to.$f = Copier.cloneArray(from.$f, " + cls + ".class);";
        // All object arrays except enum ones read JSON this way: a list first, then a typed array.
        final String json = "object.$f = JacksonJsoner.readArray(jp, node, " + cls + ".class).toArray(new " + cls + "[0]);";
        if (cls.equals("java.lang.String")) {
            return new Entry(info, json, "object.$f = Serializer.readStringArray(parcel);", "Serializer.writeStringArray(parcel, object.$f);", copy);
        }
        // Enum arrays have their own JSON and Parcel readers and writers.
        if (isEnum(component)) {
            return new Entry(info, "object.$f = JacksonJsoner.readEnumArray(jp, " + cls + ".class);",
                    "object.$f = Serializer.readEnumArray(parcel, " + cls + ".class);",
                    "Serializer.writeEnumArray(parcel, object.$f, " + cls + ".class);", copy);
        }
        // A size of -1 marks a null array; otherwise each element is written as its class name
        // then its value, and the read and the copy walk the elements the same way, copying each
        // under its own runtime class.
        if (isBaseField) {
            // Each element carries its runtime class name, as a polymorphic single field does.
            return new Entry(info, json,
                    "final int size = parcel.readInt();\nobject.$f = size < 0 ? null : new " + cls + "[size];\n"
                            + "for (int i = 0; i < size; i++) {\n"
                            + "    object.$f[i] = (" + cls + ") Serializer.read(parcel, classOf(parcel.readString(), " + cls + ".class));\n}",
                    "parcel.writeInt(object.$f == null ? -1 : object.$f.length);\n"
                            + "for (int i = 0; object.$f != null && i < object.$f.length; i++) {\n"
                            + "    final Class type = object.$f[i] == null ? " + cls + ".class : object.$f[i].getClass();\n"
                            + "    parcel.writeString(type.getName());\n    Serializer.write(parcel, object.$f[i], type);\n}",
                    "to.$f = from.$f == null ? null : new " + cls + "[from.$f.length];\n"
                            + "for (int i = 0; from.$f != null && i < from.$f.length; i++) {\n"
                            + "    to.$f[i] = (" + cls + ") Copier.cloneObject(from.$f[i], from.$f[i] == null ? " + cls + ".class : from.$f[i].getClass());\n}");
        }
        // Any other object array goes through Serializer's array calls under the component class.
        return new Entry(info, json, "object.$f = Serializer.readArray(parcel, " + cls + ".class);",
                "Serializer.writeArray(parcel, object.$f, " + cls + ".class);", copy);
    }
}
