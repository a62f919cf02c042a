/*
 * Declares what a UI layer must provide to the rest of the program: updating, drawing into a
 * RenderContext, and reacting to display resizes and to moving into the background. It also covers
 * pointer and key handling that reports a boolean. Its window factories open message and select
 * boxes, the profile manager, animations, article buttons and a wait screen. Each factory returns
 * a WindowController and reports back through OnResultListener callbacks.
 */
package com.jalrorel.game.farmfrenzy;

public interface GUI {
	public boolean isUseGraphics();
	public void onUpdate();
	public void onDraw(RenderContext gc);
	public void onDisplayResize(int w, int h);
	public boolean isFullScreen();
	public void setAppOnBackground(boolean pausedOnBackground);
	public boolean isAppOnBackground();
	
	public boolean onPointerEvent(int type, int x, int y);
	public boolean onKeyEvent(int id, int type);
	public boolean isActive();
	
	public WindowController showMessageBox(Label title, Label content, ButtonRu[] buttons, int focusedButtonId, OnResultListener onResult);
	public WindowController showMessageBox(Label title, Label content, ButtonRu[] buttons, OnResultListener onResult);
	public WindowController showSelectBox(Label title, Label content, ButtonRu[] buttons, boolean buttonsHorizontal, ButtonRu backItem, ButtonRu backItemPad, OnResultListener onResult);
	public WindowController showProfileManager(OnResultListener onResult);
	public WindowController showAnimation(AsyncImage animationImage, int animationWidth, int animationHeight, int delay, boolean isFromResources, OnResultListener onResult, OnResultListener onCancel);
	public WindowController showArticlesButton(int Type, int animationWidth, int animationHeight, int x, int y, OnResultListener onResult, OnResultListener onCancel);
	public WindowController showWaitScreen(Label message, OnResultListener onResult);
}
