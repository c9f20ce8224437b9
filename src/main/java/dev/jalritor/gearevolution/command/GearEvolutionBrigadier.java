/*
 * Builds the admin command tree under "gearevolution" and turns each branch into a chat report or
 * an action on the calling or named player's gear. Inspect and dump share describeStack, and a
 * Mode value decides whether the extra verbose detail and the blocked-evolution reason are added.
 * The catalog listings read the loaded datapack catalogs and only print them. Repair runs the
 * reconciliation service on the held stack or the whole inventory, works on a copy during dry-run,
 * and folds the results into RepairCounts for a summary that is broadcast to admins. Awaken is the
 * one branch without an admin gate, and it acts only on the caller's main-hand item.
 */
package dev.jalritor.gearevolution.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.awakening.AwakeningLogic;
import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;
import dev.jalritor.gearevolution.chain.GearEvolutionFamily;
import dev.jalritor.gearevolution.compat.MiningGearCompat;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.diagnostics.GearEvolutionDiagnostics;
import dev.jalritor.gearevolution.diagnostics.GearModifierSanity;
import dev.jalritor.gearevolution.epcontext.ContextEpMultiplier;
import dev.jalritor.gearevolution.epcontext.ContextEpSource;
import dev.jalritor.gearevolution.epcontext.EpModifierEntry;
import dev.jalritor.gearevolution.milestone.MilestoneEvaluatorRegistry;
import dev.jalritor.gearevolution.milestone.MilestoneGate;
import dev.jalritor.gearevolution.milestone.MilestoneRule;
import dev.jalritor.gearevolution.reconcile.EvolutionTargetValidator;
import dev.jalritor.gearevolution.reconcile.GearMigrationStorage;
import dev.jalritor.gearevolution.reconcile.GearReconciliationResult;
import dev.jalritor.gearevolution.reconcile.GearReconciliationService;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;
import dev.jalritor.gearevolution.reconcile.GearStatMilestoneApplicator;
import dev.jalritor.gearevolution.reconcile.PlayerGearReconciler;
import dev.jalritor.gearevolution.reconcile.ReconciliationMode;
import dev.jalritor.gearevolution.sets.GearSetBonusApplicator;
import dev.jalritor.gearevolution.sets.SetDefinition;
import dev.jalritor.gearevolution.trait.TraitDefinition;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Ops + dev: inspect EP / chain / family state for held gear and inventory.
 */
public final class GearEvolutionBrigadier {
	/**
	 * Static-only holder; it is never instantiated.
	 */
	private GearEvolutionBrigadier() {
	}


	/**
	 * The requires() gate on each top-level literal covers its whole subtree. Inside inspect and
	 * dump, the bare literal targets the caller, each mode literal may take an optional player
	 * argument, and a bare player argument means DEFAULT mode. Targeting self from the console
	 * fails in getPlayerOrException.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("gearevolution")
				.then(Commands.literal("inspect")
						.requires(GearEvolutionBrigadier::isAdmin)
						.executes(ctx -> runInspect(
								ctx.getSource().getPlayerOrException(),
								ctx.getSource(),
								Mode.DEFAULT
						))
						.then(Commands.literal("compact")
								.executes(ctx -> runInspect(
										ctx.getSource().getPlayerOrException(),
										ctx.getSource(),
										Mode.COMPACT
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(ctx -> runInspect(
												EntityArgument.getPlayer(ctx, "player"),
												ctx.getSource(),
												Mode.COMPACT
										))))
						.then(Commands.literal("verbose")
								.executes(ctx -> runInspect(
										ctx.getSource().getPlayerOrException(),
										ctx.getSource(),
										Mode.VERBOSE
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(ctx -> runInspect(
												EntityArgument.getPlayer(ctx, "player"),
												ctx.getSource(),
												Mode.VERBOSE
										))))
						.then(Commands.literal("explain")
								.executes(ctx -> runInspect(
										ctx.getSource().getPlayerOrException(),
										ctx.getSource(),
										Mode.EXPLAIN
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(ctx -> runInspect(
												EntityArgument.getPlayer(ctx, "player"),
												ctx.getSource(),
												Mode.EXPLAIN
										))))
						.then(Commands.argument("player", EntityArgument.player())
								.executes(ctx -> runInspect(
										EntityArgument.getPlayer(ctx, "player"),
										ctx.getSource(),
										Mode.DEFAULT
								))))
				.then(Commands.literal("dump")
						.requires(GearEvolutionBrigadier::isAdmin)
						.executes(ctx -> runDump(
								ctx.getSource().getPlayerOrException(),
								ctx.getSource(),
								Mode.DEFAULT
						))
						.then(Commands.literal("compact")
								.executes(ctx -> runDump(
										ctx.getSource().getPlayerOrException(),
										ctx.getSource(),
										Mode.COMPACT
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(ctx -> runDump(
												EntityArgument.getPlayer(ctx, "player"),
												ctx.getSource(),
												Mode.COMPACT
										))))
						.then(Commands.literal("verbose")
								.executes(ctx -> runDump(
										ctx.getSource().getPlayerOrException(),
										ctx.getSource(),
										Mode.VERBOSE
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(ctx -> runDump(
												EntityArgument.getPlayer(ctx, "player"),
												ctx.getSource(),
												Mode.VERBOSE
										))))
						.then(Commands.literal("explain")
								.executes(ctx -> runDump(
										ctx.getSource().getPlayerOrException(),
										ctx.getSource(),
										Mode.EXPLAIN
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(ctx -> runDump(
												EntityArgument.getPlayer(ctx, "player"),
												ctx.getSource(),
												Mode.EXPLAIN
										))))
						.then(Commands.argument("player", EntityArgument.player())
								.executes(ctx -> runDump(
										EntityArgument.getPlayer(ctx, "player"),
										ctx.getSource(),
										Mode.DEFAULT
								))))
				.then(Commands.literal("milestonetypes")
						.requires(GearEvolutionBrigadier::isAdmin)
						.executes(ctx -> runMilestoneTypes(ctx.getSource())))
				.then(Commands.literal("milestones")
						.requires(GearEvolutionBrigadier::isAdmin)
						.executes(ctx -> runMilestones(ctx.getSource())))
				.then(Commands.literal("epcontext")
						.requires(GearEvolutionBrigadier::isAdmin)
						.executes(ctx -> runEpContext(ctx.getSource())))
				.then(Commands.literal("traits")
						.requires(GearEvolutionBrigadier::isAdmin)
						.executes(ctx -> runTraits(ctx.getSource())))
				.then(Commands.literal("sets")
						.requires(GearEvolutionBrigadier::isAdmin)
						.executes(ctx -> runSets(ctx.getSource())))
				.then(Commands.literal("repair")
						.requires(GearEvolutionBrigadier::isAdmin)
						.then(Commands.literal("held")
								.then(Commands.literal("dry-run")
										.executes(ctx -> runRepairHeld(
												ctx.getSource().getPlayerOrException(),
												ctx.getSource(),
												ReconciliationMode.DRY_RUN
										)))
								.then(Commands.literal("apply")
										.executes(ctx -> runRepairHeld(
												ctx.getSource().getPlayerOrException(),
												ctx.getSource(),
												ReconciliationMode.APPLY
										))))
						.then(Commands.literal("inventory")
								.then(Commands.literal("dry-run")
										.executes(ctx -> runRepairInventory(
												ctx.getSource().getPlayerOrException(),
												ctx.getSource(),
												ReconciliationMode.DRY_RUN
										)))
								.then(Commands.literal("apply")
										.executes(ctx -> runRepairInventory(
												ctx.getSource().getPlayerOrException(),
												ctx.getSource(),
												ReconciliationMode.APPLY
										)))))
				.then(Commands.literal("awaken")
						.executes(ctx -> runAwaken(ctx.getSource())))
		);
	}

	/**
	 * Permission level 2 is the usual operator level for cheat-style commands.
	 */
	private static boolean isAdmin(CommandSourceStack source) {
		return source.hasPermission(2);
	}


	/**
	 * Returns 1 only for an Ok result. A Fail result, a non-player source, or any other result
	 * type returns 0. The awaken branch has no admin gate, so the instanceof check is what rejects
	 * console and command-block callers.
	 */
	private static int runAwaken(CommandSourceStack source) {
		if (!(source.getEntity() instanceof ServerPlayer player)) {
			source.sendFailure(net.minecraft.network.chat.Component.literal("Only players can awaken gear (hold item in main hand)."));
			return 0;
		}
		ItemStack main = player.getMainHandItem();
		// Only the main hand is considered, and the slot is passed so AwakeningLogic can treat the
		// stack as equipped in MAINHAND.
		var r = AwakeningLogic.tryAwaken(player, main, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
		if (r instanceof AwakeningLogic.Fail f) {
			source.sendFailure(f.message());
			return 0;
		}
		if (r instanceof AwakeningLogic.Ok ok) {
			String msg = "Awakened! (" + ok.newAwakeningCount() + "x) This item now earns EP faster.";
			source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(msg), false);
			return 1;
		}
		// Reached only if tryAwaken returns a result that is neither Fail nor Ok. Nothing is sent
		// to the source in that case.
		return 0;
	}

	/**
	 * DEFAULT takes verbosity from GearRuntimeConfig.verboseInspectDefault. COMPACT forces it off.
	 * VERBOSE and EXPLAIN force it on, and EXPLAIN also adds the blocked-evolution reason.
	 */
	private enum Mode {
		DEFAULT,
		COMPACT,
		VERBOSE,
		EXPLAIN
	}

	/**
	 * A named BiFunction type, so executeStackRepair can take the repair step as a lambda that
	 * receives the stack to work on and the requested mode.
	 */
	@FunctionalInterface
	interface StackRepairOperation extends BiFunction<ItemStack, ReconciliationMode, GearReconciliationResult> {
	}

	/**
	 * Per-command totals. skipped counts unrecognized results plus scanned slots that produced no
	 * result. warnings is the total number of warning entries across all results, not the number
	 * of results that had warnings.
	 */
	record RepairCounts(
			int scanned,
			int recognized,
			int changed,
			int skipped,
			int warnings,
			int failed
	) {
	}

	/**
	 * Package-private and free of side effects on its own, so the copy-on-dry-run rule can be
	 * tested without a player. Any null argument throws NullPointerException before the operation
	 * runs.
	 */
	static GearReconciliationResult executeStackRepair(
			ItemStack source,
			ReconciliationMode mode,
			StackRepairOperation operation
	) {
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(mode, "mode");
		Objects.requireNonNull(operation, "operation");
		// In DRY_RUN the operation gets a copy, so whatever it writes is thrown away and the
		// player's stack stays unchanged. In APPLY it mutates the live stack in place.
		ItemStack target = mode == ReconciliationMode.DRY_RUN ? source.copy() : source;
		return operation.apply(target, mode);
	}

	/**
	 * Counts recognized and changed separately, so a result can add to both. Worked example:
	 * scanned=41, ten results of which seven are recognized, failed=0. Then skipped = 3
	 * unrecognized + (41 - 10 - 0) = 34.
	 */
	static RepairCounts summarizeRepairResults(
			int scanned,
			List<GearReconciliationResult> results,
			int failed
	) {
		Objects.requireNonNull(results, "results");
		int recognized = (int) results.stream().filter(GearReconciliationResult::recognized).count();
		int changed = (int) results.stream().filter(GearReconciliationResult::changed).count();
		int warnings = results.stream().mapToInt(result -> result.warnings().size()).sum();
		int skipped = (int) results.stream().filter(result -> !result.recognized()).count();
		// Math.max keeps the slot term from going negative when the result count plus failures
		// exceeds scanned. Example: a held repair that throws gives scanned=1, no results,
		// failed=1, so this term is 0.
		skipped += Math.max(0, scanned - results.size() - failed);
		return new RepairCounts(scanned, recognized, changed, skipped, warnings, failed);
	}

	/**
	 * Always reports scanned=1. A RuntimeException from reconciliation is logged and counted as
	 * one failure instead of being thrown, so the summary is still sent. The command returns 0 on
	 * failure and 1 otherwise.
	 */
	private static int runRepairHeld(ServerPlayer player, CommandSourceStack source, ReconciliationMode mode) {
		int failures = 0;
		List<GearReconciliationResult> results;
		try {
			GearReconciliationResult result = executeStackRepair(
					player.getMainHandItem(),
					mode,
					(stack, requestedMode) -> GearReconciliationService.reconcile(
							player,
							stack,
							GearSlotContext.equipment(net.minecraft.world.entity.EquipmentSlot.MAINHAND),
							requestedMode
					)
			);
			// On success this is the single result; it is passed to summarizeRepairResults with
			// scanned fixed at 1.
			results = List.of(result);
		} catch (RuntimeException failure) {
			GearEvolution.LOGGER.error("Held gear repair failed for {}", player.getGameProfile().getName(), failure);
			results = List.of();
			failures = 1;
		}
		sendRepairSummary(source, "held", mode, summarizeRepairResults(1, results, failures));
		return failures == 0 ? 1 : 0;
	}

	private static int runRepairInventory(ServerPlayer player, CommandSourceStack source, ReconciliationMode mode) {
		// scanned is the combined size of the main, armor and offhand lists and does not depend on
		// how many results come back. Any slot that yields no result is therefore counted as
		// skipped.
		int scanned = player.getInventory().items.size() + player.getInventory().armor.size() + player.getInventory().offhand.size();
		int failures = 0;
		List<GearReconciliationResult> results;
		try {
			// One exception discards every result for the whole inventory. With scanned=41 the
			// summary would then show failed=1 and skipped=40.
			results = PlayerGearReconciler.reconcileVanillaInventory(player, mode);
		} catch (RuntimeException failure) {
			GearEvolution.LOGGER.error("Inventory gear repair failed for {}", player.getGameProfile().getName(), failure);
			results = List.of();
			failures = 1;
		}
		sendRepairSummary(source, "inventory", mode, summarizeRepairResults(scanned, results, failures));
		return failures == 0 ? 1 : 0;
	}

	private static void sendRepairSummary(
			CommandSourceStack source,
			String scope,
			ReconciliationMode mode,
			RepairCounts counts
	) {
		// Lower-cases the enum name and turns underscores into hyphens, so DRY_RUN becomes
		// "dry-run" and matches the literal typed in the command.
		String label = mode.name().toLowerCase(Locale.ROOT).replace('_', '-');
		String message = String.format(
				"Gear repair %s %s: scanned=%d, recognized=%d, changed=%d, skipped=%d, warnings=%d, failed=%d",
				scope,
				label,
				counts.scanned(),
				counts.recognized(),
				counts.changed(),
				counts.skipped(),
				counts.warnings(),
				counts.failed()
		);
		// Broadcast flag is true, so other operators see repair runs in chat, unlike the read-only
		// reports, which pass false.
		source.sendSuccess(() -> Component.literal(message), true);
	}

	private static int runInspect(ServerPlayer player, CommandSourceStack source, Mode mode) {
		// Same mode mapping as runDump: DEFAULT uses the config default, COMPACT gives false, and
		// VERBOSE or EXPLAIN give true. Explain output therefore always includes the verbose
		// details.
		boolean verbose = mode == Mode.DEFAULT ? GearRuntimeConfig.verboseInspectDefault : mode != Mode.COMPACT;
		boolean explain = mode == Mode.EXPLAIN;
		source.sendSuccess(() -> Component.literal(describeHands(player, verbose, explain)), false);
		return 1;
	}

	/**
	 * Lists builtin rule type ids, then the config filter and milestone flags, then any custom
	 * types registered by other mods.
	 */
	private static int runMilestoneTypes(CommandSourceStack source) {
		StringBuilder sb = new StringBuilder();
		sb.append("Builtin milestone rule types (JSON \"type\"):\n");
		for (String id : MilestoneRule.builtinTypeIds()) {
			sb.append("  ").append(id).append('\n');
		}
		// A null config value is treated as empty and reported as the "all builtins apply" case.
		String allowed = GearRuntimeConfig.milestoneAllowedTypes == null ? "" : GearRuntimeConfig.milestoneAllowedTypes.trim();
		if (allowed.isBlank()) {
			sb.append("Config filter: (empty = all builtins apply when milestones are on)\n");
		} else {
			sb.append("Config milestoneAllowedTypes: ").append(allowed).append('\n');
		}
		sb.append("milestoneStrictMode: ").append(GearRuntimeConfig.milestoneStrictMode).append('\n');
		sb.append("enableMilestones: ").append(GearRuntimeConfig.enableMilestones).append('\n');
		java.util.Set<String> reg = MilestoneEvaluatorRegistry.registeredTypeIds();
		// The custom-types heading is printed only when at least one id is registered.
		if (!reg.isEmpty()) {
			sb.append("Mod-registered custom rule types:\n");
			for (String id : reg) {
				sb.append("  ").append(id).append('\n');
			}
		}
		String msg = sb.toString();
		source.sendSuccess(() -> Component.literal(msg), false);
		return 1;
	}

	/**
	 * Prints one line per loaded gate. The source item appears only when the gate has one, and the
	 * rules are shown as a comma-joined list of type ids.
	 */
	private static int runMilestones(CommandSourceStack source) {
		List<MilestoneGate> gates = GearEvolutionServices.milestoneCatalog().gates();
		StringBuilder sb = new StringBuilder();
		sb.append("Milestone gates loaded: ").append(gates.size()).append('\n');
		for (MilestoneGate g : gates) {
			sb.append("  next=").append(g.nextItem());
			g.sourceItem().ifPresent(s -> sb.append(" source=").append(s));
			sb.append(" rules=");
			sb.append(g.rules().stream().map(MilestoneRule::typeId).collect(Collectors.joining(",")));
			sb.append('\n');
		}
		// The count line is always printed first, so with no gates the output is "0" followed by
		// this datapack hint.
		if (gates.isEmpty()) {
			sb.append("(none; datapacks: data/<namespace>/milestone_gates.json)\n");
		}
		String msg = sb.toString();
		source.sendSuccess(() -> Component.literal(msg), false);
		return 1;
	}

	/**
	 * Prints each trait's id, weight and specialization in catalog order, or a hint when the
	 * catalog is empty.
	 */
	private static int runTraits(CommandSourceStack source) {
		List<TraitDefinition> entries = GearEvolutionServices.traitCatalog().entries();
		StringBuilder sb = new StringBuilder();
		sb.append("Trait definitions: ").append(entries.size()).append('\n');
		for (TraitDefinition t : entries) {
			sb.append("  ").append(t.id())
					.append(" weight=").append(t.weight())
					.append(" spec=").append(t.specialization())
					.append('\n');
		}
		if (entries.isEmpty()) {
			sb.append("(none; data/<namespace>/trait_definitions.json stacks in pack order)\n");
		}
		String msg = sb.toString();
		source.sendSuccess(() -> Component.literal(msg), false);
		return 1;
	}

	/**
	 * Prints each set's id with only the number of thresholds it defines, not their contents.
	 */
	private static int runSets(CommandSourceStack source) {
		List<SetDefinition> sets = GearEvolutionServices.setCatalog().sets();
		StringBuilder sb = new StringBuilder();
		sb.append("Set definitions: ").append(sets.size()).append('\n');
		for (SetDefinition s : sets) {
			sb.append("  ").append(s.id())
					.append(" thresholds=").append(s.thresholds().size())
					.append('\n');
		}
		if (sets.isEmpty()) {
			sb.append("(none; data/<namespace>/set_definitions.json)\n");
		}
		String msg = sb.toString();
		source.sendSuccess(() -> Component.literal(msg), false);
		return 1;
	}

	/**
	 * Prints each context EP modifier row's id and source, or a hint when no rows are loaded.
	 */
	private static int runEpContext(CommandSourceStack source) {
		List<EpModifierEntry> rows = GearEvolutionServices.contextEpModifierCatalog().entries();
		StringBuilder sb = new StringBuilder();
		sb.append("Context EP modifier rows: ").append(rows.size()).append('\n');
		for (EpModifierEntry e : rows) {
			sb.append("  ").append(e.id()).append(" source=").append(e.source()).append('\n');
		}
		if (rows.isEmpty()) {
			sb.append("(none; datapacks: data/<namespace>/context_ep_modifiers.json)\n");
		}
		String msg = sb.toString();
		source.sendSuccess(() -> Component.literal(msg), false);
		return 1;
	}

	/**
	 * Same mode mapping as runInspect, applied to every qualifying inventory slot instead of the
	 * equipped ones.
	 */
	private static int runDump(ServerPlayer player, CommandSourceStack source, Mode mode) {
		boolean verbose = mode == Mode.DEFAULT ? GearRuntimeConfig.verboseInspectDefault : mode != Mode.COMPACT;
		boolean explain = mode == Mode.EXPLAIN;
		source.sendSuccess(() -> Component.literal(dumpInventory(player, verbose, explain)), false);
		return 1;
	}

	/**
	 * Prints the main hand and offhand, then every HUMANOID_ARMOR slot in EquipmentSlot
	 * declaration order. Player-wide set bonus and modifier-sanity lines are added only in verbose
	 * mode.
	 */
	private static String describeHands(ServerPlayer p, boolean verbose, boolean explain) {
		StringBuilder base = new StringBuilder()
				.append("Main: ").append(describeStack(p, p.getMainHandItem(), verbose, explain))
				.append("\nOff: ").append(describeStack(p, p.getOffhandItem(), verbose, explain));
		for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
			if (slot.getType() == net.minecraft.world.entity.EquipmentSlot.Type.HUMANOID_ARMOR) {
				base.append('\n').append(slotLabel(slot)).append(": ")
						.append(describeStack(p, p.getItemBySlot(slot), verbose, explain));
			}
		}
		if (verbose) {
			base.append("\nSet bonuses: ").append(GearSetBonusApplicator.describeActive(p));
			base.append('\n').append(GearModifierSanity.summarizePlayer(p));
		}
		return base.toString();
	}

	/**
	 * Always builds the base line. Verbose adds component values, traits, milestones and
	 * multipliers, and explain adds the blocked-evolution reason. An empty stack short-circuits to
	 * "(empty)".
	 */
	private static String describeStack(ServerPlayer viewer, ItemStack stack, boolean verbose, boolean explain) {
		if (stack.isEmpty()) {
			return "(empty)";
		}
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		// Every chain lookup below uses chainId, which may differ from the item's own id through
		// the backpack compat mapping. Both ids are printed so any difference shows.
		ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
		boolean hasAddon = GearRuntimeConfig.enableDatapackChainExtensions
				&& GearEvolutionServices.addonChains().get(chainId).isPresent();
		BuiltinGearChain builtin = GearEvolutionChains.builtinFor(chainId);
		// An addon chain wins over a builtin one only when datapack extensions are enabled.
		// Otherwise a builtin chain is reported, or "no-chain".
		String src = hasAddon ? "addon" : (builtin != null ? "builtin" : "no-chain");
		GearEvolutionFamily family = GearEvolutionFamily.resolve(chainId);
		boolean familyEnabled = GearRuntimeConfig.isFamilyEnabled(chainId);
		// storedTarget is the raw EVOLUTION component. resolvedTarget is set only when validation
		// succeeds and prints "n/a" otherwise. The lower-cased failure name is printed in both
		// cases.
		net.minecraft.resources.ResourceLocation storedTarget = stack.has(TensuraDataComponents.EVOLUTION.get())
				? stack.get(TensuraDataComponents.EVOLUTION.get())
				: null;
		EvolutionTargetValidator.Validation targetValidation =
				EvolutionTargetValidator.resolveAndValidate(chainId, stack);
		net.minecraft.resources.ResourceLocation resolvedTarget =
				targetValidation.valid() ? targetValidation.target() : null;
		boolean hasEp = stack.has(TensuraDataComponents.EP.get());
		boolean hasMax = stack.has(TensuraDataComponents.MAX_EP.get());
		boolean hasDur = stack.has(TensuraDataComponents.EP_DURABILITY.get());
		boolean hasGain = stack.has(TensuraDataComponents.EP_GAIN.get());
		boolean hasEvo = stack.has(TensuraDataComponents.EVOLUTION.get());
		// EP is shown only when both EP and MAX_EP are present. A stack with just one of them
		// reads as "(no EP components)".
		String ep = hasEp && hasMax
				? String.format(" EP=%s/%s", stack.get(TensuraDataComponents.EP.get()), stack.get(TensuraDataComponents.MAX_EP.get()))
				: " (no EP components)";
		String base = id + " (chain " + chainId + ") [" + src + ", family=" + family + ", familyEnabled=" + familyEnabled
				+ ", storedTarget=" + (storedTarget == null ? "n/a" : storedTarget)
				+ ", resolvedTarget=" + (resolvedTarget == null ? "n/a" : resolvedTarget)
				+ ", targetValidation=" + targetValidation.failure().name().toLowerCase(Locale.ROOT) + "]"
				+ ep;
		// Compact output stops here, before the storage reads and config checks below.
		if (!verbose) {
			return base;
		}
		java.util.List<net.minecraft.resources.ResourceLocation> traitIds =
				dev.jalritor.gearevolution.trait.GearTraitStorage.readTraitIds(stack);
		String traits = traitIds.isEmpty() ? "none" : traitIds.toString();
		// Keeps only attribute modifiers whose ids this mod owns as stat milestones. A stack with
		// no modifiers prints "[]".
		String ownedMilestones = stack.getOrDefault(
				DataComponents.ATTRIBUTE_MODIFIERS,
				net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY
		).modifiers().stream()
				.map(entry -> entry.modifier().id())
				.filter(GearStatMilestoneApplicator::isOwnedModifierId)
				.map(net.minecraft.resources.ResourceLocation::toString)
				.collect(Collectors.joining(",", "[", "]"));
		// A blank or whitespace-only specialization is shown as "none".
		String spec = dev.jalritor.gearevolution.trait.GearTraitStorage.getToolSpecializationOr(stack, "").trim();
		String specLabel = spec.isEmpty() ? "none" : spec;
		String extra = String.format(
				" [dur=%s, gain=%s, evo=%s, migration=%d, ownedMilestones=%s, spec=%s, traits=%s, has={ep:%s,max:%s,dur:%s,gain:%s,evo:%s}]",
				hasDur ? stack.get(TensuraDataComponents.EP_DURABILITY.get()) : "n/a",
				hasGain ? stack.get(TensuraDataComponents.EP_GAIN.get()) : "n/a",
				hasEvo ? stack.get(TensuraDataComponents.EVOLUTION.get()) : "n/a",
				GearMigrationStorage.statMigrationVersion(stack),
				ownedMilestones,
				specLabel,
				traits,
				hasEp,
				hasMax,
				hasDur,
				hasGain,
				hasEvo
		);
		extra += " " + GearModifierSanity.summarizeStack(stack);
		// Kill and block-break counters are printed only when milestones are enabled. The break
		// summary is omitted when it is empty.
		if (GearRuntimeConfig.enableMilestones) {
			extra += " milestoneKills=" + dev.jalritor.gearevolution.milestone.GearMilestoneStorage.getKills(stack);
			String blockBreaks = dev.jalritor.gearevolution.milestone.GearMilestoneStorage.summarizeBlockBreaksForInspect(stack);
			if (!blockBreaks.isEmpty()) {
				extra += " milestoneBreaks=[" + blockBreaks + "]";
			}
		}
		int awakenings = dev.jalritor.gearevolution.awakening.GearAwakeningStorage.getCount(stack);
		// The count still appears when awakening is disabled in config but the stack was awakened
		// earlier.
		if (awakenings > 0 || GearRuntimeConfig.enableAwakening) {
			extra += " awakenings=" + awakenings;
		}
		// The multiplier summary needs context modifiers enabled and a MAX_EP component. Mining
		// candidates are evaluated as MINING, and everything else as KILL. The inspected player's
		// current block position is used as the location.
		if (verbose && GearRuntimeConfig.enableContextEpModifiers && hasMax) {
			ContextEpSource ctxSrc = MiningGearCompat.isMiningEpCandidate(stack)
					? ContextEpSource.MINING
					: ContextEpSource.KILL;
			extra += " " + ContextEpMultiplier.summarize(viewer, stack, ctxSrc, viewer.blockPosition());
		}
		if (!explain) {
			return base + extra;
		}
		// resolvedTarget may be null here when validation failed. familyEnabled is passed so the
		// diagnostics can report a disabled family.
		return base + extra + " reason=" + GearEvolutionDiagnostics.explainBlockedEvolution(viewer, stack, resolvedTarget, familyEnabled);
	}

	/**
	 * Walks every container index, so the slot numbers printed are Inventory container indices,
	 * which include armor and offhand entries. Only stacks that pass isInspectableStack are
	 * listed.
	 */
	private static String dumpInventory(ServerPlayer p, boolean verbose, boolean explain) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
			ItemStack s = p.getInventory().getItem(i);
			if (isInspectableStack(s)) {
				sb.append("Slot ").append(i).append(": ").append(describeStack(p, s, verbose, explain)).append('\n');
			}
		}
		// An empty builder means no slot qualified.
		return sb.isEmpty() ? "(no EP gear in inventory)" : sb.toString();
	}

	/**
	 * A stack qualifies if it has any of MAX_EP, EP, EP_DURABILITY or EP_GAIN, or if its effective
	 * chain id has a builtin chain, or an addon chain while extensions are enabled. An EVOLUTION
	 * component alone does not qualify it.
	 */
	private static boolean isInspectableStack(ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}
		if (stack.has(TensuraDataComponents.MAX_EP.get())
				|| stack.has(TensuraDataComponents.EP.get())
				|| stack.has(TensuraDataComponents.EP_DURABILITY.get())
				|| stack.has(TensuraDataComponents.EP_GAIN.get())) {
			return true;
		}
		ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
		if (GearEvolutionChains.builtinFor(chainId) != null) {
			return true;
		}
		return GearRuntimeConfig.enableDatapackChainExtensions
				&& GearEvolutionServices.addonChains().get(chainId).isPresent();
	}

	/**
	 * The four armor slots get title-case labels. Any other slot falls back to its lower-case
	 * serialized name.
	 */
	private static String slotLabel(net.minecraft.world.entity.EquipmentSlot slot) {
		return switch (slot) {
			case HEAD -> "Head";
			case CHEST -> "Chest";
			case LEGS -> "Legs";
			case FEET -> "Feet";
			default -> slot.getName();
		};
	}
}
