/*
 * Renders the Surtur crown item from a Blockbench .bbmodel JSON file rather than a baked item
 * model. The constructor parses the file once into a Mesh of cubes and textured faces; each render
 * call pushes the pose, applies a per-display-context transform, emits one quad per face for every
 * cube, then pops. Subclasses can supply their own model and texture through the protected
 * constructor and reuse the same loading and drawing. initialize hands Forge an item extension
 * that builds the renderer lazily on first request.
 */
package com.quavilio.galactus.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SurturCrownItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/surtur_crown.bbmodel");
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/surtur_crown_v10.png");

    private final ResourceLocation modelLocation;
    protected final ResourceLocation textureLocation;
    protected final Mesh mesh;

    public SurturCrownItemRenderer() {
        this(MODEL, TEXTURE);
    }

    protected SurturCrownItemRenderer(ResourceLocation modelLocation, ResourceLocation textureLocation) {
        // The base renderer takes the client's shared renderer objects, so the Minecraft instance
        // must already exist when this is constructed.
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        this.modelLocation = modelLocation;
        this.textureLocation = textureLocation;
        // Parsing happens once, here; later edits to the model file are not seen by an existing
        // instance.
        this.mesh = load();
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SurturCrownItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first use rather than at registration, so the model
                // file is read only once client resources are available.
                if (this.renderer == null) {
                    this.renderer = new SurturCrownItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Push and pop around the display transform keep it from leaking into whatever the caller
        // draws next.
        pose.m_85836_();
        applyDisplay(pose, displayContext);
        renderCurrentModel(pose, buffer, packedLight, packedOverlay);
        pose.m_85849_();
    }

    protected void renderCurrentModel(PoseStack pose, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        this.renderCurrentModel(pose, buffer, packedLight, packedOverlay, this.textureLocation);
    }

    protected void renderCurrentModel(
            PoseStack pose,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay,
            ResourceLocation texture) {
        PoseStack.Pose poseEntry = pose.m_85850_();
        // One vertex consumer serves all cubes, so every face of the mesh shares the same texture
        // and render type.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
        for (Cube cube : mesh.cubes) {
            renderCube(cube, poseEntry.m_252922_(), poseEntry.m_252943_(), consumer, packedLight, packedOverlay);
        }
    }

    protected void applyDisplay(PoseStack pose, ItemDisplayContext displayContext) {
        // Moves the model to the centre of the item's block space and raises it slightly before
        // any context-specific adjustment.
        pose.m_85837_(0.5D, 0.28D, 0.5D);
        // Left-hand cases mirror the right-hand ones by negating the sideways shift and the Y
        // rotation; contexts not listed, such as the head slot, just scale to 0.75.
        switch (displayContext) {
            case GUI -> {
                pose.m_252781_(Axis.f_252529_.m_252977_(18.0F));
                pose.m_252781_(Axis.f_252436_.m_252977_(-28.0F));
                pose.m_85841_(0.92F, 0.92F, 0.92F);
            }
            case GROUND -> {
                pose.m_85837_(0.0D, -0.08D, 0.0D);
                pose.m_85841_(0.58F, 0.58F, 0.58F);
            }
            case FIXED -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.2D, 0.08D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(78.0F));
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.2D, 0.08D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-78.0F));
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.12D, 0.1D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(80.0F));
                pose.m_85841_(0.62F, 0.62F, 0.62F);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.12D, 0.1D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-80.0F));
                pose.m_85841_(0.62F, 0.62F, 0.62F);
            }
            default -> pose.m_85841_(0.75F, 0.75F, 0.75F);
        }
    }

    protected void renderCube(
            Cube cube,
            Matrix4f matrix,
            Matrix3f normalMatrix,
            VertexConsumer consumer,
            int packedLight,
            int packedOverlay) {
        float[] from = cube.from;
        float[] to = cube.to;
        for (Face face : cube.faces) {
            // Each face lies on one plane of the box, e.g. north uses z = from[2] and up uses y =
            // to[1]; any direction not named, including "down", falls to the bottom face.
            float[][] positions = switch (face.direction) {
                case "north" -> new float[][] {{from[0], from[1], from[2]}, {to[0], from[1], from[2]}, {to[0], to[1], from[2]}, {from[0], to[1], from[2]}};
                case "south" -> new float[][] {{to[0], from[1], to[2]}, {from[0], from[1], to[2]}, {from[0], to[1], to[2]}, {to[0], to[1], to[2]}};
                case "west" -> new float[][] {{from[0], from[1], to[2]}, {from[0], from[1], from[2]}, {from[0], to[1], from[2]}, {from[0], to[1], to[2]}};
                case "east" -> new float[][] {{to[0], from[1], from[2]}, {to[0], from[1], to[2]}, {to[0], to[1], to[2]}, {to[0], to[1], from[2]}};
                case "up" -> new float[][] {{from[0], to[1], from[2]}, {to[0], to[1], from[2]}, {to[0], to[1], to[2]}, {from[0], to[1], to[2]}};
                default -> new float[][] {{from[0], from[1], to[2]}, {to[0], from[1], to[2]}, {to[0], from[1], from[2]}, {from[0], from[1], from[2]}};
            };
            // Only the cube's rotation is applied to the normal, because a direction is unaffected
            // by moving the pivot.
            Vector3f normal = normal(face.direction);
            rotate(normal, cube.rotation);
            // UVs in the file are in texture pixels, so with a 128-pixel texture a face uv of [0,
            // 0, 16, 16] becomes 0 to 0.125 on both axes.
            float u1 = face.uv[0] / mesh.width;
            float v1 = face.uv[1] / mesh.height;
            float u2 = face.uv[2] / mesh.width;
            float v2 = face.uv[3] / mesh.height;
            // The bottom corners of each quad take v2 and the top corners v1, matching the order
            // of the positions above.
            float[][] uv = new float[][] {{u1, v2}, {u2, v2}, {u2, v1}, {u1, v1}};
            for (int i = 0; i < 4; i++) {
                // Rotation is about the cube's origin: the origin is subtracted, the rotation
                // applied, and the origin added back.
                Vector3f vertex = new Vector3f(positions[i][0] - cube.origin[0], positions[i][1] - cube.origin[1], positions[i][2] - cube.origin[2]);
                rotate(vertex, cube.rotation);
                vertex.add(cube.origin[0], cube.origin[1], cube.origin[2]);
                // Blockbench coordinates are in sixteenths of a block, so a vertex at 16 lands at
                // 1.0; the colour is fixed to opaque white.
                consumer.m_252986_(matrix, vertex.x / 16.0F, vertex.y / 16.0F, vertex.z / 16.0F)
                        .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                        .m_7421_(uv[i][0], uv[i][1])
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(normalMatrix, normal.x, normal.y, normal.z)
                        .m_5752_();
            }
        }
    }

    /**
     * Width and height default to 128 if parsing fails before the resolution is read; on any
     * exception the cubes parsed so far are kept and the error is logged.
     */
    private Mesh load() {
        List<Cube> cubes = new ArrayList<>();
        float width = 128.0F;
        float height = 128.0F;
        try (InputStream input = Minecraft.m_91087_().m_91098_().m_215593_(modelLocation).m_215507_();
             InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject resolution = root.getAsJsonObject("resolution");
            width = resolution.get("width").getAsFloat();
            height = resolution.get("height").getAsFloat();
            for (JsonElement element : root.getAsJsonArray("elements")) {
                JsonObject object = element.getAsJsonObject();
                // Only elements of type "cube" become geometry; other element types are skipped.
                if (!"cube".equals(object.get("type").getAsString())) {
                    continue;
                }
                float[] from = array(object, "from");
                float[] to = array(object, "to");
                // A missing origin or rotation defaults to zero, which means no pivot offset and
                // no rotation.
                float[] origin = object.has("origin") ? array(object, "origin") : new float[] {0.0F, 0.0F, 0.0F};
                float[] rotation = object.has("rotation") ? array(object, "rotation") : new float[] {0.0F, 0.0F, 0.0F};
                List<Face> faces = new ArrayList<>();
                for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("faces").entrySet()) {
                    JsonObject face = entry.getValue().getAsJsonObject();
                    // A face lacking "uv" or "texture" is dropped and is not drawn.
                    if (face.has("uv") && face.has("texture")) {
                        faces.add(new Face(entry.getKey(), array(face, "uv")));
                    }
                }
                cubes.add(new Cube(object.has("name") ? object.get("name").getAsString() : "", from, to, origin, rotation, faces));
            }
        } catch (Exception exception) {
            LogUtils.getLogger().error("Unable to load Blockbench item model {}", modelLocation, exception);
        }
        // Clamping each size to at least 1 keeps the UV division in renderCube from dividing by
        // zero.
        return new Mesh(cubes, Math.max(1.0F, width), Math.max(1.0F, height));
    }

    /**
     * Angles are in degrees, applied to the vector in X, then Y, then Z order.
     */
    private static void rotate(Vector3f vector, float[] rotation) {
        vector.rotateX((float) Math.toRadians(rotation[0]))
                .rotateY((float) Math.toRadians(rotation[1]))
                .rotateZ((float) Math.toRadians(rotation[2]));
    }

    private static Vector3f normal(String direction) {
        return switch (direction) {
            case "north" -> new Vector3f(0.0F, 0.0F, -1.0F);
            case "south" -> new Vector3f(0.0F, 0.0F, 1.0F);
            case "west" -> new Vector3f(-1.0F, 0.0F, 0.0F);
            case "east" -> new Vector3f(1.0F, 0.0F, 0.0F);
            case "up" -> new Vector3f(0.0F, 1.0F, 0.0F);
            default -> new Vector3f(0.0F, -1.0F, 0.0F);
        };
    }

    /**
     * The result has as many entries as the JSON array; renderCube reads three for positions and
     * four for UVs, so shorter arrays would fail there.
     */
    private static float[] array(JsonObject object, String key) {
        JsonArray array = object.getAsJsonArray(key);
        float[] result = new float[array.size()];
        for (int i = 0; i < array.size(); i++) {
            result[i] = array.get(i).getAsFloat();
        }
        return result;
    }

    protected record Face(String direction, float[] uv) {
    }

    protected record Cube(String name, float[] from, float[] to, float[] origin, float[] rotation, List<Face> faces) {
    }

    /**
     * width and height are the texture size in pixels, taken from the model's resolution block.
     */
    protected record Mesh(List<Cube> cubes, float width, float height) {
    }
}
