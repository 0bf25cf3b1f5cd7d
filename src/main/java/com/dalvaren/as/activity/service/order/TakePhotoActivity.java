/*
 * Activity that collects the required photos for one service order, shows any the server already
 * holds, and uploads new ones one at a time. onCreate builds a list of photo slots
 * (PhotoUploadInfo), one per image type for the order kind, and wires a button to each slot. A
 * capture goes to a temp path; onActivityResult compresses the file in place, then moves it into
 * the slot as a dirty local photo and records it in OrderImage. loadPhotos fills slots first from
 * the server list and then from those local records. The upload button queues the dirty slots and
 * uploadFile posts them one after another.
 */
package com.dalvaren.as.activity.service.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
 * Keeps all photo state in uploadFiles, a list with at most one entry per ImageTypeEnum. Every
 * button, the request-code branches and the Handler cases find their entry through
 * getPhotoByImageType. The same three on-screen buttons serve different types for Install and
 * non-Install orders.
 */
public class TakePhotoActivity extends BaseActionBarActivity {

    /**
     * Bundle key under which uploadFiles is saved and restored across re-creation; the next three
     * keys are read as Intent extras in onCreate.
     */
    public static final String P_PHOTO = "Photo";
    public static final String P_ORDER_TYPE = "OrderType";
    public static final String P_ORDER_ID = "OrderID";
    public static final String P_ID = "ID";

    /**
     * btnFar, btnNear and btnSide each show one of two types: Record, Vista and Body for Install
     * orders, and Far, Near and Side otherwise.
     */
    ImageButton btnFar;
    ImageButton btnNear;
    ImageButton btnSide;
    ImageButton btnOption;
    /**
     * Warranty and accessories buttons are made visible only for non-Install orders, and the
     * option button only for Install orders.
     */
    ImageButton btnWarranty;
    ImageButton btnAccessories;
    TextView txtFar;
    TextView txtNear;
    TextView txtSide;
    TextView txtOption;
    TextView txtWarranty;
    TextView txtAccessories;
    /**
     * Upload action-bar button. It stays invisible until loadPhotos succeeds or state is restored,
     * so uploads cannot start before the slot list is filled from the server.
     */
    ImageButton rightButton;
    /**
     * Parsed from the Intent; when the extra is absent it defaults to Install.
     */
    OrderTypeEnum orderType;
    String orderID;
    /**
     * Order record id sent as the "id" field of every upload; it is -1 when the extra is missing.
     */
    int ID;
    /**
     * One slot per required photo type. Each slot holds the image type, title, temp path of a
     * pending capture, real path (local file or http URL) and a dirty flag meaning "local and not
     * yet uploaded".
     */
    ArrayList<PhotoUploadInfo> uploadFiles;
    /**
     * Upload queue rebuilt on each upload press from the dirty slots of uploadFiles. uploadFile
     * walks it by uploadIndex.
     */
    ArrayList<PhotoUploadInfo> tempUploadFiles;
    /**
     * Position in tempUploadFiles of the photo being uploaded; it is reset to 0 on each press and
     * advanced only after a successful upload.
     */
    int uploadIndex;
    /**
     * Last started compression task, kept so cancelOperation can cancel it.
     */
    AsyncTask<String, Integer, String> compressTask;

    /**
     * Horizontal 0–100 dialog that shows the byte progress of the current upload.
     */
    private ProgressDialog uploadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);

        // Cancelable by the back key but not by touching outside, so the user can abort an upload
        // only on purpose.
        uploadProgress = new ProgressDialog(this);
        uploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgress.setMax(100);
        uploadProgress.setIndeterminate(false);
        uploadProgress.setCancelable(true);
        uploadProgress.setCanceledOnTouchOutside(false);
        // Cancelling closes the dialog and calls the base class's cancelRequest; uploadIndex is
        // not reset, and the next upload press rebuilds the queue from scratch.
        uploadProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

                cancelRequest();
            }
        });

        // The int extra is turned back into the enum through OrderTypeEnum.valueOf, with Install's
        // value as the default.
        orderType = OrderTypeEnum.valueOf(getIntent().getIntExtra(P_ORDER_TYPE, OrderTypeEnum.Install.getValue()));
        orderID = getIntent().getStringExtra(P_ORDER_ID);
        ID = getIntent().getIntExtra(P_ID, -1);
        btnFar = (ImageButton) findViewById(R.id.btnFar);
        btnNear = (ImageButton) findViewById(R.id.btnNear);
        btnSide = (ImageButton) findViewById(R.id.btnSide);

        txtFar = (TextView) findViewById(R.id.txtFar);
        txtNear = (TextView) findViewById(R.id.txtNear);
        txtSide = (TextView) findViewById(R.id.txtSide);
        txtOption = (TextView) findViewById(R.id.txtOption);
        btnOption = (ImageButton) findViewById(R.id.btnOption);
        txtWarranty = (TextView) findViewById(R.id.txtWarranty);
        btnWarranty = (ImageButton) findViewById(R.id.btnWarranty);
        txtAccessories = (TextView) findViewById(R.id.txtAccessories);
        btnAccessories = (ImageButton) findViewById(R.id.btnAccessories);

        // Install orders relabel the three shared buttons and show the option slot. Other orders
        // keep the layout labels and show the warranty and accessories slots instead.
        if (orderType == OrderTypeEnum.Install) {
            txtFar.setText("安装记录表");
            txtNear.setText("产品安装远景");
            txtSide.setText("机身铭牌与产品条码");

            txtOption.setVisibility(View.VISIBLE);
            btnOption.setVisibility(View.VISIBLE);
        } else {
            txtWarranty.setVisibility(View.VISIBLE);
            btnWarranty.setVisibility(View.VISIBLE);
            txtAccessories.setVisibility(View.VISIBLE);
            btnAccessories.setVisibility(View.VISIBLE);
        }

        // Upload press first checks that every slot except Accessories has a real path. For
        // example, a non-Install order with Far, Near, Side and Warranty taken passes even when
        // Accessories is empty; Install orders have no Accessories slot, so all four of their
        // slots are required.
        rightButton = addRightMenuButton(android.R.drawable.ic_menu_upload, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isPass = true;
                for (PhotoUploadInfo p : uploadFiles) {
                    if (p.getImageType() == ImageTypeEnum.Accessories)
                        continue;
                    // An empty real path means the slot was never filled from the server, the
                    // local cache or a capture. The first such slot stops the check with a toast
                    // naming its title.
                    if (p.getRealPath().equals("")) {
                        ToastUtil.show(TakePhotoActivity.this, "请拍摄" + p.getUploadTitle() + "照片");
                        isPass = false;
                        break;
                    }
                }

                // Only dirty slots are queued. Photos loaded from the server are not dirty, so
                // they are never re-sent.
                if (isPass) {
                    tempUploadFiles.clear();
                    for (PhotoUploadInfo p : uploadFiles) {
                        if (p.isDirty())
                            tempUploadFiles.add(p);
                    }
                    // All required photos exist but none is new, so nothing is posted and the user
                    // is told the photos are already uploaded.
                    if (tempUploadFiles.size() == 0) {
                        ToastUtil.show(TakePhotoActivity.this, "照片已经上传成功");
                        return;
                    }
                    // Starts the upload chain at the first queued photo; each success callback
                    // calls uploadFile again with the next index.
                    uploadIndex = 0;
                    uploadFile();
                }
            }
        });

        // Hidden until a slot list is known: loadPhotos shows it on success, and restored state
        // shows it at once.
        rightButton.setVisibility(View.INVISIBLE);

        // The temp path is stored on the slot before the camera starts, because onActivityResult
        // has only the request code and reads the path back from the slot. Install orders use the
        // base code plus 6 for Record; other orders use the base code for Far.
        btnFar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App app = (App) getApplicationContext();
                PhotoUploadInfo p;
                if (orderType == OrderTypeEnum.Install) {
                    p = getPhotoByImageType(ImageTypeEnum.Record);
                } else {
                    p = getPhotoByImageType(ImageTypeEnum.Far);
                }
                // Each capture gets a fresh file name from PhotoUtils.getPhotoName inside the
                // app's order photo directory, so a retake does not overwrite the current real
                // path before compression.
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                p.setTempPath(path.getPath());
                int requestCode;
                if (orderType == OrderTypeEnum.Install)
                    requestCode = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 6;
                else
                    requestCode = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
                PhotoUtils.takePhoto(TakePhotoActivity.this, path, requestCode);
            }
        });

        // Same flow as btnFar for the middle slot: Vista with base plus 7 for Install orders, Near
        // with base plus 1 otherwise.
        btnNear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App app = (App) getApplicationContext();
                PhotoUploadInfo p;
                if (orderType == OrderTypeEnum.Install) {
                    p = getPhotoByImageType(ImageTypeEnum.Vista);
                } else {
                    p = getPhotoByImageType(ImageTypeEnum.Near);
                }
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                p.setTempPath(path.getPath());
                int requestCode;
                if (orderType == OrderTypeEnum.Install)
                    requestCode = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 7;
                else
                    requestCode = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 1;
                PhotoUtils.takePhoto(TakePhotoActivity.this, path, requestCode);
            }
        });

        // Same flow for the third slot: Body with base plus 8 for Install orders, Side with base
        // plus 2 otherwise.
        btnSide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App app = (App) getApplicationContext();
                PhotoUploadInfo p;
                if (orderType == OrderTypeEnum.Install) {
                    p = getPhotoByImageType(ImageTypeEnum.Body);
                } else {
                    p = getPhotoByImageType(ImageTypeEnum.Side);
                }
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                p.setTempPath(path.getPath());
                int requestCode;
                if (orderType == OrderTypeEnum.Install)
                    requestCode = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 8;
                else
                    requestCode = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 2;
                PhotoUtils.takePhoto(TakePhotoActivity.this, path, requestCode);
            }
        });

        // Option button, visible only for Install orders, captures the OffLine slot with base plus
        // 5. The request code must match the branch in onActivityResult that reads OffLine.
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplicationContext();
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                p.setTempPath(path.getPath());
                PhotoUtils.takePhoto(TakePhotoActivity.this, path, PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5);

            }
        });
        // Warranty capture, shown only for non-Install orders, uses base plus 9.
        btnWarranty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplicationContext();
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Warranty);
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                p.setTempPath(path.getPath());
                PhotoUtils.takePhoto(TakePhotoActivity.this, path, PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 9);
            }
        });
        // Accessories capture, shown only for non-Install orders, uses base plus 10. This slot is
        // the one the upload check treats as optional.
        btnAccessories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplicationContext();
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Accessories);
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                p.setTempPath(path.getPath());
                PhotoUtils.takePhoto(TakePhotoActivity.this, path, PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 10);
            }
        });

        // On a fresh start the slot list is built and filled from the server. After re-creation
        // the saved list is reused, which keeps unsent captures and temp paths without a network
        // call.
        if (savedInstanceState == null) {
            // Install orders get four slots (Record, Vista, Body, OffLine) and other orders get
            // five (Far, Near, Side, Warranty, Accessories). The upload titles here become the
            // names in the "please take … photo" toast and the upload progress message.
            uploadFiles = new ArrayList<>();
            PhotoUploadInfo far = new PhotoUploadInfo();
            PhotoUploadInfo near = new PhotoUploadInfo();
            PhotoUploadInfo side = new PhotoUploadInfo();
            if (orderType == OrderTypeEnum.Install) {
                far.setImageType(ImageTypeEnum.Record);
                far.setUploadTitle("安装记录单");
                uploadFiles.add(far);
                near.setImageType(ImageTypeEnum.Vista);
                near.setUploadTitle("产品安装远景");
                uploadFiles.add(near);
                side.setImageType(ImageTypeEnum.Body);
                side.setUploadTitle("机身铭牌与产品条码");
                uploadFiles.add(side);
                PhotoUploadInfo option = new PhotoUploadInfo();
                option.setImageType(ImageTypeEnum.OffLine);
                option.setUploadTitle("购机发票或单位盖章收据");
                uploadFiles.add(option);
            } else {
                far.setImageType(ImageTypeEnum.Far);
                far.setUploadTitle("远景");
                uploadFiles.add(far);
                near.setImageType(ImageTypeEnum.Near);
                near.setUploadTitle("近景（产品正面）");
                uploadFiles.add(near);
                side.setImageType(ImageTypeEnum.Side);
                side.setUploadTitle("侧面（产品条码）");
                uploadFiles.add(side);

                PhotoUploadInfo warranty = new PhotoUploadInfo();
                warranty.setImageType(ImageTypeEnum.Warranty);
                warranty.setUploadTitle("保修凭证");
                uploadFiles.add(warranty);

                PhotoUploadInfo accessories = new PhotoUploadInfo();
                accessories.setImageType(ImageTypeEnum.Accessories);
                accessories.setUploadTitle("更换新旧配件");
                uploadFiles.add(accessories);
            }
            // Runs only on a fresh start; the server load also merges in locally cached unsent
            // photos.
            loadPhotos();
        } else {
            // The saved list holds the parcelled slots, including real paths and dirty flags, so
            // the upload queue built later sees the same dirty photos as before re-creation.
            uploadFiles = savedInstanceState.getParcelableArrayList(P_PHOTO);
            if (uploadFiles != null) {
                // Restored state counts as loaded, so upload is allowed at once.
                rightButton.setVisibility(View.VISIBLE);
                // Redraws each saved photo on the button for its type. Record, Vista, Body and
                // OffLine share buttons with Far, Near, Side and Option, matching the mapping used
                // at capture time.
                for (PhotoUploadInfo p : uploadFiles) {
                    if (p.getImageType() == ImageTypeEnum.Far) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnFar);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnFar);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.Near) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnNear);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnNear);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.Side) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnSide);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnSide);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.Option) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnOption);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnOption);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.Record) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnFar);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnFar);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.Vista) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnNear);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnNear);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.Body) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnSide);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnSide);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.OffLine) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnOption);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnOption);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.Warranty) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnWarranty);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnWarranty);
                            }
                        }
                    } else if (p.getImageType() == ImageTypeEnum.Accessories) {
                        if (!p.getRealPath().equals("")) {
                            if (p.getRealPath().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getRealPath(), btnAccessories);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnAccessories);
                            }
                        }
                    }
                }
            }
        }
        // Created in both branches so the upload handler can always clear and refill it.
        tempUploadFiles = new ArrayList<>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(P_PHOTO, uploadFiles);
    }

    /**
     * Fetches the photos the server holds for this order, fills the matching slots as clean http
     * URLs, and then overlays any locally cached unsent photos as dirty.
     */
    private void loadPhotos() {
        showProgressDialog("加载照片...");

        RequestUrl request = new RequestUrl();
        request.setHttps(false);
        request.setControlName("Upload");
        request.setActionName("GetPhotos");
        request.setApiVersion("1.0");
        // The server is asked by the order type's int value and the order GUID kept in orderID.
        request.put("orderType", orderType.getValue());
        request.put("docGuid", orderID);
        getJson(request, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // On success the upload button becomes usable, even when the server returns no
                // photos.
                hideProgressDialog();
                rightButton.setVisibility(View.VISIBLE);
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                // The response is parsed as a JSON array of PhotoInfo, with DateTimeAdapter
                // registered for DateTime fields such as the creation time. A null result skips
                // the server part but still runs the local cache overlay below.
                List<PhotoInfo> photos = gson.fromJson(responseString, new TypeToken<List<PhotoInfo>>() {
                }.getType());
                if (photos != null) {
                    for (PhotoInfo photoInfo : photos) {
                        // Entries without a title cannot be matched to a slot and are skipped.
                        if (photoInfo.getTitle() != null) {
                            App app = (App) getApplicationContext();
                            // Edisk starts true and becomes false when the photo's creation time
                            // is on or after the fixed cutoff. Together with the saved line name
                            // it chooses the form of the URL built by Config.getPhotoUrl.
                            boolean Edisk = true;
                            DateTime time = new DateTime("2016-01-01 00:00:00.000");
                            if (photoInfo.getCreatedOn().gteq(time)) Edisk = false;
                            // The line name comes from the "LoginLine" preferences; when it was
                            // never saved, the default string is passed on.
                            SharedPreferences sharedPreferences = getSharedPreferences("LoginLine", MODE_PRIVATE);
                            String Line = sharedPreferences.getString("LineName", "自动");
                            String url = Config.getPhotoUrl(orderType == OrderTypeEnum.Install, photoInfo.getDocPath(), photoInfo.getPhoto(), app.getCarrier(),Line,Edisk);
                            if (orderType == OrderTypeEnum.Install) {
                                // For Install orders each slot accepts two titles: its own Install
                                // title and the title used by other order kinds. For example, a
                                // photo titled with the generic far title fills the Record slot
                                // and shows on btnFar.
                                if (photoInfo.getTitle().equals("安装记录单") || photoInfo.getTitle().equals("远景")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Record);
                                    p.setRealPath(url);
                                    // Server photos are marked clean so the upload press will not
                                    // queue them again.
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnFar);
                                } else if (photoInfo.getTitle().equals("产品安装远景") || photoInfo.getTitle().equals("近景")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Vista);
                                    p.setRealPath(url);
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnNear);
                                } else if (photoInfo.getTitle().equals("机身铭牌与产品条码") || photoInfo.getTitle().equals("侧面")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Body);
                                    p.setRealPath(url);
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnSide);
                                } else if (photoInfo.getTitle().equals("购机发票或单位盖章收据") || photoInfo.getTitle().equals("特殊说明")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                                    p.setRealPath(url);
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnOption);
                                }
                            } else {
                                // Non-Install orders match exact titles only; a photo whose title
                                // fits no branch is ignored.
                                if (photoInfo.getTitle().equals("远景")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Far);
                                    p.setRealPath(url);
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnFar);
                                } else if (photoInfo.getTitle().equals("近景")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Near);
                                    p.setRealPath(url);
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnNear);
                                } else if (photoInfo.getTitle().equals("侧面")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Side);
                                    p.setRealPath(url);
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnSide);
                                } else if (photoInfo.getTitle().equals("保修凭证")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Warranty);
                                    p.setRealPath(url);
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnWarranty);
                                } else if (photoInfo.getTitle().equals("更换新旧配件")) {
                                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Accessories);
                                    p.setRealPath(url);
                                    p.setDirty(false);
                                    ImageLoader.getInstance().displayImage(url, btnAccessories);
                                }
                            }
                        }
                    }
                }

                // Local OrderImage records are applied after the server photos, so a captured but
                // unsent photo replaces the server copy in its slot and is marked dirty for
                // upload. Each record is looked up by order, order type and the slot type's value
                // as a string.
                if (orderType == OrderTypeEnum.Install) {
                    OrderImage orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.Record.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Record);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnFar);
                    }

                    orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.Vista.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Vista);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnNear);
                    }
                    orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.Body.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Body);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnSide);
                    }

                    orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.OffLine.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnOption);
                    }
                } else {
                    // Non-Install overlay: same lookup for the five non-Install types, each drawn
                    // on its own button.
                    OrderImage orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.Far.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Far);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnFar);
                    }

                    orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.Near.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Near);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnNear);
                    }
                    orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.Side.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Side);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnSide);
                    }

                    orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.Warranty.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Warranty);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnWarranty);
                    }
                    orderImage = OrderImage.single(orderID, orderType, String.valueOf(ImageTypeEnum.Accessories.getValue()));
                    if (orderImage != null) {
                        PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Accessories);
                        p.setRealPath(orderImage.Path);
                        p.setDirty(true);
                        ImageLoader.getInstance().displayImage("file://" + orderImage.Path, btnAccessories);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                onError(statusCode, responseString, throwable);
                rightButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Linear search returning the first slot with the given type. It returns null when the list is
     * null or no slot has that type, for example OffLine on a non-Install order.
     */
    private PhotoUploadInfo getPhotoByImageType(ImageTypeEnum imageType) {
        if (uploadFiles != null) {
            for (PhotoUploadInfo p : uploadFiles) {
                if (p.getImageType() == imageType)
                    return p;
            }
        }
        return null;
    }

    /**
     * Uploads tempUploadFiles[uploadIndex]; each successful response advances the index and calls
     * this method again, so photos go out strictly one at a time in queue order. Once the index
     * reaches the queue size, the progress dialog is hidden and a success alert is shown.
     */
    private void uploadFile() {
        if (uploadIndex >= tempUploadFiles.size()) {
            uploadProgress.hide();
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("照片上传成功").
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the final alert closes the activity through the base
                            // class's finishAnimate.
                            finishAnimate();
                        }
                    }).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).create();
            alertDialog.show();
        } else {
            // current is final because the callbacks run later; the success path reads the same
            // element again through uploadIndex, which does not change between post and response.
            final PhotoUploadInfo current = tempUploadFiles.get(uploadIndex);
            // The message names the slot title in quotes, so for a queue of two the user sees two
            // different titles in turn.
            uploadProgress.setMessage("正在上传'" + current.getUploadTitle() + "'照片...");
            uploadProgress.show();

            RequestUrl request = new RequestUrl();
            request.setHttps(false);
            request.setControlName("Upload");
            request.setActionName("UploadImage2");
            request.setApiVersion("1.0");
            request.put("orderType", orderType.getValue());
            request.put("id", ID);
            // The server stores the photo under the type's description text, not its int value.
            request.put("title", current.getImageType().getDesc());

            // Coordinates come from the location saved when the photo was captured. Without a
            // saved location both are sent as 0.0.
            OrderImageLocation location = OrderImageLocation.single(orderID, orderType);
            if (location == null) {
                request.put("longitude", 0.0);
                request.put("latitude", 0.0);
            } else {
                request.put("longitude", location.Longitude);
                request.put("latitude", location.Latitude);
            }

            // The file is attached as the "file" part. If it is missing, FileNotFoundException is
            // printed and the request is still posted without that part.
            RequestParams params = new RequestParams();
            try {
                params.put("file", new File(current.getRealPath()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            postJson(request, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                    // The server answers with a MessageResult; only its success flag decides
                    // whether the chain continues.
                    MessageResult result = gson.fromJson(responseString, MessageResult.class);
                    if (result.isSucess()) {
                        PhotoUploadInfo p = tempUploadFiles.get(uploadIndex);
                        p.setDirty(false);
                        //在uploadFiles中修改上传状态
                        for (PhotoUploadInfo pi : uploadFiles) {
                            if (pi.getImageType().getValue() == p.getImageType().getValue()) {
                                pi.setDirty(false);
                                break;
                            }
                        }

                        // Removes the local cache record for this type so that a later loadPhotos
                        // does not mark the uploaded photo dirty again.
                        OrderImage.delegeImage(orderID, orderType, String.valueOf(p.getImageType().getValue()));

                        // RESULT_OK is set after the first successful upload, so the calling
                        // activity learns that something changed even if a later upload fails.
                        setResult(RESULT_OK);

                        uploadIndex++;
                        uploadFile();
                    } else {
                        uploadProgress.hide();
                        ToastUtil.show(TakePhotoActivity.this, result.getMessage());
                    }
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    // Uses double division before scaling; for example 300000 of 1200000 bytes
                    // gives 0.25 × 100 = 25 percent.
                    int count = (int) (((double) bytesWritten / totalSize) * 100.0);
                    uploadProgress.setProgress(count);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Transport failure hides the dialog and leaves uploadIndex where it was, so
                    // the chain stops at this photo.
                    onError(statusCode, responseString, throwable);
                    uploadProgress.hide();
                }
            });
        }
    }

    @Override
    public void cancelOperation() {
        if (compressTask != null && !compressTask.isCancelled()) {
            compressTask.cancel(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data
    ) {

        if (resultCode == RESULT_OK) {
            if (
                requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
            ) {
                // The temp path set just before the camera started is the file the camera wrote
                // to.
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Far);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                // On ICE_CREAM_SANDWICH and later, an ImageCompressTask does the work and receives
                // the slot type's value as its tag; the return skips the thread fallback.
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                // Older devices compress on a plain thread and post a Handler message whose what
                // equals the request-code offset, so handleMessage can find the slot on the main
                // thread.
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        // Source and destination are the same file at quality 100, so the
                        // compressed result replaces the captured file at the temp path.
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        // Only a successful compression posts the message, and the temp path is
                        // moved into the slot only then.
                        if (finish) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 1) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Near);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask =new ImageCompressTask() .execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 2) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Side);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
            } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 3) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Option);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                }).start();
            } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }).start();
            } else if (
                    requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 6
            ) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Record);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(6);
                        }
                    }
                }).start();
            } else if (
                    requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 7
            ) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Vista);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask =new ImageCompressTask() .execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(7);
                        }
                    }
                }).start();
            } else if (
                    requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 8
            ) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Body);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(8);
                        }
                    }
                }).start();
            } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 9) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Warranty);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(9);
                        }
                    }
                }).start();
            } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 10) {
                PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Accessories);
                final String path = p.getTempPath();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    compressTask = new ImageCompressTask().execute(path, String.valueOf(p.getImageType().getValue()));
                    return;
                }
                showProgressDialog("正在处理图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCompress compress = new ImageCompress();
                        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                        options.uri = Uri.fromFile(new File(path));
                        options.destFile = new File(path);
                        options.quality = 100;
                        boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
                        if (finish) {
                            handler.sendEmptyMessage(10);
                        }
                    }
                }).start();
            }
        } else if (
            requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
        ) {
            getPhotoByImageType(ImageTypeEnum.Far).setTempPath("");
        } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 1) {
            getPhotoByImageType(ImageTypeEnum.Near).setTempPath("");
        } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 2) {
            getPhotoByImageType(ImageTypeEnum.Side).setTempPath("");
        } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 3) {
            getPhotoByImageType(ImageTypeEnum.Option).setTempPath("");
        } else if (
            requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5
        ) {
            getPhotoByImageType(ImageTypeEnum.OffLine).setTempPath("");
        } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 6) {
            getPhotoByImageType(ImageTypeEnum.Record).setTempPath("");
        } else if (
            requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 7
        ) {
            getPhotoByImageType(ImageTypeEnum.Vista).setTempPath("");
        } else if (
            requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 8
        ) {
            getPhotoByImageType(ImageTypeEnum.Body).setTempPath("");
        } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 9) {
            getPhotoByImageType(ImageTypeEnum.Warranty).setTempPath("");
        } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 10) {
            getPhotoByImageType(ImageTypeEnum.Accessories).setTempPath("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause of this screen to the analytics agent; the two calls are paired
        // across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows a camera or gallery choice and then starts that source for one slot. Both the
     * non-Install and the Install request code of a button lead to the same branch, and the code
     * finally used depends on the current order type. For example, passing the base code on an
     * Install order uses the Record slot and base plus 6.
     */
    private void ChooseWay(final int requestCode) {
        final String[] items = {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App app = (App) getApplicationContext();
                // A fresh target file is made for either choice, and the temp path is set before
                // the activity starts so that onActivityResult can read it.
                File path = new File(app.getOrderPhotoDir(), PhotoUtils.getPhotoName());
                int requestCode1 = 0;
                PhotoUploadInfo p = null;
                if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 6) {
                    if (orderType == OrderTypeEnum.Install) {
                        p = getPhotoByImageType(ImageTypeEnum.Record);
                        requestCode1 = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 6;
                    } else {
                        p = getPhotoByImageType(ImageTypeEnum.Far);
                        requestCode1 = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
                    }
                } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 1 || requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 7) {
                    if (orderType == OrderTypeEnum.Install) {
                        p = getPhotoByImageType(ImageTypeEnum.Vista);
                        requestCode1 = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 7;
                    } else {
                        p = getPhotoByImageType(ImageTypeEnum.Near);
                        requestCode1 = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 1;
                    }
                } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 2 || requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 8) {
                    if (orderType == OrderTypeEnum.Install) {
                        p = getPhotoByImageType(ImageTypeEnum.Body);
                        requestCode1 = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 8;
                    } else {
                        p = getPhotoByImageType(ImageTypeEnum.Side);
                        requestCode1 = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 2;
                    }
                } else if (requestCode == PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5) {
                    p = getPhotoByImageType(ImageTypeEnum.OffLine);
                    requestCode1 = PhotoUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE + 5;
                }
                p.setTempPath(path.getPath());
                // Item 0 is the camera; any other item goes to PhotoUtils.getPhoto with the same
                // path and request code.
                if (which == 0)
                    PhotoUtils.takePhoto(TakePhotoActivity.this, path, requestCode1);
                else
                    PhotoUtils.getPhoto(TakePhotoActivity.this, path, requestCode1);
            }
        });
        builder.show();
    }

    /**
     * Compresses one image file in place off the main thread. params[0] is the file path and
     * params[1] is the slot type's value as a string; onPostExecute uses that value to find the
     * slot.
     */
    private class ImageCompressTask extends AsyncTask<String, Integer, String> {
        /**
         * Holds params[1] and is set in doInBackground before onPostExecute reads it.
         */
        String tag = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The processing dialog shown here is hidden in both onPostExecute and onCancelled.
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
            // Same in-place settings as the thread fallback: the source URI and the destination
            // are the same file, at quality 100.
            options.uri = Uri.fromFile(new File(params[0]));
            options.destFile = new File(params[0]);
            options.quality = 100;
            boolean finish = compress.compressFromUri(TakePhotoActivity.this, options);
            if (finish) {
                // Returns the path on success and null on failure; null leaves the slot's temp
                // path and real path unchanged.
                return params[0];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            if (result != null) {
                // Compares the tag with String.valueOf of each type's value, since the tag
                // travelled as a string. The matching slot takes its temp path as the real path,
                // is marked dirty, is drawn on its button, and the current location is saved for
                // the upload.
                if (tag.equals(String.valueOf(ImageTypeEnum.Far.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Far);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnFar);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.Near.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Near);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnNear);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.Side.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Side);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnSide);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.Option.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Option);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnOption);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.OffLine.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.OffLine);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnOption);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.Record.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Record);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnFar);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.Vista.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Vista);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnNear);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.Body.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Body);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnSide);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.Warranty.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Warranty);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnWarranty);
                    OrderImageLocation.saveLocation(orderID, orderType);
                } else if (tag.equals(String.valueOf(ImageTypeEnum.Accessories.getValue()))) {
                    PhotoUploadInfo p = getPhotoByImageType(ImageTypeEnum.Accessories);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + result, btnAccessories);
                    OrderImageLocation.saveLocation(orderID, orderType);
                }

                // Caches the compressed file under the tag, the same key loadPhotos queries with
                // String.valueOf(type.getValue()), so an unsent photo is restored as dirty on the
                // next start. This runs even when no branch matched the tag.
                OrderImage.saveImage(orderID, orderType, result, tag);
            }
        }
    }

    /**
     * Main-thread receiver for the pre-ICE_CREAM_SANDWICH compression threads. msg.what is the
     * request-code offset and selects the slot. Each case moves the temp path into the real path,
     * marks the slot dirty, draws it, saves the location and caches the file.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PhotoUploadInfo p;
            // The processing dialog is hidden before the switch, so it is cleared for any message
            // number.
            hideProgressDialog();
            switch (msg.what) {
                case 0:
                    p = getPhotoByImageType(ImageTypeEnum.Far);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnFar);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    // In this path the cache key is the message number as a string ("0" here) and
                    // not the type's value string used by ImageCompressTask.
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "0");
                    break;
                case 1:
                    p = getPhotoByImageType(ImageTypeEnum.Near);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnNear);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "1");
                    break;
                case 2:
                    p = getPhotoByImageType(ImageTypeEnum.Side);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnSide);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "2");
                    break;
                case 3:
                    p = getPhotoByImageType(ImageTypeEnum.Option);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnOption);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "3");
                    break;

                // OffLine uses message 5 and draws on btnOption, like ImageCompressTask does for
                // that type.
                case 5:
                    p = getPhotoByImageType(ImageTypeEnum.OffLine);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnOption);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "5");
                    break;
                // Record, Vista and Body (messages 6 to 8) reuse btnFar, btnNear and btnSide, the
                // buttons that started their captures on Install orders.
                case 6:
                    p = getPhotoByImageType(ImageTypeEnum.Record);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnFar);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "6");
                    break;
                case 7:
                    p = getPhotoByImageType(ImageTypeEnum.Vista);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnNear);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "7");
                    break;
                case 8:
                    p = getPhotoByImageType(ImageTypeEnum.Body);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnSide);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "8");
                    break;
                // Warranty and Accessories (messages 9 and 10) have their own buttons, which are
                // visible only on non-Install orders.
                case 9:
                    p = getPhotoByImageType(ImageTypeEnum.Warranty);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnWarranty);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "9");
                    break;
                case 10:
                    p = getPhotoByImageType(ImageTypeEnum.Accessories);
                    p.setRealPath(p.getTempPath());
                    p.setTempPath("");
                    p.setDirty(true);
                    ImageLoader.getInstance().displayImage("file://" + p.getRealPath(), btnAccessories);
                    OrderImageLocation.saveLocation(orderID, orderType);
                    OrderImage.saveImage(orderID, orderType, p.getRealPath(), "10");
                    break;
            }
        }
    };
}
