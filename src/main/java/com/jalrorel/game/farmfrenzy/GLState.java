/*
 * Copies part of the OpenGL ES 1.x fixed-function state into an instance and later writes it back,
 * so that code can change GL state and then put it back. save reads the viewport, matrix mode,
 * blend factors, perspective hint, shade model, bound 2D texture, front face, texture environment
 * mode and scissor box. It also reads a fixed set of capability and client-array flags, and load
 * reapplies all of them. The matrices are not captured, only the current matrix mode. load must
 * follow a save on the same instance, or it applies the fields' zero defaults.
 */
package com.jalrorel.game.farmfrenzy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLState {

    /**
     * Capabilities are read with glIsEnabled and restored with glEnable or glDisable. bGL_STATES
     * holds the flag for each entry at the same index.
     */
    private static final int[] GL_STATES = new int[] {
        GL10.GL_BLEND,
        GL10.GL_TEXTURE_2D,
        GL10.GL_DEPTH_TEST,
        GL10.GL_DITHER,
        GL10.GL_LIGHTING,
        GL10.GL_CULL_FACE,
        GL10.GL_SCISSOR_TEST,
    };

    /**
     * The enable flags belong to each instance, so every instance keeps its own snapshot.
     */
    private final boolean[] bGL_STATES = new boolean[GL_STATES.length];

    private static final int[] GL_CLIENT_STATES = new int[]{
        GL10.GL_COLOR_ARRAY,
        GL10.GL_NORMAL_ARRAY,
        GL10.GL_TEXTURE_COORD_ARRAY,
        GL10.GL_VERTEX_ARRAY,
    };

    private final boolean[] bGL_CLIENT_STATES = new boolean[GL_CLIENT_STATES.length];

    private int[] GL_VIEWPORT = new int[4];
    private int GL_MATRIX_MODE = 0;
    private int GL_BLEND_SRC = 0;
    private int GL_BLEND_DST = 0;
    private int GL_PERSPECTIVE_CORRECTION_HINT = 0;
    private int GL_SHADE_MODEL = 0;
    private int GL_TEXTURE_BINDING_2D = 0;
    private int GL_FRONT_FACE = 0;
    private int GL_TEXTURE_ENV_MODE = 0;
    private int[] GL_SCISSOR_BOX = new int[4];

    /**
     * Scratch buffer reused by every query in save. It holds the four values that the viewport and
     * scissor box need.
     */
    final int[] params = new int[4];
    final float[] float_params = new float[16];

    /**
     * glIsEnabled and glGetTexEnviv are GL11 methods, hence the GL11 parameter.
     */
    public final void save(GL11 gl) {
        gl.glGetIntegerv(GL11.GL_VIEWPORT, params, 0);
        System.arraycopy(params, 0, GL_VIEWPORT, 0, GL_VIEWPORT.length);

        gl.glGetIntegerv(GL11.GL_MATRIX_MODE, params, 0);
        GL_MATRIX_MODE = params[0];
        gl.glGetIntegerv(GL11.GL_BLEND_SRC, params, 0);
        GL_BLEND_SRC = params[0];
        gl.glGetIntegerv(GL11.GL_BLEND_DST, params, 0);
        GL_BLEND_DST = params[0];
        gl.glGetIntegerv(GL10.GL_PERSPECTIVE_CORRECTION_HINT, params, 0);
        GL_PERSPECTIVE_CORRECTION_HINT = params[0];
        gl.glGetIntegerv(GL11.GL_SHADE_MODEL, params, 0);
        GL_SHADE_MODEL = params[0];
        gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, params, 0);
        GL_TEXTURE_BINDING_2D = params[0];
        gl.glGetIntegerv(GL11.GL_FRONT_FACE, params, 0);
        GL_FRONT_FACE = params[0];
        gl.glGetTexEnviv(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, params, 0);
        GL_TEXTURE_ENV_MODE = params[0];
        gl.glGetIntegerv(GL11.GL_SCISSOR_BOX, params, 0);
        System.arraycopy(params, 0, GL_SCISSOR_BOX, 0, GL_SCISSOR_BOX.length);

        for (int i = 0; i < GL_STATES.length; i++) {
            bGL_STATES[i] = gl.glIsEnabled(GL_STATES[i]);
        }

        for (int i = 0; i < GL_CLIENT_STATES.length; i++) {
            bGL_CLIENT_STATES[i] = gl.glIsEnabled(GL_CLIENT_STATES[i]);
        }
    }

    public final void load(GL11 gl) {
        gl.glViewport(GL_VIEWPORT[0], GL_VIEWPORT[1], GL_VIEWPORT[2], GL_VIEWPORT[3]);
        gl.glMatrixMode(GL_MATRIX_MODE);

        for (int i = 0; i < GL_STATES.length; i++) {
            if (bGL_STATES[i]) {
                gl.glEnable(GL_STATES[i]);
            } else {
                gl.glDisable(GL_STATES[i]);
            }
        }

        for (int i = 0; i < GL_CLIENT_STATES.length; i++) {
            if (bGL_CLIENT_STATES[i]) {
                gl.glEnableClientState(GL_CLIENT_STATES[i]);
            } else {
                gl.glDisableClientState(GL_CLIENT_STATES[i]);
            }
        }

        gl.glBlendFunc(GL_BLEND_SRC, GL_BLEND_DST);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL_PERSPECTIVE_CORRECTION_HINT);
        gl.glShadeModel(GL_SHADE_MODEL);
        // Rebinds the saved texture on whichever texture unit is active when load runs.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, GL_TEXTURE_BINDING_2D);
        gl.glFrontFace(GL_FRONT_FACE);
        // The mode was read as an int and goes back through the float overload. Enum values such
        // as GL_MODULATE convert to float exactly.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL_TEXTURE_ENV_MODE);
        gl.glScissor(GL_SCISSOR_BOX[0], GL_SCISSOR_BOX[1], GL_SCISSOR_BOX[2], GL_SCISSOR_BOX[3]);
    }
}
