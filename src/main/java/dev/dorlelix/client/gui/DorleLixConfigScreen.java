/*
 * Builds and runs the mod's configuration screen. The constructor copies the current server rules
 * and client settings into editable fields; each frame renderScreen draws the active tab's rows
 * from those fields, and handleMouseClick hit-tests the same geometry to flip or step them.
 * Gameplay, Filters and Enchant edit server rules, Client & Visuals edits local settings, and the
 * Shapes tab calls ShapeAdmin on each click instead of waiting for Save. Save & Apply always saves
 * the client settings. With permission, it then either copies the rules into the host's config and
 * pushes them to every player, or sends one command per changed rule.
 */
package dev.dorlelix.client.gui;

import dev.dorlelix.client.ShapeAdmin;
import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.config.ClientConfig;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.enchant.DeepHarvestPack;
import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * All DorleLix options in one screen, with custom drawn tabs, rows and scrolling.
 * <ul>
 *   <li><b>Gameplay &amp; Rules:</b> server rules, each locked when it cannot be changed.</li>
 *   <li><b>Filters:</b> which blocks are mined and which tools may start it.</li>
 *   <li><b>Enchant:</b> the Deep Harvest enchantment.</li>
 *   <li><b>Client &amp; Visuals:</b> personalised options for the local client.</li>
 *   <li><b>Shapes:</b> Shape filter &amp; list management.</li>
 * </ul>
 */
public final class DorleLixConfigScreen extends Screen {

    /**
     * The screen restored by closeScreen, whether after Escape, Done or Save & Apply.
     */
    private final Screen parent;
    /** Whether this player may change the server rules: the host, or a player allowed to manage the server. */
    private final boolean canEditRules;
    /** Whether this client hosts the world, where rules are saved directly. */
    private final boolean isHost;
    /**
     * A tab id, not a position: 0 Gameplay, 1 Filters, 2 Client & Visuals, 3 Shapes, 4 Enchant,
     * while TAB_ORDER decides where each is drawn. Rendering, hit-testing and content height all
     * branch on this id.
     */
    private int activeTab = 0;
    /**
     * Pixels the rows are shifted up, kept within 0..maxScroll; renderScreen and handleMouseClick
     * clamp it again because a resize or a shorter tab can leave it beyond the new maximum.
     */
    private double scrollY = 0.0;
    /**
     * Set when a press lands on the scrollbar column and cleared on any left or right release;
     * while set, mouseDragged sends the cursor's y to handleScrollDrag instead of the base screen.
     */
    private boolean isDraggingScrollbar = false;

    // ----- Edits, applied on "Save & Apply" -----

    private boolean dropAtPlayer;
    /**
     * Together with dropAtPlayer this holds three drop modes; dropLocationLabel lets dropAtPlayer
     * win when both are set, and cycleDropLocation never turns both on itself.
     */
    private boolean dropAtOrigin;
    private boolean stripLogs;
    private boolean hungerCost;
    /**
     * Moved along HUNGER_STEPS; 0.1 reads as "1 per 10 blocks" in the row description.
     */
    private double hungerPerBlock;
    private boolean scaleBreakTime;
    /**
     * Fraction of the normal break time each extra block adds; 0.05 shows as +5% and as 64 blocks
     * taking 4.2x as long.
     */
    private double breakTimePerBlock;
    /**
     * Flat seconds each block adds; 0.5 is shown as a 31.5s total for 64 blocks.
     */
    private double breakSecondsPerBlock;
    /**
     * Cap for the vein-style modes, and the base the enchantment level percentages are shown
     * against.
     */
    private int maxBlocks;
    private int maxShapeBlocks;
    private int maxDistance;
    private int tunnel1x1Length;
    private int tunnel3x3Length;
    private int staircaseLength;

    /**
     * One of off, standard or custom as cycled by the Tool Hunger row; any other value is cycled
     * to off and described like off by toolHungerDesc.
     */
    private String toolHungerMode;
    /**
     * Editable copy of the per-tool factors; ToolHungerScreen receives this map, and on a remote
     * server it is compared key by key when saving.
     */
    private Map<String, Double> toolHungerFactors;

    // ----- "Deep Harvest" -----

    private boolean enchantRequired;
    /**
     * Replaced by the rename prompt's callback; on a remote server it is sent as typed, without
     * the lower-casing sendRule applies to other values.
     */
    private String enchantName;
    /** The editable item list (exact id, {@code *_pattern} or {@code #tag}). */
    private List<String> enchantItems;
    private boolean enchantInTable;
    private boolean enchantFromVillagers;
    private boolean enchantInLoot;
    /** The three levels, as a percentage of {@code maxBlocks}/{@code maxShapeBlocks}. */
    private int[] enchantLevels;

    /**
     * Button of the latest press, normalised by MouseButtons; a right click on a stepper always
     * steps down.
     */
    private int clickButton = MouseButtons.LEFT; // Current mouse button
    /** The hint under the cursor this frame, e.g. who can change a greyed-out control. */
    private String hoverHint;

    /**
     * Also gates the Keep Durability row, which stays locked while this is off.
     */
    private boolean preventToolBreak;
    /**
     * Stepped through KEEP_STEPS.
     */
    private int keepDurability;
    private boolean requireCorrectTool;
    private boolean requireToolInHand;
    private boolean veinIncludeDiagonals;
    private boolean allowInCreative;
    /**
     * Cycled grouped, strict, any, then back; any other stored value restarts at grouped.
     */
    private String veinMatchMode;
    /**
     * Toggled between floor and center; anything other than center becomes center on the next
     * click.
     */
    private String tunnelAnchor;

    // ----- Filter & list settings -----

    private String blockFilterMode;
    /**
     * Both lists are kept and saved; the filter mode only picks which one the Block List row
     * opens.
     */
    private List<String> blockBlacklist;
    private List<String> blockWhitelist;

    /**
     * Uses the same three values as FILTER_MODES; a null in the rules becomes none here.
     */
    private String toolFilterMode;
    private List<String> toolBlacklist;
    private List<String> toolWhitelist;

    // ----- Client & Visuals settings -----

    private boolean showHud;
    private boolean hudCompactList;
    private boolean requireSneakToCycle;

    private boolean renderOutline;
    private boolean renderFill;
    private boolean renderThroughBlocks;
    private boolean fillWithShaders;
    /**
     * A hex string, usually one of COLOR_PRESETS; the colour row cycles the presets and
     * parseHexColor turns it into the chip colour.
     */
    private String outlineColor;

    /**
     * Snapshots every setting into this screen's fields, so clicks change only local state until
     * Save & Apply; the lists and the factor map are copied for the same reason.
     */
    public DorleLixConfigScreen(Screen parent) {
        super(text("DorleLix Configuration"));
        this.parent = parent;
        final Minecraft mc = Minecraft.getInstance();
        // Decided once per screen; applyAndSave relies on it to choose between saving locally and
        // sending commands.
        this.isHost = mc.getSingleplayerServer() != null;
        this.canEditRules = isHost || DorleLixClient.canManageServer();
        this.activeTab = 0;

        final ServerConfig rules = DorleLixConfig.rules();
        dropAtPlayer         = rules.dropAtPlayer;
        dropAtOrigin         = rules.dropAtOrigin;
        stripLogs            = rules.stripLogs;
        hungerCost           = rules.hungerCost;
        hungerPerBlock       = rules.hungerPerBlock;
        scaleBreakTime       = rules.scaleBreakTime;
        breakTimePerBlock    = rules.breakTimePerBlock;
        breakSecondsPerBlock = rules.breakSecondsPerBlock;
        maxBlocks            = rules.maxBlocks;
        maxShapeBlocks       = rules.maxShapeBlocks;
        maxDistance          = rules.maxDistance;
        tunnel1x1Length      = rules.tunnel1x1Length;
        tunnel3x3Length      = rules.tunnel3x3Length;
        staircaseLength      = rules.staircaseLength;

        toolHungerMode    = rules.toolHungerMode;
        toolHungerFactors = new LinkedHashMap<>(rules.toolHungerFactors);

        enchantRequired      = rules.enchantRequired;
        enchantName          = rules.enchantName;
        enchantItems         = new ArrayList<>(rules.enchantItems);
        enchantInTable       = rules.enchantInTable;
        enchantFromVillagers = rules.enchantFromVillagers;
        enchantInLoot        = rules.enchantInLoot;
        // Needs rules.enchantLevelPercent to hold at least ENCHANT_MAX_LEVEL entries, since get(i)
        // throws otherwise.
        enchantLevels        = new int[ServerConfig.ENCHANT_MAX_LEVEL];
        for (int i = 0; i < enchantLevels.length; i++) {
            enchantLevels[i] = rules.enchantLevelPercent.get(i);
        }
        preventToolBreak     = rules.preventToolBreak;
        keepDurability       = rules.keepDurability;
        requireCorrectTool   = rules.requireCorrectTool;
        requireToolInHand    = rules.requireToolInHand;
        veinIncludeDiagonals = rules.veinIncludeDiagonals;
        allowInCreative      = rules.allowInCreative;
        veinMatchMode        = rules.veinMatchMode;
        tunnelAnchor         = rules.tunnelAnchor;

        // Lists are stored as (possibly null) string lists, so we always clone non-null variants
        blockFilterMode = rules.blockFilterMode != null ? rules.blockFilterMode : "blacklist";
        // A missing block blacklist falls back to the built-in defaults, while every other missing
        // list starts empty.
        blockBlacklist  = new ArrayList<>(rules.blockBlacklist != null ? rules.blockBlacklist : ServerConfig.defaultBlacklist());
        blockWhitelist  = new ArrayList<>(rules.blockWhitelist != null ? rules.blockWhitelist : Collections.emptyList());
        
        toolFilterMode = rules.toolFilterMode != null ? rules.toolFilterMode : "none";
        toolBlacklist  = new ArrayList<>(rules.toolBlacklist != null ? rules.toolBlacklist : Collections.emptyList());
        toolWhitelist  = new ArrayList<>(rules.toolWhitelist != null ? rules.toolWhitelist : Collections.emptyList());

        final ClientConfig client = DorleLixConfig.client();
        showHud              = client.showHud;
        hudCompactList       = client.hudCompactList;
        requireSneakToCycle  = client.requireSneakToCycle;
        renderOutline        = client.renderOutline;
        renderFill           = client.renderFill;
        renderThroughBlocks  = client.renderThroughBlocks;
        fillWithShaders      = client.fillWithShaders;
        // The first colour preset stands in for an unset colour.
        outlineColor         = client.outlineColor != null ? client.outlineColor : "#4DD9FF";
    }

    /**
     * Shorthand for every literal label in this screen and its static helpers.
     */
    static Component text(final String text) {
        return Component.literal(text);
    }

    /**
     * Returning false leaves the game running behind the screen in singleplayer.
     */
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The per-frame entry point; all drawing happens in renderScreen.
     */
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        renderScreen(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean isDoubleClick) {
        // Stored before hit-testing because stepper rows read it to choose a direction.
        clickButton = MouseButtons.normalize(event.button());
        if (clickButton == MouseButtons.LEFT || clickButton == MouseButtons.RIGHT) {
            // Only left and right presses are hit-tested here; a miss falls back to the base
            // screen's handling.
            if (handleMouseClick(event.x(), event.y())) return true;
        }
        return super.mouseClicked(event, isDoubleClick);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        // Ending any left or right press stops a scrollbar drag, wherever the cursor is.
        if (MouseButtons.normalize(event.button()) == MouseButtons.LEFT || MouseButtons.normalize(event.button()) == MouseButtons.RIGHT) {
            isDraggingScrollbar = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent event, final double deltaX, final double deltaY) {
        // A drag that started on the scrollbar keeps moving it even after the cursor leaves the
        // track, because only its y is used.
        if (isDraggingScrollbar) {
            handleScrollDrag(event.y());
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    /**
     * Every wheel event is consumed, even on a tab whose content fits without scrolling.
     */
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        handleScrollWheel(scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Escape returns to the parent without saving, the same as Done.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            closeScreen();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Paired with COLOR_NAMES by index, so both arrays must keep the same length and order;
     * cycleOutlineColor walks them with wrap-around.
     */
    private static final String[] COLOR_PRESETS = {
            "#4DD9FF", "#55FF55", "#FFAA00", "#FF5555", "#FF55FF", "#AA00FF", "#FFFFFF"
    };
    private static final String[] COLOR_NAMES = {
            "Cyan", "Lime", "Gold", "Red", "Magenta", "Purple", "White"
    };

    // ----- Dynamic Scrolling Math -----

    private static final String OWNER_ONLY = "Only the server owner or an operator can change this";
    /**
     * Lock text for a rule the connected server does not report; listLock tells it apart from
     * other locks by comparing with this exact string.
     */
    private static final String TOO_OLD = "This server's DorleLix is too old for this setting";

    /**
     * Content height is a 22 px top for the notice line, 28 px per row and 12 px padding:
     * Gameplay's 23 rows give 22 + 644 + 12 = 678, Filters' 6 rows give 202. This must match what
     * renderScreen draws, or the list scrolls too far or not far enough.
     */
    private int getTotalContentHeight() {
        if (activeTab == 3) return 22 + shapeRows().size() * 28 + 12;
        if (activeTab == 4) return 22 + enchantRows().size() * 28 + 12;
        if (activeTab == 0) {
            return 22 + gameplayRows().size() * 28 + 12; // desc line + stepper rows + small padding.
        }
        if (activeTab == 1) {
            return 22 + filterRows().size() * 28 + 12;
        }
        // Client tab: 8 rows of 28px, plus the same 22px top and 12px padding = 258px.
        return 258;
    }

    /**
     * Each wheel step moves 18 px, and a positive delta scrolls toward the top. In a 240 px tall
     * window the viewport is 154 px, so Gameplay's 678 px allows 524 px of scroll and the result
     * is clamped to 0..524. Nothing changes when the content fits.
     */
    private void handleScrollWheel(final double delta) {
        if (delta == 0) return;
        final int viewportTop = 50;
        final int viewportBottom = this.height - 36;
        final int viewportH = viewportBottom - viewportTop;
        final int totalContentH = getTotalContentHeight();
        final int maxScroll = Math.max(0, totalContentH - viewportH);
        if (maxScroll > 0) {
            scrollY = Math.max(0, Math.min(scrollY - delta * 18.0, maxScroll));
        }
    }

    /**
     * Maps the cursor to an offset so the thumb's centre follows it, the inverse of the thumbY
     * formula in renderScreen. With a 154 px viewport over 678 px the thumb is 34 px and the track
     * 150 px; mouseY 127 gives relY 58, progress 58 / 116 = 0.5 and scrollY 262. Positions past
     * either end are clamped.
     */
    private void handleScrollDrag(final double mouseY) {
        final int viewportTop = 50;
        final int viewportBottom = this.height - 36;
        final int viewportH = viewportBottom - viewportTop;
        final int totalContentH = getTotalContentHeight();
        final int maxScroll = Math.max(0, totalContentH - viewportH);
        if (maxScroll <= 0) {
            scrollY = 0;
            return;
        }
        
        final int trackTop = viewportTop + 2;
        final int trackBottom = viewportBottom - 2;
        final int trackH = trackBottom - trackTop;
        // The thumb shrinks with the visible share of the content but never below 24 px;
        // renderScreen uses the same formula.
        final int thumbH = Math.max(24, (int) (((double) viewportH * viewportH) / totalContentH));
        
        // Mouse positioned relative to top of the slider track
        double relY = mouseY - trackTop - (thumbH / 2.0);
        double progress = relY / (trackH - thumbH);
        
        scrollY = Math.max(0, Math.min(progress * maxScroll, maxScroll));
    }

    /**
     * Draws one frame in layers: backdrop, then the clipped notice and rows, the scrollbar, opaque
     * header and footer with tabs and buttons on top, and last the hover hint. Row geometry here
     * must match handleMouseClick, which repeats the same constants.
     */
    private void renderScreen(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final Font font = this.font;
        // Anything a row draws under the cursor parks its hover note here, and renders on
        // top of every row once the frame is done.
        hoverHint = null;
        // Gameplay, Filters and Enchant hold server rules.
        final boolean ruleTab = activeTab < 2 || activeTab == 4;

        // 1. Dark dimming backdrop overlay (vanilla dim)
        fillRect(graphics, 0, 0, this.width, this.height, 0xD0101014);

        // Viewport bounds for scrolling lists and tabs
        final int viewportTop = 50;
        final int viewportBottom = this.height - 36;
        final int viewportH = viewportBottom - viewportTop;
        // The list is at most 420 px wide, keeps 24 px free in total on narrower windows, and is
        // centred.
        final int listW = Math.min(420, this.width - 48);
        final int listX = (this.width - listW) / 2;
        final int totalContentH = getTotalContentHeight();
        
        // Cap maxScroll
        final int maxScroll = Math.max(0, totalContentH - viewportH);
        // Clamped again because a resize or a tab switch can leave an offset beyond the new
        // maximum.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));

        // 2. Clip the scrollable viewport area to prevent overlapping tabs/footer
        enableScissor(graphics, listX - 4, viewportTop, listX + listW + 24, viewportBottom);

        // The notice sits 4 px below the viewport top and scrolls with the rows; it is skipped
        // once wholly outside the viewport.
        final int contentY = (int) (viewportTop + 4 - scrollY);
        if (contentY + 14 >= viewportTop && contentY <= viewportBottom) {
            // Precedence: the Shapes tab always gets its own notice; on rule tabs a missing
            // permission wins over the remote-server notice, and only then does each tab show its
            // description.
            if (activeTab == 3) {
                // The notice depends on whether this player manages the server.
                final String notice = DorleLixClient.canManageServer()
                    ? "Filter & lists apply to every player · Shown/Hidden is your own list"
                    : "Shown/Hidden picks what is in your list · the server decides the rest";
                drawCenteredText(graphics, font, text(notice).copy().withStyle(ChatFormatting.GRAY),
                    this.width / 2, contentY, 0xFFAAAAAA);
            } else if (ruleTab && !canEditRules) {
                drawCenteredText(graphics, font,
                    text("Read-only · only the server owner or an operator can change this").copy().withStyle(ChatFormatting.GOLD),
                    this.width / 2, contentY, 0xFFFFAA00);
            } else if (ruleTab && !isHost) {
                // On a remote server the changes are sent as commands.
                drawCenteredText(graphics, font,
                    text("Server rules · Save & Apply sends your changes to the server").copy().withStyle(ChatFormatting.GOLD),
                    this.width / 2, contentY, 0xFFFFAA00);
            } else if (activeTab == 0) {
                drawCenteredText(graphics, font,
                    text("Server & Gameplay Rules · Live configuration for all miners").copy().withStyle(ChatFormatting.GRAY),
                    this.width / 2, contentY, 0xFFAAAAAA);
            } else if (activeTab == 1) {
                drawCenteredText(graphics, font,
                    text("Which blocks DorleLix mines, and which tools may start it").copy().withStyle(ChatFormatting.GRAY),
                    this.width / 2, contentY, 0xFFAAAAAA);
            } else if (activeTab == 4) {
                drawCenteredText(graphics, font,
                    text("Deep Harvest · an enchantment vein mining can require").copy().withStyle(ChatFormatting.GRAY),
                    this.width / 2, contentY, 0xFFAAAAAA);
            } else {
                drawCenteredText(graphics, font,
                    text("Client & Visuals · Personalized options for your client").copy().withStyle(ChatFormatting.GRAY),
                    this.width / 2, contentY, 0xFFAAAAAA);
            }
        }

        // 3. Render rows (inside scrollable scissor clip bounds)
        final int rowStartY = (int) (viewportTop + 20 - scrollY);
        // Rows start 20 px below the viewport top, under the notice, and each is 28 px tall, the
        // same figures handleMouseClick uses.
        final int rowH = 28;

        if (activeTab == 3) {
            // ----- Shapes tab: filter mode switch, then shape list (built-ins + player shapes) -----
            final List<ShapeRow> shapeRows = shapeRows();
            for (int i = 0; i < shapeRows.size(); i++) {
                renderShapeRow(graphics, font, shapeRows.get(i), listX, rowStartY + rowH * i, listW, mouseX, mouseY, viewportTop, viewportBottom);
            }
        } else if (activeTab == 0) {
            // Each row's lock doubles as its disabled flag and, while the cursor is on the row
            // inside the visible band, as the hover hint.
            final List<SettingRow> rows = gameplayRows();
            for (int i = 0; i < rows.size(); i++) {
                final SettingRow row = rows.get(i);
                final int rY = rowStartY + rowH * i;
                renderToggleRow(graphics, font, listX, rY, listW, mouseX, mouseY, viewportTop, viewportBottom,
                    row.title(), row.desc(), row.value(), row.active(), row.lock() != null, 0);
                // A locked row explains why in a tooltip.
                if (row.lock() != null && mouseY >= Math.max(rY, viewportTop) && mouseY < Math.min(rY + rowH, viewportBottom)
                    && mouseX >= listX && mouseX <= listX + listW) {
                    hoverHint = row.lock();
                }
            }
        } else if (activeTab == 1 || activeTab == 4) {
            final List<ShapeRow> rows = activeTab == 1 ? filterRows() : enchantRows();
            for (int i = 0; i < rows.size(); i++) {
                renderShapeRow(graphics, font, rows.get(i), listX, rowStartY + rowH * i, listW, mouseX, mouseY, viewportTop, viewportBottom);
            }
        } else {
            // Client tab render rows
            renderToggleRow(graphics, font, listX, rowStartY + rowH * 0, listW, mouseX, mouseY, viewportTop, viewportBottom,
                "Show HUD",
                "Display selected shape & blocks on screen",
                showHud ? "ON" : "OFF", showHud, false, 0);

            renderToggleRow(graphics, font, listX, rowStartY + rowH * 1, listW, mouseX, mouseY, viewportTop, viewportBottom,
                "Compact HUD List",
                "Show only current shape instead of all shapes",
                hudCompactList ? "ON" : "OFF", hudCompactList, false, 0);

            renderToggleRow(graphics, font, listX, rowStartY + rowH * 2, listW, mouseX, mouseY, viewportTop, viewportBottom,
                "Require Sneak to Cycle",
                "Hold sneak while scrolling to change shape",
                requireSneakToCycle ? "ON" : "OFF", requireSneakToCycle, false, 0);

            renderToggleRow(graphics, font, listX, rowStartY + rowH * 3, listW, mouseX, mouseY, viewportTop, viewportBottom,
                "Render Block Outlines",
                "Highlight wireframes of blocks to break",
                renderOutline ? "ON" : "OFF", renderOutline, false, 0);

            renderToggleRow(graphics, font, listX, rowStartY + rowH * 4, listW, mouseX, mouseY, viewportTop, viewportBottom,
                "Render Block Fill",
                "Render translucent face shading on blocks",
                renderFill ? "ON" : "OFF", renderFill, false, 0);

            renderToggleRow(graphics, font, listX, rowStartY + rowH * 5, listW, mouseX, mouseY, viewportTop, viewportBottom,
                "Render Through Blocks",
                "Draw preview even when behind other blocks",
                renderThroughBlocks ? "ON" : "OFF", renderThroughBlocks, false, 0);

            // The colour row passes the parsed colour as customColor, which tints the label and
            // draws a chip; the label is a preset name or the raw hex.
            renderToggleRow(graphics, font, listX, rowStartY + rowH * 6, listW, mouseX, mouseY, viewportTop, viewportBottom,
                "Highlight Color",
                "Color of block outline and face preview",
                getColorName(outlineColor), true, false, parseHexColor(outlineColor));

            renderToggleRow(graphics, font, listX, rowStartY + rowH * 7, listW, mouseX, mouseY, viewportTop, viewportBottom,
                "Fill With Shaders",
                "Face fill under shader packs - can turn blocks black",
                fillWithShaders ? "ON" : "OFF", fillWithShaders, false, 0);
        }

        // 4. Disable scissor to draw scrollbar and static parts
        disableScissor(graphics);

        // 5. Draw slider scrollbar if scrollable
        if (maxScroll > 0) {
            // The scrollbar sits 6 px right of the list and is drawn after clipping ends, so the
            // scissor box does not cut it.
            final int scrollbarX = listX + listW + 6;
            final int trackTop = viewportTop + 2;
            final int trackBottom = viewportBottom - 2;
            final int trackH = trackBottom - trackTop;
            final int thumbH = Math.max(24, (int) (((double) viewportH * viewportH) / totalContentH));
            // The thumb's offset is scrollY over maxScroll across the free track: 262 of 524 with
            // 116 px free puts it 58 px down the track.
            final int thumbY = trackTop + (int) (scrollY * (trackH - thumbH) / maxScroll);

            // Background of scroll track (Black)
            fillRect(graphics, scrollbarX, trackTop, scrollbarX + 6, trackBottom, 0xFF000000);
            
            // Slider thumb (Vanilla mc style / Light gray / Dark gray beveling)
            boolean hoveringOverScrollbar = mouseX >= scrollbarX && mouseX <= scrollbarX + 6 && mouseY >= thumbY && mouseY <= thumbY + thumbH;
            int thumbColor = isDraggingScrollbar ? 0xFFC0C0C0 : hoveringOverScrollbar ? 0xFFC0C0C0 : 0xFF888888;
            fillRect(graphics, scrollbarX, thumbY, scrollbarX + 6, thumbY + thumbH, thumbColor);
            
            // Minimalist clean borders
            fillRect(graphics, scrollbarX, thumbY, scrollbarX + 6, thumbY + 1, 0xFFD0D0D0); // Light top
            fillRect(graphics, scrollbarX, thumbY, scrollbarX + 1, thumbY + thumbH, 0xFFD0D0D0); // Light left
            fillRect(graphics, scrollbarX, thumbY + thumbH - 1, scrollbarX + 6, thumbY + thumbH, 0xFF505050); // Dark bottom
            fillRect(graphics, scrollbarX + 5, thumbY, scrollbarX + 6, thumbY + thumbH, 0xFF505050); // Dark right
        }

        // 6. Draw static header background overlay over the top edges to clip elements scrolling out
        fillRect(graphics, 0, 0, this.width, 48, 0xFA141418);
        // Header and footer are painted after the rows, so anything near the viewport edges ends
        // up under opaque bars.
        fillRect(graphics, 0, 46, this.width, 47, 0xFF35353D);
        fillRect(graphics, 0, 47, this.width, 48, 0xFF000000);
        drawCenteredText(graphics, font, text("DorleLix Configuration").copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), this.width / 2, 8, 0xFFFFFFFF);

        // Tabs are laid out in TAB_ORDER with 4 px gaps; handleMouseClick repeats this walk to
        // find the clicked tab.
        final int tabW = tabWidth();
        int tabX = tabStart(tabW);
        for (int tab : TAB_ORDER) {
            final boolean hoverTab = mouseX >= tabX && mouseX < tabX + tabW && mouseY >= 24 && mouseY < 44;
            final int color = activeTab == tab ? 0xFFFFAA00 : 0xFFFFFFFF;
            renderVanillaButton(graphics, font, tabX, 24, tabW, 20, tabTitle(tab, tabW), hoverTab, true, color,
                activeTab == tab ? 0xFFFFAA00 : 0);
            tabX += tabW + 4;
        }

        // 7. Draw static bottom footer background overlay to clip bottom
        fillRect(graphics, 0, this.height - 34, this.width, this.height, 0xFA141418);
        fillRect(graphics, 0, this.height - 34, this.width, this.height - 33, 0xFF000000);
        fillRect(graphics, 0, this.height - 33, this.width, this.height - 32, 0xFF35353D);

        // Two 140 px buttons 12 px apart around the centre, 27 px above the bottom;
        // handleMouseClick uses the same numbers.
        final int bottomBtnW = 140;
        final int bottomBtnH = 20;
        final int bottomBtnY = this.height - 27;
        final int saveX = this.width / 2 - bottomBtnW - 6;
        final int closeX = this.width / 2 + 6;

        // Vanilla custom button drawing
        final boolean hoverSave = mouseX >= saveX && mouseX < saveX + bottomBtnW && mouseY >= bottomBtnY && mouseY < bottomBtnY + bottomBtnH;
        final boolean hoverClose = mouseX >= closeX && mouseX < closeX + bottomBtnW && mouseY >= bottomBtnY && mouseY < bottomBtnY + bottomBtnH;
        renderVanillaButton(graphics, font, saveX, bottomBtnY, bottomBtnW, bottomBtnH, "Save & Apply", hoverSave, true, 0xFF55FF55, 0);
        renderVanillaButton(graphics, font, closeX, bottomBtnY, bottomBtnW, bottomBtnH, "Done", hoverClose, true, 0xFFFFFFFF, 0);

        // The one tooltip for everything in this screen: a box that points at the cursor,
        // floats over every row, and never clips off the right edge.
        if (hoverHint != null) renderHint(graphics, font, hoverHint, mouseX, mouseY);
    }

    /** A small tooltip box at the cursor, for the locks that have to explain themselves. */
    private void renderHint(final GuiGraphicsExtractor graphics, final Font font, final String hint, final int mouseX, final int mouseY) {
        final int w = font.width(hint) + 8;
        final int h = 16;
        // Placed 10 px right of the cursor but pulled left to stay 2 px from the right edge, and
        // above the cursor but not above y 2. In a 400 px wide window, a 208 px box with the
        // cursor at x 300 starts at 190.
        final int x = Math.max(2, Math.min(mouseX + 10, this.width - w - 2));
        final int y = Math.max(2, mouseY - h - 4);
        // Three nested fills give an outer edge, a border band and the inner panel.
        fillRect(graphics, x - 1, y - 1, x + w + 1, y + h + 1, 0xF0100010);
        fillRect(graphics, x, y, x + w, y + h, 0xFF2A0A4A);
        fillRect(graphics, x + 1, y + 1, x + w - 1, y + h - 1, 0xF0100010);
        drawText(graphics, font, text(hint).copy().withStyle(ChatFormatting.YELLOW), x + 4, y + 4, 0xFFFFFF55);
    }

    /** Tab order: Gameplay, Filters, Enchant, Client, then Shapes. */
    private static final int[] TAB_ORDER = {0, 1, 4, 2, 3};

    /** Tabs share up to 460 pixels equally. */
    private int tabWidth() {
        // Five tabs and four 4 px gaps share the width; at the 460 px cap each tab gets (460 - 16)
        // / 5 = 88 px.
        final int total = Math.min(460, this.width - 24);
        return (total - 4 * (TAB_ORDER.length - 1)) / TAB_ORDER.length;
    }

    private int tabStart(final int tabW) {
        // Centres the strip: on an 854 px wide window with 88 px tabs the strip is 456 px and
        // starts at 199.
        return (this.width - (tabW * TAB_ORDER.length + 4 * (TAB_ORDER.length - 1))) / 2;
    }

    /** Drops words from the labels on windows too narrow for the full set. */
    private static String tabTitle(final int tab, final int tabW) {
        // Tab 4 and any other id fall to the default label.
        return switch (tab) {
            case 0 -> tabW >= 100 ? "Gameplay & Rules" : "Gameplay";
            case 1 -> "Filters";
            case 2 -> tabW >= 100 ? "Client & Visuals" : "Visuals";
            case 3 -> "Shapes";
            default -> "Enchant";
        };
    }

    /**
     * One server-rule row. {@code lock} is the tooltip saying why the row cannot be changed,
     * or {@code null} when it can; {@code onClick} gets whether a stepper goes up.
     */
    private record SettingRow(String title, String desc, String value, boolean active, String lock,
                              Consumer<Boolean> onClick) {}

    /** The common ON/OFF row: greyed when locked, tinted ON green and OFF red. */
    private static SettingRow toggle(final String title, final String desc, final boolean on,
                                     final String lock, final Runnable flip) {
        // ON doubles as the row's active flag; the flip ignores the direction flag, so every click
        // toggles.
        return new SettingRow(title, desc, on ? "ON" : "OFF", on, lock, up -> flip.run());
    }

    /** The rows of the Gameplay tab. Rules an older server does not know stay locked. */
    private List<SettingRow> gameplayRows() {
        // Rebuilt on every frame and every click, so labels, locks and actions always reflect the
        // current fields; each lambda writes straight into those fields.
        final String ownerLock = canEditRules ? null : OWNER_ONLY;
        // Whether the server reports the marker rule, which stands for the whole group of newer
        // rules.
        final boolean known = DorleLixConfig.serverHasRule(NEW_RULES_MARKER);
        // The lock for rules an older server lacks. Missing permission wins over an old server, so
        // a read-only player sees OWNER_ONLY rather than TOO_OLD. NEW_RULES_MARKER stands for this
        // whole group of rules.
        final String newRulesLock = ownerLock != null ? ownerLock : known ? null : TOO_OLD;
        // Hunger rows inherit any permission or version lock first, and only then lock while
        // Hunger Cost is off.
        final String hungerLock = newRulesLock != null ? newRulesLock : hungerCost ? null : "Turn Hunger Cost on first";
        final List<SettingRow> rows = new ArrayList<>();

        // Drop Location is only owner-locked; the version check goes into the cycle instead, so an
        // older server skips the Mined Block option.
        rows.add(new SettingRow("Drop Location",
            "All at player / all at the mined block / where each block was",
            dropLocationLabel(), true, ownerLock, up -> cycleDropLocation(known)));
        rows.add(toggle("Prevent Tool Break", "Stop mining before tool durability hits 0", preventToolBreak, ownerLock,
            () -> preventToolBreak = !preventToolBreak));
        // Checks permission, then whether the server knows keepDurability, then that Prevent Tool
        // Break is on.
        final String keepLock = ownerLock != null ? ownerLock
            : !DorleLixConfig.serverHasRule("keepDurability") ? TOO_OLD
            : preventToolBreak ? null : "Turn Prevent Tool Break on first";
        rows.add(new SettingRow("Keep Durability",
            "Durability the tool always keeps when vein mining stops",
            stepperLabel(String.valueOf(keepDurability)), true, keepLock,
            up -> keepDurability = (int) step(KEEP_STEPS, keepDurability, up)));
        rows.add(toggle("Require Correct Tool", "Only break what current tool can harvest", requireCorrectTool, ownerLock,
            () -> requireCorrectTool = !requireCorrectTool));
        rows.add(toggle("Require Tool in Hand", "Disables triggering vein with empty hand", requireToolInHand, ownerLock,
            () -> requireToolInHand = !requireToolInHand));
        rows.add(toggle("Include Diagonals", "Allow vein blocks to connect diagonally", veinIncludeDiagonals, ownerLock,
            () -> veinIncludeDiagonals = !veinIncludeDiagonals));
        rows.add(toggle("Allow in Creative", "Enable vein mining while in creative mode", allowInCreative, ownerLock,
            () -> allowInCreative = !allowInCreative));
        rows.add(new SettingRow("Vein Matching Mode",
            "Grouped (ores/variants) / Strict / Any",
            capitalize(veinMatchMode), true, ownerLock, up -> cycleVeinMatchMode()));
        rows.add(new SettingRow("Tunnel Anchor", "Floor (floor of tunnel) / Center (crosshair)",
            capitalize(tunnelAnchor), true, ownerLock,
            up -> tunnelAnchor = "center".equalsIgnoreCase(tunnelAnchor) ? "floor" : "center"));
        final String stripLock = ownerLock != null ? ownerLock
            : !DorleLixConfig.serverHasRule("stripLogs") ? TOO_OLD : null;
        rows.add(toggle("Strip Logs", "Right click with an axe strips the whole shape", stripLogs, stripLock,
            () -> stripLogs = !stripLogs));

        rows.add(toggle("Hunger Cost", "Mining and stripping make you hungry, per block", hungerCost, newRulesLock,
            () -> hungerCost = !hungerCost));
        rows.add(new SettingRow("Hunger per Block",
            "Half drumsticks per block \u00b7 now " + hungerLabel(hungerPerBlock),
            stepperLabel(trimNumber(hungerPerBlock)), true, hungerLock,
            up -> hungerPerBlock = step(HUNGER_STEPS, hungerPerBlock, up)));

        // Cycles off, standard, custom and back to off; the button counts as active for anything
        // but off.
        rows.add(new SettingRow("Tool Hunger", toolHungerDesc(), capitalize(toolHungerMode),
            !"off".equals(toolHungerMode), hungerLock, up -> toolHungerMode =
                "off".equals(toolHungerMode) ? "standard" : "standard".equals(toolHungerMode) ? "custom" : "off"));
        // An old server locks first; then, for a player with permission, the hunger lock applies;
        // otherwise only the mode matters. A read-only player with Custom selected can therefore
        // open the list, and ToolHungerScreen receives canEditRules as false.
        final String listLock = TOO_OLD.equals(newRulesLock) ? TOO_OLD
            : hungerLock != null && ownerLock == null ? hungerLock
            : !"custom".equals(toolHungerMode) ? "Set Tool Hunger to Custom to use the list" : null;
        rows.add(new SettingRow("Tool Hunger List", "Own hunger factor per tool, for Tool Hunger: Custom",
            "Edit (" + toolHungerFactors.size() + ")", true, listLock,
            up -> DorleLixClient.openScreen(new ToolHungerScreen(this, toolHungerFactors, canEditRules))));

        // Scale Break Time needs permission and a server that knows it; both time rows inherit
        // that lock, then need the toggle on.
        final String scaleLock = ownerLock != null ? ownerLock
            : !DorleLixConfig.serverHasRule("scaleBreakTime") ? TOO_OLD : null;
        final String perBlockLock = scaleLock != null ? scaleLock
            : scaleBreakTime ? null : "Turn Scale Break Time on first";
        rows.add(toggle("Scale Break Time", "Bigger shapes take longer to break the block you hit", scaleBreakTime, scaleLock,
            () -> scaleBreakTime = !scaleBreakTime));
        // The description multiplies out a 64-block shape: with 0.05, 1 + 63 × 0.05 = 4.15,
        // rounded to one decimal as 4.2x. The button shows 0.05 as round(50) / 10 = 5, so "+5%".
        rows.add(new SettingRow("Break Time per Block",
            "Extra time per block \u00b7 64 blocks take "
                + trimNumber(Math.round(10.0 * (1.0 + 63.0 * breakTimePerBlock)) / 10.0) + "x as long",
            stepperLabel("+" + trimNumber(Math.round(breakTimePerBlock * 1000.0) / 10.0) + "%"), true,
            perBlockLock, up -> breakTimePerBlock = step(BREAK_TIME_STEPS, breakTimePerBlock, up)));
        final String secondsLock = perBlockLock != null ? perBlockLock
            : !DorleLixConfig.serverHasRule("breakSecondsPerBlock") ? TOO_OLD : null;
        // round(630 × value) / 10 is 63 × value kept to one decimal: 0.5 s per block gives 31.5s;
        // the button reads "+0.5s".
        rows.add(new SettingRow("Extra Time per Block",
            "Seconds each block adds, any tool \u00b7 64 blocks add "
                + trimNumber(Math.round(630.0 * breakSecondsPerBlock) / 10.0) + "s",
            stepperLabel("+" + trimNumber(breakSecondsPerBlock) + "s"), true, secondsLock,
            up -> breakSecondsPerBlock = step(BREAK_SECONDS_STEPS, breakSecondsPerBlock, up)));

        // The size and length rows share newRulesLock, so they need both permission and a server
        // that reports the marker rule.
        rows.add(new SettingRow("Max Blocks (Vein)", "Vein, Shapeless, Layer, Column \u00b7 use < and >",
            stepperLabel(String.valueOf(maxBlocks)), true, newRulesLock,
            up -> maxBlocks = (int) step(BLOCK_STEPS, maxBlocks, up)));
        rows.add(new SettingRow("Max Blocks (Shapes)", "Planes, cube, tunnels, stairs, drawn shapes",
            stepperLabel(String.valueOf(maxShapeBlocks)), true, newRulesLock,
            up -> maxShapeBlocks = (int) step(BLOCK_STEPS, maxShapeBlocks, up)));
        rows.add(new SettingRow("Max Distance", "How far a shape may reach from the block you hit",
            stepperLabel(String.valueOf(maxDistance)), true, newRulesLock,
            up -> maxDistance = (int) step(DISTANCE_STEPS, maxDistance, up)));
        rows.add(new SettingRow("Tunnel 1x1 Length", "Depth of the 1x1 tunnel in blocks",
            stepperLabel(String.valueOf(tunnel1x1Length)), true, newRulesLock,
            up -> tunnel1x1Length = (int) step(LENGTH_STEPS, tunnel1x1Length, up)));
        rows.add(new SettingRow("Tunnel 3x3 Length", "Depth of the 3x3 tunnel in blocks",
            stepperLabel(String.valueOf(tunnel3x3Length)), true, newRulesLock,
            up -> tunnel3x3Length = (int) step(LENGTH_STEPS, tunnel3x3Length, up)));
        rows.add(new SettingRow("Staircase Length", "Number of steps a staircase goes",
            stepperLabel(String.valueOf(staircaseLength)), true, newRulesLock,
            up -> staircaseLength = (int) step(LENGTH_STEPS, staircaseLength, up)));
        return rows;
    }

    /**
     * Any mode other than standard or custom is described like off.
     */
    private String toolHungerDesc() {
        return switch (toolHungerMode) {
            case "standard" -> "By material: wood x1.5, iron x1, diamond x0.75, netherite x0.5";
            case "custom" -> "Your own factor per tool, in the list below";
            default -> "Every tool costs the same";
        };
    }

    // ----- "Deep Harvest": the Enchant tab -----

    /** The steps a level cap moves in, in percent. */
    private static final double[] PERCENT_STEPS = {
        10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90, 100
    };
    /**
     * Level names by index; enchantRows indexes it once per level, so it must be at least as long
     * as enchantLevels.
     */
    private static final String[] ROMAN = {"I", "II", "III"};

    /** One click button on a row: label, colour, whether it can be pressed, what it does, and its width. */
    private record RowButton(String label, int color, boolean enabled, Runnable action, int width) {
        /**
         * Defaults the width to SHAPE_BUTTON_W so plain buttons line up in a column.
         */
        RowButton(String label, int color, boolean enabled, Runnable action) {
            this(label, color, enabled, action, SHAPE_BUTTON_W);
        }
    }

    /** The default width of a row button, so they line up under each other. */
    private static final int SHAPE_BUTTON_W = 66;

    /**
     * Green ON or red OFF; the enabled flag comes from the caller, not from the value.
     */
    private RowButton onOff(final boolean on, final boolean enabled, final Runnable flip) {
        return new RowButton(on ? "ON" : "OFF", on ? 0xFF55FF55 : 0xFFFF5555, enabled, flip);
    }

    /**
     * Built fresh on each frame and click. Rows under Where To Get It and the levels are dimmed
     * while the enchantment is not required, but their buttons depend only on edit.
     */
    private List<ShapeRow> enchantRows() {
        // Editable only by a player who may change rules, on a server new enough to know
        // these rules at all.
        final boolean edit = canEditRules && DorleLixConfig.serverHasRule(NEW_RULES_MARKER);
        final List<ShapeRow> rows = new ArrayList<>();

        rows.add(ShapeRow.header("Deep Harvest Enchantment", ""));
        rows.add(ShapeRow.buttons("Require Enchantment",
            enchantRequired ? "Vein mining only works with a " + enchantName + " tool"
                : "Off · vein mining works with every tool", false,
            List.of(onOff(enchantRequired, edit, () -> enchantRequired = !enchantRequired))));
        rows.add(ShapeRow.buttons("Name", "\"" + enchantName + "\" · new name shows after a restart", false,
            List.of(new RowButton("Rename", 0xFF5FD8FF, edit,
                () -> DorleLixClient.openScreen(new NamePromptScreen(this, "Rename the Enchantment",
                    "What it is called on tools and books", enchantName, 32,
                    name -> enchantName = name))))));
        // The Edit button stays enabled without edit rights, so the list can still be opened;
        // BlockPickerScreen is given edit alongside the list and the defaults supplier.
        rows.add(ShapeRow.buttons("Enchantable Items",
            "Which tools can get it · ids, *_patterns and #tags", false,
            List.of(new RowButton("Edit (" + enchantItems.size() + ")", 0xFF5FD8FF, true,
                () -> DorleLixClient.openScreen(new BlockPickerScreen(this, "Deep Harvest Items",
                    enchantItems, edit, true, ServerConfig::defaultEnchantItems))))));

        rows.add(ShapeRow.header("Where To Get It",
            enchantRequired ? "" : "Only while the enchantment is required"));
        rows.add(ShapeRow.buttons("Enchanting Table", "Offered when enchanting tools",
            !enchantRequired,
            List.of(onOff(enchantInTable, edit, () -> enchantInTable = !enchantInTable))));
        rows.add(ShapeRow.buttons("Librarian Villagers", "Sold as an enchanted book",
            !enchantRequired,
            List.of(onOff(enchantFromVillagers, edit, () -> enchantFromVillagers = !enchantFromVillagers))));
        rows.add(ShapeRow.buttons("Chest Loot", "On books and tools in chests", !enchantRequired,
            List.of(onOff(enchantInLoot, edit, () -> enchantInLoot = !enchantInLoot))));

        rows.add(ShapeRow.header("Levels", "How much of Max Blocks each level may mine"));
        for (int i = 0; i < enchantLevels.length; i++) {
            final int level = i;
            final int percent = enchantLevels[i];
            // Caps shown as blocks: maxBlocks 64 at 25% rounds to 16; tiny results are raised to
            // 1, so 10% of 8 shows 1 block.
            final String desc = Math.max(1, Math.round(maxBlocks * percent / 100f))
                + " blocks for veins · "
                + Math.max(1, Math.round(maxShapeBlocks * percent / 100f)) + " for shapes";
            final List<RowButton> buttons = new ArrayList<>();
            // Minus is enabled above the lowest step (10%) and plus below 100%, each snapping
            // through PERCENT_STEPS; 33% would step up to 40 and down to 30.
            buttons.add(new RowButton("-", 0xFFFF7777,
                edit && percent > PERCENT_STEPS[0],
                () -> enchantLevels[level] = (int) step(PERCENT_STEPS, enchantLevels[level], false), 22));
            buttons.add(new RowButton("+", 0xFF55FF55,
                edit && percent < 100,
                () -> enchantLevels[level] = (int) step(PERCENT_STEPS, enchantLevels[level], true), 22));
            rows.add(ShapeRow.buttons("Level " + ROMAN[i] + " · " + percent + "%", desc,
                !enchantRequired, buttons));
        }
        return rows;
    }

    /** Why a control on the current tab cannot be pressed, or {@code null} when it can. */
    private String ruleLock() {
        // The Shapes tab checks canManageServer rather than canEditRules, matching the admin flag
        // shapeRows uses for its controls.
        if (activeTab == 3) {
            return DorleLixClient.canManageServer() ? null : OWNER_ONLY;
        }
        if (!canEditRules) return OWNER_ONLY;
        // An older server does not know the enchantment rules.
        return activeTab == 4 && !DorleLixConfig.serverHasRule(NEW_RULES_MARKER)
            ? TOO_OLD : null;
    }

    /** One row with a button on the right: a toggle, a stepper, or a coloured chip for the colour row. */
    private void renderToggleRow(final GuiGraphicsExtractor graphics, final Font font, final int x, final int y, final int w, final int mouseX, final int mouseY, final int viewportTop, final int viewportBottom, final String title, final String desc, final String btnText, final boolean active, final boolean disabled, final int customColor) {
        // Skip rendering if completely outside scrollable bounding range
        if (y + 28 < viewportTop || y > viewportBottom) return;

        // The button is right-aligned, 96 px wide and 20 px tall, 4 px below the row top;
        // handleMouseClick uses the same box for stepper clicks.
        final int btnW = ROW_BTN_W;
        final int btnH = 20;
        final int btnX = x + w - btnW;
        final int btnY = y + 4;
        // A stepper is recognised from its label format alone; see stepperLabel.
        final boolean stepper = isStepper(btnText);

        // Constrain hover state element-by-element
        final boolean hoverRow = !disabled && mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY < y + 28 && mouseY >= viewportTop && mouseY <= viewportBottom;
        final boolean overBtn = hoverRow && mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        // A stepper row gets no row highlight; only the half of its button under the cursor lights up.
        if (hoverRow && !stepper) {
            fillRect(graphics, x, y, x + w, y + 28, 0x18FFFFFF);
        }
        drawText(graphics, font, text(title).copy().withStyle(disabled ? ChatFormatting.GRAY : ChatFormatting.WHITE), x + 4, y + 4, disabled ? 0xFFAAAAAA : 0xFFFFFFFF);
        drawText(graphics, font, text(desc).copy().withStyle(ChatFormatting.DARK_GRAY), x + 4, y + 16, 0xFF888888);

        final boolean hoverBtn = stepper ? overBtn : hoverRow;
        // Colour order: locked grey, then a custom colour, then green for ON, red for OFF, else
        // the default for cycles and steppers.
        final int textColor = disabled ? 0xFF707070
            : customColor != 0 ? customColor
            : "ON".equals(btnText) ? 0xFF55FF55
            : "OFF".equals(btnText) ? 0xFFFF5555 : 0xFF55FFFF;
        renderVanillaButton(graphics, font, btnX, btnY, btnW, btnH,
            stepper ? stepperValue(btnText) : btnText, hoverBtn, !disabled, textColor, 0);

        if (stepper) {
            // The left half counts as down and the right half as up, matching the click rule in
            // handleMouseClick.
            final boolean down = overBtn && mouseX < btnX + btnW / 2;
            final boolean up = overBtn && !down;
            final int idle = disabled ? 0xFF707070 : 0xFFAAAAAA;
            final int arrowY = btnY + (btnH - 8) / 2;
            if (down || up) {
                final int half = down ? btnX + 2 : btnX + btnW / 2;
                fillRect(graphics, half, btnY + 2, half + btnW / 2 - 2, btnY + btnH - 2, 0x20FFFFFF);
            }
            final ChatFormatting idleStyle = disabled ? ChatFormatting.DARK_GRAY : ChatFormatting.GRAY;
            drawText(graphics, font, text("<").copy().withStyle(down ? ChatFormatting.WHITE : idleStyle),
                btnX + 7, arrowY, down ? 0xFFFFFFFF : idle);
            drawText(graphics, font, text(">").copy().withStyle(up ? ChatFormatting.WHITE : idleStyle),
                btnX + btnW - 7 - font.width(">"), arrowY, up ? 0xFFFFFFFF : idle);
        }

        // Custom colour preview chip
        if (customColor != 0 && !disabled) {
            // The chip sits at the button's left inside a 1 px black frame.
            fillRect(graphics, btnX + 4, btnY + 4, btnX + 16, btnY + 16, 0xFF000000); // Outer border
            fillRect(graphics, btnX + 5, btnY + 5, btnX + 15, btnY + 15, customColor); // Color chip
        }
    }

    /**
     * Vanilla Minecraft button rendering styling.
     */
    static void renderVanillaButton(final GuiGraphicsExtractor graphics, final Font font, final int x, final int y, final int w, final int h, final String text, final boolean hovered, final boolean active, final int textColor, final int accent) {
        // Outer black border
        fillRect(graphics, x, y, x + w, y + h, 0xFF000000);
        
        // Three bevel palettes: inactive forces a grey label, hovered only swaps a pure white
        // label for pale yellow, and idle keeps the given colour.
        int fill;
        int highlight;
        int shadow;
        int finalTextColor = textColor;
        
        if (!active) {
            fill = 0xFF2A2A2E;
            highlight = 0xFF3E3E44;
            shadow = 0xFF1C1C20;
            finalTextColor = 0xFF707070; // Gray
        } else if (hovered) {
            fill = 0xFF5E5E72;
            highlight = 0xFFB0B0C4;
            shadow = 0xFF2C2C36;
            if (finalTextColor == 0xFFFFFFFF) finalTextColor = 0xFFFFFFA0; // Pale yellow on hover
        } else {
            fill = 0xFF42424E;
            highlight = 0xFF828294;
            shadow = 0xFF24242C;
        }
        
        // Fill background
        fillRect(graphics, x + 1, y + 1, x + w - 1, y + h - 1, fill);
        
        // 3D highlights and shadows
        fillRect(graphics, x + 1, y + 1, x + w - 1, y + 2, highlight); // Top
        fillRect(graphics, x + 1, y + 1, x + 2, y + h - 1, highlight); // Left
        fillRect(graphics, x + 1, y + h - 2, x + w - 1, y + h - 1, shadow); // Bottom
        fillRect(graphics, x + w - 2, y + 1, x + w - 1, y + h - 1, shadow); // Right

        // Accent bar along the bottom, e.g. on the selected tab
        if (accent != 0) fillRect(graphics, x + 2, y + h - 3, x + w - 2, y + h - 1, accent);
        
        // Centered text
        final int textY = y + (h - 8) / 2;
        drawCenteredText(graphics, font, text(text), x + w / 2, textY, finalTextColor);
    }

    /**
     * Hit-tests in the reverse of drawing order: tab strip, footer buttons, scrollbar, then rows,
     * returning true once something claims the click. Its geometry must stay in step with
     * renderScreen, which draws the same boxes from the same constants.
     */
    private boolean handleMouseClick(final double mouseX, final double mouseY) {
        // Check active tab clicks
        if (mouseY >= 24 && mouseY < 44) {
            // The tab strip spans y 24 to 44; the same walk as drawing finds the tab, and a click
            // in a gap between tabs falls through to the checks below.
            final int tabW = tabWidth();
            int tabX = tabStart(tabW);
            for (int tab : TAB_ORDER) {
                if (mouseX >= tabX && mouseX < tabX + tabW) {
                    // Clicking the active tab is claimed but changes nothing; switching resets the
                    // scroll, since content heights differ per tab.
                    if (activeTab != tab) {
                        activeTab = tab;
                        scrollY = 0;
                        playClickSound();
                    }
                    return true;
                }
                tabX += tabW + 4;
            }
        }

        // Check footer bottom buttons
        final int bottomBtnW = 140;
        final int bottomBtnH = 20;
        final int bottomBtnY = this.height - 27;
        final int saveX = this.width / 2 - bottomBtnW - 6;
        final int closeX = this.width / 2 + 6;

        if (mouseY >= bottomBtnY && mouseY < bottomBtnY + bottomBtnH) {
            if (mouseX >= saveX && mouseX < saveX + bottomBtnW) {
                // Writes first, then closes; the Done branch closes without writing.
                applyAndSave();
                playClickSound();
                closeScreen();
                return true;
            } else if (mouseX >= closeX && mouseX < closeX + bottomBtnW) {
                playClickSound();
                closeScreen();
                return true;
            }
        }

        // Check if user clicked on the draggable scrollbar thumb
        final int viewportTop = 50;
        final int viewportBottom = this.height - 36;
        final int viewportH = viewportBottom - viewportTop;
        final int listW = Math.min(420, this.width - 48);
        final int listX = (this.width - listW) / 2;
        final int totalContentH = getTotalContentHeight();
        final int maxScroll = Math.max(0, totalContentH - viewportH);
        // Clamped before hit-testing so clicks map to where the rows were actually drawn.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));

        if (maxScroll > 0) {
            final int scrollbarX = listX + listW + 6;
            // The hit zone is 8 px wide and the full viewport height, a little wider than the 6 px
            // track; a press there jumps the thumb to the cursor before dragging.
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + 8 && mouseY >= viewportTop && mouseY <= viewportBottom) {
                isDraggingScrollbar = true;
                handleScrollDrag(mouseY);
                return true;
            }
        }

        // Prevent clicking elements hidden behind the static tabs or footer bars
        if (mouseY < viewportTop || mouseY > viewportBottom) return false;

        // Check active tab row clicks
        final int rowStartY = (int) (viewportTop + 20 - scrollY);
        // Same 20 px offset and 28 px rows as renderScreen; the viewport check just above keeps
        // clicks on the header or footer from reaching rows scrolled under them.
        final int rowH = 28;

        if (activeTab == 3) {
            final List<ShapeRow> shapeRows = shapeRows();
            for (int i = 0; i < shapeRows.size(); i++) {
                final int rY = rowStartY + rowH * i;
                // Rows fully outside the viewport are skipped.
                if (rY + rowH < viewportTop || rY > viewportBottom) continue; // Skip hidden elements
                // The clickable band reaches 4 px past the list on both sides.
                if (mouseX >= listX - 4 && mouseX <= listX + listW + 4 && mouseY >= rY && mouseY < rY + rowH) {
                    return shapeRowClick(shapeRows.get(i), listX, rY, listW, mouseX, mouseY);
                }
            }
        } else if (activeTab == 0) {
            final List<SettingRow> rows = gameplayRows();
            for (int i = 0; i < rows.size(); i++) {
                final int rY = rowStartY + rowH * i;
                if (rY + rowH < viewportTop || rY > viewportBottom) continue;
                if (!(mouseX >= listX - 4 && mouseX <= listX + listW + 4 && mouseY >= rY && mouseY < rY + rowH)) continue;
                // A locked row stays put: the tooltip already said why.
                final SettingRow row = rows.get(i);
                // A locked row swallows the click with no sound and no change.
                if (row.lock() != null) return true;
                if (isStepper(row.value())) {
                    // A left click on the right half of the button steps up, anything else on it
                    // steps down. Clicks elsewhere on the row still claim it, so they never fall
                    // through to whatever sits behind.
                    final int btnX = listX + listW - ROW_BTN_W;
                    if (mouseX < btnX || mouseX >= btnX + ROW_BTN_W || mouseY < rY + 4 || mouseY >= rY + 24) return true;
                    playClickSound();
                    // A left press on the right half steps up; the left half, or any right press,
                    // steps down. With listW 420 the button spans listX + 324 to listX + 420,
                    // split at listX + 372.
                    row.onClick().accept(clickButton != MouseButtons.RIGHT && mouseX >= btnX + ROW_BTN_W / 2);
                    return true;
                }
                playClickSound();
                // Non-stepper rows always receive true; their actions ignore it.
                row.onClick().accept(true);
                return true;
            }
        } else if (activeTab == 1 || activeTab == 4) {
            final List<ShapeRow> rows = activeTab == 1 ? filterRows() : enchantRows();
            for (int i = 0; i < rows.size(); i++) {
                final int rY = rowStartY + rowH * i;
                if (rY + rowH < viewportTop || rY > viewportBottom) continue;
                if (mouseX >= listX - 4 && mouseX <= listX + listW + 4 && mouseY >= rY && mouseY < rY + rowH) {
                    return shapeRowClick(rows.get(i), listX, rY, listW, mouseX, mouseY);
                }
            }
        } else {
            // Client rows are fixed: case i here must match the i-th renderToggleRow in
            // renderScreen and the 8 rows counted in getTotalContentHeight.
            for (int i = 0; i < 8; i++) {
                final int rY = rowStartY + rowH * i;
                if (rY + rowH < viewportTop || rY > viewportBottom) continue;
                if (mouseX >= listX - 4 && mouseX <= listX + listW + 4 && mouseY >= rY && mouseY < rY + rowH) {
                    switch (i) {
                        case 0 -> showHud = !showHud;
                        case 1 -> hudCompactList = !hudCompactList;
                        case 2 -> requireSneakToCycle = !requireSneakToCycle;
                        case 3 -> renderOutline = !renderOutline;
                        case 4 -> renderFill = !renderFill;
                        case 5 -> renderThroughBlocks = !renderThroughBlocks;
                        case 6 -> cycleOutlineColor();
                        case 7 -> fillWithShaders = !fillWithShaders;
                    }
                    playClickSound();
                    return true;
                }
            }
        }

        return false;
    }

    // ----- Shapes tab -----

    /**
     * What a row is for: a row of buttons, the 3-way filter-mode switch, a heading, or an entry
     * of the shape list with its checkbox.
     */
    private enum RowKind {
        /** A row of {@link RowButton buttons}. */
        BUTTONS,
        /** The three-way Off/Whitelist/Blacklist selector. */
        SWITCH,
        /** A title, an optional line under it, and no buttons. */
        HEADER,
        /** A shape in the list, with its buttons and an optional checkbox. */
        LIST
    }

    /**
     * One row of the Filters, Enchant or Shapes tabs. Only the fields for its kind matter: buttons
     * for BUTTONS and LIST, selected, switchEnabled and onSelect for SWITCH, the check fields for
     * LIST; the factories fill the rest with empty or false values.
     */
    private record ShapeRow(RowKind kind, String title, String desc, boolean dimmed,
                            List<RowButton> buttons,
                            int selected, boolean switchEnabled, IntConsumer onSelect,
                            boolean showCheck, boolean checked, boolean checkEnabled,
                            Runnable onCheck) {

        static ShapeRow buttons(final String title, final String desc, final boolean dimmed,
                                final List<RowButton> buttons) {
            return new ShapeRow(RowKind.BUTTONS, title, desc, dimmed, buttons,
                0, false, null, false, false, false, null);
        }

        static ShapeRow header(final String title, final String desc) {
            return new ShapeRow(RowKind.HEADER, title, desc, false, List.of(), 0, false, null,
                false, false, false, null);
        }

    }

    /** The three filter modes, in button order, and their labels. */
    private static final String[] FILTER_MODES = {"none", "whitelist", "blacklist"};
    /**
     * Indexed like FILTER_MODES, so a switch segment index picks from both.
     */
    private static final String[] FILTER_LABELS = {"Off", "Whitelist", "Blacklist"};

    /** The rule that tells an old server apart from a current one, for locking what it never heard of. */
    private static final String NEW_RULES_MARKER = "hungerCost";

    /** The Shapes tab: the filter switch, player shape options, then the shape list. */
    private List<ShapeRow> shapeRows() {
        // Reads the live rules every frame rather than editor fields, and the switch, Player
        // Shapes, Hidden and checkbox actions go straight to ShapeAdmin, not through Save & Apply.
        final ServerConfig rules = DorleLixConfig.rules();
        final boolean admin = DorleLixClient.canManageServer();
        final String self = DorleLixConfig.localPlayer();
        final String mode = rules.shapeFilterMode;
        // A null or unknown mode shows as Off.
        final int modeIndex = "whitelist".equals(mode) ? 1 : "blacklist".equals(mode) ? 2 : 0;
        final List<ShapeRow> rows = new ArrayList<>();

        final String filterDesc = switch (modeIndex) {
            case 1 -> "Only the ticked shapes in the list can be used";
            case 2 -> "The ticked shapes in the list are blocked";
            default -> "Every shape can be used, the list is off";
        };
        // Only server managers can move this switch; a click hands the new mode name to
        // ShapeAdmin.
        rows.add(new ShapeRow(RowKind.SWITCH, "Shape Filter", filterDesc, false, List.of(), modeIndex, admin,
            index -> ShapeAdmin.setFilterMode(FILTER_MODES[index]), false, false, false, null));

        final List<RowButton> playerButtons = new ArrayList<>();
        // The button flips whatever allowPlayerShapes was when the row was built.
        playerButtons.add(new RowButton(rules.allowPlayerShapes ? "Allowed" : "Blocked",
            rules.allowPlayerShapes ? 0xFF55FF55 : 0xFFFF5555, admin,
            () -> ShapeAdmin.setPlayerShapesAllowed(!rules.allowPlayerShapes)));
        rows.add(ShapeRow.buttons("Player Shapes",
            admin ? "Let every player draw and use their own shapes"
                : "Whether this server lets you use your own shapes", false, playerButtons));

        // Admins may create shapes even while player shapes are blocked.
        final boolean canCreate = rules.allowPlayerShapes || admin;
        final List<RowButton> createButtons = new ArrayList<>();
        createButtons.add(new RowButton("+ New", 0xFF5FD8FF, canCreate,
            () -> DorleLixClient.openScreen(new ShapeEditorScreen(this, ShapeEditorScreen.Mode.PERSONAL, null))));
        rows.add(ShapeRow.buttons("Create Custom Shape",
            canCreate ? "Draw your own shape in the 3D editor" : "This server does not allow player shapes",
            !canCreate, createButtons));

        final List<RowButton> viewButtons = new ArrayList<>();
        viewButtons.add(new RowButton("Already Made Shapes", 0xFF5FD8FF, true,
            () -> DorleLixClient.openScreen(new ShapeBrowserScreen(this)), 136));
        rows.add(ShapeRow.buttons("View Shapes",
            admin ? "Look at every shape, players' ones included" : "Look at the shapes and what they mine",
            false, viewButtons));

        final boolean listActive = modeIndex != 0;
        rows.add(ShapeRow.header("List",
            !listActive ? (admin ? "Switch the filter to Whitelist or Blacklist to use the list" : "")
                : modeIndex == 1 ? "Ticked = allowed for every player" : "Ticked = blocked for every player"));

        // Admins also get the shapes other players made.
        final List<ShapeChoice> entries = new ArrayList<>(DorleLixConfig.allShapes(rules));
        if (admin) {
            for (final DorleLixConfig.OwnedShape other : DorleLixConfig.otherPlayersShapes(self, DorleLixClient.isHost())) {
                entries.add(ShapeChoice.other(other.owner(), other.name(), other.cells()));
            }
        }
        // Blacklist mode ticks against disabledShapes; Off and Whitelist both read shapeWhitelist.
        final List<String> list = modeIndex == 2 ? rules.disabledShapes : rules.shapeWhitelist;
        for (final ShapeChoice shape : entries) {
            // Shapes of the DISABLED type are never listed.
            if (shape.type() == ShapeType.DISABLED) continue;
            final boolean allowed = DorleLixConfig.isShapeAvailable(shape);
            // Blocked shapes stay listed for admins, and a player always sees their own.
            if (!allowed && !admin && shape.source() != ShapeChoice.Source.PLAYER) continue;
            String title;
            String desc;
            switch (shape.source()) {
                case SERVER -> {
                    title = shape.name();
                    desc = "Server shape \u00b7 " + shape.cells().cardinality() + " blocks";
                }
                case PLAYER -> {
                    title = shape.name();
                    desc = "Your shape \u00b7 " + shape.cells().cardinality() + " blocks"
                        + (!allowed && !DorleLixConfig.serverSupportsShapes() && !DorleLixClient.isHost()
                            ? " \u00b7 this server's DorleLix is too old" : "");
                }
                case OTHER -> {
                    title = shape.name();
                    desc = "By " + shape.owner() + " \u00b7 " + shape.cells().cardinality() + " blocks";
                }
                default -> {
                    title = I18n.get(shape.type().getTranslationKey());
                    desc = I18n.get(shape.type().getDescriptionKey());
                }
            }
            // Blocked player or other-player shapes say why when player shapes are off; anything
            // else just says blocked.
            if (!allowed) {
                desc = desc + (!rules.allowPlayerShapes
                    && (shape.source() == ShapeChoice.Source.PLAYER || shape.source() == ShapeChoice.Source.OTHER)
                    ? " \u00b7 player shapes blocked" : " \u00b7 blocked");
            }
            final List<RowButton> buttons = new ArrayList<>();
            // Only allowed shapes that are not other players' get a Shown/Hidden button.
            if (allowed && shape.source() != ShapeChoice.Source.OTHER) {
                final boolean hidden = DorleLixConfig.isHidden(shape);
                buttons.add(new RowButton(hidden ? "Hidden" : "Shown", hidden ? 0xFFAAAAAA : 0xFF55FFFF, true,
                    () -> ShapeAdmin.setHidden(shape, !hidden)));
            }
            // The key comes from filterKey with the local player's name; whitelist and ticked are
            // fixed at build time for the checkbox callback.
            final String key = shape.filterKey(self);
            final boolean ticked = ServerConfig.listed(list, key);
            final boolean whitelist = modeIndex != 2;
            // Only admins see a checkbox, and it is clickable only while the filter uses the list.
            rows.add(new ShapeRow(RowKind.LIST, title, desc, !allowed, buttons, 0, false, null,
                admin, ticked, admin && listActive,
                () -> ShapeAdmin.setListed(whitelist, key, !ticked)));
        }
        return rows;
    }

    /** The "Block Filter" and "Tool Filter" rows: a three-way selector, then the button that opens the list. */
    private List<ShapeRow> filterRows() {
        // Unlike the Shapes tab, these switches write editor fields that Save & Apply commits.
        final List<ShapeRow> rows = new ArrayList<>();

        // ----- Blocks -----
        final int block = modeIndex(blockFilterMode);
        rows.add(ShapeRow.header("Blocks", ""));
        rows.add(new ShapeRow(RowKind.SWITCH, "Block Filter",
            block == 1 ? "Only the blocks in the list are mined"
                : block == 2 ? "Every block except the ones in the list"
                : "Every block can be mined",
            false, List.of(), block, canEditRules,
            index -> blockFilterMode = FILTER_MODES[index], false, false, false, null));
        // Off and Blacklist both point at the blacklist, but the Edit button is disabled while the
        // filter is Off.
        final List<String> blockList = block == 1 ? blockWhitelist : blockBlacklist;
        // Only the block blacklist picker gets a defaults supplier; the block whitelist and both
        // tool pickers get null.
        rows.add(ShapeRow.buttons("Block List",
            block == 0 ? "Switch the filter to Whitelist or Blacklist to use the list"
                : block == 1 ? "Whitelist · browse every block, add the held one"
                    : "Blacklist · browse every block, add the held one",
            block == 0,
            List.of(new RowButton("Edit (" + blockList.size() + ")", 0xFF5FD8FF, block != 0,
                () -> DorleLixClient.openScreen(new BlockPickerScreen(this,
                    block == 1 ? "Block Whitelist" : "Block Blacklist", blockList,
                    canEditRules, false,
                    block == 2 ? ServerConfig::defaultBlacklist : null))))));

        // ----- Tools -----
        final int tool = modeIndex(toolFilterMode);
        rows.add(ShapeRow.header("Tools", ""));
        rows.add(new ShapeRow(RowKind.SWITCH, "Tool Filter",
            tool == 1 ? "Only the tools in the list start DorleLix"
                : tool == 2 ? "Every tool except the ones in the list"
                : "Every tool can start DorleLix",
            false, List.of(), tool, canEditRules,
            index -> toolFilterMode = FILTER_MODES[index], false, false, false, null));
        final List<String> toolList = tool == 1 ? toolWhitelist : toolBlacklist;
        rows.add(ShapeRow.buttons("Tool List",
            tool == 0 ? "Switch the filter to Whitelist or Blacklist to use the list"
                : tool == 1 ? "Whitelist · browse every item, add the held one"
                    : "Blacklist · browse every item, add the held one",
            tool == 0,
            List.of(new RowButton("Edit (" + toolList.size() + ")", 0xFF5FD8FF, tool != 0,
                () -> DorleLixClient.openScreen(new BlockPickerScreen(this,
                    tool == 1 ? "Tool Whitelist" : "Tool Blacklist", toolList,
                    canEditRules, true, null))))));
        return rows;
    }

    /** 0 = off, 1 = whitelist, 2 = blacklist - what {@link #FILTER_MODES} holds, as a switch position. */
    private static int modeIndex(final String mode) {
        // Case-insensitive, so BLACKLIST also maps to 2; null or unknown gives 0.
        return "whitelist".equalsIgnoreCase(mode) ? 1 : "blacklist".equalsIgnoreCase(mode) ? 2 : 0;
    }

    /**
     * Linear search of the client's custom shapes with CustomShape.sameName; null when none
     * matches.
     */
    private static CustomShape findPersonal(final String name) {
        for (final CustomShape shape : DorleLixConfig.client().customShapes) {
            if (CustomShape.sameName(shape.name, name)) return shape;
        }
        return null;
    }

    /** The width of one segment of the three-way switch. */
    private static final int SWITCH_SEGMENT_W = 66;
    /**
     * Width of the checkbox column at the row's right edge; buttons stop left of it.
     */
    private static final int CHECK_W = 22;

    /** The right edge of a row's buttons, left of the checkbox when the row has one. */
    private static int buttonsRight(final ShapeRow row, final int x, final int w) {
        // On a 420 px row with a checkbox, buttons end at x + 398.
        return x + w - (row.showCheck() ? CHECK_W : 0);
    }

    /**
     * Handles a click on a row. Always returns true, so clicks in the gaps between controls
     * never fall through to whatever sits behind.
     */
    private static boolean shapeRowClick(final ShapeRow row, final int x, final int y, final int w,
                                         final double mouseX, final double mouseY) {
        switch (row.kind()) {
            case BUTTONS, LIST -> {
                // The checkbox is the rightmost column, then the buttons - the same order they are
                // drawn in, so a click always lands on what you actually see.
                if (row.showCheck() && row.checkEnabled()
                    && mouseX >= x + w - CHECK_W + 3 && mouseX < x + w && mouseY >= y + 4 && mouseY < y + 24) {
                    playClickSound();
                    row.onCheck().run();
                    return true;
                }
                int bx = buttonsRight(row, x, w);
                // Buttons are walked from the rightmost, each placed left of the previous with a 4
                // px gap, as renderShapeRow lays them out. One 66 px button beside a checkbox on a
                // 420 px list spans x + 332 to x + 398. Only x is tested here; the caller already
                // matched the row's y band.
                for (int b = row.buttons().size() - 1; b >= 0; b--) {
                    final RowButton button = row.buttons().get(b);
                    bx -= button.width();
                    // Disabled buttons are passed over, and a miss still returns true below.
                    if (mouseX >= bx && mouseX < bx + button.width() && button.enabled()) {
                        playClickSound();
                        button.action().run();
                        return true;
                    }
                    bx -= 4;
                }
                return true;
            }
            case SWITCH -> {
                final int sx = x + w - 3 * SWITCH_SEGMENT_W;
                // The segment is the offset divided by 66: with sx at x + w - 198, a click 100 px
                // into the switch is segment 1, Whitelist. Clicking the selected segment does
                // nothing.
                if (row.switchEnabled() && mouseY >= y + 4 && mouseY < y + 24 && mouseX >= sx && mouseX < x + w) {
                    final int index = (int) ((mouseX - sx) / SWITCH_SEGMENT_W);
                    if (index != row.selected()) {
                        playClickSound();
                        row.onSelect().accept(index);
                    }
                }
                return true;
            }
            case HEADER -> {
                return true;
            }
        }
        return true;
    }

    /**
     * Draws one row of the Filters, Enchant or Shapes tabs, with a layout that must match
     * shapeRowClick. Headers get a gold title, a rule to its right and an optional line under it;
     * other kinds get a hover band, title and description, then the switch, or the checkbox and
     * buttons.
     */
    private void renderShapeRow(final GuiGraphicsExtractor graphics, final Font font, final ShapeRow row, final int x, final int y, final int w, final int mouseX, final int mouseY, final int viewportTop, final int viewportBottom) {
        // Skip rendering if completely outside scrollable bounding range
        if (y + 28 < viewportTop || y > viewportBottom) return;
        // Hover tests below also require the cursor inside the viewport.
        final boolean inView = mouseY >= viewportTop && mouseY <= viewportBottom;

        if (row.kind() == RowKind.HEADER) {
            drawText(graphics, font, text(row.title()).copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), x + 4, y + 8, 0xFFFFAA00);
            // The rule starts 10 px past the bold title's own width.
            final int titleW = font.width(text(row.title()).copy().withStyle(ChatFormatting.BOLD));
            fillRect(graphics, x + 10 + titleW, y + 12, x + w, y + 13, 0xFF35353D);
            if (!row.desc().isEmpty()) {
                drawText(graphics, font, text(trim(font, row.desc(), w - 8)).copy().withStyle(ChatFormatting.DARK_GRAY), x + 4, y + 19, 0xFF888888);
            }
            return;
        }

        final boolean hoverRow = inView && mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY < y + 28;
        if (hoverRow) {
            fillRect(graphics, x, y, x + w, y + 28, 0x18FFFFFF);
        }

        // Text must stop short of whatever sits on the right edge, or the two run together.
        final int controlsW;
        if (row.kind() == RowKind.SWITCH) {
            controlsW = 3 * SWITCH_SEGMENT_W;
        } else {
            controlsW = (row.showCheck() ? CHECK_W : 0) + row.buttons().stream().mapToInt(b -> b.width() + 4).sum();
        }
        // Text stops 8 px short of the controls: a checkbox and one 66 px button on a 420 px list
        // leave 420 - (22 + 70) - 8 = 320 px; a switch row leaves 214 px.
        final int textW = w - controlsW - 8;
        drawText(graphics, font, text(trim(font, row.title(), textW)).copy().withStyle(row.dimmed() ? ChatFormatting.GRAY : ChatFormatting.WHITE), x + 4, y + 4, row.dimmed() ? 0xFFAAAAAA : 0xFFFFFFFF);
        drawText(graphics, font, text(trim(font, row.desc(), textW)).copy().withStyle(ChatFormatting.DARK_GRAY), x + 4, y + 16, 0xFF888888);

        // Why a control cannot be pressed, shown as a tooltip over it.
        final String lock = ruleLock();

        if (row.kind() == RowKind.SWITCH) {
            // -1 is passed as mouseX when the cursor is outside the viewport, so no segment
            // hovers.
            renderSwitch(graphics, font, row, x + w - 3 * SWITCH_SEGMENT_W, y + 4, inView ? mouseX : -1, mouseY);
            // ruleLock reflects the tab, not the control, so any disabled control on a locked tab
            // shows the same tip.
            if (lock != null && !row.switchEnabled() && hoverRow && mouseX >= x + w - 3 * SWITCH_SEGMENT_W) hoverHint = lock;
            return;
        }

        // The lock tip appears over a disabled checkbox's column, independent of the button tips
        // below.
        if (lock != null && row.showCheck() && !row.checkEnabled() && hoverRow && mouseX >= x + w - CHECK_W) {
            hoverHint = lock;
        }

        if (row.showCheck()) {
            final int cx = x + w - CHECK_W + 4;
            final int cy = y + 6;
            final boolean hoverCheck = inView && row.checkEnabled() && mouseX >= cx - 1 && mouseX < x + w && mouseY >= y + 4 && mouseY < y + 24;
            fillRect(graphics, cx, cy, cx + 16, cy + 16, row.checkEnabled() ? (hoverCheck ? 0xFFFFFFFF : 0xFFA0A0A0) : 0xFF505050);
            fillRect(graphics, cx + 1, cy + 1, cx + 15, cy + 15, row.checkEnabled() ? 0xFF000000 : 0xFF202024);
            if (row.checked()) {
                // Red once the list is a blacklist: a green tick there reads as permission
                final boolean blacklist = "blacklist".equals(DorleLixConfig.rules().shapeFilterMode);
                final int mark = !row.checkEnabled() ? 0xFF707070 : blacklist ? 0xFFFF5555 : 0xFF55FF55;
                drawCenteredText(graphics, font, text(blacklist ? "\u2716" : "\u2714"), cx + 8, cy + 4, mark);
            }
        }

        int bx = buttonsRight(row, x, w);
        for (int b = row.buttons().size() - 1; b >= 0; b--) {
            final RowButton button = row.buttons().get(b);
            bx -= button.width();
            final boolean hover = inView && mouseX >= bx && mouseX < bx + button.width() && mouseY >= y + 4 && mouseY < y + 24;
            renderVanillaButton(graphics, font, bx, y + 4, button.width(), 20, button.label(), hover && button.enabled(), button.enabled(), button.color(), 0);
            if (hover && !button.enabled() && lock != null) hoverHint = lock;
            bx -= 4;
        }
    }

    /** The Off/Whitelist/Blacklist switch, with the selected segment drawn as a button. */
    private static void renderSwitch(final GuiGraphicsExtractor graphics, final Font font, final ShapeRow row, final int x, final int y, final int mouseX, final int mouseY) {
        // A dark inset track; the selected segment is drawn as a full button with an accent bar,
        // the others as plain labels with a faint fill on hover.
        final int w = 3 * SWITCH_SEGMENT_W;
        fillRect(graphics, x, y, x + w, y + 20, 0xFF000000);
        fillRect(graphics, x + 1, y + 1, x + w - 1, y + 19, 0xFF1A1A20);
        fillRect(graphics, x + 1, y + 1, x + w - 1, y + 2, 0xFF0E0E12);
        for (int i = 0; i < 3; i++) {
            final int sx = x + i * SWITCH_SEGMENT_W;
            final boolean hover = row.switchEnabled() && mouseX >= sx && mouseX < sx + SWITCH_SEGMENT_W && mouseY >= y && mouseY < y + 20;
            if (i == row.selected()) {
                // Off, Whitelist and Blacklist each get their own accent on the selected segment.
                final int accent = i == 1 ? 0xFFFFAA00 : i == 2 ? 0xFFFF5555 : 0xFF888888;
                renderVanillaButton(graphics, font, sx + 1, y + 1, SWITCH_SEGMENT_W - 2, 18, FILTER_LABELS[i], hover, row.switchEnabled(), 0xFFFFFFFF, accent);
            } else {
                if (hover) {
                    fillRect(graphics, sx + 1, y + 1, sx + SWITCH_SEGMENT_W - 1, y + 19, 0x22FFFFFF);
                }
                drawCenteredText(graphics, font, text(FILTER_LABELS[i]), sx + SWITCH_SEGMENT_W / 2, y + 6, row.switchEnabled() ? 0xFF8A8A96 : 0xFF55555C);
            }
        }
    }

    /** Truncates with "..." to fit a pixel width, so long titles do not draw over the buttons. */
    private static String trim(final Font font, final String value, final int width) {
        // Null draws as empty. Otherwise characters are dropped from the end until the text plus
        // "..." fits; if even the ellipsis is too wide, end reaches 0 and only "..." is returned.
        if (value == null) return "";
        if (font.width(value) <= width) return value;
        final String ellipsis = "...";
        int end = value.length();
        while (end > 0 && font.width(value.substring(0, end)) + font.width(ellipsis) > width) end--;
        return value.substring(0, end) + ellipsis;
    }

    static void playClickSound() {
        // Any failure while playing is ignored, so the click it belongs to still takes effect.
        try {
            final Minecraft mc = Minecraft.getInstance();
            if (mc.getSoundManager() != null) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Player wins over the mined block when both flags are set.
     */
    private String dropLocationLabel() {
        return dropAtPlayer ? "Player" : dropAtOrigin ? "Mined Block" : "Block Position";
    }

    /**
     * Cycles Player, Mined Block, Block Position, then Player again. When originKnown is false,
     * Player goes straight to Block Position.
     */
    private void cycleDropLocation(final boolean originKnown) {
        if (dropAtPlayer) {
            dropAtPlayer = false;
            dropAtOrigin = originKnown;
        } else if (dropAtOrigin) {
            dropAtOrigin = false;
        } else {
            dropAtPlayer = true;
        }
    }

    /**
     * Hunger costs per block in half drumsticks, from 1 per 40 blocks up to 2 per block.
     */
    private static final double[] HUNGER_STEPS = {0.025, 0.05, 0.1, 0.25, 0.5, 1.0, 2.0};

    /** The extra mining time per block of a scaled shape, as a fraction of the normal time. */
    private static final double[] BREAK_TIME_STEPS = {0.0, 0.01, 0.025, 0.05, 0.1, 0.15, 0.2, 0.25, 0.5, 0.75, 1.0};
    /** The extra seconds each block adds; 0.5s on a 64 block vein adds 31.5 seconds. */
    private static final double[] BREAK_SECONDS_STEPS = {0.0, 0.025, 0.05, 0.1, 0.15, 0.2, 0.25, 0.5, 1.0};

    /**
     * Shared by both Max Blocks rows.
     */
    private static final double[] BLOCK_STEPS = {
        8, 16, 32, 48, 64, 96, 128, 192, 256, 384, 512, 768, 1024, 1536, 2048, 3072, 4096
    };
    private static final double[] DISTANCE_STEPS = {8, 16, 24, 32, 48, 64, 96, 128, 192, 256};
    /**
     * Durability values the Keep Durability stepper snaps to.
     */
    private static final double[] KEEP_STEPS = {1, 2, 3, 5, 10, 15, 20, 25, 50, 75, 100, 150, 200, 250, 500, 1000};
    private static final double[] LENGTH_STEPS = {
        1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16, 20, 24, 32, 48, 64, 96, 128
    };

    /** Every row's button is exactly this wide, so they line up down the list. */
    private static final int ROW_BTN_W = 96;

    /** Marks a value as a stepper, so a click on it can be told from a toggle. */
    private static String stepperLabel(final String value) {
        // stepperLabel("64") gives "<  64  >"; isStepper and stepperValue read the three-character
        // markers back.
        return "<  " + value + "  >";
    }

    private static boolean isStepper(final String label) {
        // Six characters is the shortest label with both markers, which holds an empty value.
        return label.length() >= 6 && label.startsWith("<  ") && label.endsWith("  >");
    }

    private static String stepperValue(final String label) {
        // Strips the markers: "<  +5%  >" becomes "+5%".
        return label.substring(3, label.length() - 3);
    }

    /** The next snap value in that direction. Assumes {@code steps} ascends. */
    static double step(final double[] steps, final double current, final boolean up) {
        // Up returns the first step above current, down the last step below it; values within 1e-9
        // count as equal, so a stored 0.1 moves to 0.25 or 0.05, not to itself. With BLOCK_STEPS,
        // 100 goes up to 128 and down to 96; past either end the end step is returned, so 5
        // stepping down yields 8.
        if (up) {
            for (final double value : steps) if (value > current + 1e-9) return value;
            return steps[steps.length - 1];
        }
        for (int i = steps.length - 1; i >= 0; i--) if (steps[i] < current - 1e-9) return steps[i];
        return steps[0];
    }

    /** Says in words what the hunger setting costs, e.g. "1 per 10 blocks". */
    private static String hungerLabel(final double perBlock) {
        // Below 1 per block the cost is inverted: 0.1 becomes "1 per 10 blocks" and 0.025 "1 per
        // 40 blocks". Inverses within 0.05 of a whole number print as integers; 0.3 gives "1 per
        // 3.333 blocks". Values of 1 or more read as "2 per block" and so on.
        if (perBlock <= 0) return "nothing";
        if (perBlock >= 1) return trimNumber(perBlock) + " per block";
        final double blocks = 1 / perBlock;
        return "1 per " + (Math.abs(blocks - Math.rint(blocks)) < 0.05
            ? String.valueOf((long) Math.rint(blocks)) : trimNumber(blocks)) + " blocks";
    }

    private static String trimNumber(final double value) {
        // Whole values print without a decimal point, 2.0 as "2"; others round to three decimals,
        // so 0.025 stays "0.025" and 1/3 prints "0.333".
        return value == Math.rint(value) ? String.valueOf((long) value)
            : String.valueOf(Math.round(value * 1000.0) / 1000.0);
    }

    private void cycleVeinMatchMode() {
        if ("grouped".equalsIgnoreCase(veinMatchMode))      veinMatchMode = "strict";
        else if ("strict".equalsIgnoreCase(veinMatchMode))  veinMatchMode = "any";
        else                                               veinMatchMode = "grouped";
    }

    /**
     * Registry id of the block item in the player's main hand, or {@code null} for anything else.
     */
    static String getHeldBlockId() {
        // Only a BlockItem yields an id, in namespace:path form such as minecraft:stone; no
        // player, an empty hand or any other item gives null.
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        final ItemStack held = mc.player.getMainHandItem();
        if (held.isEmpty()) return null;
        if (held.getItem() instanceof BlockItem blockItem) {
            final Identifier key = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
            return key != null ? key.toString() : null;
        }
        return null;
    }

    private static String getColorName(final String hex) {
        if (hex != null) {
            for (int i = 0; i < COLOR_PRESETS.length; i++) {
                // Matches with or without the leading #, ignoring case.
                if (COLOR_PRESETS[i].equalsIgnoreCase(hex) || COLOR_PRESETS[i].substring(1).equalsIgnoreCase(hex)) {
                    return COLOR_NAMES[i];
                }
            }
        }
        // An unmatched value shows as its own text; null shows as Cyan.
        return hex != null ? hex : "Cyan";
    }

    private static int parseHexColor(final String hex) {
        try {
            // Strips an optional #, parses base 16 and keeps the low 24 bits under a fixed top
            // byte; null, bad digits or a value too large for an int all land in the catch.
            final String clean = hex.startsWith("#") ? hex.substring(1) : hex;
            return 0xFF000000 | (Integer.parseInt(clean, 16) & 0xFFFFFF);
        } catch (Exception e) {
            return 0xFF4DD9FF; // Cyan fallback
        }
    }

    private void cycleOutlineColor() {
        int currentIndex = -1;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            if (COLOR_PRESETS[i].equalsIgnoreCase(outlineColor) || COLOR_PRESETS[i].substring(1).equalsIgnoreCase(outlineColor)) {
                currentIndex = i;
                break;
            }
        }
        // An unknown colour has index -1, so (-1 + 1) % 7 starts at the first preset; the last
        // preset also wraps to the first.
        final int nextIndex = (currentIndex + 1) % COLOR_PRESETS.length;
        outlineColor = COLOR_PRESETS[nextIndex];
    }

    // ----- Save -----

    private void applyAndSave() {
        // Client settings are saved first on every path; rules then need canEditRules and go
        // either into the host's config or as commands to a remote server.
        final Minecraft mc = Minecraft.getInstance();

        // The Client & Visuals settings are saved for this client.
        final ClientConfig client = DorleLixConfig.client();
        client.showHud              = showHud;
        client.hudCompactList       = hudCompactList;
        client.requireSneakToCycle  = requireSneakToCycle;
        client.renderOutline        = renderOutline;
        client.renderFill           = renderFill;
        client.renderThroughBlocks  = renderThroughBlocks;
        client.fillWithShaders      = fillWithShaders;
        client.outlineColor         = outlineColor;
        DorleLixConfig.saveClient();

        // With no permission no rule is saved or sent.
        if (!canEditRules) return;

        // On a remote server each changed rule is sent as its own command.
        if (!isHost) {
            // On this path nothing in DorleLixConfig is written; only commands are sent.
            sendRuleChanges();
            return;
        }

        final ServerConfig localRules = DorleLixConfig.localRules();
        // Computed before copyRulesInto, after which every compared field would be equal; it
        // decides whether the enchantment is rebuilt.
        final boolean enchantChanged = localRules.enchantRequired != enchantRequired
            || !localRules.enchantName.equals(enchantName)
            || !localRules.enchantItems.equals(enchantItems)
            || localRules.enchantInTable != enchantInTable
            || localRules.enchantFromVillagers != enchantFromVillagers
            || localRules.enchantInLoot != enchantInLoot;
        // Both targets get fresh list and map copies, so later edits in this screen never reach
        // them.
        copyRulesInto(localRules);
        // Also update the live rules when they are a different object.
        if (DorleLixConfig.rules() != localRules) copyRulesInto(DorleLixConfig.rules());
        localRules.sanitise();
        DorleLixConfig.save();

        // Checked again here because the pushes need the server object itself.
        if (mc.getSingleplayerServer() != null) {
            final MinecraftServer server = mc.getSingleplayerServer();
            // Send configuration packet to all connected players, from the server thread that owns
            // the player list.
            server.execute(() -> {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    Services.PLATFORM.sendConfigToClient(player, ConfigPacket.ofLocalRules(player));
                }
            });
            // Rebuild the enchantment on the server thread when its settings changed.
            if (enchantChanged) server.execute(() -> DeepHarvestPack.apply(server));
        }
    }

    /** Writes the editor's fields over a set of rules, keeping every key the editor does not show. */
    private void copyRulesInto(final ServerConfig localRules) {
        localRules.dropAtPlayer         = dropAtPlayer;
        localRules.dropAtOrigin         = dropAtOrigin;
        localRules.stripLogs            = stripLogs;
        localRules.hungerCost           = hungerCost;
        localRules.hungerPerBlock       = hungerPerBlock;
        localRules.scaleBreakTime       = scaleBreakTime;
        localRules.breakTimePerBlock    = breakTimePerBlock;
        localRules.breakSecondsPerBlock = breakSecondsPerBlock;
        localRules.maxBlocks            = maxBlocks;
        localRules.maxShapeBlocks       = maxShapeBlocks;
        localRules.maxDistance          = maxDistance;
        localRules.tunnel1x1Length      = tunnel1x1Length;
        localRules.tunnel3x3Length      = tunnel3x3Length;
        localRules.staircaseLength      = staircaseLength;
        
        localRules.preventToolBreak     = preventToolBreak;
        localRules.keepDurability       = keepDurability;
        localRules.requireCorrectTool   = requireCorrectTool;
        localRules.requireToolInHand    = requireToolInHand;
        localRules.veinIncludeDiagonals = veinIncludeDiagonals;
        localRules.allowInCreative      = allowInCreative;
        localRules.veinMatchMode        = veinMatchMode;
        localRules.tunnelAnchor         = tunnelAnchor;
        
        localRules.blockFilterMode = blockFilterMode;
        // Lists and the map are copied, not shared, so the target never aliases this screen's
        // fields.
        localRules.blockBlacklist  = new ArrayList<>(blockBlacklist);
        localRules.blockWhitelist  = new ArrayList<>(blockWhitelist);
        
        localRules.toolFilterMode = toolFilterMode;
        localRules.toolBlacklist = new ArrayList<>(toolBlacklist);
        localRules.toolWhitelist = new ArrayList<>(toolWhitelist);

        localRules.toolHungerMode    = toolHungerMode;
        localRules.toolHungerFactors = new LinkedHashMap<>(toolHungerFactors);

        localRules.enchantRequired      = enchantRequired;
        localRules.enchantName          = enchantName;
        localRules.enchantItems         = new ArrayList<>(enchantItems);
        localRules.enchantInTable       = enchantInTable;
        localRules.enchantFromVillagers = enchantFromVillagers;
        localRules.enchantInLoot        = enchantInLoot;
        // Levels are rebuilt as a new list from the array, replacing the earlier list rather than
        // editing it.
        localRules.enchantLevelPercent  = new ArrayList<>();
        for (final int percent : enchantLevels) localRules.enchantLevelPercent.add(percent);
    }

    /** For a remote server: exactly the rules that differ, each sent singly through the command. */
    private void sendRuleChanges() {
        // Compares each field with DorleLixConfig.rules() and sends only the differences; rules
        // guarded by serverHasRule are skipped for servers that do not report them.
        final ServerConfig rules = DorleLixConfig.rules();
        sendRule("dropAtPlayer", rules.dropAtPlayer, dropAtPlayer);
        sendRule("dropAtOrigin", rules.dropAtOrigin, dropAtOrigin);
        // Newer rules only go to servers that know them.
        if (DorleLixConfig.serverHasRule("stripLogs")) {
            sendRule("stripLogs", rules.stripLogs, stripLogs);
        }
        sendRule("hungerCost", rules.hungerCost, hungerCost);
        sendRule("hungerPerBlock", rules.hungerPerBlock, hungerPerBlock);
        if (DorleLixConfig.serverHasRule("scaleBreakTime")) {
            sendRule("scaleBreakTime", rules.scaleBreakTime, scaleBreakTime);
            sendRule("breakTimePerBlock", rules.breakTimePerBlock, breakTimePerBlock);
        }
        if (DorleLixConfig.serverHasRule("breakSecondsPerBlock")) {
            sendRule("breakSecondsPerBlock", rules.breakSecondsPerBlock, breakSecondsPerBlock);
        }
        sendRule("maxBlocks", rules.maxBlocks, maxBlocks);
        sendRule("maxShapeBlocks", rules.maxShapeBlocks, maxShapeBlocks);
        sendRule("maxDistance", rules.maxDistance, maxDistance);
        sendRule("tunnel1x1Length", rules.tunnel1x1Length, tunnel1x1Length);
        sendRule("tunnel3x3Length", rules.tunnel3x3Length, tunnel3x3Length);
        sendRule("staircaseLength", rules.staircaseLength, staircaseLength);
        
        sendRule("preventToolBreak", rules.preventToolBreak, preventToolBreak);
        if (DorleLixConfig.serverHasRule("keepDurability")) {
            sendRule("keepDurability", rules.keepDurability, keepDurability);
        }
        sendRule("requireCorrectTool", rules.requireCorrectTool, requireCorrectTool);
        sendRule("requireToolInHand", rules.requireToolInHand, requireToolInHand);
        sendRule("veinIncludeDiagonals", rules.veinIncludeDiagonals, veinIncludeDiagonals);
        sendRule("allowInCreative", rules.allowInCreative, allowInCreative);
        sendRule("veinMatchMode", rules.veinMatchMode, veinMatchMode);
        sendRule("tunnelAnchor", rules.tunnelAnchor, tunnelAnchor);
        
        sendRule("blockFilterMode", rules.blockFilterMode, blockFilterMode);
        sendListChanges("blacklist", rules.blockBlacklist, blockBlacklist);
        sendListChanges("whitelist", rules.blockWhitelist, blockWhitelist);
        
        sendRule("toolFilterMode", rules.toolFilterMode, toolFilterMode);
        sendListChanges("toolblacklist", rules.toolBlacklist, toolBlacklist);
        sendListChanges("toolwhitelist", rules.toolWhitelist, toolWhitelist);

        sendRule("toolHungerMode", rules.toolHungerMode, toolHungerMode);
        // Keys dropped in the editor are removed first, then new or changed keys are set; a key
        // missing from the rules gives null, which never equals the value, so it is set.
        for (final String key : rules.toolHungerFactors.keySet()) {
            if (!toolHungerFactors.containsKey(key)) {
                DorleLixClient.sendCommand("dorlelix toolhunger remove " + quote(key));
            }
        }
        for (final Map.Entry<String, Double> entry : toolHungerFactors.entrySet()) {
            if (!entry.getValue().equals(rules.toolHungerFactors.get(entry.getKey()))) {
                // For example: dorlelix toolhunger set 1.5 "minecraft:wooden_pickaxe".
                DorleLixClient.sendCommand("dorlelix toolhunger set "
                    + entry.getValue() + " " + quote(entry.getKey()));
            }
        }

        sendRule("enchantRequired", rules.enchantRequired, enchantRequired);
        // The name is sent unquoted and keeps its case, unlike values passed through sendRule.
        if (!rules.enchantName.equals(enchantName)) {
            DorleLixClient.sendCommand("dorlelix rule enchantName " + enchantName);
        }
        sendListChanges("enchantitems", rules.enchantItems, enchantItems);
        sendRule("enchantInTable", rules.enchantInTable, enchantInTable);
        sendRule("enchantFromVillagers", rules.enchantFromVillagers, enchantFromVillagers);
        sendRule("enchantInLoot", rules.enchantInLoot, enchantInLoot);
        for (int i = 0; i < enchantLevels.length; i++) {
            // Level keys are 1-based: index 0 goes out as enchantLevel1.
            sendRule("enchantLevel" + (i + 1), rules.enchantLevelPercent.get(i), enchantLevels[i]);
        }
    }

    /**
     * Both sides become strings compared ignoring case, so an Integer and an int of equal value,
     * or true against TRUE, send nothing. The value goes out lower-cased, e.g. dorlelix rule
     * veinMatchMode strict.
     */
    private static void sendRule(final String key, final Object current, final Object wanted) {
        if (!String.valueOf(current).equalsIgnoreCase(String.valueOf(wanted))) {
            DorleLixClient.sendCommand("dorlelix rule " + key
                + " " + String.valueOf(wanted).toLowerCase(Locale.ROOT));
        }
    }

    /** What to delete and what to add, so an unchanged list sends nothing at all. */
    private static void sendListChanges(final String list, final List<String> current, final List<String> wanted) {
        // Removals go before additions, and null entries are skipped on both sides. With current
        // [a, b] and wanted [b, c] it sends remove "a", then add "c".
        for (final String entry : current) {
            if (entry != null && !wanted.contains(entry)) {
                DorleLixClient.sendCommand("dorlelix " + list + " remove " + quote(entry));
            }
        }
        for (final String entry : wanted) {
            if (entry != null && !current.contains(entry)) {
                DorleLixClient.sendCommand("dorlelix " + list + " add " + quote(entry));
            }
        }
    }

    /**
     * Wraps an entry in quotes, escaping backslashes and quotes, so it reaches the command as
     * one argument.
     */
    private static String quote(final String value) {
        // Backslashes are escaped before quotes so the added quote escapes are not doubled: a"b\c
        // becomes "a\"b\\c".
        return "\""
            + value.replace("\\", "\\\\").replace("\"", "\\\"")
            + "\"";
    }

    private void closeScreen() {
        // Opens the parent again; nothing is saved here.
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    private static String capitalize(final String value) {
        if (value == null || value.isEmpty()) return "";
        // First letter upper-case, the rest lower-case: "STRICT" becomes "Strict"; null or empty
        // gives an empty label.
        return Character.toUpperCase(value.charAt(0)) + value.substring(1).toLowerCase();
    }

    /**
     * Package-visible static wrappers, so static helpers such as renderVanillaButton can draw
     * without a screen instance.
     */
    static void enableScissor(final GuiGraphicsExtractor graphics, final int minX, final int minY, final int maxX, final int maxY) {
        graphics.enableScissor(minX, minY, maxX, maxY);
    }

    static void disableScissor(final GuiGraphicsExtractor graphics) {
        graphics.disableScissor();
    }

    static void fillRect(final GuiGraphicsExtractor graphics, final int minX, final int minY, final int maxX, final int maxY, final int color) {
        graphics.fill(minX, minY, maxX, maxY, color);
    }

    static void drawText(final GuiGraphicsExtractor graphics, final Font font, final Component text, final int x, final int y, final int color) {
        graphics.text(font, text, x, y, color, true);
    }

    static void drawCenteredText(final GuiGraphicsExtractor graphics, final Font font, final Component text, final int cx, final int y, final int color) {
        // Centres by subtracting half the measured width, rounded down by integer division.
        final int w = font.width(text);
        graphics.text(font, text, cx - w / 2, y, color, true);
    }
}
