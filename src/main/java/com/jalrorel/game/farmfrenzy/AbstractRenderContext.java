package com.jalrorel.game.farmfrenzy;

import java.util.Stack;

/**
 * Render context settings
 */
abstract class AbstractRenderContext {

    /**
     * fake transformation matrix if application uses pushTransformMatrix for null transformation matrix
     */
    private final static float[] NULL_TRANSFORM_MATRIX = new float[0];

    /**
     * graphics context
     */
    public Graphics graphics = null;

    /**
     * Holds x,y pairs; popTranslate reads them back in reverse order, so every pushTranslate needs
     * exactly one matching popTranslate.
     */
    private final StackInt stackTranslate;
    /**
     * Holds clip x, y, width, height groups of four, read back in reverse by popClip; both clip
     * push methods share it.
     */
    private final StackInt stackClip;
    /**
     * Holds the previous matrix for each pushSetTransformMatrix. A null matrix is stored as
     * NULL_TRANSFORM_MATRIX.
     */
    private final Stack stackTransform;


    public AbstractRenderContext(Graphics g) {
        stackTranslate = new StackInt();
        stackClip = new StackInt();
        stackTransform = new Stack();

        // The stacks are built before setGraphics so they already exist if an override of
        // setGraphics uses them.
        setGraphics(g);
    }

    public void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Get OpenGL context (read only)
     *
     * @return OpenGL context
     */
    public abstract Object getGL();
    
    /**
     * Checks if OpenGL supported (static property)
     * @return true if OpenGL supported
     */
    public abstract boolean isGLSupported();

    /**
     * Checks if alpha channel supported for setColorRGBA()
     *
     * @return true if alpha channel supported for setColorRGBA()
     */
    public abstract boolean isAlphaSupported();

    /**
     * Checks if color modulation supported
     *
     * @return true if color modulation supported.
     * @see #isColorModulationEnabled(),#setColorModulationEnabled(boolean).
     */
    public abstract boolean isColorModulationSupported();

    /**
     * Checks current color modulation state
     *
     * @return true if color modulation enabled
     * @see #isColorModulationSupported(),#setColorModulationEnabled(boolean).
     */
    public abstract boolean isColorModulationEnabled();

    /**
     * Sets current color modulation state
     *
     * @param enabled if true color modulation become enabled
     * @see #isColorModulationSupported(),#isColorModulationEnabled().
     */
    public abstract void setColorModulationEnabled(boolean enabled);

    /**
     * Get current color
     *
     * @return current color as 32bit int
     */
    public abstract int getColorRGBA();

    /**
     * Set current color using RGBA
     *
     * @param RGBA color
     */
    public abstract void setColorRGBA(int RGBA);

    /**
     * Set current color using RGBA components
     *
     * @param red red component
     * @param green green component
     * @param blue blue component
     * @param alpha alpha component (opacity) 0 - transparent, 255 - opaque
     */
    public abstract void setColorRGBA(int red, int green, int blue, int alpha);

    /**
     * Checks if transform matric supported (static property)
     * @return true if transform matric supported
     */
    public abstract boolean isTransformMatrixSupported();

    /**
     * Get transform matrix
     * @return transform matrix
     */
    public abstract float[] getTransformMatrix();

    /**
     * Sets transformation matrix
     * @param matrix
     */
    public abstract void setTransformMatrix(float[] matrix);

    /**
     * sets translation (like graphics.translate())
     * @param x
     * @param y
     */
    public void pushTranslate(int x, int y) {
        // Push order x then y must mirror the pop order y then x in popTranslate.
        stackTranslate.push(x);
        stackTranslate.push(y);

        // Applies the offset relative to the current translation, so nested pushes add up.
        graphics.translate(x, y);
    }

    /**
     * restores translation (like graphics.translate())
     */
    public void popTranslate() {
        int y = stackTranslate.pop();
        int x = stackTranslate.pop();
        
        // Undoes only this pair's offset, e.g. push(5,3) then pop translates by (-5,-3). An
        // unmatched pop fails on the empty stack.
        graphics.translate(-x, -y);
    }

    /**
     * Push and sets transformation matrix if supported (or do nothing)
     * @param matrix
     */
    public void pushSetTransformMatrix(float[] matrix) {
        // With no matrix support nothing is pushed, and popTransformMatrix pops nothing either, so
        // the stack stays balanced.
        if (isTransformMatrixSupported()) {
            float[] cur = getTransformMatrix();
            // java.util.Stack accepts null, but the marker keeps "no matrix" explicit;
            // popTransformMatrix turns it back into null by identity.
            stackTransform.push(cur != null ? cur : NULL_TRANSFORM_MATRIX);

            setTransformMatrix(matrix);
        }
    }

    /**
     * Pop and sets transformation matrix if supported (or do nothing)
     */
    public void popTransformMatrix() {
        if (isTransformMatrixSupported()) {
            // The marker is compared by reference, so an ordinary empty array passed in by a
            // caller is restored as itself, not as null.
            float[] cur = (float[])stackTransform.pop();
            setTransformMatrix(cur != NULL_TRANSFORM_MATRIX ? cur : null);
        }
    }

    /**
     * applies clip rectangle intersected with current
     * @param x top left coord of rectangle
     * @param y top left coord of rectangle
     * @param w width of rectangle
     * @param h height of rectangle
     */
    public void pushClipRect(int x, int y, int w, int h) {
        // save and modify clip
        stackClip.push(graphics.getClipX());
        stackClip.push(graphics.getClipY());
        stackClip.push(graphics.getClipWidth());
        stackClip.push(graphics.getClipHeight());

        // clipRect intersects with the current clip, so the clip can only shrink here.
        graphics.clipRect(x, y, w, h);
    }

    /**
     * applies clip rectangle
     * @param x top left coord of rectangle
     * @param y top left coord of rectangle
     * @param w width of rectangle
     * @param h height of rectangle
     */
    public void pushSetClip(int x, int y, int w, int h) {
        // save and modify clip
        stackClip.push(graphics.getClipX());
        stackClip.push(graphics.getClipY());
        stackClip.push(graphics.getClipWidth());
        stackClip.push(graphics.getClipHeight());

        // setClip replaces the clip outright and may widen it past the saved one; popClip restores
        // the saved rectangle.
        graphics.setClip(x, y, w, h);
    }

    /**
     * restore clip rectangle
     */
    public void popClip() {
        // restore clip
        int h = stackClip.pop();
        // Pops in reverse of the push order h, w, y, x.
        int w = stackClip.pop();
        int y = stackClip.pop();
        int x = stackClip.pop();

        graphics.setClip(x, y, w, h);
    }
}
