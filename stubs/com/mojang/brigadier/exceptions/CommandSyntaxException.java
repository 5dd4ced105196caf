// Stand-in of Brigadier's CommandSyntaxException for this project: only what the mod and stand-in server call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
