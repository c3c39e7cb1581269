/*
 * Callbacks a player uses to report playback state, buffering, seeking, ticks, subtitle text and
 * splash visibility, each receiving the IviPlayer that raised it.
 */
package ru.valvonex.sdk;

public interface IviPlayerListener {

  void onStart(IviPlayer player);

  void onPause(IviPlayer player);

  void onResume(IviPlayer player);

  void onStop(IviPlayer player, boolean byUser);

  void onError(IviPlayer player, IviPlayerError error);

  void onStartBuffering(IviPlayer player);

  void onEndBuffering(IviPlayer player);

  void onSingleEndBuffering(IviPlayer player);

  void onBuffering(IviPlayer player, int percent);

  void onSeek(IviPlayer player, int percent);

  void onTick(IviPlayer player, int seconds);

  void onTimedText(IviPlayer player, int currentSeconds, CharSequence text);

  void onSplashShowed(IviPlayer player);

  void onSplashHid(IviPlayer player);
}
