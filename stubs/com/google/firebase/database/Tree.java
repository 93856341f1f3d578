// Firebase Realtime Database replacement: the JSON tree's nodes, and the mapping of values and beans into and out of them.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

// A node is null (nothing there), a String, Long, Double or Boolean, or a non-empty SortedMap of child nodes.
// Nodes are never changed once built: a write builds new maps along its path, so a snapshot can keep the node it got.
final class Tree {

  private static final String TAG = "FirebaseDatabase";

  // Children come in key order: keys that are 32-bit integers first, by number, then the rest as strings.
  private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
    @Override
    public int compare(String a, String b) {
      Integer intA = intKey(a);
      Integer intB = intKey(b);
      if (intA != null && intB != null) {
        return intA.compareTo(intB);
      }
      if (intA != null) {
        return -1;
      }
      if (intB != null) {
        return 1;
      }
      return a.compareTo(b);
    }
  };

  private Tree() {
  }

  static List<String> append(List<String> base, String path) {
    List<String> segments = new ArrayList<>(base);
    for (String segment : path.split("/")) {
      if (!segment.isEmpty()) {
        segments.add(segment);
      }
    }
    return segments;
  }

  static Object get(Object node, List<String> path) {
    for (String key : path) {
      if (!(node instanceof Map)) {
        return null;
      }
      node = children(node).get(key);
    }
    return node;
  }

  static Object put(Object node, List<String> path, int index, Object value) {
    if (index == path.size()) {
      return value;
    }
    String key = path.get(index);
    TreeMap<String, Object> map = (node instanceof Map) ? new TreeMap<>(children(node)) : new TreeMap<String, Object>(KEY_ORDER);
    Object child = put(map.get(key), path, index + 1, value);
    if (child == null) {
      map.remove(key);
    } else {
      map.put(key, child);
    }
    return map.isEmpty() ? null : map;
  }

  @SuppressWarnings("unchecked")
  static SortedMap<String, Object> children(Object node) {
    return (SortedMap<String, Object>) node;
  }

  static boolean same(Object a, Object b) {
    return (a == b) || ((a != null) && a.equals(b));
  }

  // Into the tree: maps, lists (keyed "0", "1", ...), strings, numbers, booleans and beans (public fields and getters).
  static Object toNode(Object value) {
    if (value == null || value instanceof String || value instanceof Boolean) {
      return value;
    }
    if (value instanceof Double || value instanceof Float) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    if (value instanceof Map) {
      TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        if (!(entry.getKey() instanceof String)) {
          throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
        }
        Object child = toNode(entry.getValue());
        if (child != null) {
          map.put((String) entry.getKey(), child);
        }
      }
      return map.isEmpty() ? null : map;
    }
    if (value instanceof Collection) {
      Map<String, Object> indexed = new HashMap<>();
      int index = 0;
      for (Object element : (Collection<?>) value) {
        indexed.put(Integer.toString(index++), element);
      }
      return toNode(indexed);
    }
    // Enums land here too and are read as beans, whereas Firebase stores an enum as its name. A
    // bean with no properties becomes null and so removes the value, where Firebase throws
    // instead.
    return toNode(beanProperties(value));
  }

  // Out of the tree as plain values: maps become HashMaps, maps keyed like a list become ArrayLists.
  static Object toPlain(Object node) {
    if (!(node instanceof Map)) {
      return node;
    }
    SortedMap<String, Object> map = children(node);
    int max = -1;
    boolean listLike = true;
    for (String key : map.keySet()) {
      Integer index = intKey(key);
      if (index == null || index < 0) {
        listLike = false;
        break;
      }
      max = Math.max(max, index);
    }
    if (listLike && max < 2 * map.size()) {
      List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        list.set(Integer.parseInt(entry.getKey()), toPlain(entry.getValue()));
      }
      return list;
    }
    Map<String, Object> plain = new HashMap<>();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      plain.put(entry.getKey(), toPlain(entry.getValue()));
    }
    return plain;
  }

  @SuppressWarnings("unchecked")
  static <T> T toClass(Object node, Class<T> type) {
    return (T) convert(node, type);
  }

  private static Object convert(Object node, Type type) {
    if (node == null) {
      return null;
    }
    Class<?> cls = (Class<?>) ((type instanceof ParameterizedType) ? ((ParameterizedType) type).getRawType() : type);
    if (cls == Object.class || cls == Map.class || cls == List.class) {
      return toPlain(node);
    }
    if (cls == String.class || cls == Boolean.class || cls == boolean.class) {
      if ((cls == String.class) ? (node instanceof String) : (node instanceof Boolean)) {
        return node;
      }
      throw mismatch(node, cls);
    }
    if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
      if (!(node instanceof Number)) {
        throw mismatch(node, cls);
      }
      Number number = (Number) node;
      if (cls == int.class || cls == Integer.class) {
        // A value outside the 32-bit range wraps silently here, where Firebase throws a
        // DatabaseException for it.
        return number.intValue();
      } else if (cls == long.class || cls == Long.class) {
        return number.longValue();
      } else if (cls == double.class || cls == Double.class) {
        return number.doubleValue();
      } else if (cls == float.class || cls == Float.class) {
        return number.floatValue();
      } else if (cls == short.class || cls == Short.class) {
        return number.shortValue();
      } else if (cls == byte.class || cls == Byte.class) {
        return number.byteValue();
      }
      return number;
    }
    // A String node cannot become an enum here, so an enum field or setter gets this mismatch,
    // unlike Firebase, which looks the constant up by name.
    if (!(node instanceof Map)) {
      throw mismatch(node, cls);
    }
    return toBean(children(node), cls);
  }

  private static RuntimeException mismatch(Object node, Class<?> cls) {
    // Firebase reports failed conversions as DatabaseException. Here they come out as
    // IllegalStateException, or IllegalArgumentException for non-string map keys, so code that
    // catches DatabaseException won't see them.
    return new IllegalStateException("Can't convert a value of type " + node.getClass().getName() + " to " + cls.getName());
  }

  // A bean's properties: its public fields and getters (getX, isX), less those marked @Exclude.
  private static Map<String, Object> beanProperties(Object bean) {
    Map<String, Object> properties = new HashMap<>();
    try {
      for (Field field : bean.getClass().getFields()) {
        // @PropertyName is not read in this stub, so a property always takes the name of its field
        // or getter, unlike Firebase, which uses the annotated name.
        if (isProperty(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
          properties.put(field.getName(), field.get(bean));
        }
      }
      for (Method method : bean.getClass().getMethods()) {
        String name = getterProperty(method);
        if (name != null) {
          properties.put(name, method.invoke(bean));
        }
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Can't read the bean " + bean.getClass().getName(), e);
    }
    return properties;
  }

  private static String getterProperty(Method method) {
    if (method.getDeclaringClass() == Object.class || !isProperty(method.getModifiers())
        || method.getParameterTypes().length != 0 || method.getReturnType() == void.class
        || method.isAnnotationPresent(Exclude.class)) {
      return null;
    }
    String name = method.getName();
    if (name.startsWith("get") && name.length() > 3) {
      return decapitalize(name.substring(3));
    }
    boolean isBoolean = (method.getReturnType() == boolean.class) || (method.getReturnType() == Boolean.class);
    if (isBoolean && name.startsWith("is") && name.length() > 2) {
      return decapitalize(name.substring(2));
    }
    return null;
  }

  // Back into a bean through its no-argument constructor, then its setters or public fields.
  private static Object toBean(SortedMap<String, Object> map, Class<?> cls) {
    try {
      Constructor<?> constructor = cls.getDeclaredConstructor();
      constructor.setAccessible(true);
      Object bean = constructor.newInstance();
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        String key = entry.getKey();
        Method setter = findSetter(cls, key);
        Field field = (setter == null) ? findField(cls, key) : null;
        if (setter != null) {
          setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
        } else if (field != null) {
          field.set(bean, convert(entry.getValue(), field.getGenericType()));
        } else if (!cls.isAnnotationPresent(IgnoreExtraProperties.class)) {
          Log.w(TAG, "No setter/field for " + key + " found on class " + cls.getName());
        }
      }
      return bean;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Can't make a " + cls.getName() + " from the data", e);
    }
  }

  private static Method findSetter(Class<?> cls, String property) {
    String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    for (Method method : cls.getMethods()) {
      if (method.getName().equals(name) && method.getParameterTypes().length == 1
          && isProperty(method.getModifiers()) && !method.isAnnotationPresent(Exclude.class)) {
        return method;
      }
    }
    return null;
  }

  private static Field findField(Class<?> cls, String property) {
    for (Field field : cls.getFields()) {
      if (field.getName().equals(property) && isProperty(field.getModifiers())
          && !Modifier.isFinal(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
        return field;
      }
    }
    return null;
  }

  private static boolean isProperty(int modifiers) {
    return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
  }

  private static String decapitalize(String name) {
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  private static Integer intKey(String key) {
    if (!key.matches("-?(0|[1-9][0-9]{0,9})") || "-0".equals(key)) {
      return null;
    }
    long value = Long.parseLong(key);
    return ((value < Integer.MIN_VALUE) || (value > Integer.MAX_VALUE)) ? null : (int) value;
  }
}
