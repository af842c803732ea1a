package cn.braberel.puzzlebox.sdk.api;

/**
 * Stand-in for the game box app SDK's callback (outside code that can't be had).
 */
public interface TacotyBoxListener {
    void listenerSucceed();

    void launchFailed(int result);
}
