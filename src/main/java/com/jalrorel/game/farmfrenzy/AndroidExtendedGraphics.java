package com.jalrorel.game.farmfrenzy;

import android.graphics.Matrix;

public class AndroidExtendedGraphics extends Graphics {
    protected static final int BYTE_MASK = 0xFF;

    /**
     * When false, getters return null and the stored matrix values are kept but ignored.
     */
    private boolean bTransformMatrixEnabled = false;
    private final Matrix transformMatrix = new Matrix();
    private final float[] transformMatrixFloatTMP = new float[9];

    /*************************************************************************************
     * transform matrix
     *************************************************************************************/
    /**
     * Checks if transform matric supported (static property)
     * @return true if transform matric supported
     */
    //-----------------------------------------------------------------------------
    public boolean isTransformMatrixSupported() {
        return true;
    } //isTransformMatrixSupported

    /**
     * Sets current transformation matrix
     * @param matrix new matrix, null disables transformation
     */
    //-----------------------------------------------------------------------------
    public void setTransformMatrix(Matrix matrix) {
        if (matrix != null) {
            // Copies the values, so later changes to the caller's matrix have no effect here.
            transformMatrix.set(matrix);
            bTransformMatrixEnabled = true;
        } else {
            bTransformMatrixEnabled = false;
        }
    } //setTransformMatrix

    /**
     * Get current transformation matrix
     * @return current matrix, null if transformation disabled
     * @see #getTransformMatrixF()
     */
    //-----------------------------------------------------------------------------
    public Matrix getTransformMatrix() {
        return (bTransformMatrixEnabled) ? transformMatrix : null;
    } //getTransformMatrix

    /**
     * Sets current transformation matrix
     * @param matrix new matrix, null disables transformation
     */
    //-----------------------------------------------------------------------------
    public void setTransformMatrixF(float[] matrix) {
        if (matrix != null) {
            // Expects the 9 values of an android.graphics.Matrix, row by row.
            transformMatrix.setValues(matrix);
            bTransformMatrixEnabled = true;
        } else {
            bTransformMatrixEnabled = false;
        }
    } //setTransformMatrixF

    /**
     * Get current transformation matrix values
     * @return current matrix values, null if transformation disabled
     * @see #setTransformMatrixF(float[])
     */
    //-----------------------------------------------------------------------------
    public float[] getTransformMatrixF() {
        float[] ret = null;
        if (bTransformMatrixEnabled) {
            // Fills one shared buffer, so each call overwrites the array returned earlier. Copy it
            // if it must be kept.
            transformMatrix.getValues(transformMatrixFloatTMP);
            // AbstractRenderContext pushes this array on its stack, so it must not be reused while
            // it is still stacked.
            ret = transformMatrixFloatTMP;
        }
        return ret;
    } //getTransformMatrixF

    /*************************************************************************************
     * color
     *************************************************************************************/
    /**
     * Checks if color modulation supported
     *
     * @return true if color modulation supported.
     * @see #isColorModulationEnabled(),#setColorModulationEnabled(boolean).
     */
    //-----------------------------------------------------------------------------
    public boolean isColorModulationSupported() {
        return false;
    } //isColorModulationSupported

    /**
     * Sets current color modulation state
     *
     * @param enabled if true color modulation become enabled
     * @see #isColorModulationSupported(),#isColorModulationEnabled().
     */
    //-----------------------------------------------------------------------------
    public void setColorModulationEnabled(boolean enabled) {
    } //setColorModulationEnabled

    /**
     * Checks current color modulation state
     *
     * @return true if color modulation enabled
     * @see #isColorModulationSupported(),#setColorModulationEnabled(boolean).
     */
    //-----------------------------------------------------------------------------
    public boolean isColorModulationEnabled() {
        return false;
    } //isColorModulationEnabled

    /**
     * Checks if alpha channel supported for setColorRGBA()
     *
     * @return true if alpha channel supported for setColorRGBA()
     */
    //-----------------------------------------------------------------------------
    public boolean isAlphaSupported() {
        return true;
    } //isAlphaSupported

    /**
     * Get current color
     *
     * @return current color as 32bit int
     */
    //-----------------------------------------------------------------------------
    public int getColorRGBA() {
        // The paint holds ARGB; moved to RGBA, the layout setColorRGBA(int) takes.
        return Integer.rotateLeft(paint.getColor(), 8);
    } //getColorRGBA

    /**
     * Set current color using RGBA
     *
     * @param RGBA
     */
    //-----------------------------------------------------------------------------
    public void setColorRGBA(int RGBA) {
        paint.setColor(((RGBA >>> 8) & 0xFFFFFF) | ((RGBA & 0xFF) << 24));
    } //setColorRGBA

    /**
     * Set current color using RGBA components
     *
     * @param red    red component
     * @param green  green component
     * @param blue   blue component
     * @param alpha  alpha component (opacity) 0 - transparent, 255 - opaque
     */
    //-----------------------------------------------------------------------------
    public void setColorRGBA(int red, int green, int blue, int alpha) {
        paint.setColor(((alpha & BYTE_MASK) << 24) | ((red & BYTE_MASK) << 16) |
                ((green & BYTE_MASK) << 8) | ((blue & BYTE_MASK) << 0));
    } //setColorRGBA

    /*************************************************************************************
     * HW accelerated methods helpers
     *************************************************************************************/
    protected boolean isTransformMatrixEnabled() {
        // Lets subclasses decide whether a drawing call must apply transformMatrix.
        return bTransformMatrixEnabled;
    } //isTransformMatrixEnabled
}
