package com.evridor.map3d.internal.nbui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * We use this to contain bubble info in view.
 * Most case, you will see application-based bubble information like its title or detail.
 */
public class BubbleViewMgr extends FrameLayout{
    
    /**
     * Static state: only one manager is live. Each getBubbleManager call replaces the container
     * that every static method uses.
     */
    private static FrameLayout mapContainer;
    
    private static BubbleViewMgr instance;

    public BubbleViewMgr(Context context, FrameLayout container) {
        super(context);
        mapContainer = container;
        setVisibility(View.GONE);
    }
    
    /**
     * @param bview Bubble view 
     * @return true if the view was attached, else false.
     */
    public static boolean addBubbleView(BubbleViewImpl bview){
        if(instance == null){
            return false;
        }
        try{
            // Index 1 puts the bubble above the container's first child. If the container is
            // empty, addView throws and the method returns false.
            mapContainer.addView(bview, 1);
        }catch(Exception e){
            return false;
        }
        return true;
    }
    
    /**
     * Clears and hides the old instance before replacing it. Views that were added to the previous
     * container stay there.
     */
    public static BubbleViewMgr getBubbleManager(Context context, FrameLayout container){
        if(instance != null){
            instance.removeAllViews();
            instance.setVisibility(View.GONE);
        }
        instance = new BubbleViewMgr(context, container);
        return instance;
    }
    
    /**
     * 
     * @return null, if no bubble manager has been created
     */
    public static Context getBubbleViewMgrContext(){
        if(instance == null){
            return null;
        }
        return mapContainer.getContext();
    }
    
    /**
     * Throws if no manager has been created yet. Returns 0 before the container is laid out.
     */
    public static int getMapHeight(){
        return mapContainer.getHeight();
    }
    
    public static int getMapWidth(){
        return mapContainer.getWidth();
    }
    
    /**
     * 
     * @param bview Bubble view 
     * @return true if the view was detached, else false.
     */
    public static boolean removeBubbleView(BubbleViewImpl bview) {
        if (instance == null) {
            return false;
        }
        try {
            mapContainer.removeView(bview);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
