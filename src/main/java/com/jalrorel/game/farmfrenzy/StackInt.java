/*
 * A last-in-first-out stack of ints in an array that grows by 32 slots whenever a push finds it
 * full.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.EmptyStackException;

public class StackInt {
  private static final int DEFAULT_SIZE = 64;
 
  private int index = 0;
  private int size = 0;
  private int[] items = null;

  
  public StackInt(int size) {
    this.size = size;
    this.index = 0;
    items = new int[size];
  }

  
  public StackInt() {
    this(DEFAULT_SIZE);
  }

  
  public void push(int item) {
    // size always equals items.length. With the default 64 slots, the 65th push grows the array to
    // 96; a stack built with size 0 grows to 32 on its first push.
    if (index >= size) {
        reallocate();
    }
    
    items[index++] = item;
  }

  
  public int pop() {
    // Popping an empty stack throws EmptyStackException.
    if (index <= 0) {
      throw new EmptyStackException();
    }
    
    return items[--index];
  }

  
  private void reallocate() {
    final int[] tmp = new int[items.length + 32];
    System.arraycopy(items, 0, tmp, 0, items.length);
    items = tmp;
    size = items.length;
  }
}
