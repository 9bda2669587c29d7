// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only the gamerule command is built here, plus whatever RegisterCommandsEvent listeners
        // add, while the real class registers the full vanilla command set.
        LiteralArgumentBuilder<CommandSourceStack> gamerule = m_82127_("gamerule").requires(source -> source.m_6761_(2));
        GameRules.visitGameRuleTypes((key, type) -> gamerule.then(m_82127_(key.toString())
                .executes(context -> gamerule(context, key, null))
                .then(type.createArgument("value").executes(context -> gamerule(context, key, "value")))));
        dispatcher.register(gamerule);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private static int gamerule(CommandContext<CommandSourceStack> context, GameRules.Key<?> key, String argument) {
        GameRules.Value<?> rule = context.getSource().m_81377_().m_129900_().m_46170_(key);
        if (argument != null) rule.setFromArgument(context, argument);
        String text = "Gamerule " + key + (argument == null ? " is currently set to: " : " is now set to: ") + rule;
        context.getSource().m_288197_(() -> Component.m_237113_(text), argument != null);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return m_82094_(); }

    /**
     * Empty here, while the real method sends the player a packet with the command tree they may
     * use.
     */
    public void m_82095_(ServerPlayer player) {
    }

    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(line, source), line);
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) { return m_230957_(source, command); }

    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            CommandEvent event = new CommandEvent(parse);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.getException() instanceof Exception e) throw e;
                return 1;
            }
            parse = event.getParseResults();
            String input = parse.getReader().getString();
            int space = input.indexOf(' ');
            String first = space < 0 ? input : input.substring(0, space);
            // A first word with no registered command is echoed to standard output and gives 0,
            // while the real dispatcher throws and reports an unknown command.
            if (dispatcher.getRoot().getChild(first) == null) {
                System.out.println("[host] " + input);
                return 0;
            }
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            String raw = "Unknown command".equals(e.getRawMessage()) ? "Unknown or incomplete command, see below for error" : e.getRawMessage();
            source.m_81352_(Component.m_237113_(raw));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                StringBuilder context = new StringBuilder();
                if (cursor > 10) context.append("...");
                context.append(e.getInput(), Math.max(0, cursor - 10), cursor);
                if (cursor < e.getInput().length()) context.append(e.getInput().substring(cursor));
                context.append("<--[HERE]");
                source.m_81352_(Component.m_237113_(context.toString()));
            }
            return 0;
        } catch (Exception e) {
            System.err.println("[host] command '" + command + "' failed: " + e);
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
