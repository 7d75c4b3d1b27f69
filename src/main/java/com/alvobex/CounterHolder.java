/*
 * Mutable int counter that starts at zero; the constructor argument is ignored.
 */
package com.alvobex;

class CounterHolder
{
  public int value = 0;
  
  CounterHolder(FlashData globalData)
  {
  }
}
