/*
 * Row holder for adapter views that inflates a layout once and stores itself in the root view's
 * tag. Later calls with a recycled view get the same holder back. Child views are looked up once
 * by id and cached, and chainable setters fill text and images.
 */
package com.quaberel.xigua.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private final SparseArray<View> views;
    private View rootView;

    private ViewHolder(Context context, ViewGroup parent, int layoutRes){
        this.views = new SparseArray<>() ;
        rootView = LayoutInflater.from( context ).inflate( layoutRes , parent , false );
        // The tag lets get return this holder when the adapter recycles the row.
        rootView.setTag( this );
    }

    /**
     * A recycled convertView must have been created through this class, or its tag will not be a
     * ViewHolder.
     */
    public static ViewHolder get( Context context, View convertView, ViewGroup parent, int layoutRes){
        if( convertView == null ){
            return new ViewHolder( context , parent , layoutRes );
        }
        return (ViewHolder) convertView.getTag() ;
    }

    /**
     * 返回根view，即adapter的getView返回值
     */
    public View getRootView(){
        return rootView ;
    }

    /**
     * 通过view的id获取对应的控件，如果没有则加入views
     */
    public <T extends View> T findView( int viewId ){
        View view = views.get( viewId ) ;
        if( view == null ){
            view = rootView.findViewById( viewId ) ;
            // A missing id stores null, which get also returns for unknown keys, so that lookup is
            // repeated each time.
            views.put( viewId , view );
        }
        // The cast is unchecked; a wrong type fails with ClassCastException where the caller
        // assigns it.
        return (T) view ;
    }

    /**
     * Returns the holder so calls can be chained.
     */
    public ViewHolder setText(int viewId , String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }
    public ViewHolder setImageResource( int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }
    public ViewHolder setImageBitmap( int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

}
