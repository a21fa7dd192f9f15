// Stands in for the Paper API: the sounds NorvoVio plays.
package org.bukkit;

/**
 * Only two of Paper's sounds are defined.
 */
public enum Sound { ENTITY_EXPERIENCE_ORB_PICKUP, UI_TOAST_CHALLENGE_COMPLETE }
