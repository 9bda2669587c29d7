/*
 * Keeps spawned and defeated flags per boss as saved data, so they persist with the world. get
 * loads the stored entry through load or creates an empty one. m_7176_ writes the flags back under
 * the same "Bosses" key. All flags live in one flat compound, keyed by the boss id plus a suffix,
 * e.g. "surtur_fortress.Spawned".
 */
package com.quavilio.galactus.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class GalaxyBossStateData extends SavedData
{
    private static final String ID = "galaxy_world_boss_history";
    private final CompoundTag states = new CompoundTag();

    public static GalaxyBossStateData get(MinecraftServer server)
    {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(GalaxyBossStateData::load, GalaxyBossStateData::new, ID);
    }

    public static GalaxyBossStateData load(CompoundTag tag)
    {
        GalaxyBossStateData data = new GalaxyBossStateData();
        // Merges only when "Bosses" is a compound (NBT type 10); otherwise the data starts empty.
        if (tag.m_128425_("Bosses", 10))
        {
            data.states.m_128391_(tag.m_128469_("Bosses"));
        }
        return data;
    }

    public boolean wasSpawned(String boss)
    {
        return this.states.m_128471_(boss + ".Spawned");
    }

    public boolean wasDefeated(String boss)
    {
        return this.states.m_128471_(boss + ".Defeated");
    }

    public void markSpawned(String boss)
    {
        // Skips the write and the dirty flag when the flag is already set, so repeated calls cost
        // nothing.
        if (!this.wasSpawned(boss))
        {
            this.states.m_128379_(boss + ".Spawned", true);
            this.m_77762_();
        }
    }

    public void markDefeated(String boss)
    {
        // Defeat also sets Spawned, so wasSpawned stays true afterwards and code that gates
        // spawning on it will not spawn the boss again.
        this.states.m_128379_(boss + ".Spawned", true);
        this.states.m_128379_(boss + ".Defeated", true);
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        tag.m_128365_("Bosses", this.states.m_6426_());
        return tag;
    }
}
