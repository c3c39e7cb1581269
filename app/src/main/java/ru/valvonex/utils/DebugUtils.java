/*
 * Renders values as debug text. The array overload joins each element's toString inside brackets.
 * The generic overload walks a value by reflection: arrays go element by element, strings print as
 * they are, and other objects print as a braced list of their public instance fields. Elements and
 * fields pass back through the generic overload, so nested values print to any depth until the
 * stack runs out.
 */
package ru.valvonex.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

public final class DebugUtils {

    public static <T> String toString(T[] array){
        if(array != null){
            if(array.length > 1){
                StringBuilder res = new StringBuilder();
                res.append("[");

                for (T o : array) {
                    res.append(o != null ? o.toString() : "null");
                    res.append(",");
                }
                // With two or more elements the loop leaves one trailing comma, which this drops:
                // {"a", null} gives "[a,null]".
                res.setLength(res.length() - 1);
                res.append("]");
                return res.toString();
            }else if(array.length == 1){
                return "[" + (array[0] != null ? array[0].toString() : "null")  + "]";
            }
            return "[]";
        }
        return "null";
    }

    public static <T> String toString(T o){
        if(o != null){
            try {
                // Array.get boxes each element, so primitive arrays such as int[] work here too.
                // Each element returns to this overload because its static type is Object.
                if(o.getClass().isArray()){
                    StringBuilder res = new StringBuilder();
                    res.append("[");

                    final int arraySize = Array.getLength(o);
                    for(int i = 0; i < arraySize; i++){
                        res.append(toString(Array.get(o, i)));
                        if(i != arraySize - 1){
                            res.append(",");
                        }
                    }

                    res.append("]");
                    return res.toString();
                }else if(o.getClass().equals(String.class)){
                    return o.toString();
                }else{
                    StringBuilder res = new StringBuilder();
                    res.append("{");
                    // getFields returns only public fields, including inherited ones, in no set
                    // order. Sorting by name keeps the output order stable.
                    Field[] fields = o.getClass().getFields();
                    Arrays.sort(fields, new Comparator<Field>() {
                        @Override
                        public int compare(Field field, Field field2) {
                            return field.getName().compareTo(field2.getName());
                        }
                    });

                    for(Field f : fields){
                        if(!Modifier.isStatic(f.getModifiers())){
                            try {
                                res.append(f.getName());
                                res.append(":");
                                if(f.getType().isPrimitive()){
                                    // Field.get boxes the primitive, so this prints values such as
                                    // 42 or true.
                                    res.append(f.get(o).toString());
                                }else if(f.getType().equals(String.class)){
                                    String value = (String)f.get(o);
                                    if(value == null) {
                                        res.append("null");
                                    }else {
                                        // A string is cut to at most five characters and always
                                        // gets a quoted ellipsis: "abcdefg" shows as "abcde..."
                                        // and "ab" as "ab...".
                                        res.append(value == null ? "null" : "\"" + value.substring(0, Math.min(5, value.length()))+ "...\"");
                                    }
                                }else{
                                    res.append(toString(f.get(o)));
                                }
                                res.append(",");
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    res.append("}");
                    return res.toString();
                }
            } catch (StackOverflowError e) {
                e.printStackTrace();
                return null;
            }
        }
        return "null";
    }
}
