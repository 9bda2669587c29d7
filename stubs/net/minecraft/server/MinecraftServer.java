// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

public class MinecraftServer implements Executor {
    private final Path gameDirectory;
    private final Path worldDirectory;
    private final MultiPackResourceManager resourceManager = new MultiPackResourceManager("data");
    private final GameRules gameRules = new GameRules();
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager(resourceManager);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private Commands commands;
    private GameProfile singleplayerProfile;
    private int tickCount;

    public MinecraftServer(Path gameDirectory, Path worldDirectory) {
        this.gameDirectory = gameDirectory;
        this.worldDirectory = worldDirectory;
        createLevel(Level.f_46428_);
        createLevel(Level.f_46429_);
        createLevel(Level.f_46430_);
        for (ResourceLocation file : resourceManager.m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).keySet()) {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring("dimension/".length(), path.length() - ".json".length()));
            createLevel(ResourceKey.m_135785_(Registries.f_256858_, id));
        }
        this.playerList = new PlayerList(this);
    }

    public MinecraftServer() {
        this(Paths.get("."), Paths.get("world"));
    }

    private void createLevel(ResourceKey<Level> key) {
        if (!levels.containsKey(key)) levels.put(key, new ServerLevel(this, key));
    }

    public void start() {
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        // No ServerStartingEvent or RegisterCommandsEvent is posted, so handlers for those never
        // run, unlike in Minecraft's startup.
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tickServer(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        ++tickCount;
        // Only levels are ticked, while Minecraft also ticks connections and players, runs
        // functions and autosaves on an interval.
        for (ServerLevel level : new ArrayList<>(levels.values())) level.m_8793_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void tickServer() {
        tickServer(() -> true);
    }

    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.save();
        playerList.saveAll();
    }

    public void stopServer() {
        // Only saves, while Minecraft also posts stopping events, disconnects players and closes
        // the levels.
        saveEverything();
    }


    public void setSingleplayerProfile(GameProfile profile) { this.singleplayerProfile = profile; }

    public int getProfilePermissions(GameProfile profile) {
        boolean owner = singleplayerProfile != null && singleplayerProfile.getId().equals(profile.getId());
        // Any op gets level 4, while Minecraft returns the level stored in that op's list entry.
        return owner || playerList.isOp(profile) ? 4 : 0;
    }

    @Override
    public void execute(Runnable task) {
        // Runs the task at once on the calling thread, while Minecraft runs it inline only on the
        // server thread and queues calls from other threads.
        task.run();
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return m_129880_(key); }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel overworld() { return m_129783_(); }

    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableCollection(levels.values()); }

    public Iterable<ServerLevel> getAllLevels() { return m_129785_(); }

    public Set<ResourceKey<Level>> m_129784_() { return Collections.unmodifiableSet(levels.keySet()); }

    public PlayerList m_6846_() { return playerList; }

    public PlayerList getPlayerList() { return m_6846_(); }

    public int m_129921_() { return tickCount; }

    public Commands m_129892_() { return commands; }

    public Commands getCommands() { return m_129892_(); }

    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        BlockPos spawn = overworld.m_220360_();
        return new CommandSourceStack(Vec3.m_82528_(spawn), overworld, 4, this, null);
    }

    public CommandSourceStack createCommandSourceStack() { return m_129893_(); }

    public ServerAdvancementManager m_129889_() { return advancements; }

    public ServerAdvancementManager getAdvancements() { return m_129889_(); }

    public ServerScoreboard m_129896_() { return scoreboard; }

    public GameRules m_129900_() { return gameRules; }

    public Path m_129843_(LevelResource resource) {
        return worldDirectory.resolve(resource.getId()).normalize();
    }

    public ResourceManager m_177941_() { return resourceManager; }
}
