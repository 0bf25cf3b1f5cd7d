/*
 * Collects two order photos, one slot per image type (OnLine and OffLine), captures each with the
 * camera, compresses it in place and uploads the changed ones to the server one after another. On
 * a fresh start it builds the two-slot uploadFiles list and asks the server for photos already
 * stored for the order. It then overlays any images saved locally through OrderImage but not yet
 * sent. On recreation it restores the list from the Bundle instead. Camera results go through
 * onActivityResult to ImageCompressTask, or to a plain thread plus handler, which set the slot's
 * realPath, mark it dirty and record it locally. The upload button copies dirty slots into
 * tempUploadFiles, and uploadFile walks them by uploadIndex, calling itself again after each
 * success.
 */
package com.dalvaren.as.activity.service.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.enumerate.ImageTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.PhotoInfo;
import com.dalvaren.as.model.PhotoUploadInfo;
import com.dalvaren.as.model.db.OrderImage;
import com.dalvaren.as.model.db.OrderImageLocation;
import com.dalvaren.as.utils.ImageCompress;
import com.dalvaren.as.utils.PhotoUtils;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 拍照
 *
 */
public class BarcodeTakePhotoActivity extends BaseActionBarActivity {

    /**
     * Intent extra keys read in onCreate; P_PHOTO is also the Bundle key under which the slot list
     * is saved and restored.
     */
    public static final String P_ORDER_ID = "OrderID";
    public static final String P_ORDER_TYPE = "OrderType";
    public static final String P_PHOTO = "Photo";
    public static final String P_ID = "ID";

    /**
     * The photo slots, one per image type; getPhotoByImageType returns these same objects, so
     * setters on a returned slot change the list entry directly.
     */
    ArrayList<PhotoUploadInfo> uploadFiles;
    /**
     * Slots picked for the current upload run; they hold the same objects as uploadFiles, not
     * copies.
     */
    ArrayList<PhotoUploadInfo> tempUploadFiles;
    OrderTypeEnum orderType;
    String orderID;
    int ID;
    ImageButton rightButton;
    ImageButton btnOffline;
    ImageButton btnOnline;
    TextView txtOffline;
    TextView txtOnline;

    /**
     * Index into tempUploadFiles of the slot being sent; reset to 0 by the upload button and
     * advanced only after the server reports success.
     */
    int uploadIndex;// 上传文件序号
    private ProgressDialog uploadProgress;
    /**
     * Most recent compression task, kept so cancelOperation can cancel it.
     */
    AsyncTask<String, Integer, String> compressTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_take_photo);

        // Horizontal bar on a 0–100 scale to match the percentage computed in onProgress;
        // back-button cancel dismisses it and cancels the pending request.
        uploadProgress = new ProgressDialog(this);
        uploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgress.setMax(100);
        uploadProgress.setIndeterminate(false);
        uploadProgress.setCancelable(true);
        uploadProgress.setCanceledOnTouchOutside(false);
        uploadProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                cancelRequest();
            }
        });

        // Falls back to Install when no order type extra is given; ID becomes -1 when absent and
        // is sent as the "id" field of every upload.
        orderType = OrderTypeEnum.valueOf(getIntent().getIntExtra(P_ORDER_TYPE, OrderTypeEnum.Install.getValue()));
        orderID = getIntent().getStringExtra(P_ORDER_ID);
        ID = getIntent().getIntExtra(P_ID, -1);

        btnOffline = (ImageButton) findViewById(R.id.btnOffline);
        btnOnline = (ImageButton) findViewById(R.id.btnOnline);

        txtOffline = (TextView) findViewById(R.id.txtOffline);
        txtOnline = (TextView) findViewById(R.id.txtOnline);
        // 上传按钮
        rightButton = addRightMenuButton(android.R.drawable.ic_menu_upload,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Blocks the upload while the slot titled as the invoice (the OffLine
                        // slot's title) has an empty realPath, meaning no photo was captured,
                        // loaded or restored for it.
                        boolean isPass = true;

                        for (PhotoUploadInfo p : uploadFiles) {
                            if (p.getUploadTitle().equals("购机发票")) {
                                if (p.getRealPath().equals("")) {
                                    ToastUtil.show(BarcodeTakePhotoActivity.this,
                                            "购机发票或单位盖章收据，必须上传！");
                                    isPass = false;
                                    break;
                                }
                            }
                        }
                        if (isPass) {
                            // Only dirty slots are sent. Photos loaded from the server are marked
                            // clean, so if nothing was captured the user gets a toast and no
                            // request is made.
                            tempUploadFiles.clear();
                            for (PhotoUploadInfo p : uploadFiles) {
                                if (p.isDirty()) {
                                    tempUploadFiles.add(p);
                                }
                            }
                            if (tempUploadFiles.size() == 0) {
                                ToastUtil.show(BarcodeTakePhotoActivity.this, "照片已经上传成功");
                                return;
                            }
                            uploadIndex = 0;
                            uploadFile();
                        }
                    }
                });
        // Kept hidden until loadPhotos succeeds or saved state is restored, so an upload cannot
        // start before existing photos are known.
        rightButton.setVisibility(View.INVISIBLE);

        btnOffline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the target file in the slot's tempPath before launching the camera;
                // onActivityResult reads it back and picks the slot by request-code offset, 5 for
                // OffLine here and 4 for OnLine.
                App app = (App) getApplicationContext();
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                p.setTempPath(path.getPath());
                PhotoUtils.takePhoto(BarcodeTakePhotoActivity.this, path,
                        PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5);
            }
        });

        btnOnline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App app = (App) getApplicationContext();
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OnLine);
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                p.setTempPath(path.getPath());
                PhotoUtils.takePhoto(BarcodeTakePhotoActivity.this, path,
                        PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 4);
            }
        });

        // A null state means a first start, so slots are built and filled from the server.
        // Otherwise the saved slots already carry their paths and dirty flags.
        if (savedInstanceState == null) {
            uploadFiles = new ArrayList<PhotoUploadInfo>();
            PhotoUploadInfo online = new PhotoUploadInfo();
            online.setImageType(ImageTypeEnum.OnLine);
            uploadFiles.add(online);// 网上下单截图
            PhotoUploadInfo offline = new PhotoUploadInfo();
            offline.setImageType(ImageTypeEnum.OffLine);
            uploadFiles.add(offline);// 购机发票或单位盖章收据

            // The OffLine title must stay equal to the string checked by the upload button's gate,
            // or that gate never matches.
            online.setUploadTitle("线上渠道");
            offline.setUploadTitle("购机发票");
            loadPhotos();
        } else {
            uploadFiles = savedInstanceState.getParcelableArrayList(P_PHOTO);
            if (uploadFiles != null) {
                rightButton.setVisibility(View.VISIBLE);
                for (PhotoUploadInfo p : uploadFiles) {
                    if (p.getImageType() == ImageTypeEnum.OffLine) {
                        if (p.getRealPath().equals("")) continue;
                        if (p.getRealPath().startsWith("http")) {
                            ImageLoader.getInstance().displayImage(p.getRealPath(), btnOffline);
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnOffline);
                        }
                    } else if (p.getImageType() == ImageTypeEnum.OnLine) {
                        if (p.getRealPath().equals("")) continue;
                        if (p.getRealPath().startsWith("http")) {
                            ImageLoader.getInstance().displayImage(p.getRealPath(), btnOnline);
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnOnline);
                        }
                    }
                }
            }
        }
        // Not saved in the Bundle; it is rebuilt from the dirty flags on each upload press.
        tempUploadFiles = new ArrayList<PhotoUploadInfo>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存照片
        outState.putParcelableArrayList(P_PHOTO, uploadFiles);
    }

    /**
     * Fetches existing photos from Upload/GetPhotos by order type and order GUID. On success it
     * fills the slots from the server, then lets locally stored unsent images take precedence. On
     * failure the upload button stays hidden.
     */
    private void loadPhotos() {
        showProgressDialog("加载照片...");

        RequestUrl request = new RequestUrl();
        request.setHttps(false);
        request.setControlName("Upload");
        request.setActionName("GetPhotos");
        request.setApiVersion("1.0");
        request.put("orderType", orderType.getValue());
        request.put("docGuid", orderID);

        getJson(request, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                hideProgressDialog();
                onError(statusCode, responseString, throwable);
                rightButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                hideProgressDialog();
                rightButton.setVisibility(View.VISIBLE);
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();

                // The response is a JSON array of PhotoInfo; the DateTime adapter is registered so
                // createdOn can be compared below.
                List<PhotoInfo> photos = gson.fromJson(responseString, new TypeToken<List<PhotoInfo>>() {
                }.getType());

                if (photos != null) {
                    for (PhotoInfo photoInfo : photos) {
                        // The title decides which slot a photo fills, so untitled entries are
                        // ignored.
                        if (photoInfo.getTitle() == null) continue;

                        App app = (App) getApplicationContext();
                        // Edisk starts true and becomes false when the photo was created on or
                        // after the fixed cutoff timestamp; it is passed with the install flag,
                        // document path, photo name, carrier and the saved line name (default
                        // "自动") to build the display URL.
                        boolean Edisk = true;
                        DateTime time = new DateTime("2016-01-01 00:00:00.000");
                        if (photoInfo.getCreatedOn().gteq(time)) { //判断时间
                            Edisk = false;
                        }
                        SharedPreferences preferences = getSharedPreferences("LoginLine", Context.MODE_PRIVATE);
                        String line = preferences.getString("LineName", "自动"); //获取线路名称
                        String url = Config.getPhotoUrl(orderType == OrderTypeEnum.Install /*是否为安装单*/, photoInfo.getDocPath(), photoInfo.getPhoto(),
                                app.getCarrier(), line, Edisk);


                        // Only these two server titles map to slots; photos with any other title
                        // are skipped. Server copies are marked clean so they are not uploaded
                        // again.
                        if (photoInfo.getTitle().equals("网上下单截图")) {

                            PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OnLine);
                            p.setRealPath(url);
                            p.setDirty(false);
                            ImageLoader.getInstance().displayImage(url, btnOnline);

                        } else if (photoInfo.getTitle().equals("购机发票或单位盖章收据")) {

                            PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                            p.setRealPath(url);
                            p.setDirty(false);
                            ImageLoader.getInstance().displayImage(url, btnOffline);
                        }
                    }
                }

                // A locally stored image for the same order, type and image-type key overrides the
                // server photo and is marked dirty. A photo captured earlier but never uploaded is
                // therefore offered for upload again.
                OrderImage orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.OffLine.getValue()));
                if (orderImage != null) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                    p.setRealPath(orderImage.Path);
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnOffline);
                }

                orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.OnLine.getValue()));
                if (orderImage != null) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OnLine);
                    p.setRealPath(orderImage.Path);
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnOnline);
                }
            }
        });
    }

    /**
     * Linear search returning the first slot with the given type, or null when the list is null or
     * has no such slot.
     */
    private PhotoUploadInfo getPhotoByImageType(ImageTypeEnum imageType) {

        if (uploadFiles != null) {
            for (PhotoUploadInfo p : uploadFiles) {
                if (p.getImageType() == imageType) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * 上传图片
     */
    private void uploadFile() {
        // End of the run: once every picked slot is sent, the progress dialog is hidden and a
        // success dialog is shown whose OK button closes the activity.
        if (uploadIndex >= tempUploadFiles.size()) {
            uploadProgress.hide();
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage("照片上传成功")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishAnimate();
                        }
                    })
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .create();
            alertDialog.show();
            return;
        }

        // Each call handles one slot; the next one starts only from onSuccess, so uploads never
        // overlap.
        PhotoUploadInfo current = tempUploadFiles.get(uploadIndex);

        uploadProgress.setMessage("正在上传'" + current.getUploadTitle() + "'照片...");
        uploadProgress.show();

        RequestUrl request = new RequestUrl();
        request.setHttps(false);
        request.setControlName("Upload");
        request.setActionName("UploadImage2");
        request.setApiVersion("1.0");
        request.put("orderType", orderType.getValue());
        request.put("id", ID);
        // The server title comes from the image type's description, not from the slot's upload
        // title.
        request.put("title", current.getImageType().getDesc());
        // The location recorded when the photo was captured is sent. If none is stored, 0.0/0.0 is
        // sent for both coordinates.
        OrderImageLocation location = OrderImageLocation.single(orderID, orderType);
        if (location == null) {
            request.put("longitude", 0.0);
            request.put("latitude", 0.0);
        } else {
            request.put("longitude", location.Longitude);
            request.put("latitude", location.Latitude);
        }

        RequestParams params = new RequestParams();
        // A missing file is only logged; the request is still posted.
        try {
            params.put("file", new File(current.getRealPath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        postJson(request, params, new TextHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The ratio is computed in double to avoid integer division; for example, 512 of
                // 2048 bytes gives 0.25 × 100 = 25.
                int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                uploadProgress.setProgress(count);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Stops the run at the failing slot. A later press rebuilds tempUploadFiles from
                // dirty flags, so slots already sent are skipped.
                onError(statusCode, responseString, throwable);
                uploadProgress.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                MessageResult result = gson.fromJson(responseString, MessageResult.class);
                // The body is parsed as a MessageResult; a server-side refusal shows its message
                // and stops the run without advancing.
                if (result.isSucess()) {
                    PhotoUploadInfo fileInfo = tempUploadFiles.get(uploadIndex);
                    fileInfo.setDirty(false);
                    // Clears the dirty flag on the slot of the same type in uploadFiles, then
                    // deletes the local record so loadPhotos will not restore it as unsent.
                    for (PhotoUploadInfo pi : uploadFiles) {
                        if (pi.getImageType().getValue() == fileInfo.getImageType().getValue()) {
                            pi.setDirty(false);
                            break;
                        }
                    }
                    OrderImage.delegeImage(orderID, orderType, String.valueOf(fileInfo.getImageType().getValue()));

                    // Tells the caller that at least one photo reached the server, even if a later
                    // slot fails.
                    setResult(RESULT_OK);

                    uploadIndex++;
                    uploadFile();
                } else {
                    uploadProgress.hide();
                    ToastUtil.show(BarcodeTakePhotoActivity.this, result.getMessage());
                }
            }
        });
    }

    @Override
    public void cancelOperation() {
        // Cancels only the compression task, and only if it was started and not already cancelled.
        if (compressTask != null && !compressTask.isCancelled()) {
            compressTask.cancel(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The request code tells which slot the capture was for; the file path comes from the
            // tempPath set before launch. Compression rewrites the same file, since its source URI
            // and destination are identical.
            if (requestCode == (PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5)) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                final String path = p.getTempPath();
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // API 14 and above use ImageCompressTask. Older versions compress on a plain thread
                // and report through handler with what 0 for OffLine or 1 for OnLine.
                if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // The second argument is the image type value, returned to onPostExecute as
                    // tag to select the slot.
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                } else {
                    showProgressDialog("正在处理图片...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImageCompress compress = new ImageCompress();
                            ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                            options.uri = Uri.fromFile(new File(path));
                            options.destFile = new File(path);
                            options.quality = 100;
                            boolean finish = compress.compressFromUri(BarcodeTakePhotoActivity.this, options);
                            if (finish) {
                                // A message is posted only when compression reports success; the
                                // handler then updates the slot and views on the main thread.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }
            } else if (requestCode == (PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 4)) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OnLine);
                final String path = p.getTempPath();
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                } else {
                    showProgressDialog("正在处理图片...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImageCompress compress = new ImageCompress();
                            ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                            options.uri = Uri.fromFile(new File(path));
                            options.destFile = new File(path);
                            options.quality = 100;
                            boolean finish = compress.compressFromUri(BarcodeTakePhotoActivity.this, options);
                            if (finish) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                }
            }
        } else {
            // A cancelled capture clears only tempPath. realPath is untouched, so any earlier
            // photo for that slot stays in place.
            if (requestCode == (PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5)) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                p.setTempPath("");
            } else if (requestCode == (PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 4)) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OnLine);
                p.setTempPath("");
            }
        }
    }

    /**
     * Pairs each resume and pause with the analytics agent so screen sessions are counted.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread. what
     * 0 stands for OffLine and 1 for OnLine, matching the two thread branches in onActivityResult.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            PhotoUploadInfo p = null;
            switch (msg.what) {
                case 0:
                    p = getPhotoByImageType(ImageTypeEnum.OffLine);
                    // Promotes the compressed temp file to realPath, marks it dirty for upload,
                    // and records the location and the image with key "5" so loadPhotos can
                    // restore it after a restart.
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnOffline);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "5");
                    break;
                case 1:
                    p = getPhotoByImageType(ImageTypeEnum.OnLine);
                    // Same promotion for the OnLine slot, recorded with key "4".
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnOnline);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "4");
                    break;
            }
        }
    };

    /**
     * Compresses one captured file off the main thread. params[0] is the file path and params[1]
     * is the image type value. It returns the path on success or null on failure, and
     * onPostExecute applies the result to the matching slot.
     */
    private class ImageCompressTask extends AsyncTask<String, Integer, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the main thread.
         */
        String tag = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在处理图片...");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            tag = params[1];
            ImageCompress compress = new ImageCompress();
            ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
            options.uri = Uri.fromFile(new File(params[0]));
            options.destFile = new File(params[0]);
            options.quality = 100;
            boolean finish = compress.compressFromUri(BarcodeTakePhotoActivity.this, options);
            if (finish) {
                return params[0];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // A null result changes nothing: the slot keeps its old realPath and its tempPath.
            if (result != null) {
                if (tag.equals(String.valueOf(ImageTypeEnum.OffLine.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnOffline);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.OnLine.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OnLine);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnOnline);
                    OrderImageLocation.saveLocation(orderID, orderType);
                }
                // The local record is keyed by tag, the image type value as a string. This is the
                // same form loadPhotos queries with String.valueOf(getValue()).
                OrderImage.saveImage(orderID, orderType, result, tag);
            }
        }
    }

    /**
     * Lets the user pick the camera (choice 0) or the gallery (any other choice) for a slot. The
     * request code offset 5 selects the OffLine slot and any other code the OnLine slot, and the
     * target path is stored in tempPath first so onActivityResult can find it.
     */
    private void ChooseWay(final int requestCode) {
        final String[] items = {"拍照", "相册"};//创建选择列表
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App app = (App) getApplicationContext();
                        File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                        PhotoUploadInfo p;
                        if (requestCode == (PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5)) {
                            p = getPhotoByImageType(ImageTypeEnum.OffLine);
                        } else {
                            p = getPhotoByImageType(ImageTypeEnum.OnLine);
                        }
                        p.setTempPath(path.getPath());
                        if (which == 0) {
                            PhotoUtils.takePhoto(BarcodeTakePhotoActivity.this, path, requestCode);
                        } else {
                            PhotoUtils.getPhoto(BarcodeTakePhotoActivity.this, path, requestCode);
                        }
                    }
                }
        );
        builder.show();//显示对话框
    }
}
