/*
 * Adapts a Graphics to AbstractRenderContext by holding it as AndroidExtendedGraphics and
 * forwarding the transform, color modulation, alpha and RGBA calls to it. GL is reported only when
 * that graphics is a GraphicsOGL.
 */
package com.jalrorel.game.farmfrenzy;

public class RenderContext extends AbstractRenderContext {

  private AndroidExtendedGraphics androidExtendedGraphics = null;

  public RenderContext(Graphics g) {
    super(g);
    // The cast requires every Graphics passed here or to setGraphics to implement
    // AndroidExtendedGraphics; otherwise a ClassCastException is thrown.
    androidExtendedGraphics = (AndroidExtendedGraphics)g;
  }

  @Override
  public void setGraphics(Graphics g) {
    super.setGraphics(g);
    androidExtendedGraphics = (AndroidExtendedGraphics)g;
  }

  @Override
  public boolean isGLSupported() {
    // GL support depends only on the graphics' type, so it changes when setGraphics swaps in a
    // different one.
    return androidExtendedGraphics instanceof GraphicsOGL;
  }

  @Override
  public Object getGL() {
    // Returns null, not an exception, when the current graphics is not GL-backed.
    return isGLSupported() ? ((GraphicsOGL)androidExtendedGraphics).getGL() : null;
  }



  @Override
  public boolean isTransformMatrixSupported() {
    return androidExtendedGraphics.isTransformMatrixSupported();
  }

  @Override
  public void setTransformMatrix(float[] matrix) {
    androidExtendedGraphics.setTransformMatrixF(matrix);
  }

  @Override
  public float[] getTransformMatrix() {
    return androidExtendedGraphics.getTransformMatrixF();
  }



  @Override
  public boolean isColorModulationSupported() {
    return androidExtendedGraphics.isColorModulationSupported();
  }

  @Override
  public void setColorModulationEnabled(boolean enabled) {
    androidExtendedGraphics.setColorModulationEnabled(enabled);
  }

  @Override
  public boolean isColorModulationEnabled() {
    return androidExtendedGraphics.isColorModulationEnabled();
  }



  @Override
  public boolean isAlphaSupported() {
    return androidExtendedGraphics.isAlphaSupported();
  }

  @Override
  public int getColorRGBA() {
    return androidExtendedGraphics.getColorRGBA();
  }

  @Override
  public void setColorRGBA(int RGBA) {
    androidExtendedGraphics.setColorRGBA(RGBA);
  }

  @Override
  public void setColorRGBA(int red, int green, int blue, int alpha) {
    androidExtendedGraphics.setColorRGBA(red, green, blue, alpha);
  }
}
