/*
 * Runs checks that need a client screen. It covers the skinograph table's menu and screen, and a
 * DJ table's speaker link after the table is broken and placed again.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilio.galactus.client.SkinographScreen;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.item.SkinographMenu;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BlocksClientTest extends GalaxyHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(true);
    }

    @Test
    void skinographTableOpensItsMenuAndGivesTheTokenBackOnClose() {
        // Opens the table empty-handed, puts a Hulk power token into menu slot 0, and closes with
        // Escape. The player's open menu must be back to the inventory menu, and the token must
        // turn up in some inventory slot.
        run("goto 0 64 -2", "place galaxy:skinograph_table 0 64 0", "hold minecraft:air", "use 0 64 0");
        assertTrue(host.player.f_36096_ instanceof SkinographMenu);
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof SkinographScreen);
        host.player.f_36096_.m_38853_(0).m_5852_(new ItemStack(ModItems.HULK_POWER_TOKEN.get()));
        run("key ESCAPE");
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals(host.player.f_36095_, host.player.f_36096_);
        boolean returned = false;
        for (int i = 0; i < host.player.m_150109_().m_6643_(); i++) {
            if (host.player.m_150109_().m_8020_(i).m_150930_(ModItems.HULK_POWER_TOKEN.get())) returned = true;
        }
        assertTrue(returned, "token returned");
    }

    @Test
    void brokenDjTableForgetsItsSpeakers() {
        // Links one speaker with the remote by clicking the speaker and then sneak-clicking the
        // table.
        List<String> out = run("goto 300 64 296", "place galaxy:speaker 300 64 300", "place galaxy:dj_table 302 64 300",
                "hold galaxy:dj_remote", "use 300 64 300", "sneak", "use 302 64 300", "sneak off");
        assertTrue(shown(out, "§aСтол диджея связан с колонками: §e1"), String.join("\n", out));
        // The new table stands on the same spot, yet playing from it must not send a playsound to
        // the old speaker's position.
        run("break 302 64 300", "place galaxy:dj_table 302 64 300", "hold minecraft:air", "use 302 64 300");
        assertTrue(Minecraft.m_91087_().clickButton("▶  Играть отсюда"));
        out = run("tick 20");
        assertFalse(shown(out, "positioned 300 64 300 run playsound"), "a new table is not linked: " + String.join("\n", out));
    }
}
