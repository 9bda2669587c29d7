// Stand-in for Brigadier (host library): only what galaxy calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        // Brigadier's root passes a redirect modifier that returns the context's own source; this
        // stub passes none.
        super(null, s -> true, null);
    }

    @Override
    public String getName() { return ""; }


    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) {
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }

    @Override
    protected String getSortedKey() { return ""; }

    @Override
    public String toString() { return "<root>"; }
}
