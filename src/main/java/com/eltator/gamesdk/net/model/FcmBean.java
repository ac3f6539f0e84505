package com.eltator.gamesdk.net.model;

/**
 * Answer of the real-name (anti-addiction) verification.
 */
public class FcmBean extends BaseDataV2 {
}
