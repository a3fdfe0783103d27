package com.briridor.exoplayer.com.google.android.exoplayer;

/**
 * Interface for components that receive messages from the player.
 */
public interface ExoPlayerComponent {

  /**
   * Receives a message for the player component.
   *
   * @param messageType An integer identifying the type of message.
   * @param message     The message object.
   * @throws ExoPlaybackException If handling the message fails.
   */
  void handleMessage(int messageType, Object message) throws ExoPlaybackException;

}
