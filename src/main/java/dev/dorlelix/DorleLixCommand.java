/*
 * Builds the /dorlelix Brigadier command tree, which reads and edits the server's mining rules
 * held in DorleLixConfig.localRules(). Each editing branch follows the same path: it changes the
 * shared rules object, writes it to disk, then pushes a fresh rules packet to every online player
 * so clients match the server. saveAndBroadcast also sanitises the rules before saving and, for
 * changes tied to the enchantment, re-applies the Deep Harvest pack. Read-only branches such as
 * info and the list subcommands only print label/value lines through line(). Every editing branch
 * requires the gamemaster permission level, while info, config and shapes list are open to any
 * source.
 */
package dev.dorlelix;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.enchant.DeepHarvestPack;
import dev.dorlelix.mining.PlayerShapes;
import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeType;

import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds no state of its own: every executor fetches localRules() when it runs, so nothing here
 * keeps a copy of the config between commands.
 */
public final class DorleLixCommand {
    private DorleLixCommand() {
    }

    private static Component text(String string) {
        return Component.literal(string);
    }

    private static Component translatable(String key) {
        return Component.translatable(key);
    }

    /**
     * Wraps the message in the supplier that sendSuccess expects. With broadcast true the server
     * may also relay the line to other operators and to the log, so this code passes true for
     * changes and false for listings and errors.
     */
    private static void sendSuccess(CommandSourceStack source, Component message, boolean broadcast) {
        source.sendSuccess(() -> message, broadcast);
    }

    /**
     * Root literal of the tree. Each .then adds a sibling subcommand, and the helper builders
     * below supply the larger branches. The caller must still register the returned builder with
     * the dispatcher.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("dorlelix")
                .then(Commands.literal("info").executes(context -> {
                    // info has no permission requirement and changes nothing; it prints the
                    // current rules one label/value line at a time.
                    ServerConfig rules = DorleLixConfig.localRules();
                    CommandSourceStack source = context.getSource();
                    sendSuccess(source, text("DorleLix").copy().withStyle(ChatFormatting.AQUA), false);
                    line(source, "server version", DorleLix.VERSION);
                    line(source, "max blocks (vein)", String.valueOf(rules.maxBlocks));
                    line(source, "max blocks (shapes)", String.valueOf(rules.maxShapeBlocks));
                    line(source, "max distance", String.valueOf(rules.maxDistance));
                    line(source, "tunnel 1x1 length", String.valueOf(rules.tunnel1x1Length));
                    line(source, "tunnel 3x3 length", String.valueOf(rules.tunnel3x3Length));
                    line(source, "staircase length", String.valueOf(rules.staircaseLength));
                    line(source, "vein matching", rules.veinMatchMode);
                    line(source, "shape matching", rules.geometryMatchMode);
                    line(source, "correct tool required", String.valueOf(rules.requireCorrectTool));
                    line(source, "tool in hand required", String.valueOf(rules.requireToolInHand));
                    // When protection is on, the line shows the kept durability, so keepDurability
                    // 5 prints "keeps 5 durability"; otherwise it prints "off".
                    line(source, "tool break protection",
                            rules.preventToolBreak ? "keeps " + rules.keepDurability + " durability" : "off");
                    // dropAtPlayer is checked first and wins: with both flags true this prints "at
                    // the player", and with both false it prints "where each block was".
                    line(source, "drops", rules.dropAtPlayer ? "at the player"
                            : (rules.dropAtOrigin ? "on the block you hit" : "where each block was"));
                    line(source, "strip logs", String.valueOf(rules.stripLogs));
                    // With hungerCost on and hungerPerBlock 0.5, this prints "0.5 per block, tool
                    // factor " followed by the toolHungerMode string; with hungerCost off it
                    // prints just "off".
                    line(source, "hunger cost", rules.hungerCost
                            ? rules.hungerPerBlock + " per block, tool factor " + rules.toolHungerMode : "off");
                    line(source, "break time scaling", rules.scaleBreakTime
                            ? "+" + rules.breakTimePerBlock + " and " + rules.breakSecondsPerBlock + "s per extra block" : "off");
                    line(source, "Deep Harvest", rules.enchantRequired
                            ? "required (" + rules.enchantName + ", " + rules.enchantLevelPercent + "%)" : "off");
                    line(source, "filter mode", rules.blockFilterMode);
                    // Only the sizes of the block lists are shown here; the blacklist list and
                    // whitelist list subcommands print the entries.
                    line(source, "blacklisted blocks", String.valueOf(rules.blockBlacklist.size()));
                    line(source, "whitelisted blocks", String.valueOf(rules.blockWhitelist.size()));
                    line(source, "tool filter", rules.toolFilterMode + " (" + rules.toolBlacklist.size()
                            + " blacklisted, " + rules.toolWhitelist.size() + " whitelisted)");
                    line(source, "shape filter", rules.shapeFilterMode);
                    // An empty shape list prints "empty" rather than a blank value; otherwise the
                    // entries are joined with commas.
                    line(source, "shape whitelist", rules.shapeWhitelist.isEmpty() ? "empty" : String.join(", ", rules.shapeWhitelist));
                    line(source, "shape blacklist", rules.disabledShapes.isEmpty() ? "empty" : String.join(", ", rules.disabledShapes));
                    line(source, "player shapes allowed", String.valueOf(rules.allowPlayerShapes));
                    line(source, "shared shapes", String.valueOf(rules.sharedShapes.size()));
                    // Returning 1 reports one success to Brigadier; the failure paths below return
                    // 0.
                    return 1;
                }))
                .then(shapes())
                .then(toolList("toolblacklist", false))
                .then(toolList("toolwhitelist", true))
                .then(itemList("enchantitems", "Deep Harvest item list", rules -> rules.enchantItems, true))
                .then(toolHunger())
                .then(Commands.literal("config").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    // Only a player entity can open the config screen, because the open-config
                    // packet is built for and sent to that player. Console and other non-player
                    // sources get a red error and a result of 0.
                    if (source.getEntity() instanceof ServerPlayer player) {
                        Services.PLATFORM.sendConfigToClient(player, ConfigPacket.ofOpenConfig(player));
                        return 1;
                    }
                    sendSuccess(source, text("DorleLix: '/dorlelix config' must be executed by a player.").copy().withStyle(ChatFormatting.RED), false);
                    return 0;
                }))
                .then(Commands.literal("filterMode").requires(opRequirement())
                        .then(Commands.argument("mode", StringArgumentType.word()).executes(context -> {
                            // The mode is lower-cased first, so "Whitelist" is accepted and stored
                            // as "whitelist". The accepted values match those of the
                            // blockFilterMode rule in setRule.
                            String mode = StringArgumentType.getString(context, "mode").toLowerCase(Locale.ROOT);
                            if (mode.equals("blacklist") || mode.equals("whitelist") || mode.equals("none")) {
                                ServerConfig local = DorleLixConfig.localRules();
                                local.blockFilterMode = mode;
                                // This branch saves and broadcasts directly rather than through
                                // saveAndBroadcast, so sanitise() is not called here.
                                DorleLixConfig.save();
                                broadcastConfig(context.getSource());
                                sendSuccess(context.getSource(), text("DorleLix: blockFilterMode set to " + mode).copy().withStyle(ChatFormatting.GREEN), true);
                                return 1;
                            } else {
                                sendSuccess(context.getSource(), text("DorleLix: Valid filter modes are 'blacklist', 'whitelist', 'none'.").copy().withStyle(ChatFormatting.RED), false);
                                return 0;
                            }
                        })))
                .then(Commands.literal("blacklist").requires(opRequirement())
                        .then(Commands.literal("list").executes(context -> {
                            ServerConfig rules = DorleLixConfig.localRules();
                            CommandSourceStack source = context.getSource();
                            sendSuccess(source, text("DorleLix Blacklist (" + rules.blockBlacklist.size() + " blocks):").copy().withStyle(ChatFormatting.AQUA), false);
                            for (String b : rules.blockBlacklist) line(source, "•", b);
                            return 1;
                        }))
                        .then(Commands.literal("add").then(Commands.argument("block", StringArgumentType.string()).executes(context -> {
                            String block = StringArgumentType.getString(context, "block");
                            ServerConfig local = DorleLixConfig.localRules();
                            // A block that is already listed only gets a yellow notice, with no
                            // save or broadcast, yet the command still returns 1.
                            if (!local.blockBlacklist.contains(block)) {
                                local.blockBlacklist.add(block);
                                DorleLixConfig.save();
                                broadcastConfig(context.getSource());
                                sendSuccess(context.getSource(), text("DorleLix: Added '" + block + "' to blacklist.").copy().withStyle(ChatFormatting.GREEN), true);
                            } else {
                                sendSuccess(context.getSource(), text("DorleLix: '" + block + "' is already in blacklist.").copy().withStyle(ChatFormatting.YELLOW), false);
                            }
                            return 1;
                        })))
                        .then(Commands.literal("remove").then(Commands.argument("block", StringArgumentType.string()).executes(context -> {
                            String block = StringArgumentType.getString(context, "block");
                            ServerConfig local = DorleLixConfig.localRules();
                            // List.remove(Object) returns whether an entry was removed, so the
                            // save and broadcast happen only when the list changed.
                            if (local.blockBlacklist.remove(block)) {
                                DorleLixConfig.save();
                                broadcastConfig(context.getSource());
                                sendSuccess(context.getSource(), text("DorleLix: Removed '" + block + "' from blacklist.").copy().withStyle(ChatFormatting.GREEN), true);
                            } else {
                                sendSuccess(context.getSource(), text("DorleLix: '" + block + "' was not found in blacklist.").copy().withStyle(ChatFormatting.YELLOW), false);
                            }
                            return 1;
                        })))
                        .then(Commands.literal("reset").executes(context -> {
                            ServerConfig local = DorleLixConfig.localRules();
                            // reset replaces the list object with the defaults from ServerConfig,
                            // whereas clear below empties the existing list in place; the
                            // whitelist branch has no reset.
                            local.blockBlacklist = ServerConfig.defaultBlacklist();
                            DorleLixConfig.save();
                            broadcastConfig(context.getSource());
                            sendSuccess(context.getSource(), text("DorleLix: Reset blacklist to defaults.").copy().withStyle(ChatFormatting.GREEN), true);
                            return 1;
                        }))
                        .then(Commands.literal("clear").executes(context -> {
                            ServerConfig local = DorleLixConfig.localRules();
                            // clear saves and broadcasts even when the list was already empty.
                            local.blockBlacklist.clear();
                            DorleLixConfig.save();
                            broadcastConfig(context.getSource());
                            sendSuccess(context.getSource(), text("DorleLix: Cleared blacklist.").copy().withStyle(ChatFormatting.GREEN), true);
                            return 1;
                        })))
                .then(Commands.literal("whitelist").requires(opRequirement())
                        .then(Commands.literal("list").executes(context -> {
                            ServerConfig rules = DorleLixConfig.localRules();
                            CommandSourceStack source = context.getSource();
                            sendSuccess(source, text("DorleLix Whitelist (" + rules.blockWhitelist.size() + " blocks):").copy().withStyle(ChatFormatting.AQUA), false);
                            for (String b : rules.blockWhitelist) line(source, "•", b);
                            return 1;
                        }))
                        .then(Commands.literal("add").then(Commands.argument("block", StringArgumentType.string()).executes(context -> {
                            String block = StringArgumentType.getString(context, "block");
                            ServerConfig local = DorleLixConfig.localRules();
                            if (!local.blockWhitelist.contains(block)) {
                                local.blockWhitelist.add(block);
                                DorleLixConfig.save();
                                broadcastConfig(context.getSource());
                                sendSuccess(context.getSource(), text("DorleLix: Added '" + block + "' to whitelist.").copy().withStyle(ChatFormatting.GREEN), true);
                            } else {
                                sendSuccess(context.getSource(), text("DorleLix: '" + block + "' is already in whitelist.").copy().withStyle(ChatFormatting.YELLOW), false);
                            }
                            return 1;
                        })))
                        .then(Commands.literal("remove").then(Commands.argument("block", StringArgumentType.string()).executes(context -> {
                            String block = StringArgumentType.getString(context, "block");
                            ServerConfig local = DorleLixConfig.localRules();
                            if (local.blockWhitelist.remove(block)) {
                                DorleLixConfig.save();
                                broadcastConfig(context.getSource());
                                sendSuccess(context.getSource(), text("DorleLix: Removed '" + block + "' from whitelist.").copy().withStyle(ChatFormatting.GREEN), true);
                            } else {
                                sendSuccess(context.getSource(), text("DorleLix: '" + block + "' was not found in whitelist.").copy().withStyle(ChatFormatting.YELLOW), false);
                            }
                            return 1;
                        })))
                        .then(Commands.literal("clear").executes(context -> {
                            ServerConfig local = DorleLixConfig.localRules();
                            local.blockWhitelist.clear();
                            DorleLixConfig.save();
                            broadcastConfig(context.getSource());
                            sendSuccess(context.getSource(), text("DorleLix: Cleared whitelist.").copy().withStyle(ChatFormatting.GREEN), true);
                            return 1;
                        })))
                .then(Commands.literal("rule").requires(opRequirement())
                        .then(Commands.argument("key", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggestions come only from RULE_KEYS. A key typed outside
                                    // that list still reaches setRule and is rejected by its
                                    // default case.
                                    for (String key : RULE_KEYS) builder.suggest(key);
                                    return builder.buildFuture();
                                })
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .executes(context -> setRule(context.getSource(),
                                                StringArgumentType.getString(context, "key"),
                                                StringArgumentType.getString(context, "value"))))))
                .then(Commands.literal("dropAtPlayer").requires(opRequirement())
                        .executes(context -> {
                            ServerConfig local = DorleLixConfig.localRules();
                            local.dropAtPlayer = !local.dropAtPlayer;
                            DorleLixConfig.save();
                            broadcastConfig(context.getSource());
                            sendSuccess(context.getSource(), text("DorleLix: dropAtPlayer set to " + local.dropAtPlayer).copy().withStyle(local.dropAtPlayer ? ChatFormatting.GREEN : ChatFormatting.RED), true);
                            return 1;
                        })
                        .then(Commands.argument("enabled", BoolArgumentType.bool()).executes(context -> {
                            boolean enabled = BoolArgumentType.getBool(context, "enabled");
                            ServerConfig local = DorleLixConfig.localRules();
                            local.dropAtPlayer = enabled;
                            DorleLixConfig.save();
                            broadcastConfig(context.getSource());
                            sendSuccess(context.getSource(), text("DorleLix: dropAtPlayer set to " + local.dropAtPlayer).copy().withStyle(local.dropAtPlayer ? ChatFormatting.GREEN : ChatFormatting.RED), true);
                            return 1;
                        })))
                .then(Commands.literal("reload").requires(opRequirement())
                        .executes(context -> {
                            // Reloads from disk and pushes the rules to players.
                            DorleLixConfig.load();
                            // The push to players happens after the load, so clients receive the
                            // rules as they were read from disk.
                            broadcastConfig(context.getSource());
                            sendSuccess(context.getSource(), translatable("dorlelix.command.reloaded").copy().withStyle(ChatFormatting.GREEN), true);
                            return 1;
                        }));
    }

    /**
     * The shapes literal itself has no requirement, which leaves list open to everyone; each
     * editing child adds opRequirement on its own.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> shapes() {
        return Commands.literal("shapes")
                .then(Commands.literal("list").executes(context -> {
                    ServerConfig rules = DorleLixConfig.localRules();
                    CommandSourceStack source = context.getSource();
                    sendSuccess(source, text("DorleLix shapes").copy().withStyle(ChatFormatting.AQUA), false);
                    // Only shape types that are both built-in and active are listed. Whether each
                    // one is allowed is decided by isShapeAvailable against the current rules.
                    for (ShapeType type : ShapeType.values()) {
                        if (type.isBuiltIn() && type.isActive()) {
                            boolean allowed = DorleLixConfig.isShapeAvailable(ShapeChoice.of(type), rules);
                            line(source, type.getId(), allowed ? "allowed" : "disabled");
                        }
                    }
                    for (CustomShape shape : rules.sharedShapes) {
                        // A shared shape is checked under its "server:"-prefixed key, the same key
                        // form that setListed stores in the shape lists.
                        boolean allowed = !rules.filtersOut("server:" + shape.name);
                        line(source, "server:" + shape.name,
                                (allowed ? "allowed" : "disabled") + ", " + shape.blockCount() + " blocks");
                    }
                    line(source, "filter mode", rules.shapeFilterMode);
                    line(source, "player shapes", rules.allowPlayerShapes ? "allowed" : "disabled");
                    return 1;
                }))
                .then(Commands.literal("mode").requires(opRequirement())
                        .then(Commands.argument("mode", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    builder.suggest("none");
                                    builder.suggest("whitelist");
                                    builder.suggest("blacklist");
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    // Lower-cased before validation, so "BlackList" is accepted;
                                    // the suggestions offer the three valid modes.
                                    String mode = StringArgumentType.getString(context, "mode").toLowerCase(Locale.ROOT);
                                    if (!mode.equals("none") && !mode.equals("whitelist") && !mode.equals("blacklist")) {
                                        sendSuccess(context.getSource(), text("DorleLix: shape filter modes are 'none', 'whitelist', 'blacklist'.").copy().withStyle(ChatFormatting.RED), false);
                                        return 0;
                                    }
                                    // Unlike the block filterMode branch, this one goes through
                                    // saveAndBroadcast, so the rules are sanitised before saving.
                                    DorleLixConfig.localRules().shapeFilterMode = mode;
                                    saveAndBroadcast(context.getSource());
                                    sendSuccess(context.getSource(), text("DorleLix: shape filter set to " + mode).copy().withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                })))
                .then(shapeList("whitelist", true))
                .then(shapeList("blacklist", false))
                .then(Commands.literal("playerShapes").requires(opRequirement())
                        .then(Commands.argument("allowed", BoolArgumentType.bool()).executes(context -> {
                            ServerConfig local = DorleLixConfig.localRules();
                            // Sets the flag from the argument; there is no toggle form without an
                            // argument here.
                            local.allowPlayerShapes = BoolArgumentType.getBool(context, "allowed");
                            saveAndBroadcast(context.getSource());
                            sendSuccess(context.getSource(), text("DorleLix: player shapes "
                                    + (local.allowPlayerShapes ? "allowed" : "disabled")).copy()
                                    .withStyle(local.allowPlayerShapes ? ChatFormatting.GREEN : ChatFormatting.RED), true);
                            return 1;
                        })))
                .then(Commands.literal("share").requires(opRequirement())
                        .then(Commands.argument("data", StringArgumentType.word())
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(context -> share(context.getSource(),
                                                StringArgumentType.getString(context, "data"),
                                                StringArgumentType.getString(context, "name"))))))
                .then(Commands.literal("unshare").requires(opRequirement())
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .suggests((context, builder) -> {
                                    for (CustomShape shape : DorleLixConfig.localRules().sharedShapes) {
                                        builder.suggest(shape.name);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    String name = StringArgumentType.getString(context, "name");
                                    ServerConfig local = DorleLixConfig.localRules();
                                    // removeIf compares names with CustomShape.sameName. When
                                    // nothing matched, the command returns 0 and nothing is saved.
                                    if (!local.sharedShapes.removeIf(shape -> CustomShape.sameName(shape.name, name))) {
                                        sendSuccess(context.getSource(), text("DorleLix: no shared shape called '" + name + "'.").copy().withStyle(ChatFormatting.YELLOW), false);
                                        return 0;
                                    }
                                    saveAndBroadcast(context.getSource());
                                    sendSuccess(context.getSource(), text("DorleLix: stopped sharing '" + name + "'.").copy().withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                })));
    }

    /**
     * Suggests active built-in shapes, shared "server:Name" shapes and the
     * "player:Name/shape" keys of known player shapes.
     */
    private static CompletableFuture<Suggestions> suggestShapes(SuggestionsBuilder builder) {
        for (ShapeType type : ShapeType.values()) {
            if (type.isBuiltIn() && type.isActive()) {
                builder.suggest(type.getId());
            }
        }
        for (CustomShape shape : DorleLixConfig.localRules().sharedShapes) {
            builder.suggest("server:" + shape.name);
        }
        // These keys are only suggestions; setListed accepts any player key with a name before the
        // slash, including ones not listed here.
        for (PlayerShapes.Entry entry : PlayerShapes.all()) {
            for (CustomShape shape : entry.shapes) {
                builder.suggest(PlayerShapes.filterKey(entry.player, shape.name));
            }
        }
        return builder.buildFuture();
    }

    /** toolblacklist/toolwhitelist list, add, remove and clear. */
    private static LiteralArgumentBuilder<CommandSourceStack> toolList(String name, boolean whitelist) {
        // Tool lists pass enchant false, so editing them never re-applies the Deep Harvest pack;
        // only enchantitems builds its list with true.
        return itemList(name, whitelist ? "tool whitelist" : "tool blacklist",
                rules -> whitelist ? rules.toolWhitelist : rules.toolBlacklist, false);
    }

    /**
     * List editor for a list of item or block ids. With enchant set, every change
     * also re-applies the Deep Harvest pack.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> itemList(String name, String listName,
            Function<ServerConfig, List<String>> listOf, boolean enchant) {
        // listOf is applied when each subcommand runs rather than when the tree is built, so every
        // edit lands in whatever rules object localRules() returns at that time.
        return Commands.literal(name).requires(opRequirement())
                .then(Commands.literal("list").executes(context -> {
                    List<String> list = listOf.apply(DorleLixConfig.localRules());
                    sendSuccess(context.getSource(), text("DorleLix " + listName + " ("
                            + list.size() + " entries):").copy().withStyle(ChatFormatting.AQUA), false);
                    for (String entry : list) {
                        line(context.getSource(), "-", entry);
                    }
                    return 1;
                }))
                .then(Commands.literal("add")
                        .then(Commands.argument("tool", StringArgumentType.greedyString())
                                .executes(context -> {
                                    // The argument is named "tool" even on the enchantitems list.
                                    // It is a greedy string, so unquote strips the quotes a user
                                    // may type around an id containing ':'.
                                    String tool = unquote(StringArgumentType.getString(context, "tool"));
                                    List<String> list = listOf.apply(DorleLixConfig.localRules());
                                    // An entry that is already listed is reported as success too.
                                    if (!list.contains(tool)) {
                                        // Only a real addition saves and broadcasts, and only then
                                        // is the pack re-applied when enchant is set.
                                        list.add(tool);
                                        saveAndBroadcast(context.getSource(), enchant);
                                    }
                                    sendSuccess(context.getSource(), text("DorleLix: " + tool
                                            + " is on the " + listName + ".").copy()
                                            .withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                })))
                .then(Commands.literal("remove")
                        .then(Commands.argument("tool", StringArgumentType.greedyString())
                                .executes(context -> {
                                    String tool = unquote(StringArgumentType.getString(context, "tool"));
                                    List<String> list = listOf.apply(DorleLixConfig.localRules());
                                    // An entry that is not on the list gives a yellow notice and
                                    // returns 0 without saving.
                                    if (!list.remove(tool)) {
                                        sendSuccess(context.getSource(), text("DorleLix: " + tool
                                                + " was not on the " + listName + ".").copy()
                                                .withStyle(ChatFormatting.YELLOW), false);
                                        return 0;
                                    }
                                    saveAndBroadcast(context.getSource(), enchant);
                                    sendSuccess(context.getSource(), text("DorleLix: removed "
                                            + tool + " from the " + listName + ".").copy()
                                            .withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                })))
                .then(Commands.literal("clear").executes(context -> {
                    // clear always saves and broadcasts, even when the list was already empty.
                    listOf.apply(DorleLixConfig.localRules()).clear();
                    saveAndBroadcast(context.getSource(), enchant);
                    sendSuccess(context.getSource(), text("DorleLix: cleared the "
                            + listName + ".").copy().withStyle(ChatFormatting.GREEN), true);
                    return 1;
                }));
    }

    /** toolhunger list, set and remove for the per-tool hunger factors. */
    private static LiteralArgumentBuilder<CommandSourceStack> toolHunger() {
        // The map links a tool id to a hunger multiplier; 1 means normal hunger, as the parse
        // error message states.
        return Commands.literal("toolhunger").requires(opRequirement())
                .then(Commands.literal("list").executes(context -> {
                    ServerConfig rules = DorleLixConfig.localRules();
                    sendSuccess(context.getSource(), text("DorleLix tool hunger ("
                            + rules.toolHungerMode + ", " + rules.toolHungerFactors.size()
                            + " entries):").copy().withStyle(ChatFormatting.AQUA), false);
                    // Each entry prints as the tool id with an "x" before its factor, e.g.
                    // "minecraft:diamond_pickaxe: x1.5".
                    for (Map.Entry<String, Double> entry
                            : rules.toolHungerFactors.entrySet()) {
                        line(context.getSource(), entry.getKey(), "x" + entry.getValue());
                    }
                    return 1;
                }))
                .then(Commands.literal("set")
                        .then(Commands.argument("factor", StringArgumentType.word())
                                .then(Commands.argument("tool", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            String tool = unquote(StringArgumentType.getString(context, "tool"));
                                            double factor;
                                            try {
                                                factor = Double.parseDouble(StringArgumentType.getString(context, "factor"));
                                            } catch (NumberFormatException e) {
                                                return ruleError(context.getSource(), "the factor is a number, 1 = normal hunger");
                                            }
                                            // put overwrites any factor already stored for the
                                            // tool, so set also serves as an update.
                                            DorleLixConfig.localRules().toolHungerFactors.put(tool, factor);
                                            saveAndBroadcast(context.getSource());
                                            // The confirmation reads the factor back from the map
                                            // after saving instead of echoing the parsed number.
                                            sendSuccess(context.getSource(), text("DorleLix: " + tool
                                                    + " now costs x" + DorleLixConfig.localRules().toolHungerFactors.get(tool)
                                                    + " hunger.").copy().withStyle(ChatFormatting.GREEN), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("tool", StringArgumentType.greedyString())
                                .executes(context -> {
                                    String tool = unquote(StringArgumentType.getString(context, "tool"));
                                    // Map.remove returns null when the tool had no entry; that
                                    // case reports a yellow notice and returns 0 without saving.
                                    if (DorleLixConfig.localRules().toolHungerFactors.remove(tool) == null) {
                                        sendSuccess(context.getSource(), text("DorleLix: " + tool
                                                + " has no own hunger factor.").copy()
                                                .withStyle(ChatFormatting.YELLOW), false);
                                        return 0;
                                    }
                                    saveAndBroadcast(context.getSource());
                                    sendSuccess(context.getSource(), text("DorleLix: removed the hunger factor of "
                                            + tool + ".").copy().withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                })));
    }

    /**
     * Trims the value; if it is wrapped in double quotes, the quotes come off
     * and escaped quotes and backslashes are unescaped.
     */
    private static String unquote(String value) {
        // Leading and trailing whitespace goes first, so '  "minecraft:stone"  ' ends as
        // minecraft:stone.
        String v = value.trim();
        // The length check keeps a lone '"' unchanged, since it starts and ends with the same
        // single quote character.
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            // Escaped quotes are replaced before escaped backslashes: the input "a\"b", quotes
            // included, becomes a"b.
            v = v.substring(1, v.length() - 1)
                    .replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return v;
    }

    /** Everything we may set by hand, for brigadier tab completion. */
    private static final String[] RULE_KEYS = {
            "dropAtPlayer", "dropAtOrigin", "hungerCost", "hungerPerBlock",
            "preventToolBreak", "requireCorrectTool", "requireToolInHand",
            "veinIncludeDiagonals", "allowInCreative", "veinMatchMode", "tunnelAnchor",
            "blockFilterMode", "toolFilterMode",
            "maxBlocks", "maxShapeBlocks", "maxDistance", "tunnel1x1Length",
            "tunnel3x3Length", "staircaseLength", "keepDurability", "toolHungerMode",
            "enchantRequired", "enchantName", "enchantInTable", "enchantFromVillagers",
            "enchantInLoot", "enchantLevel1", "enchantLevel2", "enchantLevel3",
            "scaleBreakTime", "breakTimePerBlock", "breakSecondsPerBlock", "stripLogs"
    };

    /**
     * /dorlelix rule <key> <value>. A value that does not parse is reported
     * with a hint instead of being saved.
     */
    private static int setRule(CommandSourceStack source, String key, String rawValue) {
        // Every case either assigns one field and falls through to the shared save and reply, or
        // returns early through ruleError without saving anything.
        ServerConfig local = DorleLixConfig.localRules();
        // The value is lower-cased, so "TRUE" and "Grouped" are accepted. rawValue is kept for
        // enchantName, whose case matters.
        String value = unquote(rawValue).toLowerCase(Locale.ROOT);
        // Any key starting with "enchant" makes saveAndBroadcast re-apply the Deep Harvest pack,
        // which includes enchantName and the level keys.
        boolean enchant = key.startsWith("enchant");
        boolean flag = value.equals("true");
        // Only the exact words true and false count as booleans: "yes" sets flag false and
        // isBoolean false, so the boolean case rejects it.
        boolean isBoolean = flag || value.equals("false");
        switch (key) {
            case "dropAtPlayer", "dropAtOrigin", "hungerCost", "preventToolBreak", "requireCorrectTool",
                    "requireToolInHand", "veinIncludeDiagonals", "allowInCreative", "enchantRequired",
                    "enchantInTable", "enchantFromVillagers", "enchantInLoot", "scaleBreakTime",
                    "stripLogs" -> {
                // The outer case has already checked that the key is one of these fields, so the
                // inner switch only selects which field receives the flag.
                if (!isBoolean) return ruleError(source, key + " is true or false");
                switch (key) {
                    case "dropAtPlayer" -> local.dropAtPlayer = flag;
                    case "dropAtOrigin" -> local.dropAtOrigin = flag;
                    case "hungerCost" -> local.hungerCost = flag;
                    case "preventToolBreak" -> local.preventToolBreak = flag;
                    case "requireCorrectTool" -> local.requireCorrectTool = flag;
                    case "requireToolInHand" -> local.requireToolInHand = flag;
                    case "veinIncludeDiagonals" -> local.veinIncludeDiagonals = flag;
                    case "allowInCreative" -> local.allowInCreative = flag;
                    case "enchantRequired" -> local.enchantRequired = flag;
                    case "enchantInTable" -> local.enchantInTable = flag;
                    case "enchantFromVillagers" -> local.enchantFromVillagers = flag;
                    case "enchantInLoot" -> local.enchantInLoot = flag;
                    case "scaleBreakTime" -> local.scaleBreakTime = flag;
                    case "stripLogs" -> local.stripLogs = flag;
                }
            }
            case "maxBlocks", "maxShapeBlocks", "maxDistance", "tunnel1x1Length",
                    "tunnel3x3Length", "staircaseLength", "keepDurability" -> {
                int number;
                try {
                    // Integer.parseInt rejects decimals, so "10.5" gives the whole-number error.
                    // No range is checked in this method.
                    number = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return ruleError(source, key + " is a whole number");
                }
                switch (key) {
                    case "maxBlocks" -> local.maxBlocks = number;
                    case "maxShapeBlocks" -> local.maxShapeBlocks = number;
                    case "maxDistance" -> local.maxDistance = number;
                    case "tunnel1x1Length" -> local.tunnel1x1Length = number;
                    case "tunnel3x3Length" -> local.tunnel3x3Length = number;
                    case "staircaseLength" -> local.staircaseLength = number;
                    case "keepDurability" -> local.keepDurability = number;
                }
            }
            case "hungerPerBlock" -> {
                try {
                    // Double.parseDouble accepts decimals such as 0.25; the parse error hint gives
                    // the unit, hunger points per block.
                    local.hungerPerBlock = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return ruleError(source, "hungerPerBlock is a number of hunger points per block");
                }
            }
            case "breakTimePerBlock" -> {
                try {
                    local.breakTimePerBlock = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return ruleError(source, "breakTimePerBlock is a number, 0.1 adds a tenth of the break time per block");
                }
            }
            case "breakSecondsPerBlock" -> {
                try {
                    local.breakSecondsPerBlock = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return ruleError(source, "breakSecondsPerBlock is a number of seconds per block, 0.05 is one tick");
                }
            }
            case "toolHungerMode" -> {
                if (value.equals("off") || value.equals("standard") || value.equals("custom")) {
                    local.toolHungerMode = value;
                } else {
                    return ruleError(source, "toolHungerMode is off, standard or custom");
                }
            }
            case "enchantName" -> {
                // The name keeps the case it was typed in.
                String name = unquote(rawValue).strip();
                if (name.isEmpty()) return ruleError(source, "enchantName needs a name");
                local.enchantName = name;
                // value is replaced so the success message shows the name as stored, not the
                // lower-cased form.
                value = name;
            }
            case "enchantLevel1", "enchantLevel2", "enchantLevel3" -> {
                int percent;
                try {
                    // A trailing percent sign is dropped, so "50%" and "50" both parse to 50.
                    percent = Integer.parseInt(value.replace("%", ""));
                } catch (NumberFormatException e) {
                    return ruleError(source, key + " is a percentage from 1 to 100");
                }
                // The key's last digit selects the list slot: "enchantLevel3" gives '3' - '1' = 2,
                // so levels 1 to 3 map to indices 0 to 2.
                local.enchantLevelPercent.set(key.charAt(key.length() - 1) - '1', percent);
            }
            case "veinMatchMode" -> {
                if (value.equals("grouped") || value.equals("strict") || value.equals("any")) {
                    local.veinMatchMode = value;
                } else {
                    return ruleError(source, "veinMatchMode is grouped, strict or any");
                }
            }
            case "tunnelAnchor" -> {
                if (value.equals("floor") || value.equals("center")) {
                    local.tunnelAnchor = value;
                } else {
                    return ruleError(source, "tunnelAnchor is floor or center");
                }
            }
            case "blockFilterMode" -> {
                if (value.equals("blacklist") || value.equals("whitelist") || value.equals("none")) {
                    local.blockFilterMode = value;
                } else {
                    return ruleError(source, "blockFilterMode is blacklist, whitelist or none");
                }
            }
            case "toolFilterMode" -> {
                if (value.equals("none") || value.equals("blacklist") || value.equals("whitelist")) {
                    local.toolFilterMode = value;
                } else {
                    return ruleError(source, "toolFilterMode is none, blacklist or whitelist");
                }
            }
            default -> {
                // Returning here skips the save, so an unknown key leaves the config untouched.
                return ruleError(source, "unknown rule '" + key + "'");
            }
        }
        // Reached only after one field was assigned without error, so every accepted rule is
        // sanitised, saved and pushed to players.
        saveAndBroadcast(source, enchant);
        sendSuccess(source, text("DorleLix: " + key + " set to " + value).copy().withStyle(ChatFormatting.GREEN), true);
        // An enchantName change gets an extra yellow note that the new name shows only after a
        // server restart.
        if (key.equals("enchantName")) restartNote(source);
        return 1;
    }

    /**
     * Shared error path: a red, non-broadcast message with a period added, and 0 returned so
     * Brigadier counts a failure.
     */
    private static int ruleError(CommandSourceStack source, String message) {
        sendSuccess(source, text("DorleLix: " + message + ".").copy().withStyle(ChatFormatting.RED), false);
        return 0;
    }

    /** add and remove for the shape whitelist and blacklist ("server:Name" for shared ones). */
    private static LiteralArgumentBuilder<CommandSourceStack> shapeList(String name, boolean whitelist) {
        // add and remove share one argument shape and one suggestion source; the greedy argument
        // allows shared or player shape names with spaces.
        return Commands.literal(name).requires(opRequirement())
                .then(Commands.literal("add").then(Commands.argument("shape", StringArgumentType.greedyString())
                        .suggests((context, builder) -> suggestShapes(builder))
                        .executes(context -> setListed(context.getSource(), whitelist,
                                StringArgumentType.getString(context, "shape"), true))))
                .then(Commands.literal("remove").then(Commands.argument("shape", StringArgumentType.greedyString())
                        .suggests((context, builder) -> suggestShapes(builder))
                        .executes(context -> setListed(context.getSource(), whitelist,
                                StringArgumentType.getString(context, "shape"), false))));
    }

    /**
     * Turns the typed id into a canonical list key, drops any matching entry, and adds the key
     * back only when listed is true.
     */
    private static int setListed(CommandSourceStack source, boolean whitelist, String id, boolean listed) {
        ServerConfig local = DorleLixConfig.localRules();
        String key = id.trim();
        // The prefix match ignores case, so "SERVER:Dome" is treated like "server:Dome".
        if (key.regionMatches(true, 0, "server:", 0, "server:".length())) {
            CustomShape shared = local.findShared(key.substring("server:".length()));
            // Adding an unknown shared shape is refused. Removing one still goes ahead with the
            // typed key, so a stale entry for a shape that no longer exists can be cleared.
            if (shared == null && listed) {
                sendSuccess(source, text("DorleLix: no shared shape called '" + key + "'.").copy().withStyle(ChatFormatting.RED), false);
                return 0;
            }
            if (shared != null) {
                // A found shared shape replaces the typed name with its stored spelling, so
                // "server:dome" becomes "server:Dome" when that is the shared name.
                key = "server:" + shared.name;
            }
        } else if (key.regionMatches(true, 0, "player:", 0, 7)
                && key.indexOf('/') > 7) {
            // Lower-case the prefix; the player and shape name stay as typed.
            key = "player:" + key.substring(7);
        } else {
            // byId returns the given default, null here, for an unknown id; an inactive type is
            // refused just like an unknown one.
            ShapeType type = ShapeType.byId(key, null);
            if (type == null || !type.isActive()) {
                sendSuccess(source, text("DorleLix: unknown shape '" + key + "'.").copy().withStyle(ChatFormatting.RED), false);
                return 0;
            }
            // Stores the type's own id, so the list holds the canonical form whatever spelling was
            // typed.
            key = type.getId();
        }
        List<String> list = whitelist ? local.shapeWhitelist : local.disabledShapes;
        String finalKey = key;
        // Matching trims and ignores case, so adding never leaves a duplicate: with " Server:Dome"
        // already listed, adding "server:Dome" replaces it. Removing an absent key still reports
        // success.
        list.removeIf(entry -> entry != null && entry.trim().equalsIgnoreCase(finalKey));
        if (listed) {
            list.add(key);
        }
        saveAndBroadcast(source);
        String listName = whitelist ? "whitelist" : "blacklist";
        sendSuccess(source, text("DorleLix: " + key + (listed ? " added to the shape " : " removed from the shape ")
                + listName + ".").copy().withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int share(CommandSourceStack source, String data, String rawName) {
        // decode returns null for data it cannot read, and cleanName may return an empty name;
        // either case is rejected before the rules change.
        BitSet cells = CustomShape.decode(data);
        String name = CustomShape.cleanName(rawName);
        if (cells == null || name.isEmpty()) {
            sendSuccess(source, text("DorleLix: that is not a valid shape. Use 'Share with server' in the shape editor.").copy().withStyle(ChatFormatting.RED), false);
            return 0;
        }
        ServerConfig local = DorleLixConfig.localRules();
        CustomShape existing = local.findShared(name);
        // Sharing under an existing name replaces that shape's cells and takes the new spelling of
        // the name. Such an update does not count against MAX_SHARED_SHAPES, so it works even when
        // the limit is reached.
        if (existing != null) {
            existing.setCells(cells);
            existing.name = name;
        } else if (local.sharedShapes.size() >= ServerConfig.MAX_SHARED_SHAPES) {
            sendSuccess(source, text("DorleLix: the server already shares 32 shapes, unshare one first.").copy().withStyle(ChatFormatting.RED), false);
            return 0;
        } else {
            // A new name is accepted only while the shared list is below MAX_SHARED_SHAPES.
            local.sharedShapes.add(new CustomShape(name, cells));
        }
        saveAndBroadcast(source);
        // cardinality counts the set bits, which is the number of blocks in the shape.
        sendSuccess(source, text("DorleLix: shared '" + name + "' (" + cells.cardinality() + " blocks) with every player.").copy().withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Shorthand for changes that do not affect the enchantment, so the Deep Harvest pack is left
     * alone.
     */
    private static void saveAndBroadcast(CommandSourceStack source) {
        saveAndBroadcast(source, false);
    }

    /**
     * The order matters: sanitise the rules, write them to disk, push them to every player, and
     * only then re-apply the pack if asked.
     */
    private static void saveAndBroadcast(CommandSourceStack source, boolean enchant) {
        DorleLixConfig.localRules().sanitise();
        DorleLixConfig.save();
        broadcastConfig(source);
        // The pack needs a server instance; when the source has none, the config is still saved
        // but the pack step is skipped.
        if (enchant && source.getServer() != null) {
            DeepHarvestPack.apply(source.getServer());
        }
    }

    private static void restartNote(CommandSourceStack source) {
        sendSuccess(source, text("DorleLix: the new name shows after a server restart.")
                .copy().withStyle(ChatFormatting.YELLOW), false);
    }

    /** Operator requirement: gamemaster permission level. */
    private static Predicate<CommandSourceStack> opRequirement() {
        // LEVEL_GAMEMASTERS is permission level 2, the level vanilla operator commands such as
        // gamemode require.
        return Commands.hasPermission(
                Commands.LEVEL_GAMEMASTERS);
    }

    /**
     * Each online player gets a packet built for that player from the local rules; when the source
     * has no server, nothing is sent.
     */
    private static void broadcastConfig(CommandSourceStack source) {
        if (source.getServer() != null) {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                Services.PLATFORM.sendConfigToClient(player, ConfigPacket.ofLocalRules(player));
            }
        }
    }

    /**
     * Formats one " label: value" line with a gray label and a white value, never broadcast; the
     * info and list outputs use it, with "•" or "-" as the label for list entries.
     */
    private static void line(CommandSourceStack source, String label, String value) {
        sendSuccess(source, text(" " + label + ": ").copy().withStyle(ChatFormatting.GRAY)
                .append(text(value).copy().withStyle(ChatFormatting.WHITE)), false);
    }
}
