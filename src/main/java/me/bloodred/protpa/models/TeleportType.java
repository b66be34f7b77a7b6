/*
 * Declares a fixed two-constant enum; declaration order sets each constant's ordinal, TPA 0 and
 * TPAHERE 1.
 */
package me.bloodred.protpa.models;

public enum TeleportType {
    TPA,
    TPAHERE;
}
