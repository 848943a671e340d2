// Stand-in of the MileNix host: a row layout that reads the parts' constraint words.
package se.dradedex.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays components out left to right in rows. Constraint words: "br" starts a new row, "p" a new
 * paragraph (a row after a larger gap), "tab" moves to the next tab stop (aligned over all rows),
 * "hfill" and "vfill" let a component take the free width of its row and the free height of the
 * container, "center" and "right" align a row. Other words, such as "" or " ", keep the row.
 */
public class RiverLayout2 implements LayoutManager2 {
    private final int hgap;
    private final int vgap;
    private final Map<Component, Set<String>> constraints = new HashMap<>();

    public RiverLayout2() {
        this(5, 5);
    }

    public RiverLayout2(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        constraints.put(comp, new HashSet<>(Arrays.asList((name == null ? "" : name).trim().toLowerCase().split("\\s+"))));
    }

    @Override
    public void addLayoutComponent(Component comp, Object c) {
        addLayoutComponent(c instanceof String ? (String) c : "", comp);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private boolean has(Component c, String word) {
        Set<String> s = constraints.get(c);
        return s != null && s.contains(word);
    }

    /** One row: its components, grouped into segments that start at tab stops. */
    private static final class Row {
        final List<List<Component>> segments = new ArrayList<>();
        int gapBefore;
        int height;
        boolean vfill;
        String align = "left";
    }

    private List<Row> rows(Container parent, boolean minimum) {
        List<Row> rows = new ArrayList<>();
        Row row = null;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            boolean p = has(c, "p");
            if (row == null || p || has(c, "br")) {
                row = new Row();
                row.gapBefore = rows.isEmpty() ? 0 : p ? 2 * vgap + 6 : vgap;
                row.segments.add(new ArrayList<>());
                rows.add(row);
            }
            if (has(c, "tab")) {
                row.segments.add(new ArrayList<>());
            }
            if (has(c, "center")) {
                row.align = "center";
            } else if (has(c, "right")) {
                row.align = "right";
            }
            row.vfill |= has(c, "vfill");
            row.segments.get(row.segments.size() - 1).add(c);
            row.height = Math.max(row.height, size(c, minimum).height);
        }
        return rows;
    }

    private static Dimension size(Component c, boolean minimum) {
        return minimum ? c.getMinimumSize() : c.getPreferredSize();
    }

    private int width(List<Component> segment, boolean minimum) {
        int w = 0;
        for (Component c : segment) {
            w += (w > 0 ? hgap : 0) + size(c, minimum).width;
        }
        return w;
    }

    /** The x of every tab stop, from the widest segment before it in any row. */
    private int[] tabStops(List<Row> rows, boolean minimum) {
        int n = 0;
        for (Row r : rows) {
            n = Math.max(n, r.segments.size());
        }
        int[] stops = new int[n];
        for (int k = 1; k < n; k++) {
            int widest = 0;
            for (Row r : rows) {
                if (r.segments.size() > k) {
                    widest = Math.max(widest, width(r.segments.get(k - 1), minimum));
                }
            }
            stops[k] = stops[k - 1] + widest + (widest > 0 ? hgap : 0);
        }
        return stops;
    }

    private Dimension layoutSize(Container parent, boolean minimum) {
        synchronized (parent.getTreeLock()) {
            List<Row> rows = rows(parent, minimum);
            int[] stops = tabStops(rows, minimum);
            int w = 0;
            int h = 0;
            for (Row r : rows) {
                int last = r.segments.size() - 1;
                w = Math.max(w, stops[last] + width(r.segments.get(last), minimum));
                h += r.gapBefore + r.height;
            }
            Insets in = parent.getInsets();
            return new Dimension(w + in.left + in.right, Math.max(0, h) + in.top + in.bottom);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int availW = parent.getWidth() - in.left - in.right;
            int availH = parent.getHeight() - in.top - in.bottom;
            List<Row> rows = rows(parent, false);
            int[] stops = tabStops(rows, false);
            int used = 0;
            int vfills = 0;
            for (Row r : rows) {
                used += r.gapBefore + r.height;
                vfills += r.vfill ? 1 : 0;
            }
            int extraH = vfills > 0 ? Math.max(0, availH - used) / vfills : 0;
            int y = in.top;
            for (Row r : rows) {
                y += r.gapBefore;
                int rowH = r.height + (r.vfill ? extraH : 0);
                int last = r.segments.size() - 1;
                int rowW = stops[last] + width(r.segments.get(last), false);
                int hfills = 0;
                for (List<Component> s : r.segments) {
                    for (Component c : s) {
                        hfills += has(c, "hfill") ? 1 : 0;
                    }
                }
                int extraW = hfills > 0 ? Math.max(0, availW - rowW) / hfills : 0;
                int shift = hfills > 0 ? 0 : "center".equals(r.align) ? Math.max(0, availW - rowW) / 2
                        : "right".equals(r.align) ? Math.max(0, availW - rowW) : 0;
                int pushed = 0;
                for (int k = 0; k <= last; k++) {
                    int x = in.left + shift + stops[k] + pushed;
                    for (Component c : r.segments.get(k)) {
                        Dimension d = c.getPreferredSize();
                        int w = d.width + (has(c, "hfill") ? extraW : 0);
                        pushed += w - d.width;
                        int h = has(c, "vfill") ? rowH : Math.min(d.height, rowH);
                        c.setBounds(x, y + (rowH - h) / 2, w, h);
                        x += w + hgap;
                    }
                }
                y += rowH;
            }
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}
