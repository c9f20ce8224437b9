/*
 * Event kinds a context EP row can apply to; parsing maps "kill" to KILL and every other source
 * text to MINING.
 */
package dev.jalritor.gearevolution.epcontext;

public enum ContextEpSource {
    MINING,
    KILL
}
