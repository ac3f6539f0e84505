package com.eltator.gamesdk.status;

/**
 * Told when the signed-in session (TwBaseInfo.gSessionObj) has changed.
 */
public interface ILoginReturnUpdateListener {
    void onUpdate();
}
