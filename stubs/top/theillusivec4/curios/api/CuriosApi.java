// Stand-in for Curios (worn slots): only the API that galaxy reflects on, over each entity's slots.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

/** Slots are kept by entity UUID, so the client's copy of a player sees the slots of the server's. */
public final class CuriosApi {
    private static final Map<UUID, Inventory> INVENTORIES = new HashMap<>();

    private CuriosApi() {}

    public static synchronized LazyOptional<Inventory> getCuriosInventory(LivingEntity entity) {
        Inventory inventory = INVENTORIES.computeIfAbsent(entity.m_20148_(), id -> new Inventory());
        return LazyOptional.of(() -> inventory);
    }

    /** An entity's slot types by id (Curios' ICuriosItemHandler). */
    public static final class Inventory {
        private final Map<String, StacksHandler> curios = new LinkedHashMap<>();

        public Map<String, StacksHandler> getCurios() {
            return curios;
        }

        public Optional<StacksHandler> getStacksHandler(String id) {
            return Optional.ofNullable(curios.get(id));
        }

        public Stacks getEquippedCurios() {
            List<ItemStack> all = new ArrayList<>();
            curios.values().forEach(handler -> all.addAll(handler.stacks.stacks));
            return new Stacks(all);
        }

        /** Puts the stack into the slot type (made on first use), as a click in Curios' screen; returns what was in it. */
        public ItemStack equip(String id, ItemStack stack) {
            Stacks stacks = curios.computeIfAbsent(id, key -> new StacksHandler()).stacks;
            ItemStack previous = stacks.getStackInSlot(0);
            stacks.setStackInSlot(0, stack);
            return previous;
        }
    }

    /** One slot type (Curios' ICurioStacksHandler). */
    public static final class StacksHandler {
        private final Stacks stacks = new Stacks(new ArrayList<>(List.of(ItemStack.f_41583_)));

        public Stacks getStacks() {
            return stacks;
        }
    }

    /** The stacks of a slot type (Curios' IDynamicStackHandler). */
    public static final class Stacks {
        private final List<ItemStack> stacks;

        Stacks(List<ItemStack> stacks) {
            this.stacks = stacks;
        }

        public int getSlots() {
            return stacks.size();
        }

        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            stacks.set(slot, stack);
        }
    }
}
