/*
 * Plays a local video file through Android's MediaPlayer into an external OES GL texture via a
 * SurfaceTexture, draws it with a libGDX mesh and shader, and snapshots frames into textures.
 * setVideo mutes and prepares the player with a timeout. onPrepared places the quad and starts
 * playback. The first renderVideo draw goes into an offscreen framebuffer, pauses the player,
 * captures that frame and reports onVideoPrepared. startPlayback seeks to 0, and onSeekComplete
 * restores volume, arms a duration timeout and resumes. onCompletion or a stop flags the last
 * frame, which renderVideo captures before reporting onVideoComplete. _playbackLock guards player
 * calls, while the object's own monitor guards the frame-available flag set from another thread.
 */
package com.torsara.player.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.util.ScreenTool;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IVideoListener;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.video.VideoPlayback;

import java.io.IOException;

public class AndroidVideoRenderer implements IVideoPlayer, IVideoRenderer,
											SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
											MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
											MediaPlayer.OnSeekCompleteListener {

	/**
	 * Milliseconds allowed for prepareAsync before _prepareTimeout tears the player down.
	 */
	private static final int TIME_OUT = 5000;
	private static final String UNIFORM_CAMERATRANSFORM = "camTransform";
    private static final String VARYING_TEXCOORDINATE = "varTexCoordinate";
    private static final String ATTRIBUTE_TEXCOORDINATE = "a_texCoord0";
    private static final String UNIFORM_TEXTURE = "texture";
	private static final String SOUND_ENABLED_SETTING = "SoundEnabled";

	private ShaderProgram _shader;

	private Mesh _mesh;

	private FrameBuffer _firstFrameBuffer;

	private Texture _firstFrameTexture;

	private Texture _currentFrameTexture;

	private Pixmap _firstFramePixmap;

	private Pixmap _currentFramePixmap;

	private Viewport _viewport;

	private Camera _camera;

	private MediaPlayer _mediaPlayer;

	private int _videoX;

	private int _videoY;

	private int _videoWidth;

	private int _videoHeight;

	private boolean _isPrepared;

	private boolean _isRendering;

	private boolean _isLastFrame;

	private boolean _isFrameAvailable;

	private boolean _isComplete;

	private boolean _isStarted;

	private boolean _isMediaPrepared;

	private int primitiveType = GLES20.GL_TRIANGLES;

	String vertexShaderCode =
            "attribute vec4 a_position;\n" +
                    "attribute vec2 " + ATTRIBUTE_TEXCOORDINATE + ";\n" +
                    "uniform mat4 " + UNIFORM_CAMERATRANSFORM + ";\n" +
                    "varying vec2 " + VARYING_TEXCOORDINATE + ";\n" +
                    "void main()\n" +
                    "{\n" +
                    "   gl_Position = " + UNIFORM_CAMERATRANSFORM + " * a_position;\n" +
                    "   " + VARYING_TEXCOORDINATE + " = " + ATTRIBUTE_TEXCOORDINATE + ";\n" +
                    "}\n" ;

    String fragmentShaderCode =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "uniform samplerExternalOES " + UNIFORM_TEXTURE + ";\n" +
                    "varying vec2 " + VARYING_TEXCOORDINATE + ";\n" +
                    "void main()\n" +
                    "{\n" +
                    "  gl_FragColor = texture2D(" + UNIFORM_TEXTURE + ", " + VARYING_TEXCOORDINATE + ");\n" +
                    "}\n";

	/**
	 * Holds the single GL texture name that backs _videoTexture and is bound as
	 * GL_TEXTURE_EXTERNAL_OES when drawing.
	 */
	private int[] _textures = new int[1];

	private VideoPlayback _videoPlayback;

	private IVideoListener _videoListener;

	private volatile boolean _isStopped;

	private SurfaceTexture _videoTexture;

	/**
	 * Counts frames latched by updateTexImage since the last setVideo; drawing waits until it is
	 * non-zero so an empty texture is never drawn.
	 */
	private int _updatedFrames;

	private final Object _playbackLock = new Object();

	private final Settings _settings;

	private final ILog _log;

	private AudioManager _audioManager;

	private float _volume;

	private Handler _handler;

	private Runnable _prepareTimeout;

	private Runnable _playbackTimeout;

	/**
	 * Arms resetMediaPlayer: only a true value lets it call reset(), after which it is cleared
	 * again.
	 */
	private volatile boolean _reset;

	private final boolean _isOriginal;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so both timeout runnables
	 * run on that thread.
	 */
	public AndroidVideoRenderer(Context context, Settings settings, ILog log) {
		_settings = settings;
		_log = log.getSubLog(this);
		createMediaPlayer();

		_audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// If onPrepared has not cancelled this within TIME_OUT, the player is released and nulled,
		// so the next setVideo builds a new one.
		_prepareTimeout = new Runnable() {
			@Override
			public void run() {
				destroyMediaPlayer();
				disposeRenderTexture();
				if(_videoListener != null) _videoListener.onVideoError(_videoPlayback, "Video prepare took too long");
			}
		};

		// Posted by onSeekComplete for duration plus one second; a player still running then is
		// stopped and the last frame is flagged so renderVideo still captures it and reports
		// completion.
		_playbackTimeout = new Runnable() {
			@Override
			public void run() {
				synchronized (_playbackLock) {
					if(_mediaPlayer != null && _mediaPlayer.isPlaying() && !_isComplete) {
						_log.info("Video duration has expired but video is still running, attempting to force stop.");
						_mediaPlayer.stop();
						resetMediaPlayer();
						_isLastFrame = true;
					}
				}
			}
		};

		_handler = new Handler();
		_isOriginal = _settings.getBoolean("OriginalGraphics", false);
	}

	/**
	 * Creates GL objects, so it must run on the GL thread and before setVideo, since onPrepared
	 * writes into _mesh.
	 */
	@Override
	public void initialize() {
		_shader = createShader();
		setupRenderTexture();

		_viewport = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		_camera = _viewport.getCamera();

		_mesh = new Mesh(true, 4, 6, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
		// Positions are placeholders until onPrepared supplies the video rectangle; indices 0,1,2
		// and 2,3,0 form the quad from two triangles.
		_mesh.setVertices(new float [] {
             0f, 0f, 0.0f,   0f, 1f,
             0f, 0f, 0.0f,   1f, 1f,
             0f, 0f, 0.0f,   1f, 0f,
             0f, 0f, 0.0f,   0f, 0f
		});
		 _mesh.setIndices(new short[] { 0, 1, 2, 2, 3, 0 });

		 // Screen-sized offscreen target used only while capturing the first frame.
		 _firstFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
				 Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
	}

	@Override
	public Texture getFirstTexture() {
		return _firstFrameTexture;
	}

	/**
	 * Until completion, each call disposes the previous snapshot and reads the video rectangle
	 * again from whatever framebuffer is bound, so it must run on the GL thread; after completion
	 * it returns the frame captured by updateLastFrame.
	 */
	@Override
	public Texture getCurrentTexture() {
		if(!_isComplete) {
			setCurrentFrame();
		}
		return _currentFrameTexture;
	}

	@Override
	public int getVideoDuration() {
		synchronized (_playbackLock) {
			return _mediaPlayer != null && _isMediaPrepared ? _mediaPlayer.getDuration() : 0;
		}
	}

	@Override
	public void setVideo(VideoPlayback videoPlayback, IVideoListener videoListener) {
		synchronized (_playbackLock) {
			_log.info("Setting up video.");
			// Drops timeouts from a previous video so they cannot fire against this one.
			_handler.removeCallbacks(_prepareTimeout);
			_handler.removeCallbacks(_playbackTimeout);

			_updatedFrames = 0;
			_videoPlayback = videoPlayback;
			_videoListener = videoListener;

			// With an existing player the reset happens only if _reset is still true from an
			// earlier call here; the first reuse after construction skips it and then arms the
			// flag.
			if(_mediaPlayer == null) createMediaPlayer(); else {
				resetMediaPlayer();
				_reset = true;
			}

			// Both the music stream and the player stay muted through prepare and first-frame
			// capture; onSeekComplete sets the real volume.
			_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			_mediaPlayer.setVolume(0, 0);

			// The render texture is rebuilt here after an error or a prepare timeout released it,
			// which needs the GL thread.
			if(_videoTexture == null) setupRenderTexture();
			_isRendering = _isPrepared = _isMediaPrepared = _isLastFrame = _isComplete = _isStarted = false;

			// The local path is appended directly to the external storage root, so it must carry
			// its own leading separator if one is needed.
			String filepath = Gdx.files.getExternalStoragePath() + _videoPlayback.getLocalPath();

			try {
				_log.info("Setting video data source: %s", filepath);
				_mediaPlayer.setDataSource(filepath);
			} catch(IOException e) {
				// On failure the listener gets an error and neither prepareAsync nor the timeout
				// is started.
				error("Error on media setDataSource.");
				_log.error("Error on media setDataSource for: %s", filepath);
				return;
			}

			Surface surface = new Surface(_videoTexture);
			_mediaPlayer.setSurface(surface);
			surface.release();
			_mediaPlayer.prepareAsync();
			_handler.postDelayed(_prepareTimeout, TIME_OUT);
		}
	}

	@Override
	public void startPlayback(int runTime) {
		// The volume is 0, so this overload plays silently.
		startPlayback(runTime, 0);
	}

	/**
	 * runTime is not used. The call is valid only after renderVideo captured the first frame and
	 * set _isPrepared, and playback resumes in onSeekComplete.
	 */
	@Override
	public void startPlayback(int runTime, float volume) {
		synchronized (_playbackLock) {
			if(!_isPrepared) {
				throw new RuntimeException("Video is not prepared.");
			}
			_volume = volume;
			_mediaPlayer.seekTo(0);
		}
	}

	/**
	 * The listener is cleared first, so the frame flagged here is still captured but no
	 * onVideoComplete is sent; state errors from the player are logged and stop rendering.
	 */
	@Override
	public void stopPlayback() {
		synchronized (_playbackLock) {
			try {
				_videoListener = null;
				if(_mediaPlayer != null && _mediaPlayer.isPlaying()) {
					_mediaPlayer.stop();
					resetMediaPlayer();
					_isLastFrame = true;
				}
			} catch(IllegalStateException e) {
				_log.exception(e, "StopPlayback");
				_isRendering = false;
			}
		}
	}

	/**
	 * _isStopped blocks all drawing in renderVideo until the next onPrepared clears it.
	 */
	@Override
	public void stopPlaybackNow() {
		synchronized (_playbackLock) {
			_isStopped = true;
			_videoListener = null;
			// Rendering stops as well, so no last frame is drawn after this.
			try {
				if(_mediaPlayer != null && _mediaPlayer.isPlaying()) {
					_isRendering = false;
					_mediaPlayer.stop();
					resetMediaPlayer();
				}
			} catch(IllegalStateException e) {
				_log.exception(e, "StopPlaybackNow");
				_isRendering = false;
			}
		}
	}

	@Override
	public boolean isVideoComplete() {
		return _isComplete;
	}

	/**
	 * Completions before onSeekComplete set _isStarted, during the first-frame phase, are ignored.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(_isStarted) {
			synchronized (_playbackLock) {
				_log.info("Finished video playback.");
				_isLastFrame = true;
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		_isMediaPrepared = true;
		_handler.removeCallbacks(_prepareTimeout);

		_videoX = (int) _videoPlayback.getX();
		_videoY = (int) _videoPlayback.getY();
		_videoWidth = (int) _videoPlayback.getWidth();
		_videoHeight = (int) _videoPlayback.getHeight();

		// Large videos with original graphics get their top texture edge trimmed slightly.
		final float superHighResolution = ScreenTool.SCALE * 650;
		final float orientationThreshold = (_videoWidth >= superHighResolution || _videoHeight >= superHighResolution) && _isOriginal
													? .01f : 0;

		// The viewport camera is centred on the origin, so screen coordinates are shifted by half
		// the screen: on 1920x1080, a video at (100, 50) starts at (-860, -490).
		final float x = _videoX - Gdx.graphics.getWidth() / 2f,
					y = _videoY - Gdx.graphics.getHeight() / 2f;
		_mesh.setVertices(new float [] {
			x, 			  y, 			0.0f,	0.f, 						 1.f - orientationThreshold,
			_videoWidth + x,  y, 			0.0f,	1.f,						 1.f - orientationThreshold,
			_videoWidth + x,  _videoHeight + y, 0.0f,    1.f,                        0.f,
			x,  			  _videoHeight + y, 0.0f,    0.f,                        0.f
		});

		_log.info("Video prepared for: %s with dimensions: %s x %s at position: (%s, %s)", _videoPlayback.getLocalPath(),
				_videoWidth, _videoHeight, _videoX, _videoY);
		_isStopped = false;
		// Playback starts at once only so frames arrive; renderVideo pauses it after the first one
		// is captured.
		_isRendering = true;
		_mediaPlayer.start();
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surface) {
		// Called off the GL thread, so the flag is shared through this monitor and consumed by
		// renderVideo.
		synchronized (this) {
			_isFrameAvailable = true;
		}
	}

	/**
	 * Called every frame on the GL thread; it latches the newest decoded frame, then draws it
	 * live, captures the first frame, or captures the last frame depending on the flags.
	 */
	@Override
	public void renderVideo() {
		synchronized (this) {
			if(_isFrameAvailable) {
				try {
					_videoTexture.updateTexImage();
					_updatedFrames++;
				} catch (RuntimeException e) {
					_isRendering = false;
					error(e.toString());
					_log.exception(e, "renderVideo");
				}
				_isFrameAvailable = false;
			}
		}
		// Drawing needs active rendering, no immediate stop, and at least one latched frame.
		if(_isRendering && !_isStopped && _updatedFrames != 0) {
			// Live phase: the video is drawn into the current target, and a flagged last frame
			// ends rendering and triggers the final snapshot.
			if(_isPrepared) {
				drawTexture();
				if(_isLastFrame) {
					_log.info("Rendering last frame into buffer.");
					_isRendering = false;
					_isPrepared = false;
					updateLastFrame();
				}
			} else {
				// First-frame phase: the frame is drawn offscreen, the player paused, and the
				// video rectangle read back into a new pixmap and texture.
				synchronized (_playbackLock) {
					try {
						_log.info("Rendering first frame into buffer.");
						_firstFrameBuffer.begin();
						drawTexture();
						if(_mediaPlayer != null && _mediaPlayer.isPlaying()) _mediaPlayer.pause();
						if(_firstFrameTexture != null) { 
							try { 
								_firstFrameTexture.dispose(); 
							} catch(Exception e){} 
						}
						if(_firstFramePixmap != null) {
							try {
								_firstFramePixmap.dispose();
							} catch(Exception e){} 
						}
						// This reads from the bound offscreen framebuffer, because it runs between
						// begin and end.
						_firstFramePixmap = ScreenUtils.getFrameBufferPixmap(_videoX, _videoY, _videoWidth, _videoHeight);
						_firstFrameTexture = new Texture(_firstFramePixmap);
					} finally {
						// Ends the framebuffer even if drawing or capture throws, so later draws
						// go back to the screen.
						_firstFrameBuffer.end();
					}
					_isRendering = false;
					// Without a listener _isPrepared stays false, so a later startPlayback throws.
					if(_videoListener != null) {
						_isPrepared = true;
						_videoListener.onVideoPrepared(_videoPlayback);
					}
				}
			}
		}
	}

	/**
	 * Disposes the previous pair before reading the rectangle from whichever framebuffer is
	 * currently bound.
	 */
	private void setCurrentFrame() {
		if(_currentFrameTexture != null) {
			try {
				_currentFrameTexture.dispose();
			} catch(Exception e) {}
		}
		if(_currentFramePixmap != null) {
			try {
				_currentFramePixmap.dispose();
			} catch(Exception e) {}
		}
		_currentFramePixmap = ScreenUtils.getFrameBufferPixmap(_videoX, _videoY, _videoWidth, _videoHeight);
		_currentFrameTexture = new Texture(_currentFramePixmap);
	}

	/**
	 * The listener is moved to a local and cleared before the callback, so a new listener set
	 * during the callback survives.
	 */
	private void updateLastFrame() {
		_isLastFrame = false;
		_isComplete = true;
		setCurrentFrame();
		IVideoListener listener = _videoListener;
		_videoListener = null;
		if(listener != null) listener.onVideoComplete(_videoPlayback);
	}

	/**
	 * Goes through resetMediaPlayer, so the reset depends on _reset, and the listener is kept.
	 */
	private void error(String error) {
		resetMediaPlayer();
		if(_videoListener != null) {
			_videoListener.onVideoError(_videoPlayback, error);
		}
	}

	/**
	 * Each release sits in its own try so one failure does not skip the rest.
	 */
	@Override
	public void dispose() {
		_handler.removeCallbacks(_prepareTimeout);
		_handler.removeCallbacks(_playbackTimeout);
		try { if(_mediaPlayer != null) { _mediaPlayer.reset(); _mediaPlayer.release(); } } catch(Exception e) {}
		try { if(_firstFrameBuffer != null) { _firstFrameBuffer.dispose(); } } catch(Exception e) {}
		try { if(_firstFrameTexture != null) { _firstFrameTexture.dispose(); } } catch(Exception e) {}
		try { if(_currentFrameTexture != null) { _currentFrameTexture.dispose(); } } catch(Exception e) {}
		try { if(_currentFramePixmap != null) { _currentFramePixmap.dispose(); } } catch(Exception e) {}
		try { if(_firstFramePixmap != null) { _firstFramePixmap.dispose(); } } catch(Exception e){}
		disposeRenderTexture();
		try { if(_shader != null) { _shader.dispose(); } } catch(Exception e) {}
	}

	/**
	 * Releases the texture and the player before reporting; the next setVideo recreates both.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		_isRendering = false;
		disposeRenderTexture();
		destroyMediaPlayer();
		error("error what: " + what + " and error extra: " + extra);
		return false;
	}

	@Override
	public void resize(int width, int height) {
		if(_viewport != null) {
			_log.info("Updating viewport with width: %d, height: %d.", width, height);
			_viewport.update(width, height);
		}
	}

	private ShaderProgram createShader() {
		// With pedantic off, setting a uniform the compiler dropped does not throw; a failed
		// compile is only logged, and the shader is returned anyway.
		ShaderProgram.pedantic = false;
        ShaderProgram shader = new ShaderProgram(vertexShaderCode, fragmentShaderCode);

        String log = shader.getLog();
        if (!shader.isCompiled())
            _log.error("There was a problem in creating the shader for video: %s.", log);
		return shader;
	}

	/**
	 * Generates a texture name, binds it as an external OES texture and wraps it in a new
	 * SurfaceTexture, releasing any earlier one.
	 */
	private void setupRenderTexture() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, _textures, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textures[0]);

        if(_videoTexture != null) {
	        _videoTexture.release();
        }

        _videoTexture = new SurfaceTexture(_textures[0]);
        _videoTexture.setOnFrameAvailableListener(this);
	}

	private void disposeRenderTexture() {
		try {
			// The surface is detached from the player before the SurfaceTexture behind it is
			// released; all errors are swallowed.
			if(_mediaPlayer != null) _mediaPlayer.setSurface(null);
			if(_videoTexture != null) {
				_videoTexture.release();
				_videoTexture = null;
			}
			GLES20.glDeleteTextures(1, _textures, 0);
		} catch(Exception e) {}
	}
	
	/**
	 * The sampler uniform is never set, so it reads texture unit 0, where the OES texture is bound
	 * here.
	 */
	private void drawTexture() {
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textures[0]);
        _shader.begin();
        _shader.setUniformMatrix(UNIFORM_CAMERATRANSFORM, _camera.combined);
        _mesh.render(_shader, primitiveType);
        _shader.end();
	}

	private void createMediaPlayer() {
		_mediaPlayer = new MediaPlayer();
		_mediaPlayer.setOnCompletionListener(this);
		_mediaPlayer.setOnErrorListener(this);
		_mediaPlayer.setOnPreparedListener(this);
		_mediaPlayer.setOnSeekCompleteListener(this);
	}

	private void destroyMediaPlayer() {
		if(_mediaPlayer != null) {
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
	}

	/**
	 * Resumes playback after startPlayback's seek. Example: an 8000 ms video arms the playback
	 * timeout for 9000 ms.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		try {
			Thread.sleep(100);
		} catch(Exception e) {
		}

		_handler.removeCallbacks(_playbackTimeout);
		_handler.postDelayed(_playbackTimeout, getVideoDuration() + 1000);
		_log.info("Starting video playback.");

		if(_settings.getBoolean(SOUND_ENABLED_SETTING, false)) {
			// Sound plays only when the SoundEnabled setting is on; a non-zero volume also raises
			// the music stream to 15.
			if(_volume != 0) _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
			_mediaPlayer.setVolume(_volume, _volume);
		} else {
			_mediaPlayer.setVolume(0, 0);
		}
		if(!_mediaPlayer.isPlaying()){
			_mediaPlayer.start();
		}
		_isRendering = true;
		_isPrepared = true;
		// _isStarted lets onCompletion take effect from now on.
		_isStarted = true;
	}

	/**
	 * Resets only when setVideo armed _reset and clears it, so at most one reset happens per
	 * arming.
	 */
	private void resetMediaPlayer() {
		if(_reset && _mediaPlayer != null) {
			_mediaPlayer.reset();
			_reset = false;
		}
	}
}
