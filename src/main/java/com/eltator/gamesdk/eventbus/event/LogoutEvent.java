package com.eltator.gamesdk.eventbus.event;

/**
 * Posted when the user logs out.
 */
public class LogoutEvent {
}
