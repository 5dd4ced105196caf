// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: a literal or translatable
// text; getString fills a translatable one from the loaded en_us.json files (%s and %1$s).
package net.minecraft.network.chat;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public class Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    /** literal */
    public static Component m_237113_(String text) {
        return new Component(text, false, new Object[0]);
    }

    /** translatable(key) */
    public static Component m_237115_(String key) {
        return new Component(key, true, new Object[0]);
    }

    /** translatable(key, args) */
    public static Component m_237110_(String key, Object... args) {
        return new Component(key, true, args);
    }

    public String getString() {
        if (!translatable) {
            return text;
        }
        Object[] filled = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            filled[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        String format = Language.m_118919_(text);
        try {
            // String.format also takes %d, %f and other conversions, while the game's translation
            // format knows only %s, %n$s and %% and shows the raw text for any other.
            return String.format(format, filled);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
