// Stand-in for the Infinity mod: only its items that galaxy finds by id, as plain items (what they do is that mod's).
package infinity;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "infinity", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class InfinityItems {
    private static final List<String> IDS = List.of("mind_stone", "space_stone", "scepter", "tesseract", "eye_of_agamotto",
            "time_stone", "soul_stone", "reality_stone", "aether", "power_stone", "infinity_gauntlet");

    private InfinityItems() {}

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        for (String id : IDS) event.register(Registries.ITEM, new ResourceLocation("infinity", id), () -> new Item(new Item.Properties()));
    }
}
