/*
 * Loads a Blockbench .bbmodel file from resources once, when the model is constructed, and renders
 * it as raw quads without building a part tree. load parses the cube elements into Cube and Face
 * records. m_6973_ stores limb and head inputs in fields, and m_7695_ then emits four vertices per
 * face. For each vertex, transform applies the cube's own rotation, then a name-based animation
 * rotation, then converts Blockbench pixels to model units. So m_6973_ must run before m_7695_ in
 * each frame, or the previous frame's inputs are reused.
 */
package com.quavilio.galactus.client.model;

import com.quavilio.galactus.entity.SurturBossEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SurturBlockbenchModel extends EntityModel<SurturBossEntity> {
   private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/surtur.bbmodel");
   /**
    * FIT times BB_HEIGHT is 24, so a model exactly BB_HEIGHT pixels tall spans 24/16 = 1.5 model
    * units after transform.
    */
   private static final float BB_HEIGHT = 64.25F;
   private static final float FIT = 0.37354085F;
   private final List<Cube> cubes;
   private final float textureWidth;
   private final float textureHeight;
   private float headYaw;
   private float headPitch;
   private float limbSwing;
   private float limbAmount;

   /**
    * Loading goes through the client's resource access, so construction needs a running client
    * with resources available.
    */
   public SurturBlockbenchModel() {
      var mesh = load();
      this.cubes = mesh.cubes;
      this.textureWidth = mesh.textureWidth;
      this.textureHeight = mesh.textureHeight;
   }

   @Override
   public void m_6973_(final SurturBossEntity entity, final float limbSwing, final float limbAmount, final float age, final float yaw, final float pitch) {
      this.limbSwing = limbSwing;
      this.limbAmount = limbAmount;
      this.headYaw = (float)Math.toRadians((double)yaw);
      this.headPitch = (float)Math.toRadians((double)pitch);
   }

   public void m_7695_(final PoseStack poseStack, final VertexConsumer consumer, final int light, final int overlay, final float red, final float green, final float blue, final float alpha) {
      var pose = poseStack.m_85850_();

      for(var cube : this.cubes) {
         this.renderCube(cube, pose.m_252922_(), pose.m_252943_(), consumer, light, overlay, red, green, blue, alpha);
      }

   }

   private void renderCube(final Cube cube, final Matrix4f matrix, final Matrix3f normalMatrix, final VertexConsumer out, final int light, final int overlay, final float red, final float green, final float blue, final float alpha) {
      var f = cube.from;
      var t = cube.to;

      // Each face's four corners run counter-clockwise as seen from outside, starting at its lower
      // edge; the uv table below follows that order, so the lower corners get v1 and the upper
      // ones v0.
      for(var face : cube.faces) {
         float[][] points;
    switch (face.direction) {
      case "north" -> {
               float[][] v = new float[][]{{f[0], f[1], f[2]}, {t[0], f[1], f[2]}, {t[0], t[1], f[2]}, {f[0], t[1], f[2]}};
               points = v; }
      case "south" -> {
               float[][] v = new float[][]{{t[0], f[1], t[2]}, {f[0], f[1], t[2]}, {f[0], t[1], t[2]}, {t[0], t[1], t[2]}};
               points = v; }
      case "west" -> {
               float[][] v = new float[][]{{f[0], f[1], t[2]}, {f[0], f[1], f[2]}, {f[0], t[1], f[2]}, {f[0], t[1], t[2]}};
               points = v; }
      case "east" -> {
               float[][] v = new float[][]{{t[0], f[1], f[2]}, {t[0], f[1], t[2]}, {t[0], t[1], t[2]}, {t[0], t[1], f[2]}};
               points = v; }
      case "up" -> {
               float[][] v = new float[][]{{f[0], t[1], f[2]}, {t[0], t[1], f[2]}, {t[0], t[1], t[2]}, {f[0], t[1], t[2]}};
               points = v; }
      // Covers "down" and any other face key, which are all drawn on the cube's lowest y plane.
      default -> {
               float[][] v = new float[][]{{f[0], f[1], t[2]}, {t[0], f[1], t[2]}, {t[0], f[1], f[2]}, {f[0], f[1], f[2]}};
               points = v;
            }
        }

        // The normal gets the cube's own rotation and the final y and z flip. The pose rotations
        // applied in transform do not reach it.
        var n = normal(face.direction);
        rotate(n, cube.rotation[0], cube.rotation[1], cube.rotation[2]);
        n.mul(1.0F, -1.0F, -1.0F);
        // Blockbench uv values are in texture pixels; dividing by the resolution read in load
        // gives the 0 to 1 range. load keeps both sizes at 1 or more, so these divisions never
        // divide by zero.
        var u0 = face.uv[0] / this.textureWidth;
        var v0 = face.uv[1] / this.textureHeight;
        var u1 = face.uv[2] / this.textureWidth;
        var v1 = face.uv[3] / this.textureHeight;
        var uv = new float[][]{{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};

         for(int i = 0; i < 4; ++i) {
            var p = points[i];
            var transformed = transform(cube, p[0], p[1], p[2]);
            out.m_252986_(matrix, transformed[0], transformed[1], transformed[2]).m_85950_(red, green, blue, alpha).m_7421_(uv[i][0], uv[i][1]).m_86008_(overlay).m_85969_(light).m_252939_(normalMatrix, n.x, n.y, n.z).m_5752_();
         }
      }

   }

   private float[] transform(final Cube cube, final float x, final float y, final float z) {
      // Rotates the corner about the cube's origin in degrees, in the same X, Y, Z order that
      // rotate uses for the normal.
      var p = new Vector3f(x - cube.origin[0], y - cube.origin[1], z - cube.origin[2]);
      rotate(p, cube.rotation[0], cube.rotation[1], cube.rotation[2]);
      p.add(cube.origin[0], cube.origin[1], cube.origin[2]);
      // Parts are animated by their element name: head parts follow the look, limbs swing by side prefix.
      var n = cube.name.toLowerCase(Locale.ROOT);
      // Any name containing one of these words follows the head angles about the pivot (0, 45, 0)
      // and skips every limb branch. A name that matches neither the head list nor a side-prefixed
      // limb word is left unanimated.
      if (!n.contains("head") && !n.contains("face") && !n.contains("eye") && !n.contains("mouth") && !n.contains("jaw") && !n.contains("brow") && !n.contains("cheek") && !n.contains("horn")) {
         if (n.startsWith("left_") && (n.contains("arm") || n.contains("hand") || n.contains("fist") || n.contains("shoulder"))) {
            var walk = (float)Math.cos(this.limbSwing * 0.6662F) * 1.25F * this.limbAmount;
            // With f_102608_ at 0.25, the square root is 0.5 and sin(0.5*pi) = 1, so attack peaks
            // there and falls back to 0 at 0 and 1. The left arm then tilts by walk - 1.35
            // radians.
            var attack = (float)Math.sin(Math.sqrt(Math.max(0.0F, this.f_102608_)) * Math.PI);
            rotateAround(p, -11.0F, 39.0F, 0.0F, walk - attack * 1.35F, attack * 0.28F, -attack * 0.22F);
         } else if (n.startsWith("right_") && (n.contains("arm") || n.contains("hand") || n.contains("fist") || n.contains("shoulder"))) {
            // Adding pi puts the right arm half a cycle out of step with the left; the legs below
            // use the opposite phases, so each arm swings against the leg on its own side.
            var walk = (float)Math.cos(this.limbSwing * 0.6662F + Math.PI) * 1.25F * this.limbAmount;
            var attack = (float)Math.sin(Math.sqrt(Math.max(0.0F, this.f_102608_)) * Math.PI);
            rotateAround(p, 11.0F, 39.0F, 0.0F, walk - attack * 2.15F, -attack * 0.34F, attack * 0.18F);
         } else if (n.startsWith("left_") && (n.contains("leg") || n.contains("foot") || n.contains("shin") || n.contains("thigh") || n.contains("knee"))) {
            rotateAround(p, -4.0F, 25.0F, 0.0F, (float)Math.cos(this.limbSwing * 0.6662F + Math.PI) * 0.9F * this.limbAmount, 0.0F, 0.0F);
         } else if (n.startsWith("right_") && (n.contains("leg") || n.contains("foot") || n.contains("shin") || n.contains("thigh") || n.contains("knee"))) {
            rotateAround(p, 4.0F, 25.0F, 0.0F, (float)Math.cos(this.limbSwing * 0.6662F) * 0.9F * this.limbAmount, 0.0F, 0.0F);
         }
      } else {
         rotateAround(p, 0.0F, 45.0F, 0.0F, this.headPitch, this.headYaw, 0.0F);
      }

      // Blockbench pixels to model units, flipped so the model stands upright.
      return new float[]{p.x * FIT / 16.0F, (BB_HEIGHT - p.y) * FIT / 16.0F, -p.z * FIT / 16.0F};
   }

   /**
    * Angles here are radians, unlike rotate, and the pivot is in Blockbench pixels because it runs
    * before the unit conversion in transform.
    */
   private static void rotateAround(final Vector3f p, final float ox, final float oy, final float oz, final float rx, final float ry, final float rz) {
      p.sub(ox, oy, oz);
      p.rotateX(rx).rotateY(ry).rotateZ(rz);
      p.add(ox, oy, oz);
   }

   private static void rotate(final Vector3f p, final float x, final float y, final float z) {
      p.rotateX((float)Math.toRadians((double)x)).rotateY((float)Math.toRadians((double)y)).rotateZ((float)Math.toRadians((double)z));
   }

   private static Vector3f normal(final String direction) {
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
    * On any exception the error is logged and loading stops, but cubes parsed before the failure
    * are kept. An element missing "type", "name" or "faces" ends the load there; non-cube elements
    * and faces without both "uv" and "texture" are skipped.
    */
   private static Mesh load() {
      var result = new ArrayList<Cube>();
      float textureWidth = 64.0F;
      float textureHeight = 64.0F;

      try (InputStream stream = Minecraft.m_91087_().m_91098_().m_215593_(MODEL).m_215507_();
           var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
         var root = JsonParser.parseReader(reader).getAsJsonObject();
         if (root.has("resolution")) {
            JsonObject resolution = root.getAsJsonObject("resolution");
            textureWidth = resolution.get("width").getAsFloat();
            textureHeight = resolution.get("height").getAsFloat();
         }

         JsonArray elements = root.getAsJsonArray("elements");

         for(JsonElement entry : elements) {
            var object = entry.getAsJsonObject();
            if ("cube".equals(object.get("type").getAsString())) {
               var from = array(object, "from");
               var to = array(object, "to");
               var origin = object.has("origin") ? array(object, "origin") : new float[]{0.0F, 0.0F, 0.0F};
               var rotation = object.has("rotation") ? array(object, "rotation") : new float[]{0.0F, 0.0F, 0.0F};
               var faces = new ArrayList<Face>();
               var faceObject = object.getAsJsonObject("faces");

               for(Map.Entry<String, JsonElement> face : faceObject.entrySet()) {
                  var value = face.getValue().getAsJsonObject();
                  if (value.has("uv") && value.has("texture")) {
                     faces.add(new Face(face.getKey(), array(value, "uv")));
                  }
               }

               result.add(new Cube(object.get("name").getAsString(), from, to, origin, rotation, faces));
            }
         }
      } catch (Exception exception) {
         LogUtils.getLogger().error("Unable to load Surtur Blockbench model", exception);
      }

      // Without a "resolution" entry the size stays 64 by 64.
      return new Mesh(result, Math.max(1.0F, textureWidth), Math.max(1.0F, textureHeight));
   }

   /**
    * Array length follows the JSON array, so callers that index [0] to [2] or [0] to [3] rely on
    * the file holding that many numbers.
    */
   private static float[] array(final JsonObject object, final String key) {
      var a = object.getAsJsonArray(key);
      var v = new float[a.size()];

      for(int i = 0; i < a.size(); ++i) {
         v[i] = a.get(i).getAsFloat();
      }

      return v;
   }

   private record Mesh(List<Cube> cubes, float textureWidth, float textureHeight) {
   }

   /**
    * Coordinates and the origin are in Blockbench pixels; rotation is in degrees about the origin.
    */
   private record Cube(String name, float[] from, float[] to, float[] origin, float[] rotation, List<Face> faces) {
   }

   /**
    * Direction is the face key from the file; uv holds u0, v0, u1, v1 in texture pixels.
    */
   private record Face(String direction, float[] uv) {
   }
}
