/*
 * Encodes a bean for java.beans archiving by writing one setter statement for each property that
 * has both a getter and a setter and is not flagged transient. This happens only when the type
 * matches the class given at construction. Values pass through fresh(), which returns an equal but
 * new object for a few value types.
 */
package net.milenix.filters;

import java.beans.BeanInfo;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.Statement;

final class StablePersistenceDelegate extends DefaultPersistenceDelegate {

	private final Class<?> beanClass, stopClass;

	StablePersistenceDelegate(Class<?> beanClass) {
		this(beanClass, null);
	}

	StablePersistenceDelegate(Class<?> beanClass, Class<?> stopClass) {
		this.beanClass = beanClass;
		this.stopClass = stopClass;
	}

	@Override
	protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out) {
		// Only an exact class match is handled, so subclasses and superclasses get no statements
		// here.
		if (type != beanClass) {
			return;
		}
		try {
			// With a stopClass, properties declared in stopClass and its ancestors are left out.
			BeanInfo beanInfo = stopClass == null
					? Introspector.getBeanInfo(beanClass)
					: Introspector.getBeanInfo(beanClass, stopClass);
			for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
				if (pd.getReadMethod() != null && pd.getWriteMethod() != null && !Boolean.TRUE.equals(pd.getValue("transient"))) {
					try {
						Object value = pd.getReadMethod().invoke(oldInstance);
						out.writeStatement(new Statement(oldInstance, pd.getWriteMethod().getName(), new Object[]{fresh(value)}));
					} catch (Exception ex) {
						// A failing property is reported, and the loop goes on with the next one.
						out.getExceptionListener().exceptionThrown(ex);
					}
				}
			}
		} catch (Exception ex) {
			out.getExceptionListener().exceptionThrown(ex);
		}
	}

	// Returns an equal but distinct instance of common value types where possible
	static Object fresh(Object v) {
		if (v instanceof java.awt.Color) {
			return new java.awt.Color(((java.awt.Color) v).getRGB(), true);
		} else if (v instanceof String) {
			return new String((String) v);
		} else if (v instanceof Double) {
			// The value is unboxed, then autoboxed again on return.
			return ((Double) v).doubleValue();
		}
		try {
			if (v instanceof Boolean) {
				return Boolean.class.getConstructor(boolean.class).newInstance(v);
			} else if (v instanceof Integer) {
				return Integer.class.getConstructor(int.class).newInstance(v);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// fall back to the original value
		}
		return v;
	}
}
