/*
 * Empty marker event; its type alone carries the signal, with no data.
 */
package com.torsara.player.model.event.system;

public class AppSwitchedEvent {}
