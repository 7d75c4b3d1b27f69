/*
 * Records the Y position of each finger down and finger up on the activity, which
 * BrastScrollListener compares to choose the paging direction.
 */
package com.alvobex;

import android.view.MotionEvent;
import android.view.View;

class BrastTouchListener implements View.OnTouchListener
{
    final BrastActivity activity;
    
    BrastTouchListener(BrastActivity act)
    {
        activity = act;
    }
    
    public boolean onTouch(View view,MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            activity.touchUpY = event.getY();
            System.out.println("ux ="+ event.getX());
            System.out.println("uy ="+ event.getY());
         }
         
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
             activity.touchDownY = event.getY();
             System.out.println("dx ="+ event.getX());
             System.out.println("dy ="+ event.getY());
          }
         
          // Returning false leaves the event unconsumed, so the view still scrolls and handles its
          // own taps.
          return false;
    }
}
