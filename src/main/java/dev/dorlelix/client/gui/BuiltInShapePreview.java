package dev.dorlelix.client.gui;

import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeType;

import java.util.BitSet;

/**
 * Fills the 7x7x7 shape box with a preview of a built-in shape, using the server's rules for tunnel and staircase
 * lengths. Shapes longer than the box are clipped, with a note saying so.
 */
final class BuiltInShapePreview {

	/**
	 * @param editable whether the preview counts as an editable shape box; false for layer and column
	 */
	record Preview(BitSet cells, String note, boolean editable) {

		/** Editable by default. */
		Preview(BitSet cells, String note) {
			// The built-in shapes default to editable. Only LAYER and COLUMN pass false.
			this(cells, note, true);
		}
	}

	private BuiltInShapePreview() {
	}

	static Preview of(ShapeType type, ServerConfig rules) {
		BitSet cells = new BitSet(CustomShape.CELLS);
		int depth = CustomShape.SIZE;
		return switch (type) {
			// A square around the target block.
			case PLANE_3X3 -> {
				// Radius 1 gives a 3x3 square, radius 2 a 5x5 square, both on forward layer 0.
				square(cells, 1, 0);
				yield new Preview(cells, "Built-in 3x3 Patch");
			}
			case PLANE_5X5 -> {
				square(cells, 2, 0);
				yield new Preview(cells, "Built-in 5x5 Patch");
			}
			// Two 3x3 layers: the target layer and the one behind it.
			case CUBE_3X3X3 -> {
				square(cells, 1, 0);
				square(cells, 1, 1);
				yield new Preview(cells, "Built-in cube \u00b7 the real one also reaches one block towards you");
			}
			// Tunnels are clipped to the box depth; the note gives the real length.
			case TUNNEL_1X1 -> {
				// The length is clipped to the 7-deep box, while the note reports the configured
				// length.
				tunnel(cells, 1, rules, Math.min(depth, rules.tunnel1x1Length));
				yield new Preview(cells, tunnelNote("1x1 Tunnel", rules.tunnel1x1Length));
			}
			case TUNNEL_3X3 -> {
				tunnel(cells, 3, rules, Math.min(depth, rules.tunnel3x3Length));
				yield new Preview(cells, tunnelNote("3x3 Tunnel", rules.tunnel3x3Length));
			}
			// Staircases: two blocks per step, one step forward and one up or down each time.
			case STAIRCASE_UP -> {
				// The condition step + 1 <= 3 keeps the upper block inside the box. Steps 0..2
				// fill up 0..3 across forward 0..2.
				for (int step = 0; step + 1 <= 3 && step < rules.staircaseLength; step++) {
					set(cells, 0, step, step);
					set(cells, 0, step + 1, step);
				}
				yield new Preview(cells, "Built-in stairs \u00b7 " + rules.staircaseLength
						+ " steps, the box shows the first ones");
			}
			case STAIRCASE_DOWN -> {
				// Down stairs draw steps 0..3. Step 3 covers up -3 and -2 at forward 3.
				for (int step = 0; step <= 3 && step < rules.staircaseLength; step++) {
					set(cells, 0, -step, step);
					set(cells, 0, -step + 1, step);
				}
				yield new Preview(cells, "Built-in stairs \u00b7 " + rules.staircaseLength
						+ " steps, the box shows the first ones");
			}
			// Layer and column fill their plane or line across the whole box.
			case LAYER -> {
				for (int f = 0; f < depth; f++) {
					for (int r = -CustomShape.HALF; r <= CustomShape.HALF; r++) {
						set(cells, r, 0, f);
					}
				}
				yield new Preview(cells, "Layer \u00b7 matching blocks on this height only, as far as the vein goes",
						false);
			}
			case COLUMN -> {
				for (int u = -CustomShape.HALF; u <= CustomShape.HALF; u++) {
					set(cells, 0, u, 0);
				}
				yield new Preview(cells, "Column \u00b7 matching blocks straight up and down, as far as they go",
						false);
			}
			// Other shape types have no built-in preview and yield null, so callers must handle
			// null.
			default -> null;
		};
	}

	/** Names a tunnel, with a note only when the box clips the real length. */
	private static String tunnelNote(String name, int length) {
		// Only lengths above the 7-cell box depth get the clipping note.
		return length > 7
				? "Built-in " + name + " \u00b7 " + length + " deep, the box shows the first 7"
				: "Built-in " + name;
	}

	// --- shape-builder helpers (right/up/forward) ---

	/** A (2*radius+1)-square on the given forward layer, centred on the target block. */
	private static void square(BitSet cells, int radius, int forward) {
		for (int u = -radius; u <= radius; u++) {
			for (int r = -radius; r <= radius; r++) {
				set(cells, r, u, forward);
			}
		}
	}

	/**
	 * A square tunnel along forward. Sizes above 1 start at the target's height when anchored to the floor, otherwise
	 * they are centred on it.
	 */
	private static void tunnel(BitSet cells, int size, ServerConfig rules, int length) {
		// Size 3 gives half 1. Its rows run up 0..2 when anchored to the floor, or -1..1 when
		// centred. Size 1 is always the single row at up 0.
		int half = (size - 1) / 2;
		int low = size <= 1 ? 0 : rules.anchorToFloor() ? 0 : -half;
		for (int f = 0; f < length; f++) {
			for (int u = low; u < low + size; u++) {
				for (int r = -half; r <= half; r++) {
					set(cells, r, u, f);
				}
			}
		}
	}

	private static void set(BitSet cells, int right, int up, int forward) {
		// Cells outside the box are dropped silently, which is what clips the long shapes.
		if (CustomShape.inBox(right, up, forward)) {
			cells.set(CustomShape.index(right, up, forward));
		}
	}
}
