package com.torsara.player.hosting;

/**
 * Posted by GameHost once the main initialization thread has finished and GameHost has completed creation.
 * GameHost cannot finish creating before the main init thread has finished setting up global resources.
 */
public class GameHostReadyEvent {
}
