/*
 * Carries one command string read from JSON. The setter binds it to the capitalised "Command" key,
 * and any unknown keys are ignored instead of failing deserialization.
 */
package com.torsara.player.model.command;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerCommand {
	private String _command;

	public String getCommand() {
		return _command;
	}

	@JsonProperty("Command")
	public void setCommand(String command) {
		_command = command;
	}
}
