// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    public int f_31942_;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    @Override protected void m_8097_() {}


    @Override
    public void m_8119_() {
        super.m_8119_();
        ++f_31942_;
        // The entity only ages and despawns past 600 ticks; Minecraft also makes the block fall
        // and land.
        if (!m_9236_().f_46443_ && f_31942_ > 600) m_146870_();
    }

    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Time", f_31942_); }
    @Override protected void m_7378_(CompoundTag tag) { f_31942_ = tag.m_128451_("Time"); }
}
