/*
 * A Screen subclass that adds no fields or methods of its own.
 */
package com.jalrorel.game.farmfrenzy;

public class Alert extends Screen {
}
