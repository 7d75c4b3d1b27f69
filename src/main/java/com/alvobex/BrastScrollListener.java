/*
 * Starts paging when the room grid comes to rest on its last item. onScroll records the last
 * visible index, and on idle the touch direction saved by BrastTouchListener picks
 * ForwardPageThread or BackwardPageThread. Before the thread starts, a spinner dialog is shown and
 * requestMode is set to 2 or 1.
 */
package com.alvobex;

import android.app.ProgressDialog;
import android.widget.AbsListView;

class BrastScrollListener implements AbsListView.OnScrollListener
{
    final BrastActivity activity;
    
    BrastScrollListener(BrastActivity act)
    {
        activity = act;
    }
    
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
    {
        // For example, first item 12 with 6 visible gives a last visible index of 17.
        activity.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

        System.out.println("firstVisibleItem:" + firstVisibleItem);
        System.out.println("visibleItemCount:" + visibleItemCount);
        System.out.println("totalItemCount:" + totalItemCount);
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Paging happens only when scrolling has stopped and the last visible index is the grid's
        // final item.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && activity.lastVisibleItem == (activity.gridView.getCount() - 1)) {
            // A finger lifted lower than where it went down starts the forward fetch, but not
            // while requestMode is 0.
            if((activity.touchUpY > activity.touchDownY) && (activity.requestMode != 0)) {
                System.out.println("\u951f\u65a4\u62f7\u9875");
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage(activity.getResources().getString(R.string.requesting));
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.show();
                activity.requestMode = 2;
                new ForwardPageThread(this).start();
            } else if((activity.touchUpY < activity.touchDownY)) {
                System.out.println("\u951f\u65a4\u62f7\u9875");
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage(activity.getResources().getString(R.string.requesting));
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.show();
                activity.requestMode = 1;
                new BackwardPageThread(this).start();
            }
        }
    }
}
