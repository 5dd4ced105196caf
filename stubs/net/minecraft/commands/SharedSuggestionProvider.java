// Stand-in for Minecraft 1.20.1's net.minecraft.commands.SharedSuggestionProvider.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** suggestResource(ids, builder): the ids whose text, or path alone, starts with what was typed */
    static CompletableFuture<Suggestions> m_82957_(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        ids.forEach(id -> {
            // Only whole prefixes match here; the game also matches from each underscore.
            if (id.toString().startsWith(typed) || id.m_135815_().startsWith(typed)) {
                builder.suggest(id.toString());
            }
        });
        return builder.buildFuture();
    }
}
