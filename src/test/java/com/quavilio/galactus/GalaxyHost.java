package com.quavilio.galactus;

import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

/**
 * Starts galaxy once per test class through the host launcher (each class runs in its own JVM)
 * and types console lines as the player, returning what the game showed.
 */
public abstract class GalaxyHost {
    protected static Launcher host;

    protected static void start(boolean client) throws Exception {
        host = new Launcher(client, Files.createTempDirectory("galaxy"));
        host.start();
    }

    protected static List<String> run(String... lines) {
        return capture(() -> { for (String line : lines) host.input(line); });
    }

    /** What the game printed while the action ran (a console line, a packet sent, a host moment). */
    static List<String> capture(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return Arrays.asList(captured.toString(StandardCharsets.UTF_8).split("\\R"));
    }

    /** Summons through the launcher and returns the new entity. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T summon(String type, double x, double y, double z) {
        String line = run("summon " + type + " " + x + " " + y + " " + z).stream().filter(l -> l.startsWith("[summon]")).findFirst().orElseThrow();
        return (T) host.player.m_284548_().m_6815_(Integer.parseInt(line.substring(line.indexOf('#') + 1)));
    }

    /** A second player, not an operator, logged in through the launcher's `login`. */
    static ServerPlayer join(String name) {
        if (host.server.m_6846_().m_11255_(name) == null) run("login " + name);
        return host.server.m_6846_().m_11255_(name);
    }

    static ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer other = join(name);
        other.m_6021_(x, y, z);
        return other;
    }

    protected static boolean shown(List<String> output, String text) {
        return output.stream().anyMatch(line -> line.contains(text));
    }

    /** A 5x5 stone pad under (x, y, z) in the player's level, so what is put there stands instead of falling. */
    protected static void pad(int x, int y, int z) {
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
            host.player.m_284548_().m_7731_(new BlockPos(x + dx, y - 1, z + dz), Blocks.f_50069_.m_49966_(), 3);
    }

    /** The output as one message for a failed assertion, without the host's per-tick power, particle and sound lines. */
    static String text(List<String> out) {
        return String.join("\n", out.stream().filter(l -> !l.matches("\\[host\\] (superpower|particle|playsound).*")).toList());
    }
}
