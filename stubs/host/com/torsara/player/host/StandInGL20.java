/*
 * Stand-in for the device's OpenGL ES 2.0 (libGDX's GL20) on the host, where there is no GPU
 * context: a java.lang.reflect.Proxy that draws nothing, hands out fresh ids for every object it
 * is asked to create, and answers success to the compile, link and framebuffer status queries, so
 * that libGDX's textures, meshes, shaders and framebuffers build as on a device.
 */
package com.torsara.player.host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInGL20 {

    private StandInGL20() {
    }

    public static GL20 create() {
        final AtomicInteger ids = new AtomicInteger();

        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glCreateProgram":
                        case "glCreateShader":
                        case "glGenBuffer":
                        case "glGenFramebuffer":
                        case "glGenRenderbuffer":
                        case "glGenTexture":
                        // A real GL context gives -1 for a name that is not an active uniform or
                        // attribute. This stub gives every name a fresh positive id, so a missing
                        // uniform is never noticed.
                        case "glGetUniformLocation":
                        case "glGetAttribLocation":
                            return ids.incrementAndGet();
                        case "glGenBuffers":
                        case "glGenFramebuffers":
                        case "glGenRenderbuffers":
                        case "glGenTextures": {
                            IntBuffer buffer = (IntBuffer) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                buffer.put(buffer.position() + i, ids.incrementAndGet());
                            }
                            return null;
                        }
                        case "glGetShaderiv":
                        case "glGetProgramiv": {
                            int pname = (Integer) args[1];
                            IntBuffer params = (IntBuffer) args[2];
                            // Any other parameter, such as an info-log length, reads 0 here rather
                            // than the context's real value.
                            boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                            params.put(params.position(), ok ? GL20.GL_TRUE : 0);
                            return null;
                        }
                        case "glCheckFramebufferStatus":
                            return GL20.GL_FRAMEBUFFER_COMPLETE;
                        case "glGetString":
                            return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 (stand-in)" : "";
                        case "toString":
                            return "StandInGL20";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            break;
                    }

                    Class<?> type = method.getReturnType();
                    if (type == int.class) {
                        return 0;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == float.class) {
                        return 0f;
                    } else if (type == String.class) {
                        return "";
                    }
                    return null;
                });
    }
}
