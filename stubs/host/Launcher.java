// Stand-in for the Forge mod loader and the game's main loop (host): loads galaxy and feeds it a player's inputs.
package host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Usage: {@code java host.Launcher [--client]}; reads the player's inputs from standard input,
 * one a line, and ticks the server once after each (see README).
 */
public final class Launcher {
    private static final List<String> REGISTRY_ORDER = List.of("forge:fluid_type", "minecraft:sound_event", "minecraft:fluid",
            "minecraft:mob_effect", "minecraft:block", "minecraft:entity_type", "minecraft:item", "minecraft:block_entity_type",
            "minecraft:menu", "minecraft:point_of_interest_type", "minecraft:villager_profession", "minecraft:creative_mode_tab");

    public final boolean client;
    public final Path gameDirectory;
    public final IEventBus modBus;
    public Object mod;
    public MinecraftServer server;
    public ServerPlayer player;
    private int pressed = -1;

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher(Arrays.asList(args).contains("--client"), Paths.get("."));
        launcher.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) launcher.input(line);
        launcher.stop();
    }

    /** Loads the mod as Forge does: constructs it, registers its subscribers and posts the mod-bus events. */
    public Launcher(boolean client, Path gameDirectory) throws Exception {
        this.client = client;
        this.gameDirectory = gameDirectory;
        DistExecutor.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Language.inject(Language.fromClassPath("en_us", "minecraft", "galaxy"));
        if (client) new net.minecraft.client.Minecraft();
        Items.f_41852_.getClass();
        modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> type : modClasses()) {
            // Every class carrying @Mod is constructed and only the last one stays in mod; Forge
            // instead matches the annotation's id against the mods.toml entries.
            if (type.isAnnotationPresent(Mod.class)) mod = type.getDeclaredConstructor().newInstance();
        }
        for (Class<?> type : modClasses()) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Forge also requires the subscriber's modid to match the mod being loaded, while this
            // stub registers any annotated class whose dist list holds the current side.
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(DistExecutor.dist)) subscriber.bus().bus().get().register(type);
        }
        List<ResourceLocation> registries = new ArrayList<>();
        REGISTRY_ORDER.forEach(id -> registries.add(new ResourceLocation(id)));
        BuiltInRegistries.REGISTRY.forEach(r -> { if (!registries.contains(r.m_123023_().m_135782_())) registries.add(r.m_123023_().m_135782_()); });
        for (ResourceLocation id : registries) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.m_7745_(id);
            if (registry != null) modBus.post(new RegisterEvent(registry.m_123023_(), registry));
        }
        Map<EntityType<? extends net.minecraft.world.entity.LivingEntity>, net.minecraft.world.entity.ai.attributes.AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new FMLCommonSetupEvent());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.m_7854_(tab).orElseThrow();
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, key, new LinkedHashMap<>()));
        }
        if (client) {
            modBus.post(new FMLClientSetupEvent());
            net.minecraft.client.Minecraft.m_91087_().registerClient(modBus);
        }
    }

    /** Starts the server with its levels, posts the server events and logs the player in. */
    public void start() {
        for (VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
            Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            // Forge fills each level's list with the profession's existing trades before posting,
            // but these lists start empty, so the table written below holds only what listeners
            // add.
            for (int level = 1; level <= 5; level++) trades.put(level, new ArrayList<>());
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            Int2ObjectOpenHashMap<VillagerTrades.ItemListing[]> listings = new Int2ObjectOpenHashMap<>();
            trades.forEach((level, list) -> listings.put((int) level, list.toArray(new VillagerTrades.ItemListing[0])));
            VillagerTrades.f_35627_.put(profession, listings);
        }
        server = new MinecraftServer(gameDirectory, gameDirectory.resolve("world"));
        server.start();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        server.setSingleplayerProfile(profile);
        player = new ServerPlayer(server, server.m_129783_(), profile);
        new ServerGamePacketListenerImpl(server, player);
        SimpleChannel.clientPlayer = player;
        if (client) net.minecraft.client.Minecraft.m_91087_().joinWorld(player);
        server.m_6846_().placeNewPlayer(player);
        tick(1);
    }

    /** One console line: a command, chat, or one of the player's inputs; then the server ticks once. */
    public void input(String line) {
        try {
            act(line.strip());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        tick(1);
        if (pressed >= 0) net.minecraft.client.Minecraft.m_91087_().releaseKey(pressed);
        pressed = -1;
    }

    private void act(String line) {
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(player.m_20203_(), line);
        } else if (!line.isEmpty()) {
            String[] a = line.split("\\s+");
            if (a[0].equals("as") && a.length > 2) as(a[1], line.split("\\s+", 3)[2]);
            else if (a[0].equals("login")) login(a[1]);
            else if (a[0].equals("click") && local() && a.length == 3 && a[1].matches("[\\d.]+") && a[2].matches("[\\d.]+")) {
                net.minecraft.client.Minecraft.m_91087_().f_91080_.m_6375_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
            } else if (a[0].equals("click") && local()) net.minecraft.client.Minecraft.m_91087_().clickButton(line.substring(6));
            else if (!playerInput(a)) server.m_6846_().broadcastChatMessage(player, line);
        }
    }

    /** Another player joins the server, not an operator, as a new player on a server would. */
    private void login(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer other = new ServerPlayer(server, server.m_129783_(), profile);
        new ServerGamePacketListenerImpl(server, other);
        server.m_6846_().placeNewPlayer(other);
    }

    /** One input line typed by the named player instead of the first one. */
    private void as(String name, String line) {
        ServerPlayer self = player, other = server.m_6846_().m_11255_(name);
        if (other == null) throw new IllegalArgumentException("no player " + name);
        player = other;
        try {
            act(line);
        } finally {
            player = self;
        }
    }

    /** Inputs of the first player pass his client first in client mode. */
    private boolean local() {
        return client && player == SimpleChannel.clientPlayer;
    }

    private boolean playerInput(String[] a) {
        ServerLevel level = player.m_284548_();
        switch (a[0]) {
            case "hold" -> player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            case "use" -> {
                if (a.length == 2) {
                    Entity target = entity(level, a[1]);
                    Vec3 at = target.m_20182_().m_82546_(player.m_20182_());
                    // The position given to the event and to interactAt is the target's offset
                    // from the player, where the game passes the hit point relative to the target
                    // entity.
                    if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target, at))
                            && !target.interactAt(player, at, InteractionHand.MAIN_HAND).m_19077_()) {
                        player.interactOn(target, InteractionHand.MAIN_HAND);
                    }
                } else if (a.length == 1) {
                    if (!local() || net.minecraft.client.Minecraft.m_91087_().startUseItem()) {
                        player.f_8941_.useItem(player, level, player.m_21205_(), InteractionHand.MAIN_HAND);
                    }
                } else {
                    BlockPos pos = pos(a, 1);
                    Vec3 hit = a.length > 6 ? Vec3.m_82528_(pos).m_82520_(Double.parseDouble(a[4]), Double.parseDouble(a[5]), Double.parseDouble(a[6])) : Vec3.m_82512_(pos);
                    player.f_8941_.useItemOn(player, level, player.m_21205_(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, face(pos, hit), pos, false));
                }
            }
            case "attack" -> {
                if (!local() || net.minecraft.client.Minecraft.m_91087_().startAttack()) player.m_5706_(entity(level, a[1]));
                if (local()) net.minecraft.client.Minecraft.m_91087_().stopAttack();
            }
            case "break" -> player.f_8941_.destroyBlock(pos(a, 1));
            case "place" -> place(level, a[1], pos(a, 2));
            case "toss" -> player.drop(true);
            case "swap" -> { ItemStack off = player.m_21206_(); player.m_21008_(InteractionHand.OFF_HAND, player.m_21205_()); player.m_21008_(InteractionHand.MAIN_HAND, off); }
            case "release" -> {
                if (local()) net.minecraft.client.Minecraft.m_91087_().stopUseItem();
                else player.m_21253_();
            }
            case "tag" -> player.m_20049_(a[1]);
            case "curio" -> player.m_21008_(InteractionHand.MAIN_HAND,
                    top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).resolve().orElseThrow().equip(a[1], player.m_21205_()));
            case "summon" -> {
                Entity entity = BuiltInRegistries.ENTITY_TYPE.m_7745_(new ResourceLocation(a[1])).m_20615_(level);
                entity.m_7678_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), 0.0F, 0.0F);
                if (a.length > 7) entity.m_20334_(Double.parseDouble(a[5]), Double.parseDouble(a[6]), Double.parseDouble(a[7]));
                level.m_7967_(entity);
                System.out.println("[summon] " + a[1] + " #" + entity.m_19879_());
            }
            case "tick" -> tick(Integer.parseInt(a[1]) - 1);
            case "goto" -> {
                int at = a.length > 4 ? 2 : 1;
                ServerLevel to = at == 2 ? server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(a[1]))) : level;
                player.m_8999_(to, Double.parseDouble(a[at]), Double.parseDouble(a[at + 1]), Double.parseDouble(a[at + 2]), player.m_146908_(), player.m_146909_());
            }
            case "look" -> { player.m_146922_(Float.parseFloat(a[1])); player.m_146926_(Float.parseFloat(a[2])); }
            case "sneak" -> player.m_20260_(!"off".equals(a.length > 1 ? a[1] : "on"));
            case "fall" -> {
                double left = Double.parseDouble(a[1]), dy = 0.0;
                while (left > 0.0) {
                    dy = (dy - 0.08) * 0.98;
                    // Only fall damage is simulated from the computed motion, and the player's
                    // position never changes, unlike a real fall; the last step is clamped to the
                    // distance left.
                    player.doCheckFallDamage(0.0, Math.max(dy, -left), 0.0, false);
                    left += dy;
                    tick(1);
                }
                player.doCheckFallDamage(0.0, 0.0, 0.0, true);
            }
            case "craft" -> {
                ItemStack crafted = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(a[1])));
                // Forge posts this event with the crafting grid, but here the grid is an empty
                // nine-slot container, no recipe is checked, nothing is consumed and the item goes
                // straight to the inventory.
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted, new SimpleContainer(9)));
                player.m_150109_().m_36054_(crafted);
            }
            case "respawn" -> {
                boolean first = player == SimpleChannel.clientPlayer;
                player = ServerPlayer.respawn(player, false);
                if (first) SimpleChannel.clientPlayer = player;
                if (first && client) net.minecraft.client.Minecraft.m_91087_().joinWorld(player);
            }
            case "scroll" -> { if (local() && net.minecraft.client.Minecraft.m_91087_().scroll(Double.parseDouble(a[1]))) player.m_150109_().m_35988_(Double.parseDouble(a[1])); }
            case "key" -> { if (local()) net.minecraft.client.Minecraft.m_91087_().pressKey(pressed = keyCode(a[1])); }
            case "slot" -> {
                Slot slot = player.f_36096_.m_38853_(Integer.parseInt(a[1]));
                ItemStack held = player.m_21205_();
                if (!slot.m_6657_() && slot.m_5857_(held)) slot.m_5852_(held.m_41620_(slot.m_5866_(held)));
            }
            default -> { return false; }
        }
        return true;
    }

    /** The held stack is swapped for the block's item while the player places it, as a right click on that spot. */
    private void place(ServerLevel level, String id, BlockPos pos) {
        ItemStack held = player.m_21205_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id))));
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        // The placed block comes from a fresh stack swapped in for the click, so the player's held
        // stack is neither used nor shrunk, unlike a real right click.
        player.f_8941_.useItemOn(player, level, player.m_21205_(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        // Forge posts this event from within the item's use, but here it is posted after useItemOn
        // returns, only when the block changed, and a cancel restores the replaced state.
        if (snapshot.getCurrentBlock() != snapshot.getReplacedBlock()
                && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, level.m_8055_(pos.m_7495_()), player))) {
            level.m_7731_(pos, snapshot.getReplacedBlock(), 3);
        }
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            if (client) {
                net.minecraft.client.Minecraft.m_91087_().clientTick();
                net.minecraft.client.Minecraft.m_91087_().renderFrame(0.0F);
            }
        }
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stopServer();
    }

    /** The block face nearest the hit point; the top for the centre. */
    private static Direction face(BlockPos pos, Vec3 hit) {
        Vec3 at = hit.m_82546_(Vec3.m_82512_(pos));
        Direction face = Direction.UP;
        for (Direction d : Direction.values()) if (at.m_82526_(Vec3.m_82528_(d.m_122436_())) > at.m_82526_(Vec3.m_82528_(face.m_122436_()))) face = d;
        return face;
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /** A number is an entity id; a type id picks the nearest entity of that type. */
    private Entity entity(ServerLevel level, String id) {
        if (id.matches("\\d+")) return level.m_6815_(Integer.parseInt(id));
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.m_7745_(new ResourceLocation(id));
        Entity nearest = null;
        for (Entity entity : level.m_8583_()) {
            if (entity.m_6095_() == type && entity != player && (nearest == null || entity.m_20280_(player) < nearest.m_20280_(player))) nearest = entity;
        }
        return nearest;
    }

    /** GLFW key codes: letters and digits are their characters, F1 is 290, as in GLFW. */
    static int keyCode(String name) {
        if (name.length() == 1) return Character.toUpperCase(name.charAt(0));
        if (name.matches("F\\d+")) return 289 + Integer.parseInt(name.substring(1));
        return switch (name) {
            case "SPACE" -> 32;
            case "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "LEFT_SHIFT" -> 340;
            case "LEFT_CONTROL" -> 341;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    /** Classes of the class-path roots that hold a mods.toml. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Launcher.class.getClassLoader();
        for (URL url : java.util.Collections.list(loader.getResources("META-INF/mods.toml"))) {
            List<String> names = new ArrayList<>();
            if (url.getProtocol().equals("jar")) {
                String jar = url.getPath().substring(5, url.getPath().indexOf('!'));
                try (JarFile file = new JarFile(new File(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8)))) {
                    file.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
                }
            } else {
                Path root = Paths.get(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
            for (String name : names) {
                if (name.startsWith("host/") || name.startsWith("net/minecraft") || name.startsWith("com/mojang/")
                        || name.startsWith("software/bernie/") || name.equals("module-info.class")) continue;
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            }
        }
        return classes;
    }
}
