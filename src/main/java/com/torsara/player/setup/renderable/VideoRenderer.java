/*
 * A renderable whose lifecycle methods, from load through fadeIn, all have empty bodies. Each call
 * on it is accepted, yet it loads, draws, resizes, disposes and animates nothing.
 */
package com.torsara.player.setup.renderable;

import aurelienribon.tweenengine.Timeline;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.interfaces.IFontGenerator;

public class VideoRenderer extends AbstractRenderable {

    @Override
    public void load(FileHandleResolver resolver, IFontGenerator fontGenerator, float scale) {

    }

    @Override
    public void render(Batch batch) {

    }

    @Override
    public void resize(float scale) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void fadeOut(Timeline timeline) {

    }

    @Override
    public void fadeIn(Timeline timeline) {

    }
}
