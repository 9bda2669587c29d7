package com.quavilio.galactus;

import java.util.Arrays;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

/** A second, non-operator player who logs in through the launcher and types like the first one. */
abstract class PlayerCommandsHost extends GalaxyHost {

    /** Each line is typed by that player, followed by one server tick. */
    static List<String> as(ServerPlayer player, String... lines) {
        return run(Arrays.stream(lines).map(line -> "as " + player.m_36316_().getName() + " " + line).toArray(String[]::new));
    }
}
