/*
 * Starts a server and checks that the mod itself answers a typed /hulk status for a player without
 * Hulk power, printing all output on failure.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest extends GalaxyHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(false);
    }

    @Test
    void typedCommandIsAnsweredByTheMod() {
        List<String> output = run("/hulk status");
        assertTrue(shown(output, "У тебя нет гамма-силы Халка"), String.join("\n", output));
    }
}
