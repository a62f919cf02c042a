/*
 * Implemented by objects that draw themselves onto a Graphics context.
 */
package com.jalrorel.game.farmfrenzy;

public interface IRenderable 
{
	public void onRender(Graphics g);
}
