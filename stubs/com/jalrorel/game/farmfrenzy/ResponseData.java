package com.jalrorel.game.farmfrenzy;

/**
 * Stand-in for the licence verification library's raw server response. No licence server is
 * rebuilt; Policy and StrictPolicy name this type only as a parameter.
 */
public class ResponseData {
}
