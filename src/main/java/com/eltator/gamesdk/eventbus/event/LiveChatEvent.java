package com.eltator.gamesdk.eventbus.event;

/**
 * Posted to open the live customer-service chat.
 */
public class LiveChatEvent {
}
