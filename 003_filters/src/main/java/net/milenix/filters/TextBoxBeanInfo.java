/*
 * Gives the JavaBeans introspector a descriptor for TextBox that names a StablePersistenceDelegate
 * as its persistence delegate.
 */
package net.milenix.filters;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for TextBox
 */
public class TextBoxBeanInfo extends SimpleBeanInfo {

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(net.milenix.filters.TextBox.class);
        // java.beans encoders such as XMLEncoder look up this "persistenceDelegate" attribute, so
        // TextBox instances are written through this delegate rather than the default.
        bd.setValue("persistenceDelegate", new StablePersistenceDelegate(net.milenix.filters.TextBox.class));
        return bd;
    }
}
