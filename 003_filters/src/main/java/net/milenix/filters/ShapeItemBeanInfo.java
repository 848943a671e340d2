/*
 * Supplies ShapeItem's bean descriptor with a StablePersistenceDelegate under the
 * persistenceDelegate attribute, which java.beans encoders consult when writing ShapeItem
 * instances.
 */
package net.milenix.filters;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class ShapeItemBeanInfo extends SimpleBeanInfo {
    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(ShapeItem.class);

        descriptor.setValue("persistenceDelegate", new StablePersistenceDelegate(ShapeItem.class));

        return descriptor;
    }
}
