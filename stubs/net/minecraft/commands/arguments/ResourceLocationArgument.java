// Stand-in for Minecraft 1.20.1's ResourceLocationArgument: a command word read as an id.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** id */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** getId(context, name) */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        // Takes a whole unquoted word and checks it afterwards, where the game reads only
        // characters allowed in an id.
        String word = reader.readUnquotedString();
        ResourceLocation id = ResourceLocation.m_135820_(word);
        if (id == null) {
            throw new CommandSyntaxException("Invalid ID: " + word);
        }
        return id;
    }
}
