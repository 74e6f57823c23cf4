/*
 * Stand-in for libgdx's Android live-wallpaper backend, a renderer that is not rebuilt here: it
 * runs the listener in gdx's HeadlessApplication, with a Gdx.gl that draws nothing (every call
 * answers zero), as no GL renderer runs here. Surface size and visibility go to the listener on
 * the gdx thread, as the real backend does.
 */
package com.badlogic.gdx.backends.android.livewallpaper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;

public class AndroidApplicationLW {
	private HeadlessApplication app;
	private ApplicationListener listener;

	/**
	 * useGL20 is ignored here; the real backend uses it to pick GL ES 2.0.
	 */
	public void initialize(ApplicationListener listener, boolean useGL20) {
		this.listener = listener;
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
				new Class<?>[] { GL20.class }, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
						return false;
					// Boolean queries answer false and object results such as glGetString answer
					// null.
					return type == int.class ? (Object) 0 : null;
				});
		app = new HeadlessApplication(listener);
	}

	public void onSurfaceChanged(final int width, final int height) {
		app.postRunnable(() -> listener.resize(width, height));
	}

	public void onResume() {
		app.postRunnable(listener::resume);
	}

	public void onPause() {
		app.postRunnable(listener::pause);
	}

	public void onDestroy() {
		app.exit();
	}
}
