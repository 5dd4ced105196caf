// Stand-in of Brigadier's RootCommandNode for this project: only what the mod and stand-in server call.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super("", null, source -> true); }
}
