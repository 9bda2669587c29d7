// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;

public class Minecraft {
    private static Minecraft instance;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    public HitResult f_91077_;
    /**
     * Fixed at 427 by 240 in this stub; the real Window takes its size from the game configuration
     * and tracks resizes.
     */
    private final Window window = new Window(427, 240);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new MultiPackResourceManager("assets");
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemColors itemColors = new ItemColors();
    private final Set<ResourceLocation> additionalModels = new HashSet<>();
    private final Set<Integer> keysDown = new HashSet<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private Entity cameraEntity;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public void registerClient(IEventBus modBus) {
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(entityModels));
        Map<EntityType<?>, EntityRendererProvider<?>> entityProviders = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityProviders = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityProviders, blockEntityProviders));
        for (Item item : BuiltInRegistries.f_257033_) item.initializeClient(extensions -> IClientItemExtensions.BY_ITEM.put(item, extensions));
        modBus.post(new RegisterColorHandlersEvent.Item(itemColors));
        modBus.post(new ModelEvent.RegisterAdditional(additionalModels));
        blockEntityRenderDispatcher.createRenderers(blockEntityProviders);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, itemInHandRenderer, entityModels);
        entityRenderDispatcher.createRenderers(modBus, entityProviders, context, entityModels);
    }

    public void joinWorld(ServerPlayer player) {
        connection = new ClientPacketListener(this, player);
        f_91072_ = new MultiPlayerGameMode(this, connection);
        NetworkHooks.clientScreenOpener = (type, windowId, title, clientMenu) -> {
            if (f_91074_ != null) openMenuScreen(type, clientMenu.apply(f_91074_.m_150109_()), title);
        };
        connection.sync();
        cameraEntity = f_91074_;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openMenuScreen(MenuType type, AbstractContainerMenu menu, Component title) {
        Optional<MenuScreens.ScreenConstructor> factory = (Optional) MenuScreens.getScreenFactory(type, this, menu.f_38840_, title);
        factory.ifPresent(constructor -> {
            f_91074_.f_36096_ = menu;
            m_91152_(constructor.m_96214_(menu, f_91074_.m_150109_(), title));
        });
    }

    public void setLevel(ClientLevel level, LocalPlayer player) {
        f_91073_ = level;
        if (cameraEntity == f_91074_) cameraEntity = player;
        f_91074_ = player;
    }

    public void clientTick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (connection != null) connection.sync();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && f_91074_ != null) {
            f_91077_ = f_91073_.pick(cameraEntity != null ? cameraEntity : f_91074_);
            if (f_91080_ == null && f_91074_.m_6117_() && !f_91066_.f_92095_.m_90857_()) f_91072_.m_105277_(f_91074_);
            f_91074_.clientTick();
            if (f_91080_ == null) f_91074_.updateInput(f_91066_);
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(f_91074_, f_91074_.f_108618_));
        }
        soundManager.m_120389_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void renderFrame(float partialTick) {
        if (f_91073_ == null || f_91074_ == null) return;
        PoseStack pose = new PoseStack();
        Entity camera = cameraEntity != null ? cameraEntity : f_91074_;
        for (Entity entity : f_91073_.m_104735_()) {
            if (entity == camera) continue;
            entityRenderDispatcher.m_114384_(entity, entity.m_20185_() - camera.m_20185_(), entity.m_20186_() - camera.m_20186_(),
                    entity.m_20189_() - camera.m_20189_(), entity.m_146908_(), partialTick, pose, MultiBufferSource.NONE, 15728880);
        }
        for (BlockEntity blockEntity : f_91073_.serverLevel().loadedBlockEntities()) {
            blockEntityRenderDispatcher.m_112267_(blockEntity, partialTick, pose, MultiBufferSource.NONE);
        }
        if (!f_91066_.f_92062_ && camera == f_91074_) {
            itemInHandRenderer.m_109314_(partialTick, new PoseStack(), MultiBufferSource.NONE, f_91074_, 15728880);
        }
        GuiGraphics graphics = new GuiGraphics();
        if (!f_91066_.f_92062_ && !MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick))) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick));
        }
        if (f_91080_ != null) f_91080_.m_88315_(graphics, 0, 0, partialTick);
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    public void pressKey(int key) {
        keysDown.add(key);
        if (f_91080_ != null) {
            f_91080_.m_7933_(key, 0, 0);
        } else {
            for (KeyMapping mapping : f_91066_.keyMappings()) if (mapping.matches(key, false)) mapping.m_7249_(true);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
    }

    public void releaseKey(int key) {
        keysDown.remove(key);
        for (KeyMapping mapping : f_91066_.keyMappings()) if (mapping.matches(key, false)) mapping.m_7249_(false);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 0, 0));
    }


    /** The mouse wheel turned; false when a handler took the turn. */
    public boolean scroll(double delta) {
        return f_91080_ == null && f_91074_ != null && !MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, false, false, false, 0.0, 0.0));
    }

    public boolean startUseItem() {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(1, 1, 0))) return false;
        if (f_91080_ != null || f_91074_ == null) return false;
        f_91066_.f_92095_.m_7249_(true);
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1, f_91066_.f_92095_, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shouldSwingHand()) f_91074_.m_6674_(hand);
                return false;
            }
            if (f_91077_ == null || f_91077_.m_6662_() == HitResult.Type.MISS) {
                if (f_91072_.m_233721_(f_91074_, hand).m_19077_()) return true;
            } else {
                // A block or entity hit returns true here without any interaction; the real
                // startUseItem calls the game mode to interact with the hit entity or use the item
                // on the hit block.
                return true;
            }
        }
        return true;
    }

    public void stopUseItem() {
        f_91066_.f_92095_.m_7249_(false);
    }

    public boolean startAttack() {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1, 0))) return false;
        if (f_91080_ != null || f_91074_ == null) return false;
        f_91066_.f_92096_.m_7249_(true);
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand()) f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            return false;
        }
        // No attack or block breaking happens in this stub; the real startAttack calls the game
        // mode to attack the hit entity or start destroying the hit block.
        return true;
    }

    public void stopAttack() {
        f_91066_.f_92096_.m_7249_(false);
    }

    public boolean clickButton(String text) {
        if (f_91080_ == null) return false;
        for (AbstractWidget widget : f_91080_.m_6702_()) {
            if (widget instanceof Button button && button.f_93623_ && button.f_93624_ && text.equals(button.m_6035_().getString())) {
                button.m_5691_();
                return true;
            }
        }
        return false;
    }

    public boolean showChatMessage(Component message) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(message);
        return !MinecraftForge.EVENT_BUS.post(event);
    }

    /**
     * Tasks always wait for the next clientTick in this stub; the real client runs a task at once
     * when it is called on its own thread outside another task.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * The old screen gets no removed() call and no Forge screen-opening event is posted here; a
     * null screen just clears the field, whereas the real setScreen may open the title or death
     * screen instead.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen == null) return;
        for (KeyMapping mapping : f_91066_.keyMappings()) mapping.m_7249_(false);
        screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public ItemColors m_91298_() {
        return itemColors;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public Entity m_91288_() {
        return cameraEntity;
    }

    public void m_91118_(Entity entity) {
        cameraEntity = entity;
    }
}
