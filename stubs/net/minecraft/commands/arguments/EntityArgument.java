// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.concurrent.CompletableFuture;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /**
     * Only the single-player factory exists here, and it accepts only the simple forms
     * EntitySelector.parse reads, with no bracketed options.
     */
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = EntitySelector.parse(reader);
        if (single && selector.allowsMany()) {
            reader.setCursor(start);
            throw new CommandSyntaxException(playersOnly
                    ? "Only one player is allowed, but the provided selector allows more than one"
                    : "Only one entity is allowed, but the provided selector allows more than one", reader.getString(), start);
        }
        if (playersOnly && selector.includesEntities()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities", reader.getString(), start);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof CommandSourceStack source) {
            String remaining = builder.getRemainingLowerCase();
            for (String selector : new String[]{"@p", "@r", "@a", "@e", "@s"}) {
                if (playersOnly && selector.equals("@e")) continue;
                if (selector.startsWith(remaining)) builder.suggest(selector);
            }
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                String name = player.m_36316_().getName();
                if (name.toLowerCase(java.util.Locale.ROOT).startsWith(remaining)) builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }
}
