/*
 * Two-call contract for silencing audio and turning it back on.
 */
package com.torsara.sdk.util;

public interface IAudioManager
{
    void mute();
    
    void unmute();
}
