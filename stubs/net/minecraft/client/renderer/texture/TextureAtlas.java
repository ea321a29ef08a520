// Stand-in for Minecraft's TextureAtlas: stitches sprites into a grid of equal cells, the missing
// sprite minecraft:missingno first.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.renderer.v1.sprite.FabricTextureAtlas;
import net.fabricmc.fabric.api.client.renderer.v1.sprite.SpriteFinder;
import net.minecraft.resources.Identifier;

public class TextureAtlas implements FabricTextureAtlas {
    public static final Identifier MISSING = Identifier.fromNamespaceAndPath("minecraft", "missingno");
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(Identifier location, Collection<Identifier> names) {
        this.location = location;
        List<Identifier> all = new ArrayList<>(List.of(MISSING));
        all.addAll(names);
        // Minecraft packs sprites by their pixel size; here each sprite takes one equal cell. For
        // example, four names plus missingno give 3 columns and 2 rows, so each cell is 1/3 wide
        // and 1/2 high.
        int columns = (int) Math.ceil(Math.sqrt(all.size()));
        int rows = (all.size() + columns - 1) / columns;
        for (int i = 0; i < all.size(); i++) {
            float u = (float) (i % columns) / columns, v = (float) (i / columns) / rows;
            sprites.put(all.get(i), new TextureAtlasSprite(all.get(i), u, v, u + 1f / columns, v + 1f / rows));
        }
    }

    public Identifier location() { return location; }
    public Collection<TextureAtlasSprite> sprites() { return sprites.values(); }

    public TextureAtlasSprite getSprite(Identifier id) {
        return sprites.getOrDefault(id, sprites.get(MISSING));
    }

    /** The sprite whose rectangle holds the quad's UV centre. */
    @Override
    public SpriteFinder spriteFinder() {
        return quad -> {
            float u = 0, v = 0;
            for (int i = 0; i < 4; i++) {
                u += quad.u(i) / 4;
                v += quad.v(i) / 4;
            }
            for (TextureAtlasSprite sprite : sprites.values()) {
                if (u >= sprite.getU0() && u < sprite.getU1() && v >= sprite.getV0() && v < sprite.getV1()) return sprite;
            }
            return sprites.get(MISSING);
        };
    }
}
