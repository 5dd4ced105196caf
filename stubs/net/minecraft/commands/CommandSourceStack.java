// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack: who runs a command;
// replies print to the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission(level) */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** sendFailure(message): printed, marked as a failure */
    public void m_81352_(Component message) {
        // Prints to the server console, where the game sends the failure back to the command's own
        // source.
        server.print("[failure] " + message.getString());
    }

    /** sendSuccess(supplier, broadcastToOps): printed */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // The broadcastToOps flag is ignored here, while the game also relays the message to
        // operators when it is true.
        server.print(message.get().getString());
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }
}
