// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language: the en_us texts of the loaded mods.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    private Language() {
    }

    /** Stand-in helper: replaces the texts with those read from the mods' assets/<ns>/lang/en_us.json. */
    public static synchronized void load(Map<String, String> texts) {
        TEXTS.clear();
        TEXTS.putAll(texts);
    }

    /** getOrDefault: the text of a key, or the key itself */
    public static synchronized String m_118919_(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
