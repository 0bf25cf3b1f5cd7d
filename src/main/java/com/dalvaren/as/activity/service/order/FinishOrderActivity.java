/*
 * Runs the order-completion screen for an install or repair order. The order type, list type and
 * IDs come from the intent. On creation it builds or recovers a finish-details fragment and a
 * materials fragment under tags "1" and "2", shows the first, and lets two menu buttons swap
 * between them. It then asks the server how many photos are uploaded, and only a successful reply
 * enables the finish and save buttons. Finishing passes through several checks in order: unsent
 * local photos, uploaded photo count, the install receipt photo, and materials. Only then does it
 * hand submission to the finish fragment. Child fragments report warranty and material-count
 * changes back through the two listener callbacks.
 */
package com.dalvaren.as.activity.service.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.Config;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.MaterialsChangedListener;
import com.dalvaren.as.ProtectCallBackListener;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.fragment.service.order.InstallFinishFragment;
import com.dalvaren.as.fragment.service.order.InstallMaterialsFragment;
import com.dalvaren.as.fragment.service.order.RepairFinishFragment;
import com.dalvaren.as.fragment.service.order.RepairMaterialsFragment;
import com.dalvaren.as.model.PhotoResult;
import com.dalvaren.as.model.db.OrderImage;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import org.apache.http.Header;

public class FinishOrderActivity extends BaseActionBarActivity implements
		ProtectCallBackListener, MaterialsChangedListener {

	/**
	 * Intent extra keys that callers use to start this screen; the two enum keys carry the enums'
	 * int values, and P_ID falls back to -1 when absent.
	 */
	public static final String P_ORDER_LIST_TYPE = "OrderListType";
	public static final String P_ORDER_TYPE = "OrderType";
	public static final String P_ORDER_ID = "OrderID";
	public static final String P_ID = "ID";
	Button btnFinishInfo;
	Button btnMaterialsInfo;
	Button btnAddMaterials;
	ImageButton btnTakePhoto;
	Button btnFinish;
	Button btnSave;
	/**
	 * Only the pair matching orderType is created or recovered in onCreate; the other pair stays
	 * null, so every use is guarded by an orderType check.
	 */
	InstallFinishFragment installFinishFragment;
	InstallMaterialsFragment installMaterialsFragment;
	RepairFinishFragment repairFinishFragment;
	RepairMaterialsFragment repairMaterialsFragment;

	OrderListTypeEnum orderListType;
	OrderTypeEnum orderType;
	String orderID;
	int ID;

	/**
	 * Latest count reported through onMaterialsChanged; finishing is refused while "need
	 * materials" is checked and this is 0.
	 */
	int m_materialCount;

	/**
	 * Photo count from the server's count field; the finish button requires at least 3.
	 */
	int imageCount;
	/**
	 * Second count from the same server reply; for install orders where the finish fragment's
	 * getVsibility() is false, a value of 0 blocks both taking photos and finishing.
	 */
	int imageCount1;

	RadioButton radioNeed;
	RadioButton radioNotNeed;

	RadioGroup radioGroupAddMetrials;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_order);

		// Missing extras fall back to the Grab list type and the Install order type.
		orderListType = OrderListTypeEnum
				.valueOf(getIntent()
						.getIntExtra(
								P_ORDER_LIST_TYPE,
								OrderListTypeEnum.Grab.getValue()));
		orderType = OrderTypeEnum.valueOf(getIntent().getIntExtra(P_ORDER_TYPE,
				OrderTypeEnum.Install.getValue()));
		orderID = getIntent().getStringExtra(P_ORDER_ID);
		ID = getIntent().getIntExtra(P_ID, -1);
		btnFinishInfo = (Button) findViewById(R.id.btnFinishInfo);
		// The finish tab starts highlighted because the finish fragment is the one shown first.
		btnFinishInfo
				.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
		btnFinishInfo.setTextColor(getResources().getColor(
				R.color.order_list_menu_selected_text_color));
		btnFinishInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(0);
				selectedMenuButton(btnFinishInfo);
			}
		});
		btnMaterialsInfo = (Button) findViewById(R.id.btnMaterialsInfo);
		btnMaterialsInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switchFragment(1);
				selectedMenuButton(btnMaterialsInfo);
			}
		});
		btnAddMaterials = (Button) findViewById(R.id.btnAddMaterials);
		btnAddMaterials.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FinishOrderActivity.this,
						AddMaterialsActivity.class);
				// Install orders need a scanned product before materials can be added; the product
				// details are forwarded so the add screen works on the same product.
				if (orderType == OrderTypeEnum.Install) {
					if (installFinishFragment.getProductID() == null) {
						Toast.makeText(FinishOrderActivity.this,
								"请扫描产品条码来查询产品信息", Toast.LENGTH_LONG).show();
						return;
					}
					intent.putExtra("OrderID", orderID);
					intent.putExtra("ProductGuid",
							installFinishFragment.getProductID());
					intent.putExtra("BuyDate",
							installFinishFragment.getBuyDate());
					intent.putExtra("ProductionDate",
							installFinishFragment.getProductDate());
					intent.putExtra("BarCode",
							installFinishFragment.getBarCode());
					intent.putExtra("Product",
							installFinishFragment.getProduct());
					intent.putExtra("ProductType",
							installFinishFragment.productType);
					intent.putExtra("ProductMold",
							installFinishFragment.productMold);
				} else if (orderType == OrderTypeEnum.Repair) {
					// Repair orders need both a product and an in/out-of-warranty choice; the
					// warranty flag and Period are extras that only repair orders send.
					if (repairFinishFragment.getProductID() == null) {
						AlertDialog dialog = new AlertDialog.Builder(FinishOrderActivity.this)
								.setMessage("请扫描产品条码或手输条码来查询产品信息;如果没有条码,请点击“产品名称”右边的“查询”图标手动查询产品信息。")
								.setPositiveButton("确定",new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
							}).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).create();
						 dialog.show();
						return;
					} else if (!repairFinishFragment.isChooseProtect()) {
						Toast.makeText(FinishOrderActivity.this, "请选择保内保外",
								Toast.LENGTH_LONG).show();
						return;
					}
					intent.putExtra("OrderID", orderID);
					intent.putExtra("RepairProtect",
							repairFinishFragment.isProtect());
					intent.putExtra("ProductGuid",
							repairFinishFragment.getProductID());
					intent.putExtra("BuyDate",
							repairFinishFragment.getBuyDate());
					intent.putExtra("ProductionDate",
							repairFinishFragment.getProductDate());
					intent.putExtra("BarCode",
							repairFinishFragment.getBarCode());
					intent.putExtra("Product",
							repairFinishFragment.getProduct());
					intent.putExtra("ProductType",
							repairFinishFragment.productType);
					intent.putExtra("ProductMold",
							repairFinishFragment.productMold);
					intent.putExtra("Period",
							repairFinishFragment.getPeriod());
				}
				intent.putExtra("OrderType",
						orderType.getValue());
				// This request code makes onActivityResult reload the materials fragment for the
				// current order type.
				startActivityAnimate(intent, Config.RequestCodeAddMaterials);
			}
		});
		btnTakePhoto = addRightMenuButton(android.R.drawable.ic_menu_camera, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Install orders need a non-empty barcode before photos. When getVsibility() is
				// false, imageCount1 must also be non-zero. Repair orders go straight to the photo
				// screen.
				if(orderType == OrderTypeEnum.Install){
					if (getBarCodeLength()){
						if(installFinishFragment.getVsibility()){
							takePhoto();
						}else{
							if(imageCount1 == 0){
								ToastUtil.show(FinishOrderActivity.this,"单据异常，请先上传购买凭证照片");
								return;
							}else {
								takePhoto();
							}
						}
					}else{
						ToastUtil.show(FinishOrderActivity.this,"请先扫描产品条码查询产品信息");
						return;
					}
				}else{
					takePhoto();
				}
			}
		});

		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order. First come photos still stored locally for this
				// order. Next come too few uploaded photos: with imageCount at 2, the user is told
				// to upload more. The install receipt check and the materials check follow. Only
				// then does submission happen.
				int count = OrderImage.count(orderID, orderType);
				if (count != 0) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							FinishOrderActivity.this)
							.setMessage("本地存在未上传的照片,请先上传照片后再进行完工")
							.setPositiveButton("上传照片",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											takePhoto();
											dialog.dismiss();
										}
									})
							.setNegativeButton("稍后再说",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})

							.setTitle("提示")
							.setIcon(android.R.drawable.ic_dialog_info)
							.create();
					alertDialog.show();
				} else if (imageCount < 3) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							FinishOrderActivity.this)
							.setMessage("请先拍照,上传照片后再进行完工")
							.setPositiveButton("上传照片",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											takePhoto();
											dialog.dismiss();
										}
									})
							.setNegativeButton("稍后再说",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})

							.setTitle("提示")
							.setIcon(android.R.drawable.ic_dialog_info)
							.create();
					alertDialog.show();
				} else {
					// Install-only check: when getVsibility() is false and imageCount1 is 0,
					// finishing stops here with a dialog.
					if(orderType == OrderTypeEnum.Install) {
						if (!installFinishFragment.getVsibility()) {
							if (imageCount1 == 0) {
								AlertDialog alertDialog = new AlertDialog.Builder(
										FinishOrderActivity.this)
										.setMessage("单据异常，请先上传购买凭证照片后重试")
										.setPositiveButton("上传照片",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// This button opens the fragment's own photo flow,
														// not this activity's takePhoto().
														installFinishFragment.takePhoto();
														dialog.dismiss();
													}
												})
										.setNegativeButton("稍后再说",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												})

										.setTitle("提示")
										.setIcon(android.R.drawable.ic_dialog_info)
										.create();
								alertDialog.show();
								return;
							}
						}
					}
					// If "need materials" is checked but none have been reported, the user must
					// add materials first; choosing "not needed" skips this check.
					if (radioNeed.isChecked() && m_materialCount == 0) {
						AlertDialog alertDialog = new AlertDialog.Builder(FinishOrderActivity.this)
								.setMessage("请先添加物料，再确认完工")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).create();
						alertDialog.show();
					} else {
						// The finish fragment does the actual submission; this activity only gates
						// it.
						if (orderType == OrderTypeEnum.Install) {
							installFinishFragment.submitData();
						} else if (orderType == OrderTypeEnum.Repair) {
							repairFinishFragment.submitData();
						}
					}
				}
			}
		});
		// Saving skips the photo and materials checks and goes straight to the matching finish
		// fragment.
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderType == OrderTypeEnum.Install) {
					installFinishFragment.saveData();
				} else if (orderType == OrderTypeEnum.Repair) {
					repairFinishFragment.saveData();
				}
			}
		});
		radioNeed = (RadioButton) findViewById(R.id.radioNeed);
		radioNotNeed = (RadioButton) findViewById(R.id.radioNotNeed);

		radioGroupAddMetrials = (RadioGroup) findViewById(R.id.radioGroupAddMetrials);
		// Only the "need" choice enables the add-materials button; onMaterialsChanged can later
		// lock this choice.
		radioGroupAddMetrials
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (radioNeed.getId() == checkedId) {
							btnAddMaterials.setEnabled(true);
						} else if (radioNotNeed.getId() == checkedId) {
							btnAddMaterials.setEnabled(false);
						}
					}
				});

		FragmentTransaction trans = this.getSupportFragmentManager()
				.beginTransaction();
		// After recreation the FragmentManager has already re-added the old fragments, so they are
		// looked up by tag instead of built again. Building them again would stack a second copy
		// of each in the container.
		if (savedInstanceState != null) {
			if (orderType == OrderTypeEnum.Install) {
				this.setActionBarTitle("安装单完工");
				// 获取activity销毁前的fragment缓存，并赋给相对应的fragment对象
				Fragment fagment = this.getSupportFragmentManager()
						.findFragmentByTag("1");
				installFinishFragment = ((InstallFinishFragment) fagment);

				fagment = this.getSupportFragmentManager().findFragmentByTag(
						"2");
				installMaterialsFragment = ((InstallMaterialsFragment) fagment);

				trans.hide(installMaterialsFragment);
				trans.show(installFinishFragment);
			} else {
				this.setActionBarTitle("维修单完工");
				// 获取activity销毁前的fragment缓存，并赋给相对应的fragment对象
				Fragment fagment = this.getSupportFragmentManager()
						.findFragmentByTag("1");
				repairFinishFragment = ((RepairFinishFragment) fagment);

				fagment = this.getSupportFragmentManager().findFragmentByTag(
						"2");
				repairMaterialsFragment = ((RepairMaterialsFragment) fagment);

				trans.hide(repairMaterialsFragment);
				trans.show(repairFinishFragment);
			}
		} else {
			// On first creation each fragment gets its arguments; only the install finish fragment
			// receives ID.
			switch (orderType) {
			case Install:
				this.setActionBarTitle("安装单完工");
				installFinishFragment = new InstallFinishFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("OrderListType",
						orderListType.getValue());
				bundle.putInt("OrderType",
						orderType.getValue());
				bundle.putString("OrderID", orderID);
				bundle.putInt("ID", ID);
				installFinishFragment.setArguments(bundle);
				trans.add(R.id.container, installFinishFragment, "1");

				installMaterialsFragment = new InstallMaterialsFragment();
				bundle = new Bundle();
				bundle.putInt("OrderType",
						orderType.getValue());
				bundle.putString("OrderID", orderID);
				installMaterialsFragment.setArguments(bundle);
				trans.add(R.id.container, installMaterialsFragment, "2");

				// The materials fragment is added but hidden, so switching tabs only toggles
				// visibility and keeps each fragment's state.
				trans.hide(installMaterialsFragment);
				trans.show(installFinishFragment);

				break;
			case Repair:
				this.setActionBarTitle("维修单完工");
				repairFinishFragment = new RepairFinishFragment();
				bundle = new Bundle();
				bundle.putInt("OrderListType",
						orderListType.getValue());
				bundle.putInt("OrderType",
						orderType.getValue());
				bundle.putString("OrderID", orderID);
				repairFinishFragment.setArguments(bundle);
				trans.add(R.id.container, repairFinishFragment, "1");

				repairMaterialsFragment = new RepairMaterialsFragment();
				bundle = new Bundle();
				bundle.putInt("OrderType",
						orderType.getValue());
				bundle.putString("OrderID", orderID);
				repairMaterialsFragment.setArguments(bundle);
				trans.add(R.id.container, repairMaterialsFragment, "2");

				trans.hide(repairMaterialsFragment);
				trans.show(repairFinishFragment);

				break;
			default:
				break;
			}
		}
		trans.commit();

		// Runs on every creation, including after recreation, so the photo counts and button
		// states are always re-fetched from the server.
		getImageCount();
	}

	/**
	 * Opens the photo screen for this order; its result makes onActivityResult re-fetch the photo
	 * counts.
	 */
	private void takePhoto() {
		Intent intent = new Intent(FinishOrderActivity.this,
				TakePhotoActivity.class);
		intent.putExtra("OrderType", orderType.getValue());
		intent.putExtra("OrderID", orderID);
		intent.putExtra("ID", ID);
		// This request code makes onActivityResult refetch the uploaded photo counts.
		startActivityAnimate(intent, Config.RequestCodeTakePhoto);
	}

	/**
	 * Position 0 shows the finish fragment and any other value shows the materials fragment; both
	 * stay added and are only hidden or shown.
	 */
	private void switchFragment(int position) {
		if (orderType == OrderTypeEnum.Install) {
			if (position == 0) {
				FragmentTransaction trans = this.getSupportFragmentManager()
						.beginTransaction();
				trans.hide(installMaterialsFragment);
				trans.show(installFinishFragment);
				trans.commit();
			} else {
				FragmentTransaction trans = this.getSupportFragmentManager()
						.beginTransaction();
				trans.hide(installFinishFragment);
				trans.show(installMaterialsFragment);
				trans.commit();
			}
		} else {
			if (position == 0) {
				FragmentTransaction trans = this.getSupportFragmentManager()
						.beginTransaction();
				trans.hide(repairMaterialsFragment);
				trans.show(repairFinishFragment);
				trans.commit();
			} else {
				FragmentTransaction trans = this.getSupportFragmentManager()
						.beginTransaction();
				trans.hide(repairFinishFragment);
				trans.show(repairMaterialsFragment);
				trans.commit();
			}
		}
	}

	/**
	 * Resets both tabs to the normal look, then highlights the chosen one, so exactly one tab
	 * looks selected.
	 */
	private void selectedMenuButton(Button selectedButton) {
		btnFinishInfo.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
		btnMaterialsInfo.setBackgroundResource(R.drawable.order_menu_button_normal_bg);

		btnFinishInfo.setTextColor(getResources().getColor(
				R.color.order_list_menu_text_color));
		btnMaterialsInfo.setTextColor(getResources().getColor(
				R.color.order_list_menu_text_color));

		selectedButton.setTextColor(getResources().getColor(
				R.color.order_list_menu_selected_text_color));
		selectedButton
				.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
	}

	/**
	 * Only RESULT_OK results are acted on: an added material reloads the matching materials
	 * fragment, and a photo session re-fetches the counts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == Config.RequestCodeAddMaterials) {
				switch (orderType) {
				case Install:
					installMaterialsFragment.reloadData();
					break;
				case Repair:
					repairMaterialsFragment.reloadData();
					break;
				default:
					break;
				}
			} else if (requestCode == Config.RequestCodeTakePhoto) {
				getImageCount();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a progress dialog and asks the Order/GetPhotoCount1 endpoint for this order's counts.
	 * Both outcomes close the dialog. A parsed reply stores both counts and enables finish and
	 * save. A null parse or a request failure disables them until the screen is reopened.
	 */
	public void getImageCount() {
		showProgressDialog("获取已上传的图片数量...");
		RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Order");
		request.setActionName("GetPhotoCount1");
		request.setApiVersion("1.0");
		request.put("orderType", orderType.getValue());
		request.put("docGuid", orderID);

		getJson(request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonString) {
				hideProgressDialog();
				// The Gson instance registers DateTimeAdapter so any DateTime fields in
				// PhotoResult parse.
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb
						.registerTypeAdapter(DateTime.class,
								new DateTimeAdapter()).create();
				PhotoResult result = gson
						.fromJson(jsonString, PhotoResult.class);
				// Gson returns null for an empty body, which is treated like a failed request.
				if (result != null) {
					imageCount = result.getCount();
					imageCount1 = result.getCount1();
					btnFinish.setEnabled(true);
					btnSave.setEnabled(true);
				} else {
					btnFinish.setEnabled(false);
					btnSave.setEnabled(false);
					ToastUtil.show(FinishOrderActivity.this,
							"获取已上传图片数量失败,请重新打开本页面");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hideProgressDialog();
				btnFinish.setEnabled(false);
				btnSave.setEnabled(false);
				ToastUtil.show(FinishOrderActivity.this, "获取已上传图片数量失败,请重新打开本页面");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Session tracking is paired with onPause so each resume is matched by a pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onProtectChanged(boolean isProtect) {
		if (repairMaterialsFragment != null) {
			repairMaterialsFragment.hideTotal(isProtect);
		}
	}

	@Override
	public void onMaterialsChanged(int materialCount) {
		m_materialCount = materialCount;
		if (materialCount == 0) {
			radioNeed.setEnabled(true);
			radioNotNeed.setEnabled(true);

			if (radioNeed.isChecked()) {
				btnAddMaterials.setEnabled(true);
			} else {
				btnAddMaterials.setEnabled(false);
			}
		} else {
			radioNeed.setChecked(true);
			radioNeed.setEnabled(false);
			radioNotNeed.setEnabled(false);

			btnAddMaterials.setEnabled(true);
		}

		if (orderType == OrderTypeEnum.Install) {
			installFinishFragment.changeProduct(materialCount == 0);
		} else {
			repairFinishFragment.changeProduct(materialCount == 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("imageCount", imageCount);
		outState.putInt("m_materialCount", m_materialCount);
	}

	/**
	 * True when the install finish fragment's barcode has at least one character; it reads only
	 * the install fragment, so it is called only for install orders.
	 */
	public boolean getBarCodeLength(){
		boolean BarCodeLength = false;
		if(installFinishFragment.getBarCode().length() >0){
			BarCodeLength = true;
		}
		return BarCodeLength;
	}
}
