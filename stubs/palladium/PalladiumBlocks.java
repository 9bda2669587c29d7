// Stand-in for the Palladium mod: only the two blocks that galaxy's Galactus ritual checks, as plain blocks with their items.
package palladium;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Each event.register call acts only on an event with that key, and the item supplier looks up its
 * block by the same name.
 */
@Mod.EventBusSubscriber(modid = "palladium", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PalladiumBlocks {
    private static final List<String> IDS = List.of("titanium_block", "vibranium_block");

    private PalladiumBlocks() {}

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        for (String id : IDS) {
            ResourceLocation name = new ResourceLocation("palladium", id);
            event.register(Registries.BLOCK, name, () -> new Block(BlockBehaviour.Properties.m_284310_()));
            event.register(Registries.ITEM, name, () -> new BlockItem(BuiltInRegistries.f_256975_.m_7745_(name), new Item.Properties()));
        }
    }
}
