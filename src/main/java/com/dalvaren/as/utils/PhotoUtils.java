/*
 * Builds camera-capture and gallery-pick intents and launches them through
 * BaseActivity.startActivityAnimate with a request code chosen by the caller. The overloads that
 * take a File pass it as EXTRA_OUTPUT so the image lands there.
 */
package com.dalvaren.as.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalvaren.as.base.BaseActivity;

import java.io.File;

public class PhotoUtils {

    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1000;

    public static void takePhoto(BaseActivity context,int id) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        context.startActivityAnimate(i, id);

    }

    public static void takePhoto(BaseActivity context, File path,int id){
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri file = Uri.fromFile(path);


        // With EXTRA_OUTPUT the camera app writes the full image to this file; the first overload
        // sets no output.
        i.putExtra(MediaStore.EXTRA_OUTPUT, file);
        context.startActivityAnimate(i, id);
    }

    public static String getPhotoName(){
        // A random UUID plus .jpg, so repeated calls give distinct file names.
        return IDUtils.getRandomUUID() + ".jpg";
    }

    public static void getPhoto(BaseActivity context,File path, int requestCode){
        Intent intent=new Intent();// 调用Gallery返回的
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // crop and outputFormat are plain string extras that take effect only in gallery apps that
        // honor them; the cropped image goes to the given file.
        intent.putExtra("crop", "true");
        //剪切后的图片地址
        Uri uri = Uri.fromFile(path);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat","JPEG");
        context.startActivityAnimate(intent,requestCode);
    }
}
