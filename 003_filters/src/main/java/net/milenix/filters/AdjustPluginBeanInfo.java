/*
 * Gives AdjustPlugin a bean descriptor carrying a StablePersistenceDelegate, built from
 * AdjustPlugin and BasicFilter, under the "persistenceDelegate" key that java.beans encoders look
 * up.
 */
package net.milenix.filters;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class AdjustPluginBeanInfo extends SimpleBeanInfo {

	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor beanDescriptor = new BeanDescriptor(AdjustPlugin.class);
		beanDescriptor.setValue("persistenceDelegate",
				new StablePersistenceDelegate(AdjustPlugin.class, BasicFilter.class));
		return beanDescriptor;
	}
}
