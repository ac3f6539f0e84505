package com.eltator.gamesdk.eventbus.event;

/**
 * Posted after a guest account was upgraded.
 */
public class AccountUpgradeEvent {
}
