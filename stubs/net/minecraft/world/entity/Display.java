// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private CompoundTag transformation;
    private String billboard = "fixed";

    public Display(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The transformation compound is kept raw here, whereas vanilla decodes it; other display
        // keys such as brightness or view range are not read.
        if (tag.m_128441_("transformation")) transformation = tag.m_128469_("transformation").m_6426_();
        if (tag.m_128425_("billboard", 8)) billboard = tag.m_128461_("billboard");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (transformation != null) tag.m_128365_("transformation", transformation.m_6426_());
        tag.m_128359_("billboard", billboard);
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.f_41583_;
        private String itemTransform = "none";

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void m_269362_(ItemStack stack) { this.itemStack = stack == null ? ItemStack.f_41583_ : stack; }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            if (tag.m_128441_("item")) m_269362_(ItemStack.m_41712_(tag.m_128469_("item")));
            if (tag.m_128425_("item_display", 8)) itemTransform = tag.m_128461_("item_display");
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128365_("item", itemStack.m_41739_(new CompoundTag()));
            tag.m_128359_("item_display", itemTransform);
        }
    }
}
