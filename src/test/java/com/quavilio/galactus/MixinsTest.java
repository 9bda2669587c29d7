/*
 * Calls the mod's mixin handlers directly on real client objects. woven copies a mixin's bytecode
 * with ASM into a public class and turns each instance method into a static method that takes the
 * target type as a new first argument; handler finds such a method by name, and tests call it with
 * invoke(null, target, args...). Tests create the callback objects themselves and read a handler's
 * effect from whether it cancelled and from the value it set. Copies are cached per mixin in
 * WOVEN, so the target given at a mixin's first lookup fixes its first-parameter type for all
 * later lookups.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.*;
import com.quavilio.galactus.client.SkinographPreviewState;
import com.quavilio.galactus.client.WeaponAnimationClientState;
import com.quavilio.galactus.mixin.*;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;
import net.minecraft.client.model.*;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.sounds.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.*;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.callback.*;

/**
 * Mixins are not woven into the stand-in, so each handler is called directly on the target's state:
 * the mixin's methods are copied into a class where {@code this} becomes a first argument of the target type.
 */
class MixinsTest extends ClientSide {
    @BeforeAll
    static void startServer() throws Exception { startClient(); }

    /**
     * The key is the mixin alone; the target type is not part of it.
     */
    static final Map<Class<?>, Class<?>> WOVEN = new java.util.HashMap<>();

    static Class<?> woven(Class<?> mixin, Class<?> target) throws Exception {
        if (WOVEN.containsKey(mixin)) return WOVEN.get(mixin);
        // The copy is renamed from + "$Woven", so it is defined in the mixin's package without
        // clashing with the mixin itself.
        String from = org.objectweb.asm.Type.getInternalName(mixin);
        // Flag 0 makes ASM compute no frames or max sizes; the old values still fit, because the
        // new first parameter takes slot 0, the slot this used to hold.
        ClassWriter writer = new ClassWriter(0);
        ClassVisitor statics = new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // The copy is made public, extends Object and keeps no interfaces or signature, so
                // loading it needs neither the mixin's superclass nor its interfaces.
                super.visit(version, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, name, null, "java/lang/Object", null);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                // Constructors are dropped, since the copy is only used through its static
                // methods.
                if (name.equals("<init>")) return null;
                if ((access & Opcodes.ACC_STATIC) != 0) return super.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, name, descriptor, null, exceptions);
                // Instance methods become public static, with the target's descriptor inserted
                // after "("; for example, (Lorg/.../CallbackInfo;)V on a Player target becomes
                // (Lnet/minecraft/world/entity/player/Player;Lorg/.../CallbackInfo;)V.
                MethodVisitor out = super.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, name, "(" + org.objectweb.asm.Type.getDescriptor(target) + descriptor.substring(1), null, exceptions);
                return new MethodVisitor(Opcodes.ASM9, out) {
                    @Override
                    public void visitFrame(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
                        // Renaming runs before this visitor, so a frame types local 0, the former
                        // this, as the $Woven class; it is set to the target so the frames match
                        // the new static descriptor.
                        if (numLocal > 0 && (from + "$Woven").equals(local[0])) local[0] = org.objectweb.asm.Type.getInternalName(target);
                        super.visitFrame(type, numLocal, local, numStack, stack);
                    }
                };
            }
        };
        // Reads the mixin's own .class bytes from next to the mixin class.
        try (var in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            // EXPAND_FRAMES hands every frame over with its full local list, so local[0] is always
            // the first slot rather than a compressed difference.
            new ClassReader(in).accept(new ClassRemapper(statics, new SimpleRemapper(from, from + "$Woven")), ClassReader.EXPAND_FRAMES);
        }
        // defineClass through a private lookup in the mixin puts the copy in the mixin's package
        // and class loader, which the $Woven name in that package needs.
        WOVEN.put(mixin, MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray()));
        return WOVEN.get(mixin);
    }

    static Method handler(Class<?> mixin, Class<?> target, String name) throws Exception {
        // Returns the first public method with that name; overloads with the same name are not
        // told apart.
        for (Method m : woven(mixin, target).getMethods()) if (m.getName().equals(name)) return m;
        throw new NoSuchMethodException(name);
    }

    static Component heroName(Player player) throws Exception {
        // A cancellable callback is passed in; if it comes back cancelled, its return value is the
        // replacement name, otherwise null means the vanilla name stays.
        CallbackInfoReturnable<Component> cir = new CallbackInfoReturnable<>("getName", true);
        handler(ClientPlayerMapNameMixin.class, Player.class, "galaxy$useVisionDisguiseName").invoke(null, player, cir);
        return cir.isCancelled() ? cir.getReturnValue() : null;
    }

    static ResourceLocation skin(AbstractClientPlayer player) throws Exception {
        CallbackInfoReturnable<ResourceLocation> cir = new CallbackInfoReturnable<>("getSkinTextureLocation", true);
        handler(MystiqueSkinTextureMixin.class, AbstractClientPlayer.class, "galaxy$replaceMystiqueDisguiseSkin").invoke(null, player, cir);
        return cir.isCancelled() ? cir.getReturnValue() : null;
    }

    /** The hero name shown for the client's player carrying these tags. */
    static String tagged(String... tags) throws Exception {
        // Tags are added on the client's own player and removed in finally, so later calls see the
        // earlier tags even if the handler throws.
        Player self = mc().f_91074_;
        for (String tag : tags) self.m_20049_(tag);
        try {
            Component name = heroName(self);
            return name == null ? null : name.getString();
        } finally {
            for (String tag : tags) self.m_20137_(tag);
        }
    }

    @Test
    void heroNameFollowsDisguiseAndTags() throws Exception {
        assertNull(tagged(), "vanilla name kept");
        assertEquals("Hulk", tagged("galaxy_hulk_transformed"));
        assertEquals("Vision", tagged("galaxy_vision_powered"));
        assertNull(tagged("galaxy_vision_powered", "galaxy_vision_human"));
        // The name comes after the galaxy_vision_name_ prefix: galaxy_vision_name_Bob gives Bob,
        // and the bare prefix tag next to it does not yield an empty name.
        assertEquals("Bob", tagged("galaxy_vision_disguise", "galaxy_vision_name_", "galaxy_vision_name_Bob"));
        // A disguise with no name tag falls back to "Human".
        assertEquals("Human", tagged("galaxy_vision_disguise"));
        assertEquals("Loki", tagged("galaxy_loki_powered"));
        assertNull(tagged("galaxy_loki_powered", "galaxy_loki_human_form"));
        assertEquals("Galactus", tagged("galactus_true_form_active"));
        assertEquals("Mystique", tagged("galaxy_mystique_powered", "galaxy_hulk_transformed"), "first match wins");
        assertEquals("Doctor Doom", tagged("galaxy_doom_power_loaded"));
        // A disguise broadcast from the server reaches the client and outranks every tag; the
        // second broadcast clears it.
        GalaxyNetwork.broadcastMystiqueDisguise(host.player, true, "Agent", "skin_004");
        assertEquals("Agent", tagged("galaxy_hulk_transformed"), "client disguise outranks tags");
        GalaxyNetwork.broadcastMystiqueDisguise(host.player, false, "", "");
        // On the server's player the handler leaves the name alone even with a hero tag.
        host.player.m_20049_("galaxy_hulk_transformed");
        assertNull(heroName(host.player), "the server keeps the real name");
        host.player.m_20137_("galaxy_hulk_transformed");
    }

    static PlayerModel<AbstractClientPlayer> posed(String main, String off) throws Exception {
        host.player.m_21008_(InteractionHand.MAIN_HAND, item(main));
        host.player.m_21008_(InteractionHand.OFF_HAND, item(off));
        return posed();
    }

    static PlayerModel<AbstractClientPlayer> posed() throws Exception {
        // One tick lets the client see the new hand items, then a fresh model is posed by m_6973_
        // and afterwards by the pose handler, with a non-cancellable callback.
        run("tick 1");
        PlayerModel<AbstractClientPlayer> model = new PlayerModel<>(mc().m_167973_().m_171103_(net.minecraft.client.model.geom.ModelLayers.f_171162_), false);
        model.m_6973_(mc().f_91074_, 0F, 0F, 0F, 0F, 0F);
        handler(DeadpoolDualWieldPoseMixin.class, HumanoidModel.class, "galaxy$deadpoolPistolPose")
                .invoke(null, model, mc().f_91074_, 0F, 0F, 0F, 0F, 0F, new CallbackInfo("setupAnim", false));
        return model;
    }

    @Test
    void weaponPosesRaiseTheArms() throws Exception {
        assertEquals(0F, posed("minecraft:air", "minecraft:air").f_102811_.f_104203_, 1e-6, "vanilla pose kept");
        PlayerModel<?> pistols = posed("galaxy:deadpool_pistol", "galaxy:deadpool_pistol");
        // Twin pistols put both arm parts at -1.5 radians.
        assertEquals(-1.5F, pistols.f_102811_.f_104203_, 1e-5);
        assertEquals(-1.5F, pistols.f_102812_.f_104203_, 1e-5, "both arms aim");
        PlayerModel<?> rifle = posed("galaxy:deadpool_rifle", "minecraft:air");
        assertEquals(-1.38F, rifle.f_102812_.f_104203_, 1e-5, "support arm on the long gun");
        // Kind 203 sent to the client raises the Mjolnir arm to -2.78, but the same animation has
        // no effect while Stormbreaker is held.
        GalaxyNetwork.sendWeaponAnimation(host.player, 203, 40);
        assertEquals(-2.78F, posed("galaxy:mjolnir", "minecraft:air").f_102811_.f_104203_, 1e-5, "Mjolnir kind 203");
        assertEquals(0F, posed("galaxy:stormbreaker", "minecraft:air").f_102811_.f_104203_, 1e-6, "a Mjolnir swing ignored with Stormbreaker");
        WeaponAnimationClientState.play(me(), 0, 0);
        run("hold galaxy:doom_sword", "use");
        // The Doom sword's use must still hold the arm above -31 degrees after vanilla posing.
        assertTrue(posed().f_102811_.f_104203_ < Math.toRadians(-31.0), "the Doom sword slash outlasts the vanilla pose");
        run("hold galaxy:hulk_injection", "use");
        // -82 degrees is about -1.431 radians, matched within 1e-4.
        assertEquals(Math.toRadians(-82.0), posed().f_102812_.f_104203_, 1e-4, "the injection pose outlasts the vanilla pose");
        run("tick 30", "hold minecraft:air");
    }

    @Test
    void hulkBodyIsHiddenOnlyWhileAHulkIsDrawn() throws Exception {
        Method handler = handler(HulkPlayerModelMixin.class, net.minecraft.client.model.AgeableListModel.class, "galaxy$hideVanillaBodyForHulk");
        AbstractClientPlayer self = mc().f_91074_;
        PlayerRenderer renderer = (PlayerRenderer) mc().m_91290_().m_114382_(self);
        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();
        for (boolean hulk : new boolean[] {true, false}) {
            // Only the first pass sets the "hulk" preview state; clearing it after each pass
            // leaves the second pass with none.
            if (hulk) SkinographPreviewState.set(self.m_20148_(), "hulk");
            // Between the Pre and Post render events, the handler cancels the body only in the
            // Hulk pass; after Post it never cancels.
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(self, renderer, 0F, new PoseStack(), MultiBufferSource.NONE, 0));
            CallbackInfo during = new CallbackInfo("renderToBuffer", true);
            handler.invoke(null, model, new PoseStack(), VertexConsumer.SINK, 0, 0, 1F, 1F, 1F, 1F, during);
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(self, renderer, 0F, new PoseStack(), MultiBufferSource.NONE, 0));
            CallbackInfo after = new CallbackInfo("renderToBuffer", true);
            handler.invoke(null, model, new PoseStack(), VertexConsumer.SINK, 0, 0, 1F, 1F, 1F, 1F, after);
            assertEquals(hulk, during.isCancelled());
            assertFalse(after.isCancelled(), "other models drawn after the player");
            SkinographPreviewState.clear(self.m_20148_());
        }
    }

    @Test
    void disguiseSkinReplacesTheTexture() throws Exception {
        AbstractClientPlayer self = mc().f_91074_;
        assertNull(skin(self), "vanilla skin kept");
        GalaxyNetwork.broadcastMystiqueDisguise(host.player, true, "Agent", "skin_004");
        // Disguise id skin_004 maps to galaxy:textures/entity/disguises/skin_004.png.
        assertEquals(new ResourceLocation("galaxy", "textures/entity/disguises/skin_004.png"), skin(self));
        GalaxyNetwork.broadcastMystiqueDisguise(host.player, false, "", "");
        self.m_20049_("galaxy_vision_human");
        assertNull(skin(self), "human form keeps the vanilla skin");
        // A galaxy_vision_skin_ tag gives the skin id; together with the disguise tag it outranks
        // the human form, which on its own keeps the vanilla skin.
        self.m_20049_("galaxy_vision_disguise");
        self.m_20049_("galaxy_vision_skin_skin_012");
        assertEquals(new ResourceLocation("galaxy", "textures/entity/disguises/skin_012.png"), skin(self), "the disguise outranks the human form");
        for (String tag : List.of("galaxy_vision_human", "galaxy_vision_disguise", "galaxy_vision_skin_skin_012")) self.m_20137_(tag);
    }

    /** What the generated accessor returns: the target's field named in @Accessor. */
    static Object access(Object target, Class<?> accessor) throws Exception {
        Method getter = accessor.getDeclaredMethods()[0];
        var field = target.getClass().getDeclaredField(getter.getAnnotation(Accessor.class).value());
        assertTrue(getter.getReturnType().isAssignableFrom(field.getType()), field.toString());
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    void soundAccessorsReachThePlayingChannel() throws Exception {
        GalaxyNetwork.sendPersonalMusicControl(host.player, "galaxy:music.test", 3);
        // Chains the two accessors: the sound manager gives the engine, and the engine gives the
        // map of channels.
        SoundEngine engine = (SoundEngine) access(mc().m_91106_(), SoundManagerAccessor.class);
        Map<?, ?> channels = (Map<?, ?>) access(engine, SoundEngineAccessor.class);
        // The last entry of playedSounds is the one the code 3 message started, and it must have a
        // channel.
        var followed = mc().m_91106_().playedSounds().get(mc().m_91106_().playedSounds().size() - 1);
        assertTrue(channels.containsKey(followed));
        assertFalse(SoundManagerAccessor.class.isAssignableFrom(SoundManager.class), "not woven here, so pause/resume by channel is skipped");
        GalaxyNetwork.sendPersonalMusicControl(host.player, "galaxy:music.test", 2);
        // After the code 2 message, that sound has no channel any more.
        assertFalse(channels.containsKey(followed), "stopped");
    }

    @Test
    void transitionCompatNeedsTheTransitionMod() throws Exception {
        // The Transition mod's class must be missing from the classpath.
        assertThrows(ClassNotFoundException.class, () -> Class.forName("dev.tr7zw.transition.manager.ConfigScreenManager"));
        // getMethod only finds public methods, so registerConfigScreen(Function) must be public,
        // and it must also be synchronized.
        Method overwrite = TransitionConfigScreenCompatMixin.class.getMethod("registerConfigScreen", java.util.function.Function.class);
        assertTrue(Modifier.isSynchronized(overwrite.getModifiers()));
    }
}
