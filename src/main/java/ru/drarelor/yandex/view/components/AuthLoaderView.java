/*
 * Loader view that inflates auth_loader into itself and plays a left-to-right animation on its
 * imgLight image. Overriding setVisibility ties the animation to visibility: showing the view
 * restarts it, and hiding it cancels it.
 */
package ru.drarelor.yandex.view.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.drarelor.yandex.R;

public class AuthLoaderView extends LinearLayout {
	
    private ImageView imgLight;

    public AuthLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).
                getLayoutInflater().
                inflate(R.layout.auth_loader, this);
        setupViewItems();
    }
    
    private void setupViewItems() {
        imgLight = (ImageView) findViewById(R.id.imgLight);
        // The animation starts as soon as the view is inflated, whatever its initial visibility.
        start();
    }
    
    /**
     * Requires onFinishInflate to have run first, because imgLight is looked up there.
     */
    public void start() {
    	imgLight.startAnimation(AnimationUtils.loadAnimation(this.getContext(),
                R.anim.move_left_to_right_small));
    }
    
    @SuppressLint("NewApi")
	public void stop() {
    	if (imgLight!=null && imgLight.getAnimation()!=null){
    		imgLight.getAnimation().cancel();
    	}
    }

    @Override
    public void setVisibility(int visibility) {
    	// Any value other than VISIBLE, meaning INVISIBLE or GONE, cancels the animation before
    	// visibility changes.
    	if (visibility==View.VISIBLE){
    		start();
    	}else{
    		stop();
    	}
    	
    	super.setVisibility(visibility);
    }

}
