/*
 * Registers DrakImage with React Native as "DrakImage", creating one view per instance and
 * forwarding the JS "path" prop, which the view reads only when attached.
 */
package com.fenvonor.Views;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class DrakImageManager extends SimpleViewManager<DrakImage> {


    @Override
    protected DrakImage createViewInstance(ThemedReactContext reactContext) {
       return new DrakImage(reactContext);
    }
    @ReactProp (name = "path")
    public void setImgPath(DrakImage image,String imgPath){
        image.setImgPath(imgPath);
    }

    @Override
    public String getName() {
        return "DrakImage";
    }
}
