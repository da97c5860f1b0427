/*
 * Texture and buffer ids come from one shared counter, so an id is never handed out twice across
 * both kinds.
 */
package com.belbevan.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's OpenGL ES 1.1 renderer: one object that is GL10, GL11 and GL11Ext.
 * It draws nothing; it only answers glGetString and hands out texture and buffer ids, which is
 * all the game reads back from GL.
 */
public class stub_gl implements InvocationHandler {
	public String renderer_name = "stub renderer";
	public String extensions = "GL_OES_draw_texture GL_ARB_vertex_buffer_object";
	private int next_id = 1;
	
	public GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, this);
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if(name.equals("glGetString")) {
			int what = (Integer) args[0];
			if(what==GL10.GL_EXTENSIONS) return extensions;
			if(what==GL10.GL_RENDERER) return renderer_name;
			// GL_VENDOR and GL_VERSION both get this fixed string, while real GL gives a vendor
			// name for GL_VENDOR.
			return "OpenGL ES-CM 1.1";
		}
		if(name.equals("glGenTextures")||name.equals("glGenBuffers")) {
			int n = (Integer) args[0];
			for(int i=0;i<n;i++) {
				if(args[1] instanceof int[]) ((int[]) args[1])[(Integer) args[2] + i] = next_id++;
				else ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, next_id++);
			}
			return null;
		}
		if(name.equals("hashCode")) return System.identityHashCode(proxy);
		if(name.equals("equals")) return proxy==args[0];
		if(name.equals("toString")) return "stub_gl";
		Class<?> type = method.getReturnType();
		if(type==boolean.class) return false;
		if(type==int.class) return 0;
		if(type==float.class) return 0f;
		return null;
	}
}
