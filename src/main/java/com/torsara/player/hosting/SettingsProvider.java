/*
 * Gives apps a read-only view of the shared Settings plus a fixed average round length, and turns
 * a few stored keys into named accessors with defaults.
 */
package com.torsara.player.hosting;

import com.torsara.common.util.settings.Settings;
import com.torsara.sdk.interfaces.ISettingsProvider;
import com.torsara.sdk.interfaces.TransitionType;

public class SettingsProvider implements ISettingsProvider
{
	private final int _avgSecondsPerRound;
	private final Settings _settings;

	public SettingsProvider(int avgSecondsPerRound, Settings settings)
	{
		_avgSecondsPerRound = avgSecondsPerRound;
		_settings = settings;
	}

	@Override
	public int getAvgSecondsPerRound()
	{
		return _avgSecondsPerRound;
	}

	@Override
	public String getString(String name, String defaultValue)
	{
		return _settings.getString(name, defaultValue);
	}

	@Override
	public int getInt(String name, int defaultValue)
	{
		return _settings.getInt(name, defaultValue);
	}

	@Override
	public String getEduId()
	{
		return _settings.getEduId();
	}

	@Override
	public String getLocale()
	{
		return _settings.getLocale();
	}

	@Override
	public String getOrientation()
	{
		return _settings.getOrientation();
	}

	@Override
	public boolean isMuted()
	{
		// The stored flag is inverted, and a missing SoundEnabled key reads as false, so isMuted
		// returns true by default.
		return !_settings.getBoolean("SoundEnabled", false);
	}

	@Override
	public boolean is4K()
	{
		// Missing flag keys read as false, here and in the Hide accessors below.
		return _settings.getBoolean("4KEnabled", false);
	}

	@Override
	public TransitionType getTransitionType()
	{
		return _settings.getAppTransitionType();
	}

    @Override
    public int getDisplayWidth()
    {
        return _settings.getDisplayWidth();
    }

    @Override
    public int getDisplayHeight()
    {
        return _settings.getDisplayHeight();
    }
	
	@Override
	public boolean hideCTA()
	{
		return _settings.getBoolean("HideCTA", false);
	}
	
	@Override
	public boolean hideSocialBranding()
	{
		return _settings.getBoolean("HideSocialBranding", false);
	}	
	
	@Override
	public boolean hidePoweredByMessage()
	{
		return _settings.getBoolean("HidePoweredByMessage", false);
	}		

	@Override
	public String getPoweredByMessage()
	{
		// Returns null when no message is stored.
		return _settings.getString("PoweredByMessage", null);
	}
}
