package status.saver.totalstatusdownloader.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade with distance from centre, floored at 65% scale and 30% opacity. Position
 * 0.2 gives scale and alpha 0.8. Position 0.5 gives scale 0.65 and alpha 0.5.
 */
public class zoom implements ViewPager.PageTransformer{
    private static final float MIN_SCALE=0.65f;
    private static final float MIN_ALPHA=0.3f;
    @Override
    public void transformPage(View view, float position) {
        if (position<-1){
            //this is off screen to left
            view.setAlpha(0);
        }else if (position <=1){
            //this is between -1 and 1
            view.setScaleX(Math.max(MIN_SCALE,1-Math.abs(position)));
            view.setScaleY(Math.max(MIN_SCALE,1-Math.abs(position)));
            view.setAlpha(Math.max(MIN_ALPHA,1-Math.abs(position)));
        }else {
            //this is off screen to right
            view.setAlpha(0);
        }
    }
}
