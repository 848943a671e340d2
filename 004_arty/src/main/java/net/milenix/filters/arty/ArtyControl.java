/*
 * Builds the control panel for the arty plugin: each time it joins a displayed hierarchy, it
 * rebuilds an effect selector that shows and updates the plugin's effect.
 */
package net.milenix.filters.arty;

import net.milenix.filters.FilterControl;

class ArtyControl extends FilterControl {

    private ArtyPlugin artyPlugin;

    public ArtyControl(ArtyPlugin artyPlugin) {
        init(artyPlugin);
    }

    protected void init(ArtyPlugin plugin) {
        artyPlugin = plugin;
        super.init(artyPlugin);
    }


    @Override
    public void addNotify() {
        super.addNotify();
        initComponents();
    }


    private void initComponents() {
        // Clears old children so that repeated addNotify calls keep a single selector.
        removeAll();

        final ArtySelector selector = new ArtySelector();
        selector.setselectedEffect(artyPlugin.getEffect() != null ? artyPlugin.getEffect() : Effect.none);
        selector.addPropertyChangeListener("effect", pce -> artyPlugin.setEffect((Effect) pce.getNewValue()));

        add("center", selector);
    }


}
