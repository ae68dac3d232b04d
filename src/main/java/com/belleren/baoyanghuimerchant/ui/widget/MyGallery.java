/*
 * Extends Gallery so that each fling becomes a single left or right d-pad key press, and tracks
 * the current page in now. Once setConfig supplies a layout and a page count, generatePageControl
 * redraws that layout as a row of dots. The current page uses page01 and every other page uses
 * page00.
 */
package com.belleren.baoyanghuimerchant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.belleren.baoyanghuimerchant.R;

public class MyGallery extends Gallery {
	private int pictureCounts=2;
	private Context mContext;
	private LinearLayout Playout;
	private int now=0;
	private boolean isConfig=false;
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the finger ended to the right of where it started.
        return e2.getX() > e1.getX();

}  
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		  int KeyCode;
	        if(isScrollingLeft(e1,e2)){ // Check if scrolling left    
	            KeyCode=KeyEvent.KEYCODE_DPAD_LEFT;
	        	now--;
	        	// now stays within 0 to pictureCounts-1. For example, with 3 pages, a fling the
	        	// other way at page 2 leaves now at 2.
	        	if(now<0) now=0;
	        	generatePageControl();
	        }
	        else{ // Otherwise scrolling right
	        	KeyCode= KeyEvent.KEYCODE_DPAD_RIGHT;
	        	now++;
	        	if(now>pictureCounts-1) now=pictureCounts-1;
	        	generatePageControl();
	        }
	        onKeyDown(KeyCode,null);
	        return true; 
	}
	
	public void setConfig(Context context,LinearLayout playout,int n){
		mContext=context;
		Playout=playout;
		pictureCounts=n;
		isConfig=true;
		generatePageControl();
		
	}
	
	public void generatePageControl(){
		
		// Playout is null until setConfig runs, so nothing is drawn before then.
		if(isConfig){
			Playout.removeAllViews();
		// With one page the layout is cleared and no dots are drawn.
		if(pictureCounts>1){
		    for(int i=0;i<pictureCounts;i++){
		    	ImageView iv=new ImageView(mContext);
		    	iv.setLayoutParams(new ViewGroup.LayoutParams(20,20));
		    	if(now==i)
		    		iv.setImageResource(R.drawable.page01);
		    	else
		    		iv.setImageResource(R.drawable.page00);
		    	Playout.addView(iv);
		    	// Dots are 20 by 20 pixels with 5-pixel spacers between them and none after the
		    	// last. For example, 3 pages give dot, space, dot, space, dot.
		    	if(i<pictureCounts-1){
		    		Space sp=new Space(mContext);
		    		sp.setLayoutParams(new ViewGroup.LayoutParams(5,0));
		    		Playout.addView(sp);
		    	}
		    }
		}
	}
	}
}
