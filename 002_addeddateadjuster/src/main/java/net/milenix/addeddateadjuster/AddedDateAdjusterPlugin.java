/*
 * Adds a context-menu entry that opens the added-date dialog for the current selection. init
 * stores the plugin context and registers the menu item. The action reads the selection from that
 * context, so it depends on init having run first. Selected folders are expanded to their
 * descendants, and then every folder is filtered out, so only non-folder objects reach the dialog.
 */
package net.milenix.addeddateadjuster;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import se.dradedex.milenix.AlbumObject;
import se.dradedex.milenix.MileNixPlugin;
import se.dradedex.milenix.Msg;
import se.dradedex.milenix.PluginContext;

/**
 * A plugin for updating the added date for one or several objects.
 */
public class AddedDateAdjusterPlugin implements MileNixPlugin {
    private PluginContext context;

    private final Action openDialogAction = new AbstractAction(Msg.getString(this, "ui.adjustAddedDate") + "...") {
        {
            putValue(SHORT_DESCRIPTION, Msg.getString(this, "ui.adjustAddedDateToolTip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            List<AlbumObject> deepSelected = new ArrayList<>();

            for (AlbumObject ao : context.getSelectedAlbumObjects()) {
                if (ao.isFolder()) {
                    deepSelected.addAll(ao.getDescendants());
                } else {
                    deepSelected.add(ao);
                }
            }
            // Descendants can include folders, so folders are removed here. If nothing remains, no
            // dialog is created.
            List<AlbumObject> objects = deepSelected.stream().filter(ao -> !ao.isFolder()).collect(Collectors.toList());
            if (!objects.isEmpty()) {
                JAddedDateAdjusterDialog dialog = new JAddedDateAdjusterDialog(context, objects);
                dialog.setVisible(true);
                dialog.dispose();
            }
        }
    };

    @Override
    public void init(PluginContext context) {
        this.context = context;
        context.addContextMenuItem(new JMenuItem(openDialogAction));
    }

    @Override
    public boolean onExit() {
        // Always allows the application to exit.
        return true;
    }
}
