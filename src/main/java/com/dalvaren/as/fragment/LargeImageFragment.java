/*
 * Shows one image from a URL in a zoomable gesture view, loaded through Universal Image Loader.
 * The URL comes from the one-argument constructor and is saved under P_Url, so it survives
 * recreation, when the framework builds the fragment with the no-argument constructor.
 */
package com.dalvaren.as.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseFragment;

public class LargeImageFragment extends BaseFragment {

    private String imageUrl;

    public LargeImageFragment(){

    }


    public LargeImageFragment(String imgUrl) {
        super();
        imageUrl = imgUrl;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(P_Url, imageUrl);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the field is null from the no-argument constructor, so the saved URL is
        // restored; a missing entry becomes an empty string.
        if(savedInstanceState != null){
            Object objUrl = savedInstanceState.get(P_Url);
            if(objUrl == null){
                imageUrl = "";
            }else{
                imageUrl = String.valueOf(objUrl);
            }
        }
    }

    public static final String P_Url = "Url";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager adds the view to container itself.
        View view = inflater.inflate(R.layout.fragment_large_image,container,false);
        GestureImageView imageView = (GestureImageView)view.findViewById(R.id.imageView);
        ImageLoader.getInstance().displayImage(imageUrl, imageView);
        return view;
    }
}
