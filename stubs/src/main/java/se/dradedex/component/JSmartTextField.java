// Stand-in of the MileNix host: a text field with a cut, copy and paste popup menu.
package se.dradedex.component;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.DefaultEditorKit;

public class JSmartTextField extends JTextField {
    private final JPopupMenu popupMenu = new JPopupMenu();

    public JSmartTextField(int columns) {
        this("", columns);
    }

    public JSmartTextField(String text, int columns) {
        super(text, columns);
        popupMenu.add(new DefaultEditorKit.CutAction()).setText("Cut");
        popupMenu.add(new DefaultEditorKit.CopyAction()).setText("Copy");
        popupMenu.add(new DefaultEditorKit.PasteAction()).setText("Paste");
        setComponentPopupMenu(popupMenu);
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
}
