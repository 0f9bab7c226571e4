package com.syvolin.base.event;

/**
 * Posted on the bus when the player added a photo to the album; the main screen counts it.
 */
public class PlayerController {
}
