// Stand-in of Brigadier's CommandDispatcher for this project: only what the mod and stand-in server call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Builds the literal and adds it under the root, merging into an existing node of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // When a literal of the same name already exists, this returns the node in the tree that
        // the new one merged into. Brigadier returns the freshly built node.
        return root.getChild(built.getName()) instanceof LiteralCommandNode<S> inTree ? inTree : built;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Walks the tree word by word (words split on spaces) and runs the command of the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (true) {
            while (reader.canRead() && reader.peek() == ' ') {
                reader.skip();
            }
            if (!reader.canRead()) {
                break;
            }
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            CommandNode<S> next = matchChild(node, word, source, arguments);
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error at position "
                        + start + ": " + input.substring(0, start) + "<--[HERE]");
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> matchChild(CommandNode<S> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
                return child;
            }
        }
        CommandSyntaxException lastError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                // Each argument is parsed from one space-free word on its own and must use the
                // whole word. Brigadier lets an argument type read on across spaces, so a
                // multi-word argument fails here.
                StringReader reader = new StringReader(word);
                try {
                    Object value = argument.getType().parse(reader);
                    if (!reader.canRead()) {
                        arguments.put(child.getName(), value);
                        return child;
                    }
                } catch (CommandSyntaxException e) {
                    lastError = e;
                }
            }
        }
        if (lastError != null) {
            throw lastError;
        }
        return null;
    }
}
