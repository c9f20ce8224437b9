package dev.jalritor.gearevolution.reconcile;

/**
 * Whether a reconciliation pass writes to the stack.
 *
 * <p>{@link #DRY_RUN} reports changes but leaves the stack untouched; {@link #APPLY} also
 * writes them back.
 */
public enum ReconciliationMode
{
  /** Plan the reconciliation and report it without touching the stack. */
  DRY_RUN,
  /** Apply the planned reconciliation to the stack. */
  APPLY
}
