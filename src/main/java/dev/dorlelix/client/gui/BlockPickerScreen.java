package dev.dorlelix.client.gui;

import dev.dorlelix.shape.BlockMatcher;
import dev.dorlelix.shape.ToolFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.lwjgl.glfw.GLFW;

/**
 * A picker for a block or item list: the registry as a scrollable, searchable list - icon, name, id and a state
 * button per row - so an entry is added or removed by finding it and clicking the row. Each row shows whether it is
 * {@code Listed}, matched {@code Via pattern} (a {@code *} entry already matches it), or neither.
 * <p>
 * When the list is not editable every toggle is disabled.
 */
public final class BlockPickerScreen extends Screen {

	/**
	 * Layout in screen pixels: the search row spans 56..74, and the list starts 8 below it at 82
	 * (56 + 18 + 8).
	 */
	private static final int HEADER_H = 48;
	private static final int SEARCH_Y = 56;
	private static final int SEARCH_H = 18;
	private static final int LIST_TOP = 82;
	private static final int ROW_H = 22;
	private static final int STATE_W = 78;
	private static final int FILTER_W = 84;

	private enum State { LISTED, PATTERN, NONE }

	/**
	 * fromRegistry is true for registry rows and false for list entries pinned because they match no
	 * registry id. search is the lowercased "name id" text the query is matched against.
	 */
	private record Entry(String id, String name, String search, ItemStack icon, boolean fromRegistry) { }

	private final Screen parent;
	private final String listName;
	private final List<String> entries;
	private final boolean editable;
	private final boolean items;
	/** Restore-to-defaults source - blocks or items, whichever this picker edits. */
	private final Supplier<List<String>> defaults;

	private String status = "";
	private int statusColor = 0xFFAAAAAA;

	private final List<Entry> all = new ArrayList<>();
	private List<Entry> shown = new ArrayList<>();
	private EditBox searchBox;
	private boolean onlyListed;
	private double scrollY;
	private boolean draggingScrollbar;

	public BlockPickerScreen(Screen parent, String listName, List<String> entries, boolean editable,
							 boolean items, Supplier<List<String>> defaults) {
		super(DorleLixConfigScreen.text("DorleLix " + listName));
		this.parent = parent;
		this.listName = listName;
		this.entries = entries;
		this.editable = editable;
		this.items = items;
		this.defaults = defaults;
		if (items) {
			collectItems();
		} else {
			collectBlocks();
		}
	}

	/**
	 * Every non-air block, vanilla ones first, then alphabetical by namespace and name. Entries the list already holds
	 * that are not registered blocks (patterns, unknown ids) are pinned to the very top, so nothing already in the list
	 * is unreachable from a screen that edits the list.
	 */
	private void collectBlocks() {
		Set<String> known = new HashSet<>();
		DefaultedRegistry<Block> registry = BuiltInRegistries.BLOCK;
		for (Block block : registry) {
			Identifier key = registry.getKey(block);
			if (key == null) continue;
			String id = key.toString();
			// The three air variants are skipped. The item list offers the empty hand through its
			// own row instead.
			if (id.equals("minecraft:air") || id.equals("minecraft:cave_air") || id.equals("minecraft:void_air")) continue;
			String name = block.getName().getString();
			ItemStack icon = new ItemStack(block.asItem());
			all.add(new Entry(id, name, (name + " " + id).toLowerCase(Locale.ROOT), icon, true));
			known.add(id);
		}
		// false sorts before true, so vanilla ids come first. Registry ids always contain ':', so
		// the namespace substring cannot fail.
		all.sort(Comparator.<Entry, Boolean>comparing(entry -> !entry.id.startsWith("minecraft:"))
				.thenComparing(entry -> entry.id.substring(0, entry.id.indexOf(':')))
				.thenComparing(entry -> entry.name.toLowerCase(Locale.ROOT)));

		List<Entry> extra = new ArrayList<>();
		for (String entry : entries) {
			// Trimmed and lowercased only for the lookup. A bare "stone" is found through the
			// "minecraft:" prefix and so is not pinned as unknown.
			String id = entry == null ? "" : entry.trim().toLowerCase(Locale.ROOT);
			if (id.isEmpty() || known.contains(id) || known.contains("minecraft:" + id)) continue;
			// The row keeps the raw list string as its id, so exact() can match and remove that
			// same string later.
			extra.add(new Entry(entry, entry.contains("*") ? "Pattern" : "Unknown block", id, ItemStack.EMPTY, false));
		}
		// Pinned rows go ahead of every registry row, in the order they appear in the list.
		all.addAll(0, extra);
	}

	/**
	 * The tool list's rows: every item in the registry (damageable ones first, then vanilla before modded) plus the
	 * empty hand, so {@code minecraft:air} stays toggleable. Unregistered list entries are pinned to the top.
	 */
	private void collectItems() {
		Set<String> known = new HashSet<>();
		DefaultedRegistry<Item> registry = BuiltInRegistries.ITEM;
		for (Item item : registry) {
			Identifier key = registry.getKey(item);
			if (key == null) continue;
			String id = key.toString();
			if (id.equals("minecraft:air")) continue;
			ItemStack icon = new ItemStack(item);
			String name = icon.getHoverName().getString();
			all.add(new Entry(id, name, (name + " " + id).toLowerCase(Locale.ROOT), icon, true));
			known.add(id);
		}
		// Damageable items sort first (false before true), then the same vanilla-first ordering as
		// the block list.
		all.sort(Comparator.<Entry, Boolean>comparing(entry -> !entry.icon.isDamageableItem())
				.thenComparing(entry -> !entry.id.startsWith("minecraft:"))
				.thenComparing(entry -> entry.id.substring(0, entry.id.indexOf(':')))
				.thenComparing(entry -> entry.name.toLowerCase(Locale.ROOT)));
		// The empty hand goes ahead of the registry items.
		all.add(0, new Entry("minecraft:air", "Empty hand", "empty hand air minecraft:air", ItemStack.EMPTY, true));
		// Registering air here stops a listed "minecraft:air" or "air" from also being pinned as
		// unknown.
		known.add("minecraft:air");

		List<Entry> extra = new ArrayList<>();
		for (String entry : entries) {
			String id = entry == null ? "" : entry.trim().toLowerCase(Locale.ROOT);
			if (id.isEmpty() || known.contains(id) || known.contains("minecraft:" + id)) continue;
			extra.add(new Entry(entry, entry.contains("*") ? "Pattern" : "Unknown item", id, ItemStack.EMPTY, false));
		}
		all.addAll(0, extra);
	}

	@Override
	protected void init() {
		int listW = listWidth();
		int listX = (width - listW) / 2;
		// init() runs again on resize, so the typed query is carried over to the new box.
		String previous = searchBox != null ? searchBox.getValue() : "";
		searchBox = new EditBox(font, listX + 1, SEARCH_Y + 1, listW - FILTER_W - 8, SEARCH_H - 2,
				DorleLixConfigScreen.text("Search"));
		searchBox.setMaxLength(100);
		searchBox.setValue(previous);
		// Every edit re-runs the filter, so the list follows each keystroke.
		searchBox.setResponder(value -> refilter());
		searchBox.setHint(DorleLixConfigScreen.text(
				"Search name, id or @mod").copy().withStyle(ChatFormatting.DARK_GRAY));
		addWidget(searchBox);
		setFocused(searchBox);
		searchBox.setFocused(true);
		refilter();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private int listWidth() {
		return Math.min(460, width - 48);
	}

	private int viewportBottom() {
		return height - 36;
	}

	/**
	 * Applies the search string and the listed-only filter. A leading {@code @mod} restricts to one namespace, anything
	 * else matches against the lowercased blob of name and id.
	 */
	private void refilter() {
		// "@create stone" gives mod "create:" and query "stone". "@create" alone shows the whole
		// namespace.
		String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
		String mod = null;
		if (query.startsWith("@")) {
			int space = query.indexOf(' ');
			mod = (space < 0 ? query.substring(1) : query.substring(1, space)) + ":";
			query = space < 0 ? "" : query.substring(space + 1).trim();
		}
		List<Entry> out = new ArrayList<>();
		for (Entry entry : all) {
			// Pinned rows are matched on their raw list string, so "@mod" finds them only if that
			// string starts with the prefix.
			if (mod != null && !entry.id.toLowerCase(Locale.ROOT).startsWith(mod)) continue;
			if (!query.isEmpty() && !entry.search.contains(query)) continue;
			// Listed-only keeps pattern-matched rows as well, because only NONE is dropped.
			if (onlyListed && state(entry) == State.NONE) continue;
			out.add(entry);
		}
		shown = out;
		// The filtered list can be shorter than before, so the offset is clamped to the new
		// maximum.
		clampScroll();
	}

	private State state(Entry entry) {
		boolean pattern = false;
		for (String listed : entries) {
			if (listed == null) continue;
			// An exact entry wins even after a pattern has matched, so LISTED always outranks
			// PATTERN.
			if (exact(listed, entry)) return State.LISTED;
			// Patterns only count for registry rows.
			if (listed.contains("*") && entry.fromRegistry && BlockMatcher.matchesFilter(listed, entry.id)) pattern = true;
		}
		return pattern ? State.PATTERN : State.NONE;
	}

	/**
	 * Whether a list entry would make this row Listed: an equal string for unregistered rows, a non-wildcard match for
	 * registry rows.
	 */
	private static boolean exact(String listed, Entry entry) {
		// Pinned rows compare by plain string equality, so a pattern row toggles only that exact
		// pattern.
		if (!entry.fromRegistry) return listed.equals(entry.id);
		return !listed.contains("*") && BlockMatcher.matchesFilter(listed, entry.id);
	}

	/** Removes every entry that lists this row exactly, or adds the row's id. */
	private void toggle(Entry entry) {
		if (state(entry) == State.LISTED) {
			// Every entry that exact() accepts is removed, so duplicates do not leave the row
			// still listed.
			entries.removeIf(listed -> listed != null && exact(listed, entry));
		} else {
			// On a pattern-matched row this adds the exact id, which moves the row to LISTED.
			entries.add(entry.id);
		}
		// In listed-only mode a removed row must disappear, so the filter is applied again.
		if (onlyListed) refilter();
	}

	// --- scrolling ---

	private int maxScroll() {
		int viewportH = viewportBottom() - LIST_TOP;
		// Example: height 300 gives a viewport of 264 - 82 = 182. Twenty rows are 440 px tall, so
		// the maximum scroll is 258.
		return Math.max(0, shown.size() * ROW_H - viewportH);
	}

	private void clampScroll() {
		scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
	}

	private void scrollBy(double delta) {
		// One wheel notch moves two rows (44 px). A positive delta scrolls toward the top.
		scrollY -= delta * ROW_H * 2.0;
		clampScroll();
	}

	private void dragScrollbar(double mouseY) {
		int viewportH = viewportBottom() - LIST_TOP;
		int total = shown.size() * ROW_H;
		// The thumb is proportional to the visible fraction, with a minimum of 24. With 182 of 440
		// visible it is 75 px. Math.max(1, total) keeps an empty list from dividing by zero.
		int thumbH = Math.max(24, (int) ((double) viewportH * viewportH / Math.max(1, total)));
		// The thumb centre follows the pointer. Values beyond 0..1 are left to clampScroll().
		double progress = (mouseY - LIST_TOP - thumbH / 2.0) / Math.max(1, viewportH - thumbH);
		scrollY = progress * maxScroll();
		clampScroll();
	}

	private boolean click(double mouseX, double mouseY) {
		int listW = listWidth();
		int listX = (width - listW) / 2;
		// This hit test must use the same geometry as the footer drawn in renderScreen(), or
		// clicks will land on the wrong button.
		List<FooterButton> footer = footerButtons();
		int bw = footerWidth(footer.size());
		int bx = (width - (bw * footer.size() + 6 * (footer.size() - 1))) / 2;
		int by = height - 27;
		if (mouseY >= by && mouseY < by + 20) {
			for (FooterButton button : footer) {
				if (mouseX >= bx && mouseX < bx + bw) {
					if (button.enabled) {
						DorleLixConfigScreen.playClickSound();
						button.action.run();
					}
					// A click on a disabled button is still consumed, so it never reaches the rows
					// behind it.
					return true;
				}
				bx += bw + 6;
			}
		}
		// The filter toggle.
		int filterX = listX + listW - FILTER_W;
		if (mouseY >= SEARCH_Y && mouseY < SEARCH_Y + SEARCH_H && mouseX >= filterX && mouseX < filterX + FILTER_W) {
			onlyListed = !onlyListed;
			// Switching the filter changes which rows exist, so the view restarts at the top.
			scrollY = 0;
			refilter();
			DorleLixConfigScreen.playClickSound();
			return true;
		}
		// Scrollbar grab.
		if (maxScroll() > 0) {
			int scrollbarX = listX + listW + 6;
			// The hit zone is 8 px wide, 2 px wider than the drawn bar.
			if (mouseX >= scrollbarX && mouseX <= scrollbarX + 8 && mouseY >= LIST_TOP && mouseY <= viewportBottom()) {
				draggingScrollbar = true;
				dragScrollbar(mouseY);
				return true;
			}
		}
		// Rows scrolled under the header or footer are not clickable.
		if (mouseY < LIST_TOP || mouseY >= viewportBottom() || mouseX < listX || mouseX > listX + listW) return false;
		// Example: with scrollY 30, a click at y 100 gives (100 - 82 + 30) / 22 = row 2.
		int index = (int) ((mouseY - LIST_TOP + scrollY) / ROW_H);
		if (index < 0 || index >= shown.size()) return false;
		// Read-only lists still consume the click, but nothing is toggled.
		if (editable) {
			toggle(shown.get(index));
			DorleLixConfigScreen.playClickSound();
		}
		return true;
	}

	// --- footer ---

	private record FooterButton(String label, int color, boolean enabled, Runnable action) { }

	/**
	 * The id of what is currently held: the main-hand item for the tool list, the held block for the block lists.
	 * Null when there is nothing to add.
	 */
	private String heldId() {
		if (items) {
			Minecraft minecraft = Minecraft.getInstance();
			// player is null outside a world, which leaves "Add held" disabled.
			return minecraft.player == null ? null : ToolFilter.idOf(minecraft.player.getMainHandItem());
		}
		return DorleLixConfigScreen.getHeldBlockId();
	}

	private List<FooterButton> footerButtons() {
		List<FooterButton> out = new ArrayList<>();
		String held = heldId();
		String thing = items ? "tool" : "block";
		if (editable) {
			// "Add held" in green, or red "Remove held" when the held id is already in the list.
			// Matched as a row is, so an entry without a namespace counts too.
			boolean listed = held != null && entries.stream().anyMatch(e -> e != null && !e.contains("*") && BlockMatcher.matchesFilter(e, held));
			out.add(new FooterButton(listed ? "Remove held " + thing : "Add held " + thing,
					listed ? 0xFFFF5555 : 0xFF55FF55, held != null, () -> {
				if (listed) {
					entries.removeIf(e -> e != null && !e.contains("*") && BlockMatcher.matchesFilter(e, held));
					setStatus("Removed " + held, 0xFFFF7777);
				} else {
					entries.add(held);
					setStatus("Added " + held, 0xFF55FF55);
				}
				refilter();
			}));
			if (defaults != null) {
				out.add(new FooterButton("Reset defaults", 0xFFFFAA00, true, () -> {
					entries.clear();
					// The list is emptied first and then refilled from the supplier, so no entry
					// survives a reset.
					entries.addAll(defaults.get());
					setStatus("Reset to the default list", 0xFFFFAA00);
					refilter();
				}));
			}
			// Clearing an already empty list is disabled.
			out.add(new FooterButton("Clear list", 0xFFFF5555, !entries.isEmpty(), () -> {
				entries.clear();
				setStatus("List cleared", 0xFFFF7777);
				refilter();
			}));
		}
		out.add(new FooterButton("Done", 0xFFFFFFFF, true, this::close));
		return out;
	}

	/** Every button one width, the row fitted to the panel so nothing is ever clipped off an edge. */
	private int footerWidth(int count) {
		// Example: width 400 with 4 buttons gives (376 - 18) / 4 = 89 px each, below the 140 cap.
		return Math.min(140, (Math.min(460, width - 24) - 6 * (count - 1)) / count);
	}

	private void setStatus(String message, int color) {
		status = message;
		statusColor = color;
	}

	private void close() {
		Minecraft.getInstance().gui.setScreen(parent);
	}

	// --- input ---

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only button 0 after normalising reaches click(). Every other button goes to the default
		// handling.
		if (MouseButtons.normalize(event.button()) == MouseButtons.LEFT && click(event.x(), event.y())) return true;
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Any release ends a scrollbar drag, whichever button was pressed.
		draggingScrollbar = false;
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (draggingScrollbar) {
			dragScrollbar(event.y());
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == GLFW.GLFW_KEY_ESCAPE) { // ESC returns to the parent screen.
			close();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Every scroll is consumed wherever the pointer is, and only the vertical amount is used.
		scrollBy(scrollY);
		return true;
	}

	// --- rendering ---

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		renderScreen(graphics, mouseX, mouseY);
		// The search field is drawn last, over the painted chrome.
		searchBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	private void renderScreen(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		Font font = this.font;
		int listW = listWidth();
		int listX = (width - listW) / 2;
		int bottom = viewportBottom();

		DorleLixConfigScreen.fillRect(graphics, 0, 0, width, height, 0xD0101014);

		// Rows, clipped to the viewport.
		clampScroll();
		DorleLixConfigScreen.enableScissor(graphics, listX - 4, LIST_TOP, listX + listW + 4, bottom);
		// Drawing starts at the first row that can be visible and stops once a row's top passes
		// the viewport bottom.
		int first = (int) (scrollY / ROW_H);
		for (int i = first; i < shown.size(); i++) {
			int y = (int) (LIST_TOP + i * ROW_H - scrollY);
			if (y > bottom) break;
			renderRow(graphics, font, shown.get(i), listX, y, listW, mouseX, mouseY, bottom);
		}
		if (shown.isEmpty()) {
			DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(
					onlyListed ? "Nothing in the " + listName.toLowerCase(Locale.ROOT) + " yet"
							: items ? "No item matches" : "No block matches")
					.copy().withStyle(ChatFormatting.GRAY), width / 2, LIST_TOP + 12, 0xFFAAAAAA);
		}
		DorleLixConfigScreen.disableScissor(graphics);

		// Scrollbar.
		int maxScroll = maxScroll();
		if (maxScroll > 0) {
			int viewportH = bottom - LIST_TOP;
			int thumbH = Math.max(24, (int) ((double) viewportH * viewportH / (shown.size() * ROW_H)));
			// Example: scrollY 129 of 258 with a 75 px thumb puts the thumb top at 82 + 129 * 107
			// / 258 = 135.
			int thumbY = LIST_TOP + (int) (scrollY * (viewportH - thumbH) / maxScroll);
			int scrollbarX = listX + listW + 6;
			DorleLixConfigScreen.fillRect(graphics, scrollbarX, LIST_TOP, scrollbarX + 6, bottom, 0xFF000000);
			DorleLixConfigScreen.fillRect(graphics, scrollbarX, thumbY, scrollbarX + 6, thumbY + thumbH,
					draggingScrollbar ? 0xFFC0C0C0 : 0xFF888888);
		}

		// Header: title, subline and the search row chrome.
		DorleLixConfigScreen.fillRect(graphics, 0, 0, width, HEADER_H, 0xFA141418);
		DorleLixConfigScreen.fillRect(graphics, 0, HEADER_H - 2, width, HEADER_H - 1, 0xFF35353D);
		DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(listName).copy()
				.withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
				width / 2, 10, 0xFFFFFFFF);
		String subtitle = editable
				? entries.size() + " entries \u00b7 " + shown.size() + " shown \u00b7 click "
						+ (items ? "an item" : "a block") + " to add or remove it"
				: "Read-only \u00b7 set by the server \u00b7 " + entries.size() + " entries";
		DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(subtitle).copy()
				.withStyle(editable ? ChatFormatting.GRAY : ChatFormatting.GOLD),
				width / 2, 28, editable ? 0xFFAAAAAA : 0xFFFFAA00);

		// Search field is a real widget (extractRenderState); the filter toggle is painted in its vanilla look.
		DorleLixConfigScreen.fillRect(graphics, listX, SEARCH_Y, listX + listW - FILTER_W - 6, SEARCH_Y + SEARCH_H, 0xFFA0A0A0);
		DorleLixConfigScreen.fillRect(graphics, listX + 1, SEARCH_Y + 1, listX + listW - FILTER_W - 7, SEARCH_Y + SEARCH_H - 1, 0xFF000000);
		int filterX = listX + listW - FILTER_W;
		boolean hoverFilter = mouseX >= filterX && mouseX < filterX + FILTER_W
				&& mouseY >= SEARCH_Y && mouseY < SEARCH_Y + SEARCH_H;
		DorleLixConfigScreen.renderVanillaButton(graphics, font, filterX, SEARCH_Y, FILTER_W, SEARCH_H,
				onlyListed ? "Listed only" : items ? "All items" : "All blocks", hoverFilter, true,
				onlyListed ? 0xFF55FF55 : 0xFFFFFFFF, 0);

		// Footer.
		DorleLixConfigScreen.fillRect(graphics, 0, height - 34, width, height, 0xFA141418);
		DorleLixConfigScreen.fillRect(graphics, 0, height - 33, width, height - 32, 0xFF35353D);
		List<FooterButton> footer = footerButtons();
		int bw = footerWidth(footer.size());
		int bx = (width - (bw * footer.size() + 6 * (footer.size() - 1))) / 2;
		int by = height - 27;
		for (FooterButton button : footer) {
			boolean hover = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + 20;
			DorleLixConfigScreen.renderVanillaButton(graphics, font, bx, by, bw, 20, button.label,
					hover && button.enabled, button.enabled, button.color, 0);
			bx += bw + 6;
		}
		// The status line sits at y 38, between the subtitle and the search row.
		if (!status.isEmpty()) {
			DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(status),
					width / 2, HEADER_H - 10, statusColor);
		}
	}

	private void renderRow(GuiGraphicsExtractor graphics, Font font, Entry entry, int x, int y, int w,
						   int mouseX, int mouseY, int bottom) {
		State state = state(entry);
		// Hover also requires the pointer to be inside the viewport, so a clipped row does not
		// highlight from under the header or footer.
		boolean hover = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY < y + ROW_H && mouseY >= LIST_TOP && mouseY < bottom;
		if (state == State.LISTED) DorleLixConfigScreen.fillRect(graphics, x, y, x + w, y + ROW_H - 1, 0x2255FF55);
		if (hover) DorleLixConfigScreen.fillRect(graphics, x, y, x + w, y + ROW_H - 1, 0x18FFFFFF);
		// Icon slot.
		DorleLixConfigScreen.fillRect(graphics, x + 2, y + 2, x + 2 + 18, y + 2 + 18, 0xFF2A2A30);
		if (!entry.icon.isEmpty()) {
			drawIcon(graphics, entry.icon, x + 2 + 1, y + 2 + 1);
		} else {
			// "?" marks a registry row without an icon, such as the empty hand. "*" marks a pinned
			// row.
			DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(entry.fromRegistry ? "?" : "*"),
					x + 11, y + 6 + 1, 0xFF888888);
		}
		// Texts, trimmed to the space the state button leaves.
		int textW = w - STATE_W - 32;
		DorleLixConfigScreen.drawText(graphics, font, DorleLixConfigScreen.text(trim(font, entry.name, textW)), x + 26, y + 2, 0xFFFFFFFF);
		DorleLixConfigScreen.drawText(graphics, font, DorleLixConfigScreen.text(trim(font, entry.id, textW)).copy()
				.withStyle(ChatFormatting.DARK_GRAY), x + 26, y + 12, 0xFF808080);
		// State button.
		String label;
		int labelColor;
		switch (state) {
			case LISTED -> {
				label = "Listed";
				labelColor = 0xFF55FF55;
			}
			case PATTERN -> {
				label = "Via pattern";
				labelColor = 0xFFFFAA00;
			}
			default -> {
				label = editable ? "+ Add" : "-";
				labelColor = 0xFFAAAAAA;
			}
		}
		if (editable && hover && state == State.LISTED) {
			label = "- Remove";
			labelColor = 0xFFFF5555;
		}
		DorleLixConfigScreen.renderVanillaButton(graphics, font, x + w - STATE_W, y + 2, STATE_W, 18,
				label, hover && editable, editable || state != State.NONE, labelColor, 0);
	}

	/** Draws the stack as a real item. */
	private static void drawIcon(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
		graphics.item(stack, x, y);
	}

	private static String trim(Font font, String value, int width) {
		if (font.width(value) <= width) return value;
		String ellipsis = "...";
		int end = value.length();
		while (end > 0 && font.width(value.substring(0, end)) + font.width(ellipsis) > width) --end;
		return value.substring(0, end) + ellipsis;
	}
}
