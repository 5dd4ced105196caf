// Stand-in of Brigadier's Suggestion for this project: only what the mod and stand-in server call.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) { this.text = text; }
    public String getText() { return text; }
}
