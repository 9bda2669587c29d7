// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final DirectionProperty f_61372_ = DirectionProperty.create("facing", d -> true);
    public static final DirectionProperty f_61374_ = DirectionProperty.create("facing", d -> d.m_122434_().m_122479_());
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final EnumProperty<AttachFace> ATTACH_FACE = EnumProperty.create("face", AttachFace.class);
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 0, 15);

    private BlockStateProperties() {}
}
