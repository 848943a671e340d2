// Stand-in of the MileNix host: texts from the host's bundle and from each part's own bundle.
package se.dradedex.milenix;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;

import se.dradedex.util.annotations.Icon;
import se.dradedex.util.annotations.Text;
import se.dradedex.util.annotations.ToolTipText;

/**
 * A part's texts live in the bundle "texts" of its package, e.g. net/milenix/foo/texts.properties;
 * the host's own in se/dradedex/milenix/texts.properties. A text with arguments is a MessageFormat
 * pattern. A missing key gives the key itself.
 */
public final class Msg {
    private Msg() {
    }

    /** A host text. */
    public static String get(String key, Object... args) {
        return text(ResourceBundle.getBundle("se.dradedex.milenix.texts"), key, args);
    }

    /** A text of the part that the context object (or class) belongs to, found by its package. */
    public static String getString(Object context, String key, Object... args) {
        Class<?> c = context instanceof Class ? (Class<?>) context : context.getClass();
        ResourceBundle bundle;
        try {
            bundle = ResourceBundle.getBundle(c.getPackageName() + ".texts", java.util.Locale.getDefault(), c.getClassLoader());
        } catch (MissingResourceException ex) {
            MileNix.logger.warning("No texts for " + c.getPackageName());
            return key;
        }
        return text(bundle, key, args);
    }

    private static String text(ResourceBundle bundle, String key, Object... args) {
        String s;
        try {
            s = bundle.getString(key);
        } catch (MissingResourceException ex) {
            MileNix.logger.warning("Missing text " + key);
            return key;
        }
        return args.length == 0 ? s : MessageFormat.format(s, args);
    }

    /**
     * Gives the owner's Action fields, private ones included, the host texts and icon their
     * annotations name: @Text as name, @ToolTipText as tooltip, @Icon as small icon.
     */
    public static void maintainTranslated(Object owner) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Action.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Action a = (Action) f.get(owner);
                    if (a == null) {
                        continue;
                    }
                    Text text = f.getAnnotation(Text.class);
                    if (text != null) {
                        a.putValue(Action.NAME, get(text.value()));
                    }
                    ToolTipText tip = f.getAnnotation(ToolTipText.class);
                    if (tip != null) {
                        a.putValue(Action.SHORT_DESCRIPTION, get(tip.value()));
                    }
                    Icon icon = f.getAnnotation(Icon.class);
                    if (icon != null) {
                        a.putValue(Action.SMALL_ICON, Icons.small(icon.value()));
                    }
                } catch (IllegalAccessException | RuntimeException ex) {
                    MileNix.logger.warning("Can't translate " + f + ": " + ex);
                }
            }
        }
    }
}
