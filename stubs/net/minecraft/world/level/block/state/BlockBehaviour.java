// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.m_83040_() : Shapes.m_83144_();
    }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.m_83040_(); }
    public RenderShape m_7514_(BlockState state) { return properties.isAir ? RenderShape.INVISIBLE : RenderShape.MODEL; }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (oldState.m_155947_() && !oldState.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0.0F) return 0.0F;
        if (hardness == 0.0F) return 1.0F;
        // The stub ignores the player and divides by 100 whenever the block needs the correct
        // tool. The game multiplies by the player's dig speed and divides by 30 when the held tool
        // suits the block, else by 100. For example, hardness 2 with a required tool gives 1/2/100
        // = 0.005 here.
        return 1.0F / hardness / (properties.requiresCorrectToolForDrops ? 100.0F : 30.0F);
    }
    /**
     * This stub always returns an empty list, while the game rolls the block's loot table.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) { return List.of(); }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }
    /**
     * This stub reads only the replaceable flag; the game also refuses when the held item is this
     * block's own item.
     */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) { return properties.replaceable; }
    public float m_155943_() { return properties.destroyTime; }
    public float m_7325_() { return properties.explosionResistance; }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;

        protected Properties() {}

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor color) { this.mapColor = color; return this; }
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties m_60955_() { this.canOcclude = false; return this; }
        public Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }
        public Properties strength(float strength) { return m_60913_(strength, strength); }
        public Properties instabreak() { return m_60913_(0.0F, 0.0F); }
        public Properties m_60999_() { this.requiresCorrectToolForDrops = true; return this; }
        public Properties m_280170_() { this.liquid = true; return this; }
        public Properties air() { this.isAir = true; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        protected abstract BlockState m_7160_();

        public Block m_60734_() { return f_61112_; }
        public boolean m_60713_(Block block) { return f_61112_ == block; }
        public boolean is(Block block) { return m_60713_(block); }
        public boolean m_204336_(TagKey<Block> tag) { return tag.contains(BuiltInRegistries.f_256975_.m_7981_(f_61112_)); }
        public boolean m_60795_() { return f_61112_.properties.isAir; }
        public boolean m_155947_() { return f_61112_ instanceof EntityBlock; }
        public float m_60800_(BlockGetter level, BlockPos pos) { return f_61112_.properties.destroyTime; }
        public boolean m_247087_() { return f_61112_.properties.replaceable; }
        public boolean m_60629_(BlockPlaceContext context) { return f_61112_.m_6864_(m_7160_(), context); }
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return f_61112_.m_5940_(m_7160_(), level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return f_61112_.m_5939_(m_7160_(), level, pos, CollisionContext.m_82749_()); }
        public boolean m_60804_(BlockGetter level, BlockPos pos) {
            return f_61112_.properties.canOcclude && isFullCube(m_60812_(level, pos));
        }
        public boolean m_280296_() {
            if (m_60795_() || f_61112_.properties.liquid) return false;
            VoxelShape shape = m_60812_(null, BlockPos.f_121853_);
            if (shape.m_83281_()) return false;
            AABB b = shape.m_83215_();
            // This stub multiplies the box sides where the game averages them. A 1 by 0.5 by 1
            // slab gives 0.5 here and is not solid, but in the game it averages 0.833 and counts
            // as solid.
            return b.m_82362_() * b.m_82376_() * b.m_82385_() >= 0.7291666666666666D || b.m_82376_() >= 1.0D;
        }
        public boolean m_280555_() { return m_280296_(); }
        public FluidState m_60819_() { return f_61112_.m_5888_(m_7160_()); }
        public BlockState m_60717_(Rotation rotation) { return f_61112_.m_6843_(m_7160_(), rotation); }
        public BlockState m_60728_(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return f_61112_.m_7417_(m_7160_(), direction, neighborState, level, pos, neighborPos);
        }

        private static boolean isFullCube(VoxelShape shape) {
            if (shape.m_83281_()) return false;
            AABB b = shape.m_83215_();
            // This checks only that the bounding box covers the unit cube, so a hollow or notched
            // shape passes; the game compares the whole shape with a full block.
            return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
        }
    }
}
