// Stand-in of the MileNix host: sets a bean's properties from texts.
package se.dradedex.util;

import java.awt.Color;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public final class BeanBinder {
    private BeanBinder() {
    }

    /**
     * Each property whose name the bean has a setter for is converted to the setter's type
     * (String, primitives and their wrappers, Color as its decimal ARGB number, Color.getRGB()) and
     * set; others are left out. A failure is thrown as an IllegalArgumentException.
     */
    public static void setProperties(Object bean, Properties props) {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                Method setter = pd.getWriteMethod();
                String text = props.getProperty(pd.getName());
                if (setter != null && text != null) {
                    setter.invoke(bean, convert(text, pd.getPropertyType()));
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private static Object convert(String s, Class<?> type) {
        if (type == String.class) {
            return s;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(s);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(s);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(s);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(s);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(s);
        } else if (type == Color.class) {
            return new Color((int) Long.parseLong(s), true);
        }
        throw new IllegalArgumentException("Can't convert \"" + s + "\" to " + type.getName());
    }
}
