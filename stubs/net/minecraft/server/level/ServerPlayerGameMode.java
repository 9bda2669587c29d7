// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected ServerLevel f_9244_;
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
        this.f_9244_ = player.m_284548_();
    }

    public void m_9260_(ServerLevel level) { this.f_9244_ = level; }

    public boolean m_143473_(GameType type) {
        if (type == gameModeForPlayer) return false;
        m_9273_(type, gameModeForPlayer);
        return true;
    }
    protected void m_9273_(GameType type, GameType previous) {
        this.previousGameModeForPlayer = previous;
        this.gameModeForPlayer = type;
        updatePlayerAbilities(type, f_9245_.m_150110_());
        f_9245_.m_6885_();
    }
    private static void updatePlayerAbilities(GameType type, Abilities abilities) {
        if (type == GameType.CREATIVE) {
            abilities.f_35936_ = abilities.mayfly = true;
            abilities.f_35937_ = abilities.instabuild = true;
            abilities.f_35934_ = abilities.invulnerable = true;
        } else if (type == GameType.SPECTATOR) {
            abilities.f_35936_ = abilities.mayfly = true;
            abilities.f_35937_ = abilities.instabuild = false;
            abilities.f_35934_ = abilities.invulnerable = true;
            abilities.f_35935_ = abilities.flying = true;
        } else {
            abilities.f_35936_ = abilities.mayfly = false;
            abilities.f_35937_ = abilities.instabuild = false;
            abilities.f_35934_ = abilities.invulnerable = false;
            abilities.f_35935_ = abilities.flying = false;
        }
        abilities.f_35938_ = abilities.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
    }

    public GameType m_9290_() { return gameModeForPlayer; }
    public boolean m_9295_() { return gameModeForPlayer == GameType.CREATIVE; }

    /**
     * Survival breaks always drop through the level's destroy call; Minecraft first checks that
     * the player can harvest, damages the tool and drops through the block's player-destroy hook.
     */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = f_9244_.m_8055_(pos);
        if (gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(f_9244_, pos, state, f_9245_);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        if (state.m_60795_()) return false;
        state.m_60734_().m_5707_(f_9244_, pos, state, f_9245_);
        if (m_9295_()) return f_9244_.m_46953_(pos, false, f_9245_);
        return f_9244_.m_46953_(pos, true, f_9245_);
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        int count = stack.m_41613_();
        int damage = stack.m_41773_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack result = holder.m_19095_();
        if (result == stack && result.m_41613_() == count && result.m_41779_() <= 0 && result.m_41773_() == damage) return holder.m_19089_();
        if (holder.m_19089_() == InteractionResult.FAIL && result.m_41779_() > 0 && !player.m_6117_()) return holder.m_19089_();
        if (stack != result) player.m_21008_(hand, result);
        if (m_9295_() && result != ItemStack.f_41583_) {
            result.m_41764_(count);
            if (result.m_41763_() && result.m_41773_() != damage) result.m_41721_(damage);
        }
        if (result.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return holder.m_19089_();
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // Spectators get PASS here, whereas Minecraft opens a block's menu for them when the block
        // has one.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        boolean sneaking = player.m_6144_() && holding;
        if (!sneaking) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (!stack.m_41619_() && !player.m_36335_().m_41519_(stack.m_41720_())) {
            if (m_9295_()) {
                int count = stack.m_41613_();
                InteractionResult result = stack.m_41720_().m_6225_(context);
                stack.m_41764_(count);
                return result;
            }
            return stack.m_41720_().m_6225_(context);
        }
        return InteractionResult.PASS;
    }
}
