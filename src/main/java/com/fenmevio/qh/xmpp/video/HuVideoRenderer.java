/*
 * Keeps one shared renderer for a GLSurfaceView and the layout of the video pictures drawn on it.
 * setView must run first: it builds the shared instance and attaches it to the view with OpenGL ES
 * 2, redrawing only on request. create and update then record each picture's place and ask for a
 * redraw, as does each frame a picture receives. The view's GL thread stores its EGL context in
 * onSurfaceCreated for getEGLContext, and the class lock guards both static fields.
 */
package com.fenmevio.qh.xmpp.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.webrtc.VideoRenderer;

/**
 * Plain stand-in for the call's video renderer: the WebRTC stand-in carries no frames, so this
 * renderer keeps each picture's place on the GLSurfaceView (in percent of the view) and draws
 * an empty (black) surface.
 */
public class HuVideoRenderer implements GLSurfaceView.Renderer {

	public enum ScalingType {
		SCALE_ASPECT_FILL
	}

	/** One picture on the view, fed by a video track. */
	private static class Picture implements VideoRenderer.Callbacks {
		int x;
		int y;
		int width;
		int height;
		ScalingType scalingType;
		VideoRenderer.I420Frame lastFrame;

		Picture(int x, int y, int width, int height, ScalingType scalingType) {
			place(x, y, width, height, scalingType);
		}

		void place(int x, int y, int width, int height, ScalingType scalingType) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.scalingType = scalingType;
		}

		@Override
		public void renderFrame(VideoRenderer.I420Frame frame) {
			lastFrame = frame;
			requestRender();
		}
	}

	/**
	 * Replaced by every setView call; pictures made earlier stay on the old instance's list.
	 */
	private static HuVideoRenderer instance;
	private static EGLContext eglContext;

	private final GLSurfaceView surface;
	private final List<Picture> pictures = new ArrayList<Picture>();

	private HuVideoRenderer(GLSurfaceView surface) {
		this.surface = surface;
	}

	public static synchronized void setView(GLSurfaceView surface) {
		instance = new HuVideoRenderer(surface);
		surface.setEGLContextClientVersion(2);
		surface.setRenderer(instance);
		surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/** The GL context of the view once its surface exists, else null. */
	public static synchronized EGLContext getEGLContext() {
		return eglContext;
	}

	/**
	 * Throws IllegalStateException before setView; the returned Callbacks is what a video track
	 * feeds.
	 */
	public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height,
			ScalingType scalingType) {
		if (instance == null) {
			throw new IllegalStateException("setView must be called first");
		}
		Picture picture = new Picture(x, y, width, height, scalingType);
		instance.pictures.add(picture);
		requestRender();
		return picture;
	}

	/**
	 * renderer must be a value that create returned, since it is cast to Picture.
	 */
	public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width,
			int height, ScalingType scalingType) {
		((Picture) renderer).place(x, y, width, height, scalingType);
		requestRender();
	}

	/**
	 * Does nothing until setView has set an instance.
	 */
	private static synchronized void requestRender() {
		if (instance != null) {
			instance.surface.requestRender();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Written on the GL thread and read by getEGLContext from other threads, hence the class
		// lock.
		synchronized (HuVideoRenderer.class) {
			eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
		}
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
