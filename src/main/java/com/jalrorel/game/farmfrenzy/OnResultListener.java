/*
 * Callback that receives one result object whose type is up to the caller.
 */
package com.jalrorel.game.farmfrenzy;

public interface OnResultListener {
  public void onResult(Object resultObject);
}
